/*
 * Ties key KATHREIN_A and its display name to a KathreinTerminal built with the gate A config
 * path, edited with KathreinTerminalOptionEditor.
 */
package data.terminal.profile;

import data.terminal.KathreinTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.KathreinTerminalOptionEditor;

public class KathreinProfileA extends TerminalProfile {
	public static final String KEY = "KATHREIN_A";
	public static final String NAME = "Kathrein Gate A";

	public KathreinProfileA() {
		super(KEY, NAME, new KathreinTerminal("./cfg/terminal/kathrein/A.cfg"), KathreinTerminalOptionEditor.class);
	}
}
