package de.obbevo.job;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * <p>
 * Diese Klasse ist eine Abstrakte Klasse fuer periodische Jobs. Dabei wird
 * ein definiertes Intervall in Millisekunden angegeben.
 * </p>
 * <p>
 * die Methode {@link #execute()} wird in regelmaessigen Abstaenden von dem
 * Intervall ausgefuehrt
 * </p>
 * <p>
 * erbt von {@link Runnable} und implementiert {@link Restartable}
 * </p>
 * 
 * 
 */
public abstract class RestartableJob implements Restartable
{

    /**
     * Logger fuer Logausgaben
     */
    protected Logger logger = Logger.getLogger(RestartableJob.class);

    /**
     * Standart-Stoppzeit: 6s
     */
    private final long defaultStopTimeout = 6000L;

    /**
     * Intervall zum ausfuehren
     */
    private long interval = 1000L;

    /**
     * Variable wenn Abbruch angefordert worden ist
     */
    protected volatile boolean isStopRequested = false;

    /**
     * Ist der Prozess am laufen
     */
    protected volatile boolean isRunning = false;

    /**
     * Thread dieser Klasse
     */
    private volatile Thread thread;

    
    /**
     * Fuehrt die Aktionen aus, die regelmaessig ausgefuehrt werden. Dabei sollte
     * darauf geachtet werden, dass die Berachnungen nicht lange dauern, damit das
     * Intervall stimmt, da das Intervall daher als ruhezeit gilt.
     */
    public abstract void execute();

    /**
     * Loops Aktiv bis {@link #isStopRequested} auf {@code true} gesetzt wird.<br>
     * In diesem Block wird stets {@link #execute()} aufgerufen und mit
     * {@link Thread#sleep(long)} inkl. definiertem Intervall in Millisekunden
     * werden regelmaessige Aktivitaeten umgesetzt.
     */
    @Override
    public void run()
    {
        logger.debug("run called");
        isRunning = true;
        try {
            while (!isStopRequested) {
                execute();
                Thread.sleep(interval);
            }
            isStopRequested = false;
        } catch (InterruptedException ie) {
            logger.debug("Abgebrochen");
            isStopRequested = false;
        } finally {
            isRunning = false;
        }
        logger.debug("isRunning " + isRunning);
        logger.debug("run complete");

    }

    /**
     * @param interval
     *            the intervall to set
     */
    public void setInterval(long interval)
    {
        this.interval = interval;
    }

    /**
     * Methode um den Prozess kontrolliert abzustoppen
     * 
     * @return boolean erfolgreich oder nicht
     */
    @Override
    public boolean stop()
    {
        return stop(defaultStopTimeout);
    }

    /**
     * Methode um den Prozess kontrolliert abzustoppen
     * 
     * @param timeout
     *            Timeout in ms
     * @return boolean erfolgreich oder nicht
     */
    @Override
    public boolean stop(long timeout)
    {
        long requestedTime = new Date().getTime();
        boolean isTimout = false;
        logger.debug("stop called");
        // setzen des boolean-Flags fuer den Stopp
        isStopRequested = true;
        logger.debug("stop requested");
        while (isRunning() && !isTimout) {
            // solange isRunning true ist und nicht einen timeout gab, wird
            // gewartet
            try {
                // prueft ob ein timeout eingetreten ist und wenn die aktuelle
                // Zeit groesser als angefragte Zeit + timeout ist, ist der
                // Timeout erreicht
                isTimout = ((new Date().getTime() - requestedTime) > timeout);
                // ansonsten wird der Job kurz schlafen gelegt
                if (isWaiting() && thread.isAlive() && !thread.isInterrupted()) {
                    logger.info("Breche ab ...");
                    thread.interrupt();
                    thread.join(Math.max(1L, requestedTime + timeout - new Date().getTime()));
                } else {
                    Thread.sleep(10);
                }
            } catch (InterruptedException ie) {
            }
        }
        // wenn timeout eingetreten, den Thread ganz beenden
        if (isTimout && !thread.isInterrupted()) {
            logger.info("Breche ab nach Timeout...");
            thread.stop();
            isRunning = false;
        }
        // wenn kein Timeout eingetreten, ist der Prozess normal beendet
        return !isRunning;
    }

    /**
     * Prueft, ob der Thread sich im Wait-Status befindet (passiver blockiert)
     * 
     * @return boolean
     */
    private boolean isWaiting()
    {
        return (thread != null && thread.getState() != null && thread.isAlive()
                && (thread.getState().equals(Thread.State.WAITING) || thread.getState().equals(Thread.State.TIMED_WAITING)));
    }

    /**
     * Prueft, ob der Prozess noch laeuft.
     * 
     * @return boolean
     */
    @Override
    public boolean isRunning()
    {
        return isRunning;
    }

    /**
     * Startet den Job
     * 
     * @return boolean erfolgreich gestartet
     */
    @Override
    public boolean start()
    {
        try {
            logger.debug("start called");
            // den Thread erstellen und starten
            thread = new Thread(this);
            thread.start();
            return true;
        } catch (RuntimeException rte) {
            return false;
        }
    }

    /**
     * Stoppt den Prozess mit default Stoppzeit und startet neu<br>
     * 
     * @see de.obbevo.job.Restartable#restart()
     */
    @Override
    public boolean restart()
    {
        if (isRunning) {
            if (stop()) {
                return start();
            } else {
                return false;
            }
        } else {
            return start();
        }
    }

    /**
     * Stoppt den Prozess mit definierter Stoppzeit und startet neu <br>
     * 
     * @see de.obbevo.job.Restartable#restart(long)
     */
    @Override
    public boolean restart(long timeout)
    {
        if (isRunning) {
            if (stop(timeout)) {
                return start();
            } else {
                return false;
            }
        } else {
            return start();
        }
    }

}
