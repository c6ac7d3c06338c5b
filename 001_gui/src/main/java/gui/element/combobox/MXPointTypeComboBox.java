/*
 * Database-backed drop-down of MX point types, loaded once at construction with no event
 * subscriptions.
 */
package gui.element.combobox;

import data.model.combobox.MXPointTypeComboBoxModel;

import global.Globals;
import global.Parameter;

import gui.element.combobox.common.JxComboBox;

public class MXPointTypeComboBox extends JxComboBox {

	private transient Globals globals = Globals.getInstance();
	
	public MXPointTypeComboBox() {
		// The primary column is event_id, so both the constructor and setMXPointTypeID select the
		// entry whose event_id equals the given number.
		setPrimaryColumn("event_id");
		setJxModel(new MXPointTypeComboBoxModel(globals.getDBConn()));
		requery();
		setSelectedParameter(Parameter.createSimple("event_id", globals.getCurrentEventID()));
	}

	public void setMXPointTypeID(int pointTypeID) {
		setSelectedParameter(Parameter.createSimple(primaryColumn, pointTypeID));
	}

	/**
	 * Returns -1 when nothing is selected.
	 */
	public int getMXPointTypeID() {
		if (getSelectedItem() != null) {
			return Integer.parseInt(getSelectedItem()
					.getValue());
		} else {
			return -1;
		}
	}
}
