/*
 * Shows a list of messages in an unsortable single-selection table, with a right-click menu whose
 * only entry reloads the list. The race id is kept in the inherited parameter, which the setter
 * creates on first use. While no parameter exists, getRaceID returns -1.
 */
package gui.element.list;

import data.model.list.PlausiListModel;

import global.Globals;
import global.Parameter;

import gui.element.JxPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * List of messages
 * 
 * 
 */

public class PlausiList extends JxTable {

	private transient Globals globals = Globals.getInstance();
	
	private JxPopupMenu menu = new JxPopupMenu();
	
	public PlausiList() {
		super();
		// Sorting is turned off before the model is set, and initSortOrder adds no default order.
		setSortable(false);
		setJxModel(new PlausiListModel(globals.getDBConn()));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Set Header
		initHeader();
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event){
				if (SwingUtilities.isRightMouseButton(event)) {
					// Every right click opens the menu wherever it lands, because its only action
					// does not depend on a row.
					showContextMenu(event.getX(), event.getY());
				}
			}
		});
		
		JMenuItem refresh = menu.CreateMenuItem("REFRESH","Aktualisieren",' ',null,null);
		refresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				requery();
			}
		});
	}

	protected void initSortOrder() {
	}	
	
	protected void initHeader() {
		hideColumn("plausi_id");
		addPrimaryColumn("plausi_id");
		// Only the message and value columns get preferred widths; the other visible columns keep
		// the table's defaults.
		getColumn("msg").setPreferredWidth(180);
		getColumn("val").setPreferredWidth(120);
	}	
	
	private JxPopupMenu showContextMenu(int posx,int posy) {
		menu.show(this,posx,posy);
        return menu;
	}

	@Override
	public void close() {
	}

	/**
	 * Retrieve the race id.
	 * 
	 */
	public int getRaceID() {
		// -1 stands for no race set.
		if(this.parameter==null) return -1;  
		return this.parameter.getIntValue("race_id");
	}
	
	/**
	 * Set the race id to the passed value.
	 * 
	 * @param raceID
	 */
	public void setRaceID(int raceID) {
		if(this.parameter==null) this.parameter = new Parameter();
		this.parameter.setValue("race_id",raceID);
	}			
}
