/*
 * Lists transponders in a single-selection table sorted by transponder number, with a popup menu
 * that opens TransponderEditor. The Deleteable hook deletes the selected record and then reloads
 * the table.
 */
package gui.element.list;

import data.Transponder;
import data.model.list.TransponderListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.TransponderEditor;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

public class TransponderList extends JxTable implements Deleteable {

	protected Globals globals = Globals.getInstance();

	private JxPopupMenu menu;

	public TransponderList() {
		this.setJxModel(new TransponderListModel(globals.getDBConn()));
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.initHeader();

		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		this.menu = new DefaultPopupMenu(this, "transponder_id", TransponderEditor.class);
	}

	public void setSelection() {

	}

	@Override
	public void handleDelete() {
		try {
			// Only a positive id is deleted; for any other value nothing happens and the table is
			// not reloaded.
			final int id = this.getPrimaryIntegerValue();
			if (id > 0) {
				final Transponder transp = new Transponder(id);
				transp.deleteData();
				// The table is requeried so that the deleted row disappears from the view.
				this.requery();
			}
		} catch (final Exception e) {
			// Any failure is logged and shown in an error dialog titled "Fehler" instead of being
			// passed on.
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this.getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void initSortOrder() {
		this.setDefaultSortedColumn("transponder_number", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {
		// transponder_id is hidden but primary, so handleDelete can read the selected id through
		// getPrimaryIntegerValue.
		this.hideColumn("transponder_id");
		this.addPrimaryColumn("transponder_id");
	}

	@Override
	public void close() {

	}
}
