/*
 * Lists every penalty type with its laps, seconds and out flag, sorted by description, and takes
 * no parameters.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class PenaltyTypeListModel extends JDBCTableModel {
	public final static String COL_PENALTY_TYPE_ID = "penalty_type_id";
	public final static String COL_DESCRIPTION = "description";
	public final static String COL_LAPS = "laps";
	public final static String COL_SECONDS = "seconds";
	public final static String COL_OUT_FLAG = "out_flag";

	public PenaltyTypeListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		query = "select penalty_type_id,description, laps, seconds, out_flag from penalty_types order by description";
	}

	/**
	 * The query has no placeholders, so this registers no parameter names.
	 */
	@Override
	protected void initParameterNames() {
	}

	@Override
	protected void initColumns() {
		addColumn(COL_PENALTY_TYPE_ID, "penalty_type_id");
		addColumn(COL_DESCRIPTION, "Straftyp");
		addColumn(COL_LAPS, "Runden");
		addColumn(COL_SECONDS, "Sekunden");
		addColumn(COL_OUT_FLAG, "AdW");

	}
}
