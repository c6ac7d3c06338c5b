/*
 * Shows the boxes of one race as a database-backed drop-down. Items are keyed by the box_id column
 * and filtered by a race_id parameter. The list reloads whenever a BOX_UPDATED topic arrives.
 */
package gui.element.combobox;

import data.model.combobox.BoxComboBoxModel;

import global.Globals;
import global.Parameter;

import gui.element.combobox.common.JxComboBox;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class BoxComboBox extends JxComboBox {

	private transient Globals globals = Globals.getInstance();
	
	public BoxComboBox() {
		setPrimaryColumn("box_id");
		setJxModel(new BoxComboBoxModel(globals.getDBConn()));
		// The race filter is set before the first requery, so the initial load already carries the
		// current race's race_id.
		setRaceId(globals.getCurrentRaceID());
		requery();
	}
	
	public void setRaceId(int raceID) {
		setParameter(Parameter.createSimple("race_id", raceID));
	}
	
	public void setBoxID(int boxID) {
		setSelectedParameter(Parameter.createSimple(primaryColumn, boxID));
	}
	
	public int getBoxID() {
		if (getSelectedItem() != null) {
			// Item values are strings holding the numeric id, so they are parsed back to int; -1
			// means no selection.
			return Integer.parseInt(getSelectedItem().getValue());
		} else {
			return -1;
		}
	}

	@EventTopicSubscriber(topic="BOX_UPDATED")
	public void onBoxUpdated(String topic, Integer id) {
		requery();
	}
	
	public void close() {
		// Detaches from BOX_UPDATED; call this when the box is discarded so later broadcasts no
		// longer trigger a requery on it.
		EventBus.unsubscribe("BOX_UPDATED", this);
	}
}
