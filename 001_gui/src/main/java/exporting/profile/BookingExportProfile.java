/*
 * Exports every row of the bookings table, ordered by booking_id, as a semicolon-separated list
 * without a header row. The select list follows the same order as the columns added in the
 * constructor.
 */
package exporting.profile;

public class BookingExportProfile extends CSVExportProfile {

    public BookingExportProfile() throws Exception {
        super();
        setDelim(";");
        setExportHeader(false);
        addColumn("BOOKING_ID");
        addColumn("BOOKING_NUMBER");
        addColumn("BOOKING_TYPE");
        addColumn("BOOKING_TIME");
        // Index 3 is BOOKING_TIME, the fourth column added. This call must come after that
        // addColumn. The pattern prints a booking time as, for example, 05.03.2021 14:07:09,123.
        getColumn(3).setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));
        addColumn("STATUS");
        addColumn("TOKEN");
        addColumn("ADDRESS");
        addColumn("START_FLAG");
        // The query is run last, after every column and renderer has been set up.
        getModel().initList(prepareSQL());
    }

    public String prepareSQL() {
        String sql =
                "select booking_id, " +
                        "booking_number, " +
                        "booking_type, " +
                        "booking_time, " +
                        "status, " +
                        "token, " +
                        "address, " +
                        "start_flag " +
                        "from bookings order by booking_id";
        return sql;
    }

}
