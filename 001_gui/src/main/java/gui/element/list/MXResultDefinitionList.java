/*
 * Shows result definitions from the global database connection in a single-selection table. Its
 * popup menu opens the definition editor for the row's mx_result_def_id. Deletion reads that
 * hidden key from the selected row, removes the record and requeries so the table matches the
 * database. Any failure is logged and shown in an error dialog.
 */
package gui.element.list;

import data.MXResultDefinition;
import data.model.list.MXResultDefinitionListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.MXResultDefinitionEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

@SuppressWarnings("serial")
public class MXResultDefinitionList  extends JxTable implements Deleteable {
	protected transient Globals globals = Globals.getInstance();
	
	public MXResultDefinitionList() throws Exception {
		this.setJxModel(new MXResultDefinitionListModel(globals.getDBConn()));
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.menu = new DefaultPopupMenu(this, "mx_result_def_id", MXResultDefinitionEditor.class);
		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		// initHeader looks up columns by name, so it runs only after the model has been set above.
		this.initHeader();
		this.setSortable(true);
	}

	@Override
	public void handleDelete() {
		try {
			int definitionID = this.getIntegerValueAt(this.getSelectedRow(), "mx_result_def_id");
			// A key of zero or less deletes nothing and skips the requery, for example when the
			// selected row gives no usable id.
			if ( definitionID > 0 ) {
				MXResultDefinition def = new MXResultDefinition(definitionID);
				def.deleteData();
				this.requery();
			}
		} catch ( Exception e ) {
			log.error(e.getMessage());
			// The exception text is both logged and shown, so the user sees the same message that
			// goes to the log.
			JOptionPane.showMessageDialog(this.getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void initSortOrder() {
		this.setDefaultSortedColumn("mx_result_def_id", SortOrder.ASCENDING);
	}

	protected void initHeader() {
		// The key stays registered as the primary column even though it is hidden from view.
		this.hideColumn("mx_result_def_id");
		this.addPrimaryColumn("mx_result_def_id");
		
		this.getColumn("team_class").setPreferredWidth(50);
		
		this.getColumn("race1").setCellRenderer(new NumberRenderer());
		this.getColumn("race2").setCellRenderer(new NumberRenderer());
		this.getColumn("race3").setCellRenderer(new NumberRenderer());
	}

	@Override
	public void close() {
	}

	public void setSelection() {
	}	
}
