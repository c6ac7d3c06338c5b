package importing.profile;

import global.Globals;

/**
 * Ein Format fuer den Teilnehmer-Import: Schluessel, Anzeigename und die Aktivierung im Register.
 */
public abstract class PartyImportProfile {
	private final String key;
	private final String name;

	public PartyImportProfile(String key, String name) {
		this.key = key;
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/**
	 * Macht dieses Profil zum aktiven Profil und merkt es in der Konfiguration.
	 */
	public void activateProfile() {
		Globals globals = Globals.getInstance();
		globals.getPartyImportProfileRegister().setActiveProfile(this);
		globals.getConfig().setProperty("ActivePartyImportProfile", key);
	}
}
