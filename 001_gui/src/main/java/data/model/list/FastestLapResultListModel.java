/*
 * Ranks the teams of one race by their single best accepted lap, with each team's penalty seconds
 * added to that lap, limited to the team classes returned by getTeamClasses. initQuery builds the
 * SQL, initParameterNames binds the race id to its only placeholder and initColumns maps the query
 * aliases to column headers. fillDeficit then walks the loaded rows in query order and computes
 * gaps to the class leader and to the overall leader. It takes the first row of each class and row
 * 0 as those leaders, so it relies on the lap-time ordering of the query.
 */
package data.model.list;

import data.LeaderInfo;

import database.JDBCConnection;

import java.util.Hashtable;

import util.JxMath;

@SuppressWarnings("serial")
public class FastestLapResultListModel extends ResultListModel {

	public FastestLapResultListModel(JDBCConnection dbConn) {
		super(dbConn);
	}


	@Override
	protected void initQuery() {
		// The class list is pasted into the SQL text rather than bound, so it must already be a
		// comma-separated list of SQL literals, and it is fixed at the moment initQuery runs.
		String teamClassesString = getTeamClasses();
		// The innermost select groups accepted non-start laps per team and race, keeps the minimum
		// lap time and pulls the highest out flag (default 'N') and the summed penalty seconds
		// (default 0) through correlated subqueries. The middle level adds penalty seconds as
		// milliseconds, e.g. a best lap of 62000 with 5 penalty seconds becomes 67000 with the
		// penalty text '5sec'. The outer level gives out teams place 999, sets membership_flag to
		// 'N' only when all four member numbers are null or blank, and sorts non-out teams ('N')
		// before out teams, then by lap time.
		query = "select team_id,\n" +
				"       case when out_flag = 'Y' then 999 else 0 end as place,\n" +
				"       team_number,\n" +
				"       team_class,\n" +
				"       country_code1 as nation,\n" +
				"       party_name,\n" +
				"       teamname,\n" +
				"       lap_time,\n" +
				"       ' ' as deficit,\n" +
				"       penalty,\n" +
				"       out_flag,\n" +
				"       case when trim(ifnull(member_number1,'')) = ''" +
				"              and trim(ifnull(member_number2,'')) = ''" +
				"              and trim(ifnull(member_number3,'')) = ''" +
				"              and trim(ifnull(member_number4,'')) = '' then 'N' else 'Y' end membership_flag\n" +
				"from ( \n" +
				"select\n"+
				"       a.team_id,\n"+
				"       a.team_number,\n"+
				"       a.team_class,\n"+
				"       a.party_name,\n"+
				"       a.teamname,\n"+
				"       a.sponsor,\n" +
				"       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
				"       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
				"       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
				"       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
				"       (a.lap_time+a.penalty_sec*1000) lap_time,\n"+
				"       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"+
				"       a.finished_flag,\n"+
				"       a.group_code,\n" +
				"       a.out_flag out_flag,\n"+
				"       a.event_id,\n"+
				"       a.race_id\n"+
				"from\n"+
				"(\n"+
				"  select t.team_id,\n"+
				"         t.team_number,\n"+
				"         t.team_class,\n"+
				"         tl.party_name,\n"+
				"         t.teamname,\n"+
				"         t.sponsor,\n" +
				"         t.member_number1,\n" +
				"         t.first_name1,\n" +
				"         t.last_name1,\n" +
				"         t.street1,\n" +
				"         t.postal_code1,\n" +
				"         t.city1,\n" +
				"         t.country_code1,\n" +
				"         t.vehicle_brand1,\n" +
				"         t.vehicle_model1,\n" +
				"         t.member_number2,\n" +
				"         t.first_name2,\n" +
				"         t.last_name2,\n" +
				"         t.street2,\n" +
				"         t.postal_code2,\n" +
				"         t.city2,\n" +
				"         t.country_code2,\n" +
				"         t.vehicle_brand2,\n" +
				"         t.vehicle_model2,\n" +
				"         t.member_number3,\n" +
				"         t.first_name3,\n" +
				"         t.last_name3,\n" +
				"         t.street3,\n" +
				"         t.postal_code3,\n" +
				"         t.city3,\n" +
				"         t.country_code3,\n" +
				"         t.vehicle_brand3,\n" +
				"         t.vehicle_model3,\n" +
				"         t.member_number4,\n" +
				"         t.first_name4,\n" +
				"         t.last_name4,\n" +
				"         t.street4,\n" +
				"         t.postal_code4,\n" +
				"         t.city4,\n" +
				"         t.country_code4,\n" +
				"         t.vehicle_brand4,\n" +
				"         t.vehicle_model4,\n" +
				"         t.box_offset,\n"+
				"         t.finished_flag,\n"+
				"         t.group_code,\n"+
				"         min(l.lap_time) as lap_time,\n"+
				"         l.event_id,\n"+
				"         l.race_id,\n" +
				"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n"+
				"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n"+
				"  from jexa.laps l\n"+
				"  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n"+
				"  join jexa.teams_list tl on t.team_id = tl.team_id\n"+
				"  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
				"           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n" +
				"           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n" +
				"           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n" +
				"           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n" +
				"           t.box_offset, l.event_id,l.race_id\n" +
				") a)\n"+
				"where race_id = ?\n" +
				"  and team_class in (" + teamClassesString + ")\n" +
				"order by nvl(out_flag,'N'), lap_time";
	}//initQuery


	@Override
	protected void initParameterNames() {
		// Only the race id is a bound parameter; the class filter is already inlined by initQuery.
		parameterNames.put( "race_id", 1 );
	}//initParameter


	@Override
	protected void initColumns() {
		// Column names must match the query aliases, because fillDeficit finds the deficit,
		// lap_time and team_class columns by name.
		addColumn( "team_id"    , "team_id"              );		
		addColumn( "place"      , "Platz"                );
		addColumn( "team_number", "Start-Nr."            );
		addColumn( "team_class" , "Kl."                  );
		addColumn( "nation"     , "Nat."				 );
		addColumn( "party_name" , "Teilnehmer"           );
		addColumn( "teamname"   , "Team"                 );
		addColumn( "lap_time"   , "Rundenzeit"           );
		addColumn( "deficit"    , "Rückstand"            );
		addColumn( "penalty"    , "Strafe"               );
		addColumn( "out_flag"   , "AdW"                  );
		addColumn( "membership_flag" , "M"			     );
	}//initColumns
	
	
	@Override
	protected void fillDeficit() {
		// Nothing is computed for an empty table, when no race is set, or when its id is 0; race
		// comes from the superclass.
		if(this.getRowCount() > 0 && race != null && race.getRaceID() != 0) {
			// Holds one leader per team class plus the key ALL for the overall leader; a leader is
			// the first row seen, which is the fastest because of the query ordering.
			Hashtable<String, LeaderInfo> leaderInfos = new Hashtable<String, LeaderInfo>();
			int colIdDeficit   = this.getColumnIndex("deficit");
			int colIdLapTime   = this.getColumnIndex("lap_time");
			int colIdTeamClass = this.getColumnIndex("team_class"); 
			int lapsCurrent = 0;
			long runningTimeCurrent = 0;
			String deficit = "";
			String classDeficit = "";
			String teamClass = "";

			for(int row = 0; row < this.getRowCount(); row++) {
				// class deficit
				teamClass = (String)this.getValueAt(row, colIdTeamClass);
				// The first row of a class becomes its leader with a lap count of 1 and its own
				// lap time, and gets an empty gap.
				if(!leaderInfos.containsKey(teamClass)) {
					leaderInfos.put(teamClass, new LeaderInfo(teamClass, 1d, getLongValueAt(row, colIdLapTime)));
					classDeficit = "";
				} else {
					// Both sides are compared as a single lap, so only the difference in lap times
					// feeds calcDeficit; the class comparison passes race.isRunning() as its last
					// argument.
					lapsCurrent        = 1;
					runningTimeCurrent = getLongValueAt(row, colIdLapTime);
					classDeficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent,
							leaderInfos.get(teamClass).getLaps(), leaderInfos.get(teamClass).getRunningTime(),
							race.isRunning());
				}//if
				setValueAt(classDeficit, row, colIdDeficit);

				// overall deficit
				if(row == 0) {
					// Row 0 is the overall leader; it is an out team only if every team is out,
					// since non-out rows sort first.
					leaderInfos.put("ALL", new LeaderInfo("ALL", 1d, getLongValueAt(row, colIdLapTime)));
					deficit = "";
				} else {
					lapsCurrent        = 1;
					runningTimeCurrent = getLongValueAt(row, colIdLapTime);
					// The overall gap passes true as the last argument, whatever the race state.
					deficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent,
							leaderInfos.get("ALL").getLaps(), leaderInfos.get("ALL").getRunningTime(),
							true);
				}//if
				setValueAt(deficit, row, colIdDeficit);					
			}//for row
		}//if
	}//fillDeficit

}//class FastestLapResultListModel
