/*
 * Builds a semicolon-separated lap export for the individual evaluation. The constructor stores
 * race, class filter, result mode and start-number range, reads the header flag from the
 * ResultExportHeader setting (default true), declares seven columns and then fills the rows
 * itself. Each team delivered by the collection contributes one row per row of its lap model.
 */
package exporting.profile;

import data.Team;
import data.model.list.common.ListTableModel;

/**
 * Einzelauswertung als CSV: eine Zeile je gewerteter Runde der Teams im Startnummernbereich, in
 * der Reihenfolge der Wertung, wie PartyResultCollection sie fuer PartyResultReport sammelt.
 */
public class PartyResultExportProfile extends CSVExportProfile {

    int raceID;
    String teamClasses;
    String resultMode;
    int teamNumberFrom;
    int teamNumberTo;

    public PartyResultExportProfile(int raceID, String teamClasses, String resultMode, int teamNumberFrom, int teamNumberTo) throws Exception {
        super();
        this.raceID = raceID;
        this.teamClasses = teamClasses;
        this.resultMode = resultMode;
        this.teamNumberFrom = teamNumberFrom;
        this.teamNumberTo = teamNumberTo;
        setDelim(";");
        setExportHeader(globals.getConfig().getBooleanProperty("ResultExportHeader", true));
        addColumn("START_NR");
        addColumn("KLASSE");
        addColumn("TEILNEHMER");
        addColumn("TEAM");
        addColumn("RUNDE");
        addColumn("UHRZEIT");
        // Column indexes count from zero in insertion order, so 5 is UHRZEIT and 6 is RUNDENZEIT;
        // inserting a column before them shifts these renderer assignments.
        getColumn(5).setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));
        addColumn("RUNDENZEIT");
        getColumn(6).setCellRenderer(new TimeRenderer(true));
        // Runs last because it reads the filter fields assigned above and adds rows to the columns
        // declared before it.
        fillRows();
    }

    /**
     * Die Daten kommen aus PartyResultCollection, nicht aus einer eigenen Abfrage.
     */
    public String prepareSQL() {
        return null;
    }

    private void fillRows() throws Exception {
        PartyResultCollection collection = new PartyResultCollection(raceID, teamNumberFrom, teamNumberTo, teamClasses, resultMode);
        for (PartyResultCollection.TeamResults results : collection) {
            Team team = results.getTeam();
            ListTableModel laps = results.getLapProfile().getModel();
            // The round number is the 1-based row index, so the third lap row becomes round 3;
            // columns 1 and 2 of the lap model supply time of day and lap time.
            for (int r = 0; r < laps.getRowCount(); r++) {
                getModel().addRow(new Object[] { team.getTeamNumber(), team.getTeamClass(), team.getPartyName(),
                        team.getTeamName(), r + 1, laps.getValueAt(r, 1), laps.getValueAt(r, 2) });
            }
        }
    }
}
