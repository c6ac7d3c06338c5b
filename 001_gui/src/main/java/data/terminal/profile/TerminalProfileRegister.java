/*
 * Keeps terminal profiles in a TreeMap keyed by profile key, so registering a key again replaces
 * the earlier profile. setActiveProfile picks the profile named by ActiveTerminalProfile in the
 * global config, defaulting to DEISTER_A; an unmatched key leaves the active profile as it was.
 */
package data.terminal.profile;

import data.terminal.TerminalProfile;

import global.Globals;

import java.util.Iterator;
import java.util.TreeMap;

import de.obbevo.util.Nvl;

public class TerminalProfileRegister extends TreeMap {
	private Globals globals = Globals.getInstance();
	private TerminalProfile activeProfile;
	
	public void registerProfile(TerminalProfile profile) {
		put(profile.getKey(), profile);
	}
	
	public TerminalProfile getProfile(String key) {
		if (key != null && containsKey(key)) {
			return (TerminalProfile) get(key);
		}
		return null;
	}
	
	public void setActiveProfile() {
        String cfgValue = Nvl.nvl(globals.getConfig().getProperty("ActiveTerminalProfile"), DeisterProfileA.KEY);
		Iterator it = keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (cfgValue.equals(key)) {
				activeProfile = getProfile(key);
			}
		}
	}
}
