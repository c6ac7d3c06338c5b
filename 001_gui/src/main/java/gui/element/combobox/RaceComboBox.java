/*
 * Race selector backed by the database and keyed by race_id. Its parameter carries an event_id
 * filter and a race_check_party_pool flag, and the list can start with a null entry. In sync mode
 * it publishes the chosen race to Globals. EVENT_ID_CHANGED reloads it for the new event, and
 * RACE_ID_CHANGED reselects. DATABASE_CHANGED rebuilds the model on the new connection, and
 * RACE_UPDATED reloads.
 */
package gui.element.combobox;

import data.model.combobox.RaceComboBoxModel;

import global.Globals;
import global.Parameter;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class RaceComboBox extends JxComboBox {

	private transient Globals globals = Globals.getInstance();
	private boolean showNullRace = false;
	private boolean syncGlobals = false;
	
	public RaceComboBox() {
		this(false, false);
	}
	
	public RaceComboBox(boolean syncGlobals) {
		this(syncGlobals, false);
	}
	
	public RaceComboBox(boolean syncGlobals, boolean showNullRace) {
		this.syncGlobals = syncGlobals;
		this.showNullRace = showNullRace;
		setPrimaryColumn("race_id");
		setJxModel(new RaceComboBoxModel(globals.getDBConn(), showNullRace));
		// The event filter is set before the first requery, so the initial load is limited to the
		// current event.
		setEventID(globals.getCurrentEventID());
		if (!this.syncGlobals) {
			requery();
		}
		setRaceID(globals.getCurrentRaceID());
		
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				// The count check keeps item events from an empty box from publishing -1 as the
				// current race.
				if (RaceComboBox.this.syncGlobals && getItemCount() > 0) {
					globals.setCurrentRaceID(getRaceId());
				}
			}
		});
	}

	public void setEventID(int eventID) {
		// The flag defaults to N only when the parameter is first created; later calls change
		// event_id alone, so a Y set by setNoPartyPoolOnly survives.
		if (parameter == null) {
			parameter = new Parameter();
			parameter.put("race_check_party_pool", "N");
		}
		parameter.put("event_id", eventID);
	}
	
	public void setNoPartyPoolOnly() {
		if (parameter == null) {
			// A parameter created here holds only the flag; event_id is added by the next
			// setEventID.
			parameter = new Parameter();
		}
		parameter.put("race_check_party_pool", "Y");
	}
	
	public void setRaceID(int raceID) {
		setSelectedParameter(Parameter.createSimple(primaryColumn, raceID));
	}

	public int getRaceId() {
		if (getSelectedItem() != null) {
			return Integer.parseInt(getSelectedItem()
					.getValue());
		} else {
			return -1;
		}
	}

	@EventTopicSubscriber(topic = "DATABASE_CHANGED")
	public void onDatabaseChanged(String topic, String databaseName) {
		// The model is rebuilt for the new connection, then the filter, the reload and the
		// selection follow in that order.
		setJxModel(new RaceComboBoxModel(globals.getDBConn(), showNullRace));
		setEventID(globals.getCurrentEventID());
		requery();
		setRaceID(globals.getCurrentRaceID());
	}

	@EventTopicSubscriber(topic = "EVENT_ID_CHANGED")
	public void onEventChanged(String topic, Integer id) {
		if (syncGlobals) {
			// id is unboxed for the comparison, so the reload happens only when the numeric event
			// differs from the current filter; a repeated broadcast of the same event does
			// nothing.
			if (id != null && (getParameter() == null || getParameter().getIntValue("event_id") != id)) {
				setEventID(id);
				requery();
			}
		}
	}

	@EventTopicSubscriber(topic = "RACE_ID_CHANGED")
	public void onRaceChanged(String topic, Integer id) {
		if (syncGlobals) {
			// Same guard for the selection: the race is reselected only when a different race_id
			// is broadcast.
			if (id != null && (getSelectedParameter() == null || getSelectedParameter().getIntValue("race_id") != id)) {
				setSelectedParameter(Parameter.createSimple("race_id", id.intValue()));
			}
		}
	}

	@EventTopicSubscriber(topic = "RACE_UPDATED")
	public void onEventUpdated(String topic, Integer id) {
		requery();
	}
	
	@Override
	public void close(){
		// Removes all four topic subscriptions.
		EventBus.unsubscribe("DATABASE_CHANGED", this);
		EventBus.unsubscribe("EVENT_ID_CHANGED", this);
		EventBus.unsubscribe("RACE_ID_CHANGED", this);
		EventBus.unsubscribe("RACE_UPDATED", this);
	}
}
