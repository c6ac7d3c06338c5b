package de.obbevo.job;

/**
 * <p>
 * Dieses Interface definiert die grundlegenden Funktionen fuer Jobs. es stellt
 * analog zu {@link Thread} die Methoden {@link #stop()} und
 * {@link #restart()} bereit, gibt aber die Kontrolle darueber nicht an die
 * JVM. Ebenso erlaubt es nicht das Prozesse nicht permanent gelaufen sind, noch
 * einmal zu starten.
 * <p>
 * <p>
 * erbt von {@link Stoppable}
 * </p>
 * 
 * 
 */
public interface Restartable extends Stoppable
{
    /**
     * Einen neuen Prozess starten
     * 
     * @return boolean erfolgreich gestartet
     */
    public boolean start();

    /**
     * Stoppt den Prozess mit default Stoppzeit und startet neu <br>
     * Gibt true zurueck, wenn der Job gestoppt wurde
     * 
     * @return boolean
     */
    public boolean restart();

    /**
     * Stoppt den Prozess mit definierter Stoppzeit und startet neu <br>
     * Gibt true zurueck, wenn der Job gestoppt wurde
     * 
     * @param timeout
     *            Timeout in ms
     * @return boolean
     */
    public boolean restart(long timeout);

    /**
     * Prueft, ob der Prozess noch laeuft.
     * 
     * @return boolean
     */
    public boolean isRunning();

}
