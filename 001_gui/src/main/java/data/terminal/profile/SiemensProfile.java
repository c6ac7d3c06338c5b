/*
 * Ties key SIEMENS and the RF670R display name to a SiemensTerminal built without a config path,
 * edited with SiemensTerminalOptionEditor.
 */
package data.terminal.profile;

import data.terminal.SiemensTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.SiemensTerminalOptionEditor;

public class SiemensProfile extends TerminalProfile {
	public static final String KEY = "SIEMENS";
	public static final String NAME = "Siemens RF670R";
	
	public SiemensProfile() {
		super(KEY, NAME, new SiemensTerminal(), SiemensTerminalOptionEditor.class);
	}
}
