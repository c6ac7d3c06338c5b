package de.obbevo.util;

import org.apache.log4j.Logger;

/**
 *	Verwaltet die Erstellung von Loggern anhand der Logger-Namens-Konvention.
 *
 *	logger_name = thread_name . classname
 *
 *	Der Logger ist dann mit dem Namen des Threads und der Klasse, die die Nachricht ausgibt,
 *	eindeutig identifizierbar.
 */
public class LoggerUtil
{

	public static void methodStart(Logger logger, String method_name)
	{
		// The message string is built even when debug output is disabled.
		logger.debug("Eintritt in Methode " + method_name);
	}

	public static void methodEnd(Logger logger, String method_name)
	{
		logger.debug("Austritt aus Methode " + method_name);
	}

	public static Logger getLogger(Class<?> clazz)
	{
		// The thread-name prefix gives each thread its own logger for the same class. In log4j's
		// dotted hierarchy these loggers sit under the thread name, so settings for the package
		// name do not apply to them.
		return Logger.getLogger(Thread.currentThread().getName() + "." + clazz.getName());
	}

}
