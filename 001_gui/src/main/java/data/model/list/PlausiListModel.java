/*
 * Lists the plausi messages stored for one race, each with its questioned value, ordered by
 * plausi_id and then val. The single placeholder takes race_id.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class PlausiListModel extends JDBCTableModel {
	public final static String COL_PLAUSI_ID = "plausi_id";
	public final static String COL_MESSAGE = "msg";
	/**
	 * COL_TOKEN holds the alias "val" that the query selects.
	 */
	public final static String COL_TOKEN = "val";

	public PlausiListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		query = "select plausi_id as plausi_id \n" +
				",msg as msg,\n" +
				"val as val\n" +
				"from plausi\n" +
				"where race_id = ?\n" +
				"order by plausi_id, val";
	}

	@Override
	protected void initParameterNames() {
		parameterNames.put("race_id", 1);
	}

	@Override
	protected void initColumns() {
		addColumn(COL_PLAUSI_ID, "plausi_id");
		addColumn(COL_MESSAGE, "Meldung");
		addColumn(COL_TOKEN, "Fraglicher Wert");
	}
}
