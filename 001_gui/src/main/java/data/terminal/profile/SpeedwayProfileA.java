/*
 * Ties key SPEEDWAY_A and its display name to a SpeedwayTerminal built with the gate A config
 * path, with SpeedwayTerminalOptionEditor as editor class.
 */
package data.terminal.profile;

import data.terminal.SpeedwayTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.SpeedwayTerminalOptionEditor;

public class SpeedwayProfileA extends TerminalProfile {
    public static final String KEY = "SPEEDWAY_A";
    public static final String NAME = "Speedway Gate A";

    public SpeedwayProfileA() {
        super(KEY, NAME, new SpeedwayTerminal("./cfg/terminal/speedway/A.cfg"), SpeedwayTerminalOptionEditor.class);
    }
}
