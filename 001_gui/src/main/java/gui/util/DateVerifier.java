package gui.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Prüft, ob ein Textfeld ein Datum bzw. eine Uhrzeit im angegebenen Format enthält (z.B.
 * "dd.MM.yyyy", "HH:mm:ss", "HH:mm:ss,SSS"). Die übergebene Schaltfläche (darf null sein) wird
 * bei gültiger Eingabe aktiviert, sonst deaktiviert.
 */
public class DateVerifier extends InputVerifier {

	private String pattern;
	private JButton button;
	private boolean mandatory;
	private boolean yieldFocus;

	/**
	 * Pflichtfeld; bei ungültiger Eingabe bleibt der Fokus im Feld.
	 */
	public DateVerifier(String pattern, JButton button) {
		this(pattern, button, true, false);
	}

	/**
	 * @param mandatory false: ein leeres Feld ist gültig
	 * @param yieldFocus true: der Fokus darf das Feld auch bei ungültiger Eingabe verlassen
	 */
	public DateVerifier(String pattern, JButton button, boolean mandatory, boolean yieldFocus) {
		this.pattern = pattern;
		this.button = button;
		this.mandatory = mandatory;
		this.yieldFocus = yieldFocus;
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText().trim();
		boolean valid = text.isEmpty() ? !mandatory : isValid(text, pattern);
		if (button != null) {
			button.setEnabled(valid);
		}
		return valid || yieldFocus;
	}

	/**
	 * Der ganze Text muss dem Format entsprechen; ungültige Werte wie 31.02. werden abgelehnt.
	 */
	static boolean isValid(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}
