/*
 * Lists the penalty types that can be assigned to a team, with a default popup menu that edits
 * through PenaltyTypeEditor, keyed on penalty_type_id. Deleting first asks for confirmation in a
 * dialog that warns that all assigned penalties are deleted as well. Only a positive id together
 * with an OK answer leads to the delete and a reload. Errors during the delete are logged and
 * shown in an error dialog.
 */
package gui.element.list;

import data.PenaltyType;
import data.model.list.PenaltyTypeListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.PenaltyTypeEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * List of penalty types that are available for selection to
 * be assigned to a team.
 * Implements <code>Deleteable</code> to handle delete events and properly
 * delete data records.
 * 
 * 
 */

public class PenaltyTypeList extends JxTable implements Deleteable {

	protected Globals globals = Globals.getInstance();
	
	public PenaltyTypeList() throws Exception {
		super();
		setJxModel(new PenaltyTypeListModel(globals.getDBConn()));
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		menu = new DefaultPopupMenu(this,"penalty_type_id",PenaltyTypeEditor.class);
	}
	
	public void handleDelete() {
		try {
			int id = getPrimaryIntegerValue();

			// The id check comes first, so with no usable selection no dialog appears. Cancel, or
			// closing the dialog, returns something other than OK_OPTION and leaves the data
			// untouched.
			if(id > 0 && JOptionPane.showConfirmDialog(
					getRootPane(), 
					"Diesen Straftyp wirklich löschen?\nAlle zugeordneten Strafen werden ebenfalls gelöscht.", 
					"Achtung", 
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				PenaltyType type   = new PenaltyType(id);
				type.deleteData();
				requery();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(),
				"Fehler beim Löschen des Straftyps: " + e.getMessage(),
				"Fehler", JOptionPane.ERROR_MESSAGE);
		}		
	}	
	
	public void setSelection() {
		
	}
	
	protected void initSortOrder() {
		
	}	
	
	protected void initHeader() {
		
		hideColumn("penalty_type_id");	
		addPrimaryColumn("penalty_type_id");
		
		// Laps
		getColumn("laps").setMinWidth(45);
		getColumn("laps").setPreferredWidth(45);
		// Here the laps column may grow to 60 pixels, while PenaltyList fixes it at 45.
		getColumn("laps").setMaxWidth(60);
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
