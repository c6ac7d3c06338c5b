/*
 * Shows the team classes from TeamClassListModel in a sortable, single-selection table with
 * fixed-width columns. Its popup menu edits rows keyed by class_code through TeamClassEditor. The
 * model is set before initHeader runs, because the header code looks up columns by name in that
 * model. The popup disables INSERT while no event is current. Deleting asks for confirmation, then
 * removes the class by its code and event id and requeries.
 */
package gui.element.list;

import data.TeamClass;
import data.model.list.TeamClassListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.TeamClassEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

/**
 * Team class management. The delete method is implemented below. A popup menu is added
 * by default.
 */
public class TeamClassList extends JxTable implements Deleteable {

	/**
	 * Shared Globals instance. It supplies the database connection for the model and the current
	 * event id that the popup menu checks.
	 */
	private final Globals globals = Globals.getInstance();

	public TeamClassList() {

		setJxModel(new TeamClassListModel(globals.getDBConn()));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSortable(true);

		initHeader();

		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		// The popup's row key is class_code. The anonymous subclass re-evaluates the INSERT entry
		// each time the menu opens, so it follows event changes made after construction.
		menu = new DefaultPopupMenu(this, "class_code", TeamClassEditor.class) {
			@Override
			protected void showContextMenu(int posx, int posy) {
				// event_id darf nur bei selektiertem Event eingefügt werden
				if (globals.getCurrentEventID() == 0)
					disableMenuEntry("INSERT");
				else
					enableMenuEntry("INSERT");
				// The INSERT entry is enabled or disabled before the superclass shows the menu, so
				// the menu appears in its current state.
				super.showContextMenu(posx, posy);
			}
		};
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
			// TeamClass is built from both values, so event_id is read from the selected row even
			// though that column is hidden.
			final String classCode = (String) this.getValueAt(this.getSelectedRow(),
					"class_code");
			final int eventId = this.getIntegerValueAt(this.getSelectedRow(), "event_id");
			final int confirm = JOptionPane.showConfirmDialog(this.getRootPane(),
					"Soll die Klasse \"" + classCode + "\" wirklich gelöscht werden?",
					"Achtung", JOptionPane.YES_NO_OPTION);
			final boolean doDel = confirm == JOptionPane.YES_OPTION;
			// The confirmation dialog is shown first. A delete then needs both a non-empty code
			// and a Yes answer, so an empty code ends quietly after the dialog.
			if (!classCode.isEmpty() && doDel) {
				final TeamClass teamClass = new TeamClass(classCode, eventId);
				teamClass.deleteData();
				// The requery reloads the rows so the removed class drops out of the table.
				this.requery();
			}
		} catch (final Exception e) {
			// A failure while reading, deleting or requerying is logged and shown, and the table
			// is not requeried.
			this.log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Methods to layout the JTable

	@Override
	protected void initSortOrder() {
		this.setDefaultSortedColumn("class_code", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {

		// hidden columns
		this.hideColumn("description");
		// pk and event_id stay in the model but are hidden. pk is then registered as the primary
		// column so rows can still be addressed by it.
		this.hideColumn("pk");
		this.hideColumn("event_id");

		this.addPrimaryColumn("pk");

		// Each visible column gets equal preferred, minimum and maximum widths, which fixes its
		// width so it cannot be resized.
		this.getColumn("class_code").setPreferredWidth(90);
		this.getColumn("class_code").setMinWidth(90);
		this.getColumn("class_code").setMaxWidth(90);
		this.getColumn("capacity_enabled_flag").setPreferredWidth(120);
		this.getColumn("capacity_enabled_flag").setMinWidth(120);
		this.getColumn("capacity_enabled_flag").setMaxWidth(120);
		this.getColumn("capacity_from").setPreferredWidth(90);
		this.getColumn("capacity_from").setMinWidth(90);
		this.getColumn("capacity_from").setMaxWidth(90);
		this.getColumn("capacity_to").setPreferredWidth(90);
		this.getColumn("capacity_to").setMinWidth(90);
		this.getColumn("capacity_to").setMaxWidth(90);
		this.getColumn("age_enabled_flag").setPreferredWidth(120);
		this.getColumn("age_enabled_flag").setMinWidth(120);
		this.getColumn("age_enabled_flag").setMaxWidth(120);
		this.getColumn("age_from").setPreferredWidth(80);
		this.getColumn("age_from").setMinWidth(80);
		this.getColumn("age_from").setMaxWidth(80);
		this.getColumn("age_to").setPreferredWidth(80);
		this.getColumn("age_to").setMinWidth(80);
		this.getColumn("age_to").setMaxWidth(80);
		this.getColumn("laps_enabled_flag").setPreferredWidth(120);
		this.getColumn("laps_enabled_flag").setMinWidth(120);
		this.getColumn("laps_enabled_flag").setMaxWidth(120);
		this.getColumn("laps_from").setPreferredWidth(80);
		this.getColumn("laps_from").setMinWidth(80);
		this.getColumn("laps_from").setMaxWidth(80);
		this.getColumn("laps_to").setPreferredWidth(80);
		this.getColumn("laps_to").setMinWidth(80);
		this.getColumn("laps_to").setMaxWidth(80);

		// Flag columns render as check boxes for the value "Y", while the from/to bounds use
		// NumberRenderer.
		this.getColumn("capacity_enabled_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		this.getColumn("age_enabled_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		this.getColumn("laps_enabled_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		this.getColumn("capacity_from").setCellRenderer(new NumberRenderer());
		this.getColumn("capacity_to").setCellRenderer(new NumberRenderer());
		this.getColumn("age_from").setCellRenderer(new NumberRenderer());
		this.getColumn("age_to").setCellRenderer(new NumberRenderer());
		this.getColumn("laps_from").setCellRenderer(new NumberRenderer());
		this.getColumn("laps_to").setCellRenderer(new NumberRenderer());
	}

	@Override
	public void close() {
		// nothing to do currently
	}
}
