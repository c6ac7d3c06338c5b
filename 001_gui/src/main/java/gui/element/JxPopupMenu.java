package gui.element;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Kontextmenü, dessen Einträge über ihren Code (Name des Eintrags) angesprochen werden. Ein Code
 * darf mehrfach vorkommen; dann gelten enable/disable/hide für alle Einträge dieses Codes.
 */
public class JxPopupMenu extends JPopupMenu {

	// Schlüssel des Datensatzes, für den das Menü zuletzt geöffnet wurde.
	private int primaryKey;
	private String primaryKeyString;

	public JxPopupMenu() {
		super();
	}

	/**
	 * Legt einen Eintrag an und hängt ihn an das Menü an.
	 * 
	 * @param code Name des Eintrags
	 * @param text angezeigter Text
	 * @param mnemonic Tastenkürzel, ' ' für keins
	 * @param icon Symbol oder null
	 * @param accelerator Tastenkombination oder null
	 */
	public JMenuItem CreateMenuItem(String code, String text, char mnemonic, Icon icon, KeyStroke accelerator) {
		JMenuItem item = new JMenuItem(text, icon);
		item.setName(code);
		if (mnemonic != ' ') {
			item.setMnemonic(mnemonic);
		}
		if (accelerator != null) {
			item.setAccelerator(accelerator);
		}
		add(item);
		return item;
	}

	/**
	 * @return der erste Eintrag mit diesem Code oder null
	 */
	public JMenuItem getMenuEntry(String code) {
		for (Component comp : getComponents()) {
			if (comp instanceof JMenuItem && code.equals(comp.getName())) {
				return (JMenuItem) comp;
			}
		}
		return null;
	}

	public void enableMenuEntry(String code) {
		setMenuEntriesEnabled(code, true);
	}

	public void disableMenuEntry(String code) {
		setMenuEntriesEnabled(code, false);
	}

	public void hideMenuEntry(String code) {
		for (Component comp : getComponents()) {
			if (comp instanceof JMenuItem && code.equals(comp.getName())) {
				comp.setVisible(false);
			}
		}
	}

	private void setMenuEntriesEnabled(String code, boolean enabled) {
		for (Component comp : getComponents()) {
			if (comp instanceof JMenuItem && code.equals(comp.getName())) {
				comp.setEnabled(enabled);
			}
		}
	}

	public void setPrimaryKey(int primaryKey) {
		this.primaryKey = primaryKey;
	}

	public int getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKeyString(String primaryKeyString) {
		this.primaryKeyString = primaryKeyString;
	}

	public String getPrimaryKeyString() {
		return primaryKeyString;
	}
}
