/*
 * Small JxButton whose customize override runs from JxButton's constructors and sets a plain
 * 11-point font and margins of 0 and 4 px.
 */
package gui.element.button;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;

/**
 * Kleine Schaltfläche, z.B. neben Eingabefeldern.
 */
public class SmallButton extends JxButton {

	public SmallButton(String text) {
		super(text);
	}

	public SmallButton(Icon icon) {
		super(icon);
	}

	@Override
	protected void customize() {
		setFocusPainted(false);
		setFont(getFont().deriveFont(Font.PLAIN, 11f));
		setMargin(new Insets(0, 4, 0, 4));
	}
}
