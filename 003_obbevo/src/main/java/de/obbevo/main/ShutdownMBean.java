package de.obbevo.main;

import de.obbevo.job.Registerable;

/**
 * Klasse Das ist das Interface fuer den MBean der Clase Shutdown
 * {@link Shutdown}
 * 
 * 
 */
public interface ShutdownMBean extends Registerable
{
    /**
     * Schliesst die Applikation herunter
     * 
     * @throws Exception
     */
    public void shutdown() throws Exception;

}
