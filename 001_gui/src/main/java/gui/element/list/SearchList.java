/*
 * Shows full-text search hits, each linked to a team and a race, through SearchListModel. A double
 * left-click or the "Anzeigen" menu entry sets the hit's race as current and selects its team in
 * every open TeamList. applyModel() reloads the model with the current parameter and turns
 * full-text parser errors into a hint about invalid search terms.
 */
package gui.element.list;

import data.model.list.SearchListModel;

import global.Globals;
import global.Parameter;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class SearchList extends JxTable  
{
	protected transient Globals globals = Globals.getInstance();

    public static final String SHOW = "SHOW";

    public SearchList() throws Exception {
        setJxModel(new SearchListModel(globals.getDBConn()));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Only a double click with the left button counts as a request to show the hit;
                // single clicks just select the row.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    handleShow();
                }
            }

        });

        menu = new DefaultPopupMenu(this);
        menu.addSeparator();
        JMenuItem show = menu.CreateMenuItem(SHOW, "Anzeigen", ' ', null, null);

        show.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleShow();
            }
        });
    }

    private void handleShow() {
        log.debug("handleSHow() called");
        // -1 stays in place when reading a value fails. The race is only made current for a
        // positive ID, and any exception from reading the row or selecting teams is ignored.
        int selectedRaceID = -1;
        int selectedTeamID = -1;
        try {
            selectedRaceID = getIntegerValueAt(getSelectedRow(), "race_id");
            log.debug("selectedRaceID: " + selectedRaceID);
            selectedTeamID = getIntegerValueAt(getSelectedRow(), "team_id");
            log.debug("selectedTeamID: " + selectedTeamID);

            if (selectedRaceID > 0) globals.setCurrentRaceID(selectedRaceID);

            // select the found team in every open team list
            Vector<JxTable> jxTables = globals.getMain().getJxTables();
            // Only open tables that are TeamList instances get the selection, so other lists in
            // the main window are left alone.
            for (int i=0; i < jxTables.size(); i++) {
                if (jxTables.get(i) instanceof TeamList) {
                    jxTables.get(i).setSelectedParameter(Parameter.createSimple("team_id", selectedTeamID));
                }
            }
        } catch (Exception e) {}

    }

    @Override
    protected void applyModel() {
        if (jxModel != null) {
            try {
                // The parameter is passed to the model before requery, so the query runs with the
                // current search terms. The model is only attached again if requery succeeds.
                setModel(null);
                jxModel.setParameter(parameter);
                jxModel.requery();
                setModel(jxModel);
            }
            catch (Exception e) {
                // Fulltext search errors get a hint about invalid search terms
                if (e.getMessage().toUpperCase().indexOf("FULLTEXT") == -1 && e.getMessage().toUpperCase().indexOf("INDEXING") == -1) {
                    log.error(e.getMessage(), e);
                    JOptionPane.showMessageDialog(globals.getMain(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(globals.getMain(), "Platzhalter (* oder ?) oder Minus (-) an 1. Stelle von Suchbegriffen sind nicht zulässig.", "Fehler", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    }


    @Override
    protected void initSortOrder() {
        
    }

    @Override
    protected void initHeader() {
        // A width of 0 that cannot be resized makes the ID columns invisible while keeping them in
        // the model, where handleShow reads race_id and team_id.
        getColumn("team_id").setMinWidth(0);
        getColumn("team_id").setMaxWidth(0);
        getColumn("team_id").setResizable(false);

        getColumn("race_id").setMinWidth(0);
        getColumn("race_id").setMaxWidth(0);
        getColumn("race_id").setResizable(false);

        getColumn("team_number").setPreferredWidth(30);
        getColumn("team_number").setCellRenderer(new JxTable.NumberRenderer());
        getColumn("team_class").setPreferredWidth(15);
        getColumn("team_class").setCellRenderer(new NumberRenderer());
        getColumn("race_number").setPreferredWidth(15);
        getColumn("race_number").setCellRenderer(new NumberRenderer());
        getColumn("party_name").setPreferredWidth(230);
        getColumn("team_name").setPreferredWidth(200);
        getColumn("score").setPreferredWidth(40);
    }

	@Override
	public void close() {
		
	}

}
