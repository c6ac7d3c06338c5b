/*
 * Event selector backed by the database and keyed by event_id. In sync mode it writes each chosen
 * event into Globals and follows EVENT_ID_CHANGED broadcasts. Otherwise it loads itself at
 * construction. DATABASE_CHANGED rebuilds the model on the new connection and reselects the global
 * current event. EVENT_UPDATED simply reloads the list.
 */
package gui.element.combobox;

import data.model.combobox.EventComboBoxModel;

import global.GlobalSychronizer;
import global.Globals;
import global.Parameter;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class EventComboBox extends JxComboBox implements GlobalSychronizer {

	private transient Globals globals = Globals.getInstance();
	private boolean syncGlobals = false;
	
	public EventComboBox() {
		this(false);
	}
	
	public EventComboBox(boolean syncGlobals) {
		this.syncGlobals = syncGlobals;
		
		setPrimaryColumn("event_id");
		setJxModel(new EventComboBoxModel(globals.getDBConn()));
		// Only unsynchronised boxes load here; a synchronised one stays empty until a later
		// requery, for example from DATABASE_CHANGED or EVENT_UPDATED.
		if (!this.syncGlobals) {
			requery();
		}
		setEventID(globals.getCurrentEventID());
		
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				// The count check keeps item events fired while the box is empty from pushing -1,
				// the no-selection id, into Globals.
				if (EventComboBox.this.syncGlobals && getItemCount() > 0) {
					globals.setCurrentEventID(getEventID());
				}
			}
		});
	}

	public void setEventID(int eventID) {
		setSelectedParameter(Parameter.createSimple(primaryColumn, eventID));
	}

	public int getEventID() {
		if (getSelectedItem() != null) {
			return Integer.parseInt(getSelectedItem()
					.getValue());
		} else {
			return -1;
		}
	}

	@Override
	public boolean isSyncGlobals() {
		return syncGlobals;
	}

	@Override
	public void setSyncGlobals(boolean syncGlobals) {
		this.syncGlobals = syncGlobals;	
	}
	
	@EventTopicSubscriber(topic = "DATABASE_CHANGED")
	public void onDatabaseChanged(String topic, String databaseName) {
		// A new model is required because the old one holds the previous connection; the global
		// current event is reselected after the reload.
		setJxModel(new EventComboBoxModel(globals.getDBConn()));
		requery();
		setEventID(globals.getCurrentEventID());
	}

	@EventTopicSubscriber(topic = "EVENT_ID_CHANGED")
	public void onEventChanged(String topic, Integer id) {
		if (syncGlobals) {
			// A synchronised box only moves its selection to the broadcast event; no requery is
			// done.
			setSelectedParameter(Parameter.createSimple("event_id", id));
		}
	}

	@EventTopicSubscriber(topic = "EVENT_UPDATED")
	public void onEventUpdated(String topic, Integer id) {
		requery();
	}
	
	public void close(){
		// Removes all three topic subscriptions so a discarded box no longer reacts to broadcasts.
		EventBus.unsubscribe("DATABASE_CHANGED", this);
		EventBus.unsubscribe("EVENT_ID_CHANGED", this);
		EventBus.unsubscribe("EVENT_UPDATED", this);
	}
}
