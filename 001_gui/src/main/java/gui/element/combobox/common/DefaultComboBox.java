/*
 * A concrete combo box over a given model, whose close does nothing.
 */
package gui.element.combobox.common;

import javax.swing.ComboBoxModel;

public class DefaultComboBox extends JxComboBox {

	public DefaultComboBox(ComboBoxModel aModel) {
		super(aModel);
	}
	
	@Override
	public void close() {}

}
