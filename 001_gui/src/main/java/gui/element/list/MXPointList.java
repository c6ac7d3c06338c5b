/*
 * Lists MX points from MXPointListModel over the shared database connection, sortable, with the
 * hidden point_id as primary column. The popup menu opens MXPointEditor for the row identified by
 * point_id, and handleDelete removes the selected point through MXPoint.deleteData and then
 * requeries. Errors during deletion are logged and shown in an error dialog.
 */
package gui.element.list;

import data.MXPoint;
import data.model.list.MXPointListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.MXPointEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

public class MXPointList extends JxTable implements Deleteable {

	protected Globals globals = Globals.getInstance();

	public MXPointList() {

		setJxModel(new MXPointListModel(globals.getDBConn()));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSortable(true);
		initHeader();
		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		// The menu uses point_id, the column registered as primary in initHeader, to pick the row
		// for MXPointEditor.
		menu = new DefaultPopupMenu(this, "point_id", MXPointEditor.class);
	}

	public void setSelection() {
	}

	@Override
	public void handleDelete() {

		try {
			int id = getPrimaryIntegerValue();
			// Only positive ids are deleted; the point is deleted without a confirmation dialog,
			// and the list is requeried so the removed row disappears.
			if (id > 0) {
				MXPoint point = new MXPoint(id);
				point.deleteData();
				requery();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void initSortOrder() {
		// Rows are ordered by place, ascending, by default.
		setDefaultSortedColumn("place", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {
		hideColumn("point_id");
		addPrimaryColumn("point_id");

		getColumn("place").setPreferredWidth(20);
		getColumn("points").setPreferredWidth(20);
	}

	@Override
	public void close() {
	}
}
