package de.obbevo.job;

/**
 * Klasse Mit diesem Interface kann ein Job ueber JMX registriert und gesteuert
 * werden. Dabei wird der {@link Restartable}-Teil fuer die Job-Steuerung und
 * von Registerable fuer das Registrieren verwendet
 * 
 * 
 */
public interface RegisteredRestartable extends Registerable, Restartable
{

}
