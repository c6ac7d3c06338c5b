package de.obbevo.job;

/**
 * Interface fuer das Registrieren des Jobs zum zugriff von Aussen fuer die
 * Administration oder das aendern von Konfigurationsdaten zur Laufzeit
 * 
 */
public interface Registerable
{
    /**
     * Liefert den vollstaendigen Objektnamen dieses Objektes damit es registriert
     * werden kann
     * 
     * @return String objectName
     */
    public String getObjectName();

    /**
     * Liefert einen eindeutigen Namen fuer diesen Job
     * 
     * @return String name
     */
    public String getName();
    
    /**
     * Liefert die Client-ID zurueck, damit diese fuer Administrative Aufgaben im JMX verwendet werden kann
     * 
     * @return String clientID
     */
    public String getCID();
}
