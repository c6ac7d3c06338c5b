/*
 * Provides the shared base for result tables: single selection, plus a context menu whose edit
 * entry opens TeamEditor for the row's team. The menu also adds entries for showing single laps
 * and penalties. Both actions read the selected team and the race_id from the list's parameter,
 * open the matching manager window and pre-fill its event, race and team. Subclasses must set
 * their model and then call init(), which also runs their initHeader().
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

public abstract class ResultList extends JxTable {
    protected Globals globals = Globals.getInstance();

    public static final String PLAP = "PLAP";
    public static final String PENALTY = "PENALTY";

    protected void init() {
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initHeader();
        // The popup enables the lap and penalty entries only when the pointer is over a row,
        // because both actions read the selected row.
        menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(), TeamEditor.class) {
            @Override
            protected void showContextMenu(int posx, int posy) {
                int row = getRowAtPoint(posx, posy);
                if (row == -1) {
                    disableMenuEntry(PLAP);
                    disableMenuEntry(PENALTY);
                } else {
                    enableMenuEntry(PLAP);
                    enableMenuEntry(PENALTY);
                }
                super.showContextMenu(posx, posy);
            }
        };
        // Result rows cannot be inserted from here, so the inherited insert entry is hidden and
        // the update entry is relabelled to show that it edits the team.
        menu.hideMenuEntry("INSERT");
        JMenuItem plap = menu.CreateMenuItem(PLAP, "Einzelrunden anzeigen", ' ', null, null);
        menu.addSeparator();
        JMenuItem penalty = menu.CreateMenuItem(PENALTY, "Strafen", ' ', null, null);
        menu.getMenuEntry("UPDATE").setText("Team ändern");

        plap.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openPartyLapsManager();
            }
        });
        penalty.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handlePenalties();
            }
        });
    }

    public void openPartyLapsManager() {
        // The team number comes from the selected row. Without one, nothing is opened.
        Long teamNumber = getLongValueAt(getSelectedRow(), "team_number");
        if (teamNumber != null) {
            PartyLapManager manager = globals.getMainMenu().openPartyLapsManager();
            Parameter param = getJxModel().getParameter();
            // Without a parameter, the manager window stays open but is not pre-filled. The event
            // is set before the race, and the team number is filled in last, so handleSearch runs
            // with all three values in place.
            if (param != null) {
                try {
                    Race race = new Race(param.getIntValue("race_id"));
                    manager.getEventComboBox().setEventID(race.getEventID());
                    manager.getRaceComboBox().setRaceID(race.getRaceID());
                    manager.getTeamNumberInput().getTextField().setText(teamNumber.toString());
                    manager.handleSearch();
                } catch (Exception ex) {
                    log.error(ex.getMessage());
                    JOptionPane.showMessageDialog(
                            getRootPane(),
                            "Fehler beim Vorbelegen von Veranstaltung und Lauf in der Einzelrundenanzeige: " + ex.getMessage(),
                            "Fehler",
                            JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        }
    }

    private void handlePenalties() {
        Long teamNumber = getLongValueAt(getSelectedRow(), "team_number");
        if (teamNumber != null) {
            globals.getMainMenu().openPenaltyManager();
            // The penalty manager opened above is found by scanning the desktop pane's components,
            // and every PenaltyManager found there is given the event, race and selected team_id.
            int count = globals.getMain().getDesktopPane().getComponentCount();
            for (int i = 0; i < count; i++) {
                if (globals.getMain().getDesktopPane().getComponent(i) instanceof PenaltyManager) {
                    Parameter param = getJxModel().getParameter();
                    if (param != null) {
                        PenaltyManager manager = (PenaltyManager) globals.getMain().getDesktopPane().getComponent(i);
                        try {
                            Race race = new Race(param.getIntValue("race_id"));
                            manager.getEventComboBox().setEventID(race.getEventID());
                            manager.getRaceComboBox().setRaceID(race.getRaceID());
                            manager.getPenaltyTeamList().setSelectedParameter(
                                    Parameter.createSimple("team_id",
                                            getIntegerValueAt(getSelectedRow(), "team_id"))
                            );

                        } catch (Exception ex) {
                            log.error(ex.getMessage());
                            JOptionPane.showMessageDialog(
                                    getRootPane(),
                                    "Fehler beim Vorbelegen von Veranstaltung und Lauf in der Einzelrundenanzeige: " + ex.getMessage(),
                                    "Fehler",
                                    JOptionPane.ERROR_MESSAGE
                            );
                        }
                    }
                }
            }
        }
    }

    public void setSelection() {

    }

    @Override
    public void close() {

    }

}
