/*
 * Lists the races of one event with race number, start and end dates and round_minimum. The single
 * placeholder takes event_id.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class RaceListModel extends JDBCTableModel {
	public final static String COL_RACE_ID = "race_id";
	public final static String COL_RACE_NUMBER = "race_number";
	public final static String COL_START_DATE = "start_date";
	public final static String COL_END_DATE = "end_date";
	public final static String COL_ROUND_MINIMUM = "round_minimum";

	public RaceListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		// The query has no order by, so the database decides the row order.
		query = "select r.race_id,\n" +
				"       r.race_number,\n" +
				"       r.start_date,\n" +
				"       r.end_date,\n" +
				"       r.round_minimum\n" +
				"from races r\n" +
				"where event_id = ?";

	}

	@Override
	protected void initParameterNames() {
		// event_id fills the only placeholder, at position 1.
		parameterNames.put("event_id", 1);
	}

	@Override
	protected void initColumns() {
		addColumn(COL_RACE_ID, "race_id");
		addColumn(COL_RACE_NUMBER, "Lauf");
		addColumn(COL_START_DATE, "Start");
		addColumn(COL_END_DATE, "Ende");
		addColumn(COL_ROUND_MINIMUM, "Rnd-Minimum");

	}
}
