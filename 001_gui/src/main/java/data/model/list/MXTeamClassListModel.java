/*
 * Lists each distinct team class used in the event's races whose party_pool_flag is N, sorted by
 * class. Only the query and its event_id parameter differ from RaceTeamClassListModel.
 */
package data.model.list;

import database.JDBCConnection;

public class MXTeamClassListModel extends RaceTeamClassListModel {
	
	public MXTeamClassListModel(JDBCConnection dbConn) { 
		super(dbConn);
	}
	
	protected void initQuery(){
		query =
			"select t.team_class as team_class\n" +
			"from teams t join races r on t.race_id = r.race_id\n" +
			"where r.event_id = ?\n" +
			" and r.party_pool_flag='N'\n"+
			"group by t.team_class\n" +
			"order by t.team_class"; 
	}
	
	protected void initParameterNames(){
		parameterNames.put("event_id", new Integer(1));
	}
	
}
