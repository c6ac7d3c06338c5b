package de.obbevo.job;

/**
 * Dieses Interface ist basis fuer ein Objekt, das zu steuern ist. Das ist eine
 * Abstraktion zum Prozess oder Thread. Ein Thread agiert allerdings zeitgleich
 * im Hintergrund und beendet sich direkt selbst, wenn er fertig ist oder ggf.
 * nach dem naechsten Intervall, wenn es (wie bei den RestartableJobs) ein
 * Intervall gibt.
 * 
 * 
 */
public interface Stoppable extends Runnable
{
    /**
     * Stoppt den Thread mit default Interrupt-Zeit
     * 
     * @return boolean
     */
    public boolean stop();

    /**
     * Stoppt den Thread mit definierter Interrupt-Zeit
     * 
     * @param timeout
     *            Timeout in ms
     * @return boolean erfolgreich oder nicht
     */
    public boolean stop(long timeout);
}
