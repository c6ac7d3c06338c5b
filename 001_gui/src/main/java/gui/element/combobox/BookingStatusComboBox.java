package gui.element.combobox;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BookingStatusComboBox extends JxComboBox {

	private String value;
	
	public BookingStatusComboBox() {
		requery();

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Caches the code of the chosen entry; with no selection the selected item is
					// null, the NPE is swallowed and the previous code is kept.
					value = getSelectedItem().getValue();
				} catch (NullPointerException npe) {}
			}
		});
	}

	@Override
	public void requery() {
		try {
			removeAllItems();
			setModel(new BookingStatusModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelection() {
		// Selection is requested by the stored code string, not by the entry object.
		setSelectedItem(value);
	}
	
	public void setValue(String value){
		this.value = value;
		setSelection();
	}

	public String getValue() {
		return value;
	}
	
	
	/* ************ Interne Klassen *************** */

	public class BookingStatusModel extends JxComboBoxModel {

		public BookingStatusModel() {
			// Codes "A" and "I" are what getValue returns; the German texts are only shown.
			addElement(new JxComboBoxModelValue("A", "Aktiv"));
			addElement(new JxComboBoxModelValue("I", "Inaktiv"));
		}
	}
}
