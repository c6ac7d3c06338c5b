/*
 * Exposes a text field, its label and its current text as one unit.
 */
package gui.element.common;

import javax.swing.JLabel;
import javax.swing.JTextField;

public interface LabeledTextInput {

	String getText();
	JTextField getTextField();
	JLabel getLabel();
	
}
