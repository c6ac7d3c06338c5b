/*
 * Ties key KATHREIN_B and its display name to a KathreinTerminal built with the gate B config
 * path, edited with KathreinTerminalOptionEditor.
 */
package data.terminal.profile;

import data.terminal.KathreinTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.KathreinTerminalOptionEditor;

public class KathreinProfileB extends TerminalProfile {
	public static final String KEY = "KATHREIN_B";
	public static final String NAME = "Kathrein Gate B";

	public KathreinProfileB() {
		super(KEY, NAME, new KathreinTerminal("./cfg/terminal/kathrein/B.cfg"), KathreinTerminalOptionEditor.class);
	}
}
