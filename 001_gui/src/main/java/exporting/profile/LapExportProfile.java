/*
 * Exports every valid lap of one race (start_flag 'N', status_flag 'A') with a header row, listing
 * team number, booking time, lap time, booking type and lap number. Rows come sorted by lap number
 * and then team number, so lap 1 of every team is listed before any lap 2.
 */
package exporting.profile;

public class LapExportProfile extends CSVExportProfile {

    int raceID;
    boolean showMillis = false;

    public LapExportProfile(int raceID, boolean showMillis) throws Exception {
        super();
        this.raceID = raceID;
        this.showMillis = showMillis;
        setDelim(";");
        setExportHeader(true);
        addColumn("TEAM_NUMBER");
        addColumn("BOOKING_TIME");
        // Index 1 is BOOKING_TIME, and index 2 below is LAP_TIME; both calls must follow their
        // addColumn.
        getColumn(1).setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));
        addColumn("LAP_TIME");
        // The lap time, a count of milliseconds, is shown with or without milliseconds as the
        // caller chose. Values that are not numbers pass through unchanged.
        getColumn(2).setCellRenderer(new TimeRenderer(showMillis));
        addColumn("TYPE");
        addColumn("ROUND");
        getModel().initList(prepareSQL());
    }


    public String prepareSQL() {
        // ROUND counts the same team's valid laps in this race that were booked earlier, plus one.
        // A team's first lap gets 1 and its third gets 3.
        String sql =
                "select t.team_number,\n" +
                        "       l.booking_time,\n" +
                        "        l.lap_time,\n" +
                        "       l.booking_type,\n" +
                        "       (\n" +
                        "         select count(1) + 1\n" +
                        "          from jexa.laps l1\n" +
                        "         where l1.team_id = l.team_id\n" +
                        "           and l1.start_flag = 'N'\n" +
                        "           and l1.status_flag = 'A'\n" +
                        "           and l1.race_id = " + raceID + "\n" +
                        "           and l1.booking_time < l.booking_time\n" +
                        "       ) round\n" +
                        "from jexa.laps l join jexa.teams t on l.team_id = t.team_id and l.race_id = t.race_id\n" +
                        "where l.start_flag = 'N'\n" +
                        "  and l.status_flag = 'A'\n" +
                        "  and l.race_id = " + raceID + "\n" +
                        "order by round, t.team_number";
        return sql;
    }
}
