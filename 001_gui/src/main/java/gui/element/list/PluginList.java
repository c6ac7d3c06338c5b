/*
 * Lists plugins with their activation flag, and lets the user toggle only that flag in place. When
 * editing of the active check box stops, the new Y or N is copied to the PluginOption object held
 * in the hidden plugin_option column. The option is then saved and passed to
 * Globals.handlePluginOptionUpdated. Rows sort by name.
 */
package gui.element.list;

import data.PluginOption;
import data.model.list.PluginListModel;

import global.Globals;

import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

/**
 * List of plugins with their activation state.
 * 
 * 
 */

public class PluginList extends JxTable {
	
	public PluginList() {
		super();
		
		// Unlike the other lists, this model is built without a database connection.
		setJxModel(new PluginListModel());
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		setSortable(true);
		
		// Set Header
		initHeader();	
		
		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
	}
	
	protected void initSortOrder() {
		setDefaultSortedColumn("name",SortOrder.ASCENDING);	
	}	
	
	protected void initHeader() {
		
		hideColumn("plugin_guid");	
		addPrimaryColumn("plugin_guid");

		hideColumn("plugin_option");	
		
		getColumn("name").setMinWidth(80);
		getColumn("version").setMinWidth(60);
		getColumn("version").setMaxWidth(60);
		
		// active
		getColumn("active").setMinWidth(40);
		getColumn("active").setMaxWidth(60);
		getColumn("active").setCellRenderer(new CheckBoxRenderer("Y"));
		getColumn("active").setCellEditor(new CheckBoxCellEditor("Y","N") {
			
			protected void fireEditingStopped() {
				// Super commits the editor value first, so the row then holds the new Y or N.
				super.fireEditingStopped();
				
				int row = getSelectedRow();
				String value = getStringValueAt(row,"active");
				
				PluginOption pluginOption = (PluginOption) getValueAt(row,"plugin_option");
				// A null value or anything other than Y counts as deactivated; unticking, for
				// example, gives N and setActivated(false).
				pluginOption.setActivated(value!=null && value.equals("Y"));
				
				try {
					pluginOption.saveData(true);
					
					// Globals is notified only after the save succeeds; a failed save skips the
					// notification and shows an error instead.
					Globals.getInstance().handlePluginOptionUpdated(pluginOption);
					
				} catch (Exception e) {
					log.error(e.getMessage());
					JOptionPane.showMessageDialog( PluginList.this, "Fehler beim Speichern der Pluginoption: " + e.getMessage(),"Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}	

	public boolean isCellEditable(int row, int column) {
		// Only the active column is editable; every other cell, including name and version,
		// rejects edits.
		if(column == getColumnIndex("active")) return true;
		return false;
	}
	
	@Override
	public void close() {
	}
}
