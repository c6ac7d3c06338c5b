/*
 * Abstract base for small, fixed-size terminal option dialogs tied to a TerminalProfile. Every
 * constructor ends in the four-argument one, which hands parent, parameter and title to Editor
 * with fixed flags. customize sizes and places the dialog, and setProfile stores the profile and
 * retitles the dialog.
 */
package gui.dialog;

import data.terminal.TerminalProfile;

import global.Parameter;

import gui.Form;
import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.button.JxButton;

public abstract class TerminalOptionEditor extends Editor implements Form {

    protected JxButton okButton = new JxButton("Speichern");
    
    private transient TerminalProfile profile;

    public TerminalOptionEditor() {
    	this(null, null, "", true);
    }
    
    public TerminalOptionEditor(String title) {
    	this(null, null, title, true);
    }
    
    public TerminalOptionEditor(Requeryable parent, Parameter parameter, String title, boolean modal) {
    	super(parent, parameter, title, true, false);
	}

	public void customize() {
        setSize(260, 180);
        setLocation(150, 150);
        setResizable(false);
    }
    
    public TerminalProfile getProfile() {
        return profile;
    }

    public void setProfile(TerminalProfile terminalProfile) {
        this.profile = terminalProfile;
        // profile must be non-null here, because its name becomes the dialog title.
        setTitle(profile.getName());
    }
}
