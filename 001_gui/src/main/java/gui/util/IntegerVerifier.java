package gui.util;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Prüft, ob ein Textfeld leer ist oder eine ganze Zahl enthält. Die übergebene Schaltfläche (darf
 * null sein) wird bei gültiger Eingabe aktiviert, sonst deaktiviert.
 */
public class IntegerVerifier extends InputVerifier {

	private JButton button;

	public IntegerVerifier(JButton button) {
		this.button = button;
	}

	@Override
	public boolean verify(JComponent input) {
		String text = ((JTextComponent) input).getText().trim();
		boolean valid = true;
		if (!text.isEmpty()) {
			try {
				Integer.parseInt(text);
			} catch (NumberFormatException e) {
				valid = false;
			}
		}
		if (button != null) {
			button.setEnabled(valid);
		}
		return valid;
	}
}
