/*
 * Shows the penalties assigned to teams and deletes the selected one through the Deleteable hook.
 * After a delete it reloads itself and publishes PENALTY_UPDATED on the event bus with a null
 * payload. PenaltyTeamList subscribes to that topic and reloads its penalty flags. The default
 * popup menu is built with only this table.
 */
package gui.element.list;

import data.Penalty;
import data.model.list.PenaltyListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.bushe.swing.event.EventBus;

/**
 * List of penalties that has been assigned to a team.
 * 
 * 
 */

public class PenaltyList extends JxTable implements Deleteable {
	
	protected Globals globals = Globals.getInstance();

	public PenaltyList() {
		super();
		setJxModel(new PenaltyListModel(globals.getDBConn()));	

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		menu = new DefaultPopupMenu(this);
	}
	
	private JxPopupMenu showContextMenu(int posx,int posy, int PenaltyTypeID) {
		
		if(PenaltyTypeID==0) {
			menu.disableMenuEntry("DEL");
		} else {
			menu.enableMenuEntry("DEL");
		}
		
		menu.setPrimaryKey(PenaltyTypeID);
		
		menu.show(this,posx,posy);
        return menu;		
	}

	public void handleDelete() {
		try {
			// Reads the primary column penalty_id of the selected row; only positive ids are
			// deleted.
			int id = getPrimaryIntegerValue();
			log.debug("PenaltyID:"+id);
			if(id> 0) {
				Penalty penalty = new Penalty(id);
				penalty.deleteData(true);
				requery();
				// Published after the local reload, so subscribers such as PenaltyTeamList refresh
				// their penalty column as well.
				EventBus.publish("PENALTY_UPDATED",null);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(),
				"Fehler beim Löschen der Strafzuordnung:"+e.getMessage(),
				"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void setSelection() {
		
	}

	protected void initSortOrder() {
		
	}	
	
	protected void initHeader() {
		
		hideColumn("penalty_id");	
		addPrimaryColumn("penalty_id");
		
		// Laps
		getColumn("laps").setMinWidth(45);
		getColumn("laps").setMaxWidth(45);
		getColumn("laps").setCellRenderer(new NumberRenderer());
		
		// Seconds
		getColumn("seconds").setMinWidth(70);
		getColumn("seconds").setMaxWidth(70);
		getColumn("seconds").setCellRenderer(new NumberRenderer());
		
		// Out-of-Race-Flag
		getColumn("out_flag").setMinWidth(30);
		getColumn("out_flag").setMaxWidth(30);
		// Passes Y as the value the check box renderer treats as set.
		getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));
	}

	@Override
	public void close() {
	}
}
