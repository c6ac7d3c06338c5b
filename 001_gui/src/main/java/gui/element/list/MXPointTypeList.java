/*
 * Lists MX point types from MXPointTypeListModel over the shared database connection, sortable,
 * with mx_point_type_id as the hidden primary column. The popup menu opens MXPointTypeEditor, and
 * handleDelete asks for confirmation before calling MXPointType.deleteData and requerying.
 * Exceptions are logged and reported in an error dialog.
 */
package gui.element.list;

import data.MXPointType;
import data.model.list.MXPointTypeListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.MXPointTypeEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

/**
 * MX PointType List
 * 
 */
public class MXPointTypeList extends JxTable implements Deleteable {

	/**
	 * Transient, like the field in IMResultList, so the singleton reference is not serialized with
	 * the table.
	 */
	protected transient Globals globals = Globals.getInstance();

	public MXPointTypeList() {

		setJxModel(new MXPointTypeListModel(globals.getDBConn()));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSortable(true);
		initHeader();
		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		// mx_point_type_id is the key column the menu hands to the editor.
		menu = new DefaultPopupMenu(this, "mx_point_type_id", MXPointTypeEditor.class);
	}

	public void handleDelete() {

		try {
			int id = getPrimaryIntegerValue();
			// The id test comes first, so no dialog appears for a non-positive id; the dialog
			// warns that the assigned points and evaluation compilations go too, and only OK
			// proceeds, while Cancel or closing the dialog leaves everything unchanged.
			if (id > 0 && JOptionPane.showConfirmDialog(getRootPane(), "Dieses Punkteschema wirklich löschen?\nAlle zugeordneten Punkte und Auswertungszusammenstellungen werden ebenfalls gelöscht.", "Achtung", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				MXPointType type = new MXPointType(id);
				type.deleteData();
				requery();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void initSortOrder() {
		// Point types are listed alphabetically by title by default.
		setDefaultSortedColumn("title", SortOrder.ASCENDING);
	}

	protected void initHeader() {
		hideColumn("mx_point_type_id");
		addPrimaryColumn("mx_point_type_id");
	}

	@Override
	public void close() {
	}
}
