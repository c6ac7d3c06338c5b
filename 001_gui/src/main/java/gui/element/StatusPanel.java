/*
 * A status bar cell: a lowered bevel border around one label, placed at the left with 4 px
 * horizontal and no vertical gap; setText replaces the label's text.
 */
package gui.element;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Feld der Statusleiste mit einem Text.
 */
public class StatusPanel extends JPanel {

	private JLabel label;

	public StatusPanel(String text) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		label = new JLabel(text);
		add(label);
	}

	public void setText(String text) {
		label.setText(text);
	}
}
