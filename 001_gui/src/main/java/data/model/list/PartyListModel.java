/*
 * Lists the parties that belong to one team, showing ID, last and first name and member number,
 * ordered by party_number. The single placeholder takes team_id.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class PartyListModel extends JDBCTableModel {
	public final static String COL_PARTY_ID = "party_id";
	public final static String COL_LAST_NAME = "last_name";
	public final static String COL_FIRST_NAME = "first_name";
	public final static String COL_MEMBER_NUMBER = "member_number";

	/**
	 * Callers must handle the checked Exception that this constructor declares.
	 */
	public PartyListModel(JDBCConnection dbConn) throws Exception {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		// party_number only sets the sort order; it is not selected, so it appears in no column.
		query = "select p.party_id, p.last_name, p.first_name, p.member_number\n" +
				"from parties p\n" +
				"where p.team_id = ?" +
				"order by p.party_number";
	}

	@Override
	protected void initParameterNames() {
		parameterNames.put("team_id", 1);
	}

	@Override
	protected void initColumns() {
		addColumn(COL_PARTY_ID, "party_id");
		addColumn(COL_LAST_NAME, "Nachname");
		addColumn(COL_FIRST_NAME, "Vorname");
		addColumn(COL_MEMBER_NUMBER, "Einschreibe-Nr.");
	}
}
