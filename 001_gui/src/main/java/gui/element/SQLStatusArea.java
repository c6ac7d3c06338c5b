package gui.element;

import javax.swing.JTextArea;

/**
 * Nur lesbarer Bereich für die Meldungen der SQL-Konsole.
 */
public class SQLStatusArea extends JTextArea {

	public SQLStatusArea() {
		super(4, 40);
		setEditable(false);
	}

	/**
	 * Hängt eine Zeile an und rollt ans Ende.
	 */
	public void appendLine(String line) {
		append(line + "\n");
		setCaretPosition(getDocument().getLength());
	}
}
