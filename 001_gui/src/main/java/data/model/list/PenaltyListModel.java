/*
 * Lists the penalties assigned to one team, together with the laps, seconds and out flag defined
 * by each penalty's type. The single placeholder takes team_id.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class PenaltyListModel extends JDBCTableModel {
	public final static String COL_PENALTY_ID = "penalty_id";
	public final static String COL_DESCRIPTION = "description";
	public final static String COL_LAPS = "laps";
	public final static String COL_SECONDS = "seconds";
	public final static String COL_OUT_FLAG = "out_flag";

	public PenaltyListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		// The join in the where clause gives one row per penalties entry that has a matching type.
		// laps, seconds and out_flag come from penalty_types, so every penalty of the same type
		// shows the same values. The query has no order by, so the database decides the row order.
		query = "select p.penalty_id,\n" +
				"       pt.description,\n" +
				"       pt.laps,\n" +
				"       pt.seconds,\n" +
				"       pt.out_flag\n" +
				"from penalty_types pt,\n" +
				"     penalties p\n" +
				"where pt.penalty_type_id = p.penalty_type_id\n" +
				"  and p.team_id = ?";
	}

	@Override
	protected void initParameterNames() {
		parameterNames.put("team_id", 1);
	}

	@Override
	protected void initColumns() {
		addColumn(COL_PENALTY_ID, "penalty_id");
		addColumn(COL_DESCRIPTION, "Zugeordnete Strafe");
		addColumn(COL_LAPS, "Runden");
		addColumn(COL_SECONDS, "Sekunden");
		addColumn(COL_OUT_FLAG, "AdW");
	}
}
