/*
 * Ties key FEIG and its name to a FeigTerminal built without a config path, with
 * FeigTerminalOptionEditor as editor class.
 */
package data.terminal.profile;

import data.terminal.FeigTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.FeigTerminalOptionEditor;

public class FeigProfile extends TerminalProfile {
	public static final String KEY = "FEIG";
	public static final String NAME = "Feig";
	
	public FeigProfile() {
		super(KEY, NAME, new FeigTerminal(), FeigTerminalOptionEditor.class);
	}
}
