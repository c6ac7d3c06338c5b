package global;

/**
 * Interface mit Methoden zum Steuern der Synchronisation von globalen Variablen und Attributen.
 *
 */
public interface GlobalSychronizer
{

	/**
	 * Steuert das synchronisieren
	 */
	public void setSyncGlobals(boolean syncGlobals);
	
	/**
	 * Gibt "true" zurueck, wenn das synchronisieren aktiv ist, anderenfalls "false"
	 * @return "true", wenn das synchronisieren aktiv ist
	 */
	public boolean isSyncGlobals();
	
}
