package gui.element.button;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Schaltfläche im Stil des Programms. Unterklassen passen den Stil in customize() an.
 */
public class JxButton extends JButton {

	public JxButton() {
		super();
		customize();
	}

	public JxButton(Action a) {
		super(a);
		customize();
	}

	public JxButton(Icon icon) {
		super(icon);
		customize();
	}

	public JxButton(String text) {
		super(text);
		customize();
	}

	public JxButton(String text, Icon icon) {
		super(text, icon);
		customize();
	}

	/**
	 * JxButton style
	 */
	protected void customize() {
		setFocusPainted(false);
		setMargin(new Insets(2, 10, 2, 10));
	}
}
