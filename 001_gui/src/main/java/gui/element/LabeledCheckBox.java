/*
 * Labeled row that holds a JCheckBox.
 */
package gui.element;

import javax.swing.JCheckBox;

/**
 * Beschriftete Checkbox.
 */
public class LabeledCheckBox extends LabeledComponent {

	private JCheckBox checkBox;

	public LabeledCheckBox(String label, boolean selected, int labelWidth) {
		super(label, new JCheckBox("", selected), labelWidth);
		checkBox = (JCheckBox) getJComponent();
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}
}
