/*
 * Lists terminal profiles from the global register and mirrors the selected entry's value in a
 * field, published under terminal_reader_gate. requery keeps the previous value across a model
 * rebuild, or adopts the model's initial selection when none was set.
 */
package gui.element.combobox;

import data.model.combobox.TerminalProfileModel;

import global.Globals;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TerminalProfileComboBox extends JxComboBox {

	private String value;
	private transient Globals globals = Globals.getInstance();

	public TerminalProfileComboBox() {
		setPrimaryColumn("terminal_reader_gate");
		requery();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					setValue(getSelectedItem().getValue());
				} catch (NullPointerException ex) {}
			}
		});
		setToolTipText("Auswahl der Lese-Einheit");
	}

	public void requery() {
		try {
			// Copied before the rebuild because the action listener rewrites value whenever the
			// selection changes while the model is replaced.
			String save = value;

			removeAllItems();
			setModel(new TerminalProfileModel(globals.getTerminalProfileRegister()));
			if (save == null) {
				// If the new model has no selection, getSelectedItem returns null, the
				// NullPointerException is swallowed and value stays null.
				value = getSelectedItem().getValue();
			} else {
				setValue(save);
			}
		} catch (NullPointerException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setValue(String value) {
		this.value = value;
		setSelectedItem(value);
	}

	public String getValue() {
		return value;
	}

}
