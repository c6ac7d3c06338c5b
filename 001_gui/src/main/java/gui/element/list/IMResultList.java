/*
 * Provides the shared behaviour of the race result tables: a subclass sets its model and then
 * calls init(), which fixes single-row selection, has the subclass lay out its columns, and builds
 * the popup menu. The menu reuses the default editor entries with TeamEditor, hides INSERT, and
 * adds two entries keyed PLAP and PENALTY. Both entries read the team of the selected row, open a
 * manager window through the main menu, and prefill its event and race from the race_id held in
 * the model's parameter. Failures while prefilling are logged and shown in an error dialog,
 * leaving the opened window unfilled.
 */
package gui.element.list;

import data.Race;

import global.Globals;
import global.Parameter;

import gui.dialog.TeamEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;
import gui.manager.PartyLapManager;
import gui.manager.PenaltyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

public abstract class IMResultList extends JxTable {

	/**
	 * Transient, so the singleton reference is left out if the table is ever serialized.
	 */
	protected transient Globals globals = Globals.getInstance();
	/**
	 * Keys of the added menu entries, used to enable or disable them by name.
	 */
	public static final String PLAP = "PLAP";
	public static final String PENALTY = "PENALTY";

	protected void init() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// initHeader must run before the menu is built, since getSimplePrimaryColumn needs the
		// team_id primary column registered there.
		initHeader();

		menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(), TeamEditor.class) {
			@Override
			protected void showContextMenu(int posx, int posy) {
				// A right click outside any row returns -1; the single-lap entry is then disabled,
				// so it acts only on a real row.
				int row = getRowAtPoint(posx, posy);
				if (row == -1) {
					disableMenuEntry(PLAP);
				} else {
					enableMenuEntry(PLAP);
				}
				super.showContextMenu(posx, posy);
			}
		};
		menu.hideMenuEntry("INSERT");

		JMenuItem plap = menu.CreateMenuItem(PLAP, "Einzelrunden anzeigen", ' ', null, null);
		menu.addSeparator();
		JMenuItem penalty = menu.CreateMenuItem(PENALTY, "Strafen", ' ', null, null);

		menu.getMenuEntry("UPDATE").setText("Team ändern");

		plap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				openPartyLapsManager();
			}
		});

		penalty.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handlePenalties();
			}
		});

	}

	/**
	 * Opens the single-lap manager for the selected team and runs its search; if the row has no
	 * team_number nothing opens, and if the model has no parameter the window opens unfilled.
	 */
	public void openPartyLapsManager() {
		Long teamNumber = getLongValueAt(getSelectedRow(), "team_number");
		if (teamNumber != null) {
			PartyLapManager manager = globals.getMainMenu().openPartyLapsManager();
			Parameter param = getJxModel().getParameter();
			if (param != null) {
				try {
					Race race = new Race(param.getIntValue("race_id"));
					manager.getEventComboBox().setEventID(race.getEventID());
					manager.getRaceComboBox().setRaceID(race.getRaceID());
					// The team number is written as text into the manager's search field, and
					// handleSearch is called only after event, race and team are all set.
					manager.getTeamNumberInput().getTextField().setText(teamNumber.toString());
					manager.handleSearch();
				} catch (Exception e) {
					log.error(e.getMessage());
					JOptionPane
							.showMessageDialog(
									getRootPane(),
									"Fehler beim Vorbelegen von Veranstaltung und Lauf in der Einzelrundenanzeige: "
											+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Opens the penalty manager and then scans the desktop pane, prefilling every PenaltyManager
	 * found there with event, race and the selected team.
	 */
	private void handlePenalties() {
		Long teamNumber = getLongValueAt(getSelectedRow(), "team_number");
		if (teamNumber != null) {
			globals.getMainMenu().openPenaltyManager();
			for (int i = 0; i < globals.getMain().getDesktopPane().getComponentCount(); i++) {
				if (globals.getMain().getDesktopPane().getComponent(i) instanceof PenaltyManager) {
					Parameter param = getJxModel().getParameter();
					if (param != null) {
						PenaltyManager manager = (PenaltyManager) globals.getMain().getDesktopPane().getComponent(i);
						try {
							Race race = new Race(param.getIntValue("race_id"));
							manager.getEventComboBox().setEventID(race.getEventID());
							manager.getRaceComboBox().setRaceID(race.getRaceID());
							// The team is chosen in the penalty list by team_id, not by
							// team_number, so the hidden primary column must be present in the
							// model.
							manager.getPenaltyTeamList().setSelectedParameter(Parameter.createSimple("team_id", getIntegerValueAt(getSelectedRow(), "team_id")));
						} catch (Exception e) {
							log.error(e.getMessage());
							JOptionPane
									.showMessageDialog(
											getRootPane(),
											"Fehler beim Vorbelegen von Veranstaltung und Lauf in der Einzelrundenanzeige: "
													+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			}
		}
	}

	@Override
	public void close() {
	}
}
