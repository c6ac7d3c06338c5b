/*
 * Ties key DEISTER_B and its display name to a DeisterTerminal built with the gate B config path,
 * edited with DeisterTerminalOptionEditor.
 */
package data.terminal.profile;

import data.terminal.DeisterTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.DeisterTerminalOptionEditor;

public class DeisterProfileB extends TerminalProfile {
	public static final String KEY = "DEISTER_B";
	public static final String NAME = "Deister Gate B";

	public DeisterProfileB() {
		super(KEY, NAME, new DeisterTerminal("./cfg/terminal/deister/B.cfg"), DeisterTerminalOptionEditor.class);
	}
}
