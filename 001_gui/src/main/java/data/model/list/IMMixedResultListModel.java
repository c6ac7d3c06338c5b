/*
 * Builds the standings of one race for a team-class pattern, ranking teams by laps that still
 * count after lap penalties, then by fastest lap with penalty seconds added. The query aggregates
 * accepted im_laps per team, joins pre-summed penalty tables and formats a penalty text.
 * initParameterNames binds the race id and class pattern in placeholder order. fillDeficit then
 * walks the rows in that order, takes row 0 and the first row of each class as leaders, and
 * compares every other team by counted laps and fastest lap time to produce overall and class
 * gaps.
 */
package data.model.list;

import data.LeaderInfo;

import database.JDBCConnection;

import java.util.Hashtable;

import util.JxMath;

@SuppressWarnings("serial")
public class IMMixedResultListModel extends IMResultListModel {

	public IMMixedResultListModel(JDBCConnection dbConn) {
		super(dbConn);
	}


	@Override
	protected void initQuery() {
		// Inner select a counts each team's accepted laps and finds its last booking, the lap time
		// of that booking, and its minimum, average and total lap times. Each penalty table is
		// grouped by team before the left join, so a team matches at most one row from each and
		// its sums are that row's value or 0. Example: 30 laps with 1.5 penalty laps and 10
		// penalty seconds gives laps_in 28.5, adds 10000 to the racing and fastest times, and
		// yields the penalty text '1,5Rnd. 10sec'; with no penalties the trimmed text is empty.
		query = "select team_id as team_id,\n" +
				"     case when out_flag = 'Y' then 999 else 0 end as place,\n" +
				"     team_number as team_number,\n" +
				"     team_class as team_class,\n" +
				"     country_code as nation,\n" +
				"     party_name as party_name,\n" +
				"     teamname as teamname,\n" +
				"     laps laps,\n" +
				"     cast(laps_in as double) laps_in,\n" +
				"     racing_time as racing_time,\n" +
				"     fastest_lap_time as fastest_lap,\n" +
				"     ' ' as deficit,\n" +
				"     ' ' as class_deficit,\n" +
				"     last_lap_time as last_lap,\n" +
				"     avg_lap_time as avg_lap,\n" +
				"     finished_flag as finished_flag,\n" +
				"     penalty as penalty\n" +
				",     out_flag as out_flag\n" +
				"from ( \n" +
				"select\n"+
				"       a.team_id,\n"+
				"       a.team_number,\n"+
				"       a.team_class,\n"+
				"       a.party_name,\n"+
				"       a.teamname,\n"+
				"       a.country_code,\n"+
				"       a.laps,\n"+
				"       a.laps - sum(nvl(pl.laps,0.0)) laps_in,\n"+
				"       (a.racing_time+sum(nvl(ps.seconds,0))*1000) racing_time,\n"+
				"       a.last_booking,\n"+
				"       r.start_date,\n"+
				"       a.last_lap_time,\n"+
				"       (a.fastest_lap_time+sum(nvl(ps.seconds,0))*1000) fastest_lap_time,\n"+
				"       a.avg_lap_time,\n"+
				"       trim(case when sum(nvl(pl.laps,0)) <> 0 then replace(cast(sum(nvl(pl.laps,0)) as float),'.',',') || 'Rnd. ' else ' ' end || case when sum(nvl(ps.seconds,0)) <> 0 then sum(nvl(ps.seconds,0)) || 'sec ' else ' ' end)  penalty,\n"+
				"       a.finished_flag,\n"+
				"       max(nvl(po.out_flag,'N')) out_flag,\n"+
				"       a.event_id,\n"+
				"       a.race_id\n"+
				"from\n"+
				"(\n"+
				"  select t.team_id,\n"+
				"         t.team_number,\n"+
				"         t.team_class,\n"+
				"         tl.party_name,\n"+
				"         t.teamname,\n"+
				"         tl.country_code,\n"+
				"         tl.box_offset,\n"+
				"         count(1) laps,\n"+
				"         max(l.booking_time) last_booking,\n" +
				"         (\n" +
				"           select top 1 lap_time\n" +
				"           from im_laps l1\n" +
				"           where l1.start_flag = 'N'\n" +
				"             and l1.status_flag='A'\n" +
				"             and l1.race_id = l.race_id\n" +
				"             and l1.team_id = l.team_id\n" +
				"          order by l1.booking_time desc\n" +
				"         ) last_lap_time,\n" +
				"         min(l.lap_time) fastest_lap_time,\n"+
				"         avg(l.lap_time) avg_lap_time,\n"+
				"         l.event_id,\n"+
				"         l.race_id,\n" +
				"         sum(l.lap_time) racing_time,\n" +
				"         t.finished_flag\n"+
				"  from jexa.im_laps l\n"+
				"  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n"+
				"  join jexa.teams_list tl on t.team_id = tl.team_id\n"+
				"  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id\n"+
				") a join jexa.races r on a.race_id = r.race_id\n"+
				"  left outer join (select team_id, max(out_flag) out_flag from jexa.penalties_out group by team_id) po on a.team_id = po.team_id\n"+
				"  left outer join (select team_id, sum(seconds) seconds from jexa.penalties_second group by team_id) ps on a.team_id = ps.team_id\n" +
				"  left outer join (select team_id, sum(laps) laps from jexa.penalties_lap group by team_id) pl on a.team_id = pl.team_id\n" +
				"group by a.team_id,\n" +
				"         a.team_number,\n" +
				"         a.team_class,\n" +
				"         a.party_name,\n" +
				"         a.teamname)\n" +
				"where race_id = ?\n" +
				"  and team_class like ?\n" +
				"order by nvl(out_flag,'N'), laps_in desc, fastest_lap_time";
	}//initQuery


	@Override
	protected void initParameterNames() {
		// race_id fills the first placeholder and team_class the LIKE pattern in the second.
		parameterNames.put( "race_id", 1 );
		parameterNames.put( "team_class", 2 );
	}//initParameter


	@Override
	protected void initColumns() {
		// Column names must equal the query aliases; fillDeficit looks up laps_in, fastest_lap,
		// team_class, deficit and class_deficit by name.
		addColumn( "team_id"    , "team_id"           );		
		addColumn( "place"      , "Platz"             );
		addColumn( "team_number", "Start-Nr."         );
		addColumn( "team_class" , "Kl."               );
		addColumn( "nation"     , "Nat."			 	  );
		addColumn( "party_name" , "Teilnehmer"        );
		addColumn( "teamname"   , "Team"              );
		addColumn( "laps"       , "Rnd."              );
		addColumn( "laps_in"    , "gew."              );
		addColumn( "racing_time", "Fahrzeit"          );
		addColumn( "fastest_lap", "Zeit"              );
		addColumn( "deficit"    , "Rückstand"         );
		addColumn( "class_deficit", "Rückstand Klasse");
		addColumn( "last_lap"   , "letzte Rnd."       );
		addColumn( "avg_lap"    , "Schnitt"           );
		addColumn( "finished_flag", "Ziel"            );
		addColumn( "penalty"    , "Strafe"            );
		addColumn( "out_flag"   , "AdW"               );
	}//initColumns
	
	
	@Override
	protected void fillDeficit() {
		// Runs only with rows loaded and a race whose id is positive.
		if(this.getRowCount() > 0 && race != null && race.getRaceID() > 0) {
			Hashtable<String, LeaderInfo> leaderInfos = new Hashtable<String, LeaderInfo>();
			int colIdDeficit     = this.getColumnIndex("deficit");
			int colIdClassDeficit= this.getColumnIndex("class_deficit");
			// Gaps use laps_in, the laps left after lap penalties, which the query casts to
			// double, not the raw lap count.
			int colIdLaps        = this.getColumnIndex("laps_in");
			int colIdTeamClass   = this.getColumnIndex("team_class"); 
			// The time compared between teams is the fastest lap including penalty seconds, read
			// from the fastest_lap column.
			int colIdRunningTime = this.getColumnIndex("fastest_lap"); 
			double lapsCurrent   = 0;
			long runningTimeCurrent = 0;
			String deficit = "";
			String classDeficit = "";
			String teamClass = "";

			for(int row = 0; row < this.getRowCount(); row++) {
				// class deficit
				teamClass = (String)this.getValueAt(row, colIdTeamClass);
				// The first row of each class is its leader, since rows are sorted by out flag,
				// counted laps and fastest lap; it stores those two values and gets an empty gap.
				if(!leaderInfos.containsKey(teamClass)) {
					leaderInfos.put(teamClass, new LeaderInfo(teamClass, getDoubleValueAt(row, colIdLaps), getLongValueAt(row, colIdRunningTime)));
					classDeficit = "";
				} else {
					// A trailing team passes its own counted laps and fastest time together with
					// its class leader's to calcDeficit, e.g. 28.5 laps against a leader's 30.
					lapsCurrent        = getDoubleValueAt(row, colIdLaps);
					runningTimeCurrent = getLongValueAt(row, colIdRunningTime);
					classDeficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent,
							leaderInfos.get(teamClass).getLaps(), leaderInfos.get(teamClass).getRunningTime(),
							race.isRunning());
				}//if
				setValueAt(classDeficit, row, colIdClassDeficit);

				// overall deficit
				if(row == 0) {
					// Row 0 becomes the overall leader under ALL; both gaps in this model pass
					// race.isRunning() as the last argument.
					leaderInfos.put("ALL", new LeaderInfo("ALL", getDoubleValueAt(row, colIdLaps), getLongValueAt(row, colIdRunningTime)));
					deficit = "";
				} else {
					lapsCurrent = getDoubleValueAt(row, colIdLaps);
					runningTimeCurrent = getLongValueAt(row, colIdRunningTime);
					deficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent,
							leaderInfos.get("ALL").getLaps(), leaderInfos.get("ALL").getRunningTime(),
							race.isRunning());
				}//if
				setValueAt(deficit, row, colIdDeficit);					
			}//for row
		}//if
	}//fillDeficit

}//class IMMixedResultListModel
