/*
 * Lists the teams of one race from teams_list, each with a Y/N marker showing whether any penalty
 * is recorded for it. The single placeholder takes race_id.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class PenaltyTeamListModel extends JDBCTableModel {
	public final static String COL_TEAM_ID = "team_id";
	public final static String COL_TEAM_NUMBER = "team_number";
	public final static String COL_PENALTY = "penalty";
	public final static String COL_PARTY_NAME = "party_name";

	public PenaltyTeamListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		// The correlated count gives 'Y' when penalties holds at least one row for the team, for
		// example two rows give 'Y' and none give 'N'.
		query = "select t.team_id,\n" +
				"       t.team_number,\n" +
				"       case when (select count(1) from penalties p where p.team_id = t.team_id) > 0 then 'Y' else 'N' end penalty,\n" +
				"       t.party_name\n" +
				"from teams_list t\n" +
				"where race_id = ?";
	}

	@Override
	protected void initParameterNames() {
		parameterNames.put("race_id", 1);
	}

	@Override
	protected void initColumns() {
		addColumn(COL_TEAM_ID, "team_id");
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");
		addColumn(COL_PENALTY, "Strafe");
		addColumn(COL_PARTY_NAME, "Teilnehmer");
	}
}
