/*
 * Labeled password field whose characters can be shown as plain text and masked again.
 */
package gui.element;

import javax.swing.JPasswordField;

/**
 * Beschriftetes Passwortfeld, dessen Inhalt ein- und ausgeblendet werden kann.
 */
public class LabeledPasswordField extends LabeledComponent {

	private JPasswordField passwordField;
	private char echoChar;

	public LabeledPasswordField(String label, String password, int columns, int labelWidth) {
		super(label, new JPasswordField(password, columns), labelWidth);
		passwordField = (JPasswordField) getJComponent();
		// The field's original echo character is stored so that hidePassword can restore it after
		// showPassword sets the echo character to 0, which shows plain text.
		echoChar = passwordField.getEchoChar();
	}

	public void setPassword(String password) {
		passwordField.setText(password);
	}

	public String getPassword() {
		return new String(passwordField.getPassword());
	}

	public void showPassword() {
		passwordField.setEchoChar((char) 0);
	}

	public void hidePassword() {
		passwordField.setEchoChar(echoChar);
	}
}
