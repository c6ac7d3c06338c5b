/*
 * Ties key TIME_TOUCH_A and its name to a TimeTouchTerminal built from CONFIG_FILE_A, which reads
 * that file at once, edited with TimeTouchTerminalOptionEditor.
 */
package data.terminal.profile;

import data.terminal.TerminalProfile;
import data.terminal.TimeTouchTerminal;

import gui.dialog.TimeTouchTerminalOptionEditor;

public class TimeTouchProfileA extends TerminalProfile {
    public static final String KEY = "TIME_TOUCH_A";
    public static final String NAME = "TimeTouch Gate A";

    public TimeTouchProfileA() {
        super(KEY, NAME, new TimeTouchTerminal(TimeTouchTerminal.CONFIG_FILE_A),
                TimeTouchTerminalOptionEditor.class);
    }

}
