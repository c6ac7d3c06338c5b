/*
 * Shows the races of the current event in a single-selection table, driven by RaceListModel, and
 * acts as the main race picker. Selecting a row stores its race ID in Globals, while the
 * EVENT_ID_CHANGED and RACE_ID_CHANGED topics reload the list or move the selection when the event
 * or race is changed elsewhere. A context menu adds the RaceEditor actions plus copying teams,
 * starting a race, counting start-number digits and printing the starter report. Deleting a race
 * publishes RACE_UPDATED, and close() drops both topic subscriptions.
 */
package gui.element.list;

import data.Race;
import data.model.list.RaceListModel;
import data.model.list.TeamListModel;

import exporting.report.StarterReport;

import global.Globals;
import global.Parameter;

import gui.common.Closeable;
import gui.common.Deleteable;
import gui.dialog.CopyTeamsEditor;
import gui.dialog.RaceEditor;
import gui.dialog.RaceStartEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class RaceList extends JxTable implements Deleteable, Closeable {
    protected transient Globals globals = Globals.getInstance();

    public static final String START = "START";
    public static final String PRINT = "PRINT";
    public static final String COPY_TEAMS = "COPY_TEAMS";
    public static final String CALC_DIGITS = "CALC_DIGITS";

    public RaceList() {
        setJxModel(new RaceListModel(globals.getDBConn()));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initHeader();
        getSelectionModel().addListSelectionListener(new DefaultSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // Zero marks "no usable race": it stays zero when the primary value cannot be
                    // read, and then the error is only logged and the current race in Globals is
                    // left unchanged.
                    int identity = 0;
                    try {
                        identity = getPrimaryIntegerValue();
                    } catch (Exception ee) {
                        log.error(ee.getMessage(), ee);
                    }
                    if (identity != 0) {
                        globals.setCurrentRaceID(identity);
                    }
                }
                // The default listener runs on every event, including adjusting ones, so its own
                // handling is kept even when the race ID is not updated.
                super.valueChanged(e);
            }
        });
        menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(), RaceEditor.class) {
            @Override
            protected void showContextMenu(int posx, int posy) {
                int row = getRowAtPoint(posx, posy);
                // Inserting a race is only offered while an event is current; an event ID of 0
                // means none is chosen.
                if (globals.getCurrentEventID() == 0) {
                    disableMenuEntry("INSERT");
                } else {
                    enableMenuEntry("INSERT");
                }
                // A row of -1 means the pointer is not over a race, so the actions that need a
                // selected race are greyed out.
                if (row == -1) {
                    disableMenuEntry(COPY_TEAMS);
                    disableMenuEntry(START);
                    disableMenuEntry(PRINT);
                } else {
                    enableMenuEntry(COPY_TEAMS);
                    enableMenuEntry(START);
                    enableMenuEntry(PRINT);
                }
                super.showContextMenu(posx, posy);
            }
        };
        JMenuItem copyTeams = menu.CreateMenuItem(COPY_TEAMS, "Teilnehmer von Lauf kopieren", ' ', null, null);
        menu.addSeparator();
        JMenuItem start = menu.CreateMenuItem(START, "Starten", ' ', null, null);
        menu.addSeparator();
        JMenuItem calcDigits = menu.CreateMenuItem(CALC_DIGITS, "Ziffernanz. Startnummern berechnen", ' ', null, null);
        JMenuItem print = menu.CreateMenuItem(PRINT, "Startaufstellung drucken", ' ', null, null);

//        Listener
        copyTeams.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleCopyTeams();
            }
        });
        start.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleStart();
            }
        });
        calcDigits.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleCalcDigits();
            }
        });
        print.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handlePrintStarterReport();
            }
        });
    }

    private void handleCopyTeams() {
        new CopyTeamsEditor(this, getSelectedParameter());
    }

    /**
     * Loads the teams of the selected race and counts how often each digit appears across all
     * their start numbers, one number set per driver. For example, team numbers 12 and 21 give 1:2
     * and 2:2, and every other digit gets 0. The result is shown as "0:0 | 1:2 | 2:2 | 3:0 ..." in
     * an information dialog.
     */
    private void handleCalcDigits() {
        TeamListModel teams = new TeamListModel(globals.getDBConn());
        teams.setParameter(getSelectedParameter());
        teams.requery();

        HashMap<String, Integer> digits = new HashMap<>();
        // All ten digits are pre-seeded with 0, so the increment below finds a count for each
        // digit and the report lists digits that never occur.
        for (int i = 0; i < 10; i++) {
            digits.put(String.valueOf(i), 0);
        }
        for (int r = 0; r < teams.getRowCount(); r++) {
            String teamNumber = String.valueOf(teams.getValueAt(r, "team_number"));
            for (int i = 0; i < teamNumber.length(); i++) {
                String digit = teamNumber.substring(i, i + 1);
                digits.put(digit, digits.get(digit) + 1);
            }
        }
        StringBuilder sb = new StringBuilder("Für diesen Lauf werden bei einem Startnummernsatz pro Fahrer folgende Ziffern benötigt:\n");
        for (int i = 0; i < 10; i++) {
            if (i > 0) {
                sb.append(" | ");
            }
            sb.append(i);
            sb.append(":");
            sb.append(digits.get(String.valueOf(i)));
        }
        JOptionPane.showMessageDialog(
                this,
                sb.toString(),
                "Ziffernanzahl Startnummern",
                JOptionPane.INFORMATION_MESSAGE
        );
    }

    private void handleStart() {
        new RaceStartEditor(this, getSelectedParameter());
    }

    public void handlePrintStarterReport() {
        try {
            // The race ID is read from the selected row's primary column. Any failure, such as no
            // row being selected, is shown to the user in an error dialog rather than propagated.
            new StarterReport(Parameter.createSimple("race_id", getIntegerValueAt(getSelectedRow(), getSimplePrimaryColumn())));
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void handleDelete() {
        try {
            int id = getPrimaryIntegerValue();
            // A positive ID is required before asking. The confirmation warns that deleting the
            // race also removes its participants.
            if (id > 0) {
                if (JOptionPane.showConfirmDialog(getRootPane(),
                        "Diesen Lauf wirklich löschen?\nAlle Teilnehmer dieses Laufes werden ebenfalls gelöscht.",
                        "Achtung", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    Race race = new Race(id);
                    race.deleteData();
                    // The list is requeried so the deleted row disappears. RACE_UPDATED then lets
                    // subscribers such as RaceSelectList reload their own copies.
                    requery();
                    EventBus.publish("RACE_UPDATED", globals.getCurrentRaceID());
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "Fehler beim Löschen des Laufs", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected void initSortOrder() {
        setDefaultSortedColumn("race_number", SortOrder.ASCENDING);
    }

    @Override
    protected void initHeader() {
        // race_id stays in the model as the hidden primary column, because the selection listener,
        // the popup menu and the delete and print handlers all read the race from it.
        hideColumn("race_id");
        addPrimaryColumn("race_id");

        getColumn("race_number").setPreferredWidth(30);
        getColumn("race_number").setCellRenderer(new NumberRenderer());
        getColumn("start_date").setPreferredWidth(115);
        getColumn("start_date").setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss"));
        getColumn("round_minimum").setPreferredWidth(45);
        getColumn("end_date").setPreferredWidth(115);
        getColumn("end_date").setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss"));
    }

    @EventTopicSubscriber(topic = "EVENT_ID_CHANGED")
    public void onEventChanged(String topic, Integer id) {
        // The list reloads only when the new event differs from the event_id in its current
        // parameter, or when no parameter is set yet, so a repeated notification does not trigger
        // another query.
        if (id != null && (getParameter() == null || getParameter().getIntValue("event_id") != id)) {
            setParameter(Parameter.createSimple("event_id", id));
            requery();
        }
    }

    @EventTopicSubscriber(topic = "RACE_ID_CHANGED")
    public void onRaceChanged(String topic, Integer id) {
        // The selection only moves when the requested race is not already selected. This prevents
        // a repeated notification from reselecting the same row.
        if (id != null && (getSelectedParameter() == null || getSelectedParameter().getIntValue("race_id") != id)) {
            setSelectedParameter(Parameter.createSimple("race_id", (int) id));
        }
    }

    @Override
    public void close() {
        // Both topics handled by the annotated methods are unsubscribed, so a closed list no
        // longer reloads or changes its selection.
        EventBus.unsubscribe("EVENT_ID_CHANGED", this);
        EventBus.unsubscribe("RACE_ID_CHANGED", this);
    }

}
