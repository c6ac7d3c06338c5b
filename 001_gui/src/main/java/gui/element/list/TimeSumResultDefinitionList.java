package gui.element.list;

import data.TimeSumResultDefinition;
import data.model.list.TimeSumResultDefinitionListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.TimeSumResultDefinitionEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

/**
 * Definition of TimesSumResults. The delete method is implemented below. A popup menu is
 * added by default.
 */
public class TimeSumResultDefinitionList extends JxTable implements Deleteable {

	protected Globals globals = Globals.getInstance();

	public TimeSumResultDefinitionList() throws Exception {

		super();

		this.setJxModel(new TimeSumResultDefinitionListModel(this.globals.getDBConn()));
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Popup entries are keyed by "time_sum_result_def_id", and TimeSumResultDefinitionEditor
		// is the editor they open.
		this.menu = new DefaultPopupMenu(this, "time_sum_result_def_id", TimeSumResultDefinitionEditor.class);

		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		// The header is laid out after the model is set, because it looks up the model's columns
		// by name.
		this.initHeader();

		this.setSortable(true);
		
	}

	/**
	 * if we need to do something after changing the selection of this JTable, this might
	 * be placed here
	 */
	public void setSelection() {

	}

	/**
	 * Code to delete the current row goes here.
	 */
	@Override
	public void handleDelete() {

		try {
			// The id is read from the selected row. Ids of 0 or less are ignored, and deletion
			// happens without a confirmation dialog.
			final int definitionID = this.getIntegerValueAt(this.getSelectedRow(), "time_sum_result_def_id");
			if (definitionID > 0) {
				TimeSumResultDefinition def;
				def = new TimeSumResultDefinition(definitionID);
				def.deleteData();
				this.requery();
			}
		} catch (final Exception e) {
			this.log.error(e.getMessage());
			JOptionPane.showMessageDialog(this.getRootPane(), e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void initSortOrder() {
		this.setDefaultSortedColumn("time_sum_result_def_id", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {

		// Hide id column
		this.hideColumn("time_sum_result_def_id");

		// The id column stays the primary key column even though it is hidden above.
		this.addPrimaryColumn("time_sum_result_def_id");

		this.getColumn("team_class").setPreferredWidth(50);
		// The race1 to race3 columns are drawn with NumberRenderer.
		this.getColumn("race1").setCellRenderer(new NumberRenderer());
		this.getColumn("race2").setCellRenderer(new NumberRenderer());
		this.getColumn("race3").setCellRenderer(new NumberRenderer());

	}

	@Override
	public void close() {
		// nothing to close
	}
}
