/*
 * Pairs a label with a DefaultComboBox built around the given model. LabeledComponent does the
 * layout, and a one-cell grid makes the box fill the input panel.
 */
package gui.element.combobox;

import gui.element.LabeledComponent;
import gui.element.combobox.common.DefaultComboBox;
import gui.element.combobox.common.JxComboBox;

import java.awt.GridLayout;

import javax.swing.ComboBoxModel;

public class LabeledComboBox extends LabeledComponent {

	private JxComboBox comboBox;
	
	public LabeledComboBox(String label, ComboBoxModel aModel, int LabelWidth) {
		super(label, new DefaultComboBox(aModel), LabelWidth);
		// The cast requires DefaultComboBox to be a JxComboBox; setComboBox later replaces only
		// this reference, not the displayed component.
		comboBox = (JxComboBox) super.getJComponent();
		getInputPanel().setLayout(new GridLayout(1,1));
	}
	
	public void setComboBox(JxComboBox comboBox){
		this.comboBox = comboBox;
	}
	
	public JxComboBox getComboBox(){
		return comboBox;
	}
}
