/*
 * Ties key TIME_TOUCH_B and its name to a TimeTouchTerminal built from CONFIG_FILE_B, read at
 * construction, edited with TimeTouchTerminalOptionEditor.
 */
package data.terminal.profile;

import data.terminal.TerminalProfile;
import data.terminal.TimeTouchTerminal;

import gui.dialog.TimeTouchTerminalOptionEditor;

public class TimeTouchProfileB extends TerminalProfile{
	public static String KEY = "TIME_TOUCH_B";
	public static String NAME = "TimeTouch Gate B";

	public TimeTouchProfileB() {
		super(KEY, NAME, new TimeTouchTerminal(TimeTouchTerminal.CONFIG_FILE_B), TimeTouchTerminalOptionEditor.class);
	}

}
