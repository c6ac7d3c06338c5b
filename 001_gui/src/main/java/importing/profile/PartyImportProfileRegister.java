package importing.profile;

import global.Globals;

import java.util.Iterator;
import java.util.TreeMap;

import de.obbevo.util.Nvl;

/**
 * Import-Profile nach getKey(). Ein erneut registrierter Schluessel ersetzt das fruehere Profil.
 */
public class PartyImportProfileRegister extends TreeMap<String, PartyImportProfile> {
	private Globals globals = Globals.getInstance();
	private PartyImportProfile activeProfile;

	public void registerProfile(PartyImportProfile profile) {
		put(profile.getKey(), profile);
	}

	public PartyImportProfile getProfile(String key) {
		if (key != null && containsKey(key)) {
			return get(key);
		}
		return null;
	}

	/**
	 * Aktiviert das Profil aus der Konfiguration "ActivePartyImportProfile"; ohne Eintrag oder bei
	 * einem unbekannten Schluessel das Jx-Profil, damit immer ein Profil gewaehlt ist.
	 */
	public void setActiveProfile() {
		String cfgValue = Nvl.nvl(globals.getConfig().getProperty("ActivePartyImportProfile"), JxPartyImportProfile.KEY);
		activeProfile = getProfile(JxPartyImportProfile.KEY);
		Iterator<String> it = keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (cfgValue.equals(key)) {
				activeProfile = getProfile(key);
			}
		}
	}

	public void setActiveProfile(PartyImportProfile profile) {
		activeProfile = profile;
	}

	public PartyImportProfile getActiveProfile() {
		return activeProfile;
	}
}
