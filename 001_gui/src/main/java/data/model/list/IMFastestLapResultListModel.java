/*
 * Shows, for one race and a team-class pattern, each team's best accepted im_laps lap plus penalty
 * seconds, its most recent lap, and gaps to the overall and class leaders. The race id and class
 * pattern are bound positionally as declared in initParameterNames. The query orders non-out teams
 * first and then by best lap, and fillDeficit relies on that order to treat row 0 and the first
 * row of each class as leaders.
 */
package data.model.list;

import data.LeaderInfo;

import database.JDBCConnection;

import java.util.Hashtable;

import util.JxMath;

@SuppressWarnings("serial")
public class IMFastestLapResultListModel extends IMResultListModel {

	public IMFastestLapResultListModel(JDBCConnection dbConn) {
		super(dbConn);
	}


	@Override
	protected void initColumns() {
		// class_deficit has its own column here, so fillDeficit writes the class gap and the
		// overall gap to separate cells.
		addColumn( "team_id"    , "team_id"           );		
		addColumn( "place"      , "Platz"             );
		addColumn( "team_number", "Start-Nr."         );
		addColumn( "team_class" , "Kl."               );
		addColumn( "nation"     , "Nat."			 	 );
		addColumn( "party_name" , "Teilnehmer"        );
		addColumn( "teamname"   , "Team"              );
		addColumn( "last_lap"   , "letzte Rnd."       );
		addColumn( "lap_time"   , "beste Runde"     );
		addColumn( "deficit"    , "Rückstand"         );
		addColumn( "class_deficit", "Rückstand Klasse");
		addColumn( "penalty"    , "Strafe"            );
		addColumn( "out_flag"   , "AdW"               );
	}//initColumns


	@Override
	protected void initQuery() {
		// The inner select takes each team's minimum lap time and, through a top 1 subquery
		// ordered by booking_time descending, the lap time of its latest accepted booking; out
		// flag and penalty seconds come from correlated subqueries with defaults 'N' and 0.
		// Penalty seconds are added to the best lap as milliseconds, so 5 seconds turns 71000 into
		// 76000. Ordering on out_flag puts 'N' before 'Y', and the inner nvl keeps it from being
		// null.
		query = "select team_id as team_id,\n" +
				"case when out_flag = 'Y' then 999 else 0 end as place,\n" +
				"team_number as team_number,\n" +
				"team_class as team_class,\n" +
				"country_code as nation,\n" +
				"party_name as party_name,\n" +
				"teamname as teamname,\n" +
				"last_lap_time as last_lap,\n" +
				"lap_time as lap_time,\n" +
				"' ' as deficit,\n" +
				"' ' as class_deficit,\n" +
				"penalty as penalty,\n" +
				"out_flag as out_flag\n" +
				"from (\n" +
				"select\n" +
				"       a.team_id,\n" +
				"       a.team_number,\n" +
				"       a.team_class,\n" +
				"       a.party_name,\n" +
				"       a.teamname,\n" +
				"       a.country_code,\n" +
				"       a.lap_time + a.penalty_sec*1000 lap_time,\n" +
				"       a.last_lap_time,\n"+
				"       r.start_date,\n" +
				"       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
				"       a.finished_flag,\n" +
				"       a.out_flag,\n" +
				"       a.event_id,\n" +
				"       a.race_id\n" +
				"from\n" +
				"(\n" +
				"  select t.team_id,\n" +
				"         t.team_number,\n" +
				"         t.team_class,\n" +
				"         tl.party_name,\n" +
				"         t.teamname,\n" +
				"         t.finished_flag,\n" +
				"         tl.country_code,\n" +
				"         tl.box_offset,\n" +
				"         min(l.lap_time) as lap_time,\n" +
				"         (\n" +
				"           select top 1 lap_time\n" +
				"           from im_laps l1\n" +
				"           where l1.start_flag = 'N'\n" +
				"             and l1.status_flag='A'\n" +
				"             and l1.race_id = l.race_id\n" +
				"             and l1.team_id = l.team_id\n" +
				"          order by l1.booking_time desc\n" +
				"         ) last_lap_time,\n" +
				"         l.event_id,\n" +
				"         l.race_id,\n" +
				"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
				"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n" +
				"  from jexa.im_laps l\n" +
				"  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
				"  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
				"  group by t.team_id,t.team_number,tl.country_code,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id\n" +
				") a join jexa.races r on a.race_id = r.race_id\n" +
				")\n" +
				"where race_id = ?\n" +
				"  and team_class like ?\n" +
				"order by out_flag, lap_time";
	}//initQuery


	@Override
	protected void initParameterNames() {
		// Positions follow the two placeholders: race_id first, then team_class, which is compared
		// with LIKE so a pattern such as '%' matches every class.
		parameterNames.put( "race_id", 1 );
		parameterNames.put( "team_class", 2 );
	}//initParameter

	
	@Override
	protected void fillDeficit() {
		// Skips the pass for an empty table, a missing race or race id 0.
		if(this.getRowCount() > 0 && race != null && race.getRaceID() != 0) {
			Hashtable<String, LeaderInfo> leaderInfos = new Hashtable<String, LeaderInfo>();
			int colIdDeficit     = this.getColumnIndex("deficit");
			int colIdClassDeficit= this.getColumnIndex("class_deficit");
			int colIdLapTime     = this.getColumnIndex("lap_time");
			int colIdTeamClass   = this.getColumnIndex("team_class"); 
			int lapsCurrent      = 0;
			long runningTimeCurrent = 0;
			String deficit = "";
			String classDeficit = "";
			String teamClass = "";

			for(int row = 0; row < this.getRowCount(); row++) {
				// class deficit
				teamClass = (String)this.getValueAt(row, colIdTeamClass);
				// The first row of a class is its leader because rows come sorted by best lap; it
				// stores a lap count of 1 and gets an empty class gap.
				if(!leaderInfos.containsKey(teamClass)) {
					leaderInfos.put(teamClass, new LeaderInfo(teamClass, 1d, getLongValueAt(row, colIdLapTime)));
					classDeficit = "";
				} else {
					// Each team counts as one lap, so the gap rests on the lap-time difference;
					// race.isRunning() is passed for the class gap.
					lapsCurrent        = 1;
					runningTimeCurrent = getLongValueAt(row, colIdLapTime);
					classDeficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent,
							leaderInfos.get(teamClass).getLaps(), leaderInfos.get(teamClass).getRunningTime(),
							race.isRunning());
				}//if
				// The class gap goes to class_deficit, so it is kept beside the overall gap.
				setValueAt(classDeficit, row, colIdClassDeficit);

				// overall deficit
				if(row == 0) {
					// Row 0 sets the overall leader under ALL; later rows are compared to it with
					// true passed as the last argument.
					leaderInfos.put("ALL", new LeaderInfo("ALL", 1d, getLongValueAt(row, colIdLapTime)));
					deficit = "";
				} else {
					lapsCurrent = 1;
					runningTimeCurrent = getLongValueAt(row, colIdLapTime);
					deficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent,
							leaderInfos.get("ALL").getLaps(), leaderInfos.get("ALL").getRunningTime(),
							true);
				}//if
				setValueAt(deficit, row, colIdDeficit);					
			}//for row
		}//if
	}//fillDeficit

}//class IMFastestLapResultListModel
