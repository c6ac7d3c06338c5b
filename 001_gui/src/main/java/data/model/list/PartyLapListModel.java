/*
 * Lists the lap bookings of one team in one race in booking-time order, with an option to keep
 * only bookings whose status is 'A'. Each placeholder is bound by name through parameterNames.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class PartyLapListModel extends JDBCTableModel {
	public final static String COL_BOOKING_ID = "booking_id";
	public final static String COL_LAP = "lab";
	public final static String COL_BOOKING_TIME = "booking_time";
	public final static String COL_TOKEN = "token";
	public final static String COL_LAP_TIME = "lap_time";
	public final static String COL_STATUS_FLAG = "status_flag";

	public PartyLapListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		// lab is 0 for rows with status 'A' and null for all others. When lap_filter is 1, only
		// 'A' rows pass; any other value compares status_flag with itself, which keeps every row
		// whose status_flag is not null.
		query = "select booking_id,\n" +
				"case when status_flag = 'A' then 0 else null end as lab,\n" +
				"booking_time,\n" +
				"token,\n" +
				"lap_time,\n" +
				"status_flag\n" +
				"from party_laps\n" +
				"where team_number = ?\n" +
				"  and race_id = ?\n" +
				"  and status_flag = (case when 1=? then 'A' else status_flag end)  order by booking_time";
	}

	@Override
	protected void initParameterNames() {
		// The positions follow the order of the placeholders in the query: team_number, race_id,
		// then lap_filter.
		parameterNames.put("team_number", 1);
		parameterNames.put("race_id", 2);
		parameterNames.put("lap_filter", 3);
	}

	@Override
	protected void initColumns() {
		addColumn(COL_BOOKING_ID, "booking_id");
		// COL_LAP holds the alias "lab" exactly as the query spells it, so the two have to stay in
		// step.
		addColumn(COL_LAP, "Runde");
		addColumn(COL_BOOKING_TIME, "Zeit");
		addColumn(COL_TOKEN, "Transponder");
		addColumn(COL_LAP_TIME, "Rundenzeit");
		addColumn(COL_STATUS_FLAG, "Status");

	}
}
