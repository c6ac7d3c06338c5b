/*
 * Labeled text field built on LimitedTextField, whose document cuts off inserted text beyond an
 * optional maximum length.
 */
package gui.element;

import gui.element.common.LabeledTextInput;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Beschriftetes Textfeld.
 */
public class LabeledTextField extends LabeledComponent implements LabeledTextInput {

	private LimitedTextField textField;

	public LabeledTextField(String label, String text, int columns, int labelWidth) {
		super(label, new LimitedTextField(text, columns), labelWidth);
		textField = (LimitedTextField) getJComponent();
	}

	public LimitedTextField getTextField() {
		return textField;
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}

	/**
	 * Entfernt führende und folgende Leerzeichen direkt im Feld.
	 */
	public void trim() {
		textField.setText(textField.getText().trim());
	}

	/**
	 * Textfeld, dessen Länge mit setMaxDigits begrenzt werden kann (0 = unbegrenzt).
	 */
	public static class LimitedTextField extends JTextField {

		// Ohne Initialisierer: createDefaultModel läuft schon im Konstruktor von JTextField.
		private int maxDigits;

		public LimitedTextField(String text, int columns) {
			// Passing a null document makes JTextField call createDefaultModel. The initial text
			// is inserted while maxDigits is still 0, so it is never cut off.
			super(null, text, columns);
		}

		public void setMaxDigits(int maxDigits) {
			this.maxDigits = maxDigits;
		}

		@Override
		protected javax.swing.text.Document createDefaultModel() {
			return new PlainDocument() {
				@Override
				public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
					if (str == null) return;
					// Zu lange Eingaben werden abgeschnitten.
					if (maxDigits > 0 && getLength() + str.length() > maxDigits) {
						// Example: with maxDigits 5 and 3 characters present, pasting "1234"
						// inserts "12". If the text is already longer than the limit, Math.max
						// inserts nothing instead of failing on a negative index.
						str = str.substring(0, Math.max(0, maxDigits - getLength()));
					}
					super.insertString(offs, str, a);
				}
			};
		}
	}
}
