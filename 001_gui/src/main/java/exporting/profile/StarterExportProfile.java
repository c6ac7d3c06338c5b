/*
 * Exports the start list of the race currently selected in globals as semicolon-separated rows,
 * always with a header line. The constructor fixes the race ID, declares 21 columns and loads the
 * model with one row per team of that race, ordered by start number.
 */
package exporting.profile;

/**
 * Startaufstellung des aktuellen Laufs (StarterReport liest die Spalten nach Position).
 */
public class StarterExportProfile extends CSVExportProfile {

    int raceID;

    public StarterExportProfile() throws Exception {
        super();
        // Read once here, so a later change of the current race does not affect this instance.
        this.raceID = globals.getCurrentRaceID();
        setDelim(";");
        setExportHeader(true);
        addColumn("START_NR");
        addColumn("BOX");
        addColumn("KLASSE");
        addColumn("TEAM");
        addColumn("SPONSOR");
        addColumn("VORNAME");
        addColumn("NACHNAME");
        addColumn("VORNAME2");
        addColumn("NACHNAME2");
        addColumn("VORNAME3");
        addColumn("NACHNAME3");
        addColumn("VORNAME4");
        addColumn("NACHNAME4");
        addColumn("FAHRZEUG_MARKE");
        addColumn("FAHRZEUG_TYP");
        addColumn("FAHRZEUG_MARKE2");
        addColumn("FAHRZEUG_TYP2");
        addColumn("FAHRZEUG_MARKE3");
        addColumn("FAHRZEUG_TYP3");
        addColumn("FAHRZEUG_MARKE4");
        addColumn("FAHRZEUG_TYP4");
        // The select list returns the same 21 fields in the same order as the columns declared
        // above; a new column needs its field at the matching position.
        getModel().initList(prepareSQL());
    }

    /**
     * Reads teams_all without any lap join, so every team of the race appears even if it has no
     * bookings yet.
     */
    public String prepareSQL() {
        String sql =
                "select t.team_number,\n" +
                        "       t.box,\n" +
                        "       t.team_class,\n" +
                        "       t.teamname,\n" +
                        "       t.sponsor,\n" +
                        "       t.first_name1, t.last_name1,\n" +
                        "       t.first_name2, t.last_name2,\n" +
                        "       t.first_name3, t.last_name3,\n" +
                        "       t.first_name4, t.last_name4,\n" +
                        "       t.vehicle_brand1, t.vehicle_model1,\n" +
                        "       t.vehicle_brand2, t.vehicle_model2,\n" +
                        "       t.vehicle_brand3, t.vehicle_model3,\n" +
                        "       t.vehicle_brand4, t.vehicle_model4\n" +
                        "from jexa.teams_all t\n" +
                        "where t.race_id = " + raceID + "\n" +
                        "order by t.team_number";
        return sql;
    }
}
