/*
 * Bundles one selectable reading unit: its key, display name, Terminal instance and the class of
 * its settings dialog. openEditor builds a fresh dialog from that class on every call, hands it
 * this profile, lets it build its form and then shows it.
 */
package data.terminal;

import gui.dialog.TerminalOptionEditor;

/**
 * Eine wählbare Lese-Einheit: Schlüssel, Anzeigename, Terminal und Einstellungsdialog.
 */
public class TerminalProfile {
	private String key;
	private String name;
	private Terminal terminal;
	private Class<? extends TerminalOptionEditor> editorClass;

	public TerminalProfile(String key, String name, Terminal terminal, Class<? extends TerminalOptionEditor> editorClass) {
		this.key = key;
		this.name = name;
		this.terminal = terminal;
		this.editorClass = editorClass;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	/**
	 * Öffnet den (modalen) Einstellungsdialog dieses Profils.
	 */
	public void openEditor() throws Exception {
		// newInstance needs an accessible no-argument constructor on the editor class; if creation
		// fails, the exception reaches the caller and no dialog is shown.
		TerminalOptionEditor editor = editorClass.newInstance();
		editor.setProfile(this);
		editor.createForm();
		editor.setVisible(true);
	}
}
