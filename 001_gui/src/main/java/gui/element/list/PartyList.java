/*
 * Lists all parties in a single-selection table with a default popup menu that edits through
 * PartyEditor, keyed on party_id. Deleting removes the selected party, then reloads every TeamList
 * registered with the main window, then reloads this list.
 */
package gui.element.list;

import data.Party;
import data.model.list.PartyListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.PartyEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * List of parties.
 * Implements <code>Deleteable</code> to react on delete events to
 * properly remove the selected party.
 * 
 * 
 */

public class PartyList extends JxTable implements Deleteable {
	
	protected Globals globals = Globals.getInstance();
	
	public PartyList() throws Exception {
		super();
		setJxModel(new PartyListModel(globals.getDBConn()));
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		menu = new DefaultPopupMenu(this,"party_id",PartyEditor.class);
	}
	
	public void setSelection() {
		
	}

	@Override
	public void handleDelete() {
		try {
			// The id comes from the party_id column of the selected row; only a positive id leads
			// to a delete.
			int partyID = getIntegerValueAt(this.getSelectedRow(),"party_id");
			
			if(partyID> 0) {
				Party party = new Party(partyID);
				party.deleteData();
				
				// Each TeamList among the main window's tables is reloaded after the delete, and
				// this list last.
				Vector<JxTable> jxTables = globals.getMain().getJxTables();
				for(int i=0;i<jxTables.size();i++) {
					if(jxTables.get(i) instanceof TeamList) jxTables.get(i).requery();	
				}
				requery();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(),
				"Fehler beim Löschen des Teilnehmers: " + e.getMessage(),
				"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	protected void initSortOrder() {
		// Sorting is switched off, so rows keep the model's order.
		setSortable(false);	
	}	
	
	protected void initHeader() {

		hideColumn("party_id");
		addPrimaryColumn("party_id");
		
	}

	@Override
	public void close() {
	}
}
