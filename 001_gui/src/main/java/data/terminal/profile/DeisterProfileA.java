/*
 * Ties key DEISTER_A and its display name to a DeisterTerminal built with the gate A config path,
 * edited with DeisterTerminalOptionEditor.
 */
package data.terminal.profile;

import data.terminal.DeisterTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.DeisterTerminalOptionEditor;

public class DeisterProfileA extends TerminalProfile {
	public static final String KEY = "DEISTER_A";
	public static final String NAME = "Deister Gate A";

	public DeisterProfileA() {
		super(KEY, NAME, new DeisterTerminal("./cfg/terminal/deister/A.cfg"), DeisterTerminalOptionEditor.class);
	}
}
