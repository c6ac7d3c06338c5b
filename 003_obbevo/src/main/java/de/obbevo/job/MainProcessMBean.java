package de.obbevo.job;

/**
 * MBean des Hauptprozesses zur Ueberwachung und fuer administrative Aktivitaeten
 * 
 * 
 */
public interface MainProcessMBean extends RegisteredRestartable
{

}
