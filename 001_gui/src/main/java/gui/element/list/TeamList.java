/*
 * Lists the teams from TeamListModel in a sortable, single-selection table whose navigator
 * searches the team_number column. The default popup is extended with move, copy, delete-all and
 * penalty entries. Move and copy hand the selected row's parameter to their editor dialogs. The
 * penalty entry opens the penalty manager and points it at the selected team. Delete-all wipes the
 * current race's teams in several database steps that end in one commit. Race-dependent entries
 * are disabled while no race is current, and column moves keep the navigator's search column in
 * step with the view.
 */
package gui.element.list;

import data.Team;
import data.model.list.TeamListModel;

import database.DBConnection;

import global.Globals;
import global.Parameter;

import gui.common.Deleteable;
import gui.dialog.CopyRaceTeamEditor;
import gui.dialog.MoveRaceTeamEditor;
import gui.dialog.TeamEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;
import gui.manager.PenaltyManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.TableColumnModelEvent;

/**
 * Team Management. The delete method is implemented below. A popup menu is added by
 * default.
 */
public class TeamList extends JxTable implements Deleteable {

	/**
	 * Menu keys. CHANGE_RACE is used both for the move item and for the copy item.
	 */
	public static final String CHANGE_RACE = "CHANGE_RACE";
	public static final String PENALTY = "PENALTY";
	public static final String DEL_ALL = "DEL_ALL";
	
	protected final transient Globals globals = Globals.getInstance();

	public TeamList(ListNavigator navigator) {

		super();

		setJxModel(new TeamListModel(globals.getDBConn()));
		setNavigator(navigator);
		// The initial search column is team_number, looked up by name in the model. columnMoved
		// adjusts it afterwards.
		getNavigator().setSearchColumn(getJxModel().getColumnIndex("team_number"));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSortable(true);

		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

		menu = new DefaultPopupMenu(this, "team_id", TeamEditor.class) {
			@Override
			protected void showContextMenu(int posx, int posy) {
				// race_id darf nur bei selektiertem Rennen verändert werden
				if (globals.getCurrentRaceID() == 0) {
					// A race id of 0 means no race is current. The race-dependent entries are
					// re-evaluated each time the menu opens.
					disableMenuEntry(CHANGE_RACE);
					disableMenuEntry(DEL_ALL);
				} else {
					enableMenuEntry(CHANGE_RACE);
					enableMenuEntry(DEL_ALL);
				}
				super.showContextMenu(posx, posy);
			}
		};

		final JMenuItem moveToRace =
				menu.CreateMenuItem(CHANGE_RACE, "Verschieben in anderen Lauf", ' ', null,
						null);
		final JMenuItem copyToRace =
				menu.CreateMenuItem(CHANGE_RACE, "Kopieren in anderen Lauf", ' ', null, null);

		menu.addSeparator();

		final JMenuItem delAll = menu.CreateMenuItem(DEL_ALL, "Alle Löschen", ' ', null, null);

		menu.addSeparator();

		final JMenuItem penalty = menu.CreateMenuItem(PENALTY, "Strafen", ' ', null, null);

		moveToRace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveTeamToRace();
			}
		});

		copyToRace.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyTeamToRace();
			}
		});

		penalty.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handlePenalties();
			}
		});

		delAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				deleteAllTeams();
			}
		});
	}

	/**
	 * if we need to do something after changing the selection of this JTable, this might
	 * be placed here
	 */
	public void setSelection() {
		// Runs on every selection change and always clears the navigator's search text.
		setSelection(true);
	}

	/**
	 * 
	 * @param reset
	 *            when true and selection changes... search will be cleared
	 */
	public void setSelection(final boolean reset) {
		if (reset) this.getNavigator().getSearchInput().setText("");
	}

	private void moveTeamToRace() {

		// Nothing is kept from this call; the dialog is constructed with this list and the
		// selected row's parameter.
		new MoveRaceTeamEditor(this, this.getSelectedParameter());
	}

	private void copyTeamToRace() {

		new CopyRaceTeamEditor(this, this.getSelectedParameter());
	}

	private void handlePenalties() {

		// The manager is opened first so the scan below can find it among the desktop pane's
		// components. Every PenaltyManager found there gets the current team_id selected in its
		// penalty team list.
		this.globals.getMainMenu().openPenaltyManager();
		final int count = this.globals.getMain().getDesktopPane().getComponentCount();
		for (int i = 0; i < count; i++) {
			if (this.globals.getMain().getDesktopPane().getComponent(i) instanceof PenaltyManager) {
				final PenaltyManager penaltyManager = (PenaltyManager) this.globals.getMain().getDesktopPane().getComponent(i);
				penaltyManager.getPenaltyTeamList().setSelectedParameter(Parameter.createSimple("team_id", this.getPrimaryIntegerValue()));
			}
		}
	}

	/**
	 * Code to delete the current row goes here.
	 */
	@Override
	public void handleDelete() {

		try {
			// There is no confirmation here, and only a positive primary id leads to a delete.
			final int id = getPrimaryIntegerValue();
			if (id > 0) {
				Team team = new Team(id);
				team.deleteData();
				team = null;
				requery();
			}
		} catch (final Exception e) {
			this.log.error(e.getMessage());
			JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void deleteAllTeams() {

		// showConfirmDialog without an option type offers Yes, No and Cancel, and only Yes
		// continues.
		final int confirm =
				JOptionPane.showConfirmDialog(this.getRootPane(),
						"Wirklich alle Teilnehmer aus diesem Lauf löschen?");
		if (confirm == JOptionPane.YES_OPTION) {

			// Set the Wait Cursor...
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// remove all team records of the current race directly
			PreparedStatement psDel = null;
			try {
				// Calls the FTL_DROP_ALL procedure first, then removes every team row with the
				// race_id from this list's parameter in one statement. An error is logged and the
				// remaining steps still run.
				this.globals.getDBConn().exec("CALL FTL_DROP_ALL()", true);
				psDel =
						this.globals.getDBConn().getConn().prepareStatement("delete from teams where race_id = ?");
				psDel.setInt(1, this.parameter.getIntValue("race_id"));
				psDel.executeUpdate();
			} catch (final Exception e) {
				this.log.error(e.getMessage(), e);
			} finally {
				DBConnection.closeStatment(psDel);
			}

			// A blank Team is used only for its prepared delete statement. If creating it fails,
			// team stays null, so each row's delete throws and the error is ignored.
			Team team;
			try {
				team = new Team();
			} catch (final Exception e) {
				team = null;
			}

			// Rows still shown in the table are deleted one by one by primary id, skipping ids of
			// 0 or less. Failures for single rows are ignored.
			for (int i = 0; i < this.getRowCount(); i++) {
				if (this.getIntegerValueAt(i, this.getSimplePrimaryColumnIndex()) > 0) {
					final int teamID = this.getIntegerValueAt(i, this.getSimplePrimaryColumnIndex());
					try {
						// using existing prepared statement
						team.getDeleteStatement().setInt(1, teamID);
						team.getDeleteStatement().executeUpdate();
					} catch (final Exception e) {
						// ignore...
					}
				}
			}

			try {
				// Last bookings are reset, the fulltext index is rebuilt and ANALYZE runs. A
				// failure in any of these steps is ignored, so the commit and requery still
				// happen.
				this.globals.resetAllLastBookings(false, false);
			} catch (final Exception e) {
				team = null;
			}

			try {
				this.globals.getDBConn().recreateFulltext();
			} catch (final Exception e) {
				// ignore...
			}
			try {
				this.globals.getDBConn().exec("ANALYZE", false);
			} catch (final Exception e2) {
				// ignore...
			}
			// One commit covers all the work above. The requery then reloads the list and the wait
			// cursor is replaced by the default one.
			this.globals.getDBConn().commit();
			this.requery();
			// Restore the Default Cursor
			this.setCursor(Cursor.getDefaultCursor());

		}

	}

	/*
	 * Method to handle Column Moves and update the searchColumn in the Navigator
	 * 
	 * @see
	 * javax.swing.event.TableColumnModelListener#columnMoved(javax.swing.event
	 * .TableColumnModelEvent )
	 */
	@Override
	public void columnMoved(final TableColumnModelEvent e) {
		super.columnMoved(e);
		// The search column follows when it is moved itself or when another column crosses it.
		final int searchColumn = getNavigator().getSearchColumn();
		// Example with search column 3: moving column 3 to 5 sets it to 5; moving 1 to 4 shifts it
		// down to 2; moving 6 to 2 shifts it up to 4. A move that does not cross column 3 leaves
		// it unchanged.
		if ((e.getFromIndex() != e.getToIndex()) && (e.getFromIndex() == searchColumn)) {
			getNavigator().setSearchColumn(e.getToIndex());
		} else if ((e.getFromIndex() < searchColumn) && (e.getToIndex() >= searchColumn)) {
			getNavigator().setSearchColumn(searchColumn - 1);
		} else if ((e.getFromIndex() > searchColumn) && (e.getToIndex() <= searchColumn)) {
			getNavigator().setSearchColumn(searchColumn + 1);
		}
	}

	// Methods to layout the JTable

	@Override
	protected void initSortOrder() {
		this.log.debug("ModelIndex: " + this.getColumn("team_number").getModelIndex());
		// The sorter's comparator is keyed by model index, so the model index of team_number is
		// looked up through its column. NumericComparator is installed before the default sort is
		// applied.
		this.sorter.setComparator(this.getColumn("team_number").getModelIndex(), new NumericComparator());
		this.setDefaultSortedColumn("team_number", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {
		// team_id is hidden but registered as the primary column. handleDelete, handlePenalties
		// and the delete-all loop read it.
		this.hideColumn("team_id");
		this.addPrimaryColumn("team_id");
		this.getColumn("team_number").setMinWidth(50);
		this.getColumn("team_number").setPreferredWidth(50);
		this.getColumn("team_number").setCellRenderer(new NumberRenderer());
		this.getColumn("team_class").setMinWidth(30);
		this.getColumn("team_class").setPreferredWidth(30);
		this.getColumn("team_class").setCellRenderer(new AlignCenterRenderer());
		// The flag column is held at 25 pixels by equal minimum and maximum widths.
		this.getColumn("member_ship_flag").setMinWidth(25);
		this.getColumn("member_ship_flag").setMaxWidth(25);
		this.getColumn("member_ship_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		this.getColumn("box").setMinWidth(30);
		this.getColumn("box").setPreferredWidth(30);
		this.getColumn("box").setCellRenderer(new NumberRenderer());
		// party_name gets a large preferred width so it takes most of the remaining space.
		this.getColumn("party_name").setPreferredWidth(2000);
	}

	@Override
	public void close() {
		// nothing to do here currently
	}
}
