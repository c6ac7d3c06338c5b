/*
 * Ties key SPEEDWAY_B and its display name to a SpeedwayTerminal built with the gate B config
 * path, with SpeedwayTerminalOptionEditor as editor class.
 */
package data.terminal.profile;

import data.terminal.SpeedwayTerminal;
import data.terminal.TerminalProfile;

import gui.dialog.SpeedwayTerminalOptionEditor;

public class SpeedwayProfileB extends TerminalProfile {
    public static final String KEY = "SPEEDWAY_B";
    public static final String NAME = "Speedway Gate B";

    public SpeedwayProfileB() {
        super(KEY, NAME, new SpeedwayTerminal("./cfg/terminal/speedway/B.cfg"), SpeedwayTerminalOptionEditor.class);
    }
}
