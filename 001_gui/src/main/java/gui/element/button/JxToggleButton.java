/*
 * Toggle button styled like JxButton: both constructors call customize, which stops the focus from
 * being painted and sets margins of 2 px vertically and 10 px horizontally.
 */
package gui.element.button;

import java.awt.Insets;

import javax.swing.JToggleButton;

/**
 * Umschaltfläche im Stil von JxButton.
 */
public class JxToggleButton extends JToggleButton {

	public JxToggleButton() {
		super();
		customize();
	}

	public JxToggleButton(String text) {
		super(text);
		customize();
	}

	protected void customize() {
		setFocusPainted(false);
		setMargin(new Insets(2, 10, 2, 10));
	}
}
