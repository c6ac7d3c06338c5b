/*
 * Loads the standings of one race from the lap table and fills in overall and per-class gaps after
 * each requery. initQuery totals each team's accepted non-start laps, applies lap and second
 * penalties, and sorts the result. initParameterNames binds race_id and a team_class LIKE pattern.
 * fillDeficit then walks the sorted rows and writes the two deficit text columns, relying on that
 * sort so each leader is met first. The race it needs for the gap calculation is set by the
 * inherited requery before fillDeficit runs.
 */
package data.model.list;

import data.LeaderInfo;

import database.JDBCConnection;

import java.util.Hashtable;

import util.JxMath;

public class IMRaceResultListModel extends IMResultListModel {
	
	public IMRaceResultListModel(JDBCConnection dbConn) { 
		super(dbConn);
	}
	
	protected void initQuery(){
		// Only laps with start_flag N and status_flag A count toward laps, fastest, average and
		// total time. laps_in subtracts penalty laps, and racing_time adds penalty seconds times
		// 1000. So a team with 20 laps, 0.5 penalty laps and 10 penalty seconds ranks on 19.5 laps
		// and a time 10000 higher. Teams with out_flag Y get place 999. Rows sort with N before Y,
		// then more laps_in first, then lower racing_time. The deficit columns are blank
		// placeholders that fillDeficit overwrites.
		query =
			"select team_id as team_id,\n" +
			"     case when out_flag = 'Y' then 999 else 0 end as place,\n" +
			"     team_number as team_number,\n" +
			"     team_class as team_class,\n" +
			"     country_code as nation,\n" +
			"     party_name as party_name,\n" +
			"     teamname as teamname,\n" +
			"     laps laps,\n" +
			"     cast(laps_in as double) laps_in,\n" +
			"     racing_time racing_time,\n" +
			"     ' ' as deficit,\n" +
			"       ' ' as class_deficit,\n" + 
			"     last_lap_time as last_lap,\n" +
			"     fastest_lap_time as fastest_lap,\n" +
			"     avg_lap_time as avg_lap,\n" +
			"     finished_flag as finished_flag,\n" +
			"     penalty as penalty\n"+
			",     out_flag as out_flag\n" +
			"from ( \n"+
			"select\n" +
			"       a.team_id,\n" +
			"       a.team_number,\n" +
			"       a.team_class,\n" +
			"       a.party_name,\n" +
			"       a.teamname,\n" +
			"       a.country_code,\n" +
			"       a.laps,\n" +
			"       a.laps - a.penalty_laps laps_in,\n"+
			"       a.racing_time + a.penalty_sec*1000 racing_time,\n"+
			"       a.last_booking,\n"+
			"       r.start_date,\n" +
			"       a.last_lap_time,\n" +
			"       a.fastest_lap_time,\n" +
			"       a.avg_lap_time,\n" +
			"       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"+
			"       a.finished_flag,\n" +
			"       a.out_flag,\n" + //AdW
			"       a.event_id,\n" +
			"       a.race_id\n" +
			"from\n" +
			"(\n" +
			"  select t.team_id,\n" +
			"         t.team_number,\n" +
			"         t.team_class,\n" +
			"         tl.party_name,\n" +
			"         t.teamname,\n" +
			"         tl.country_code,\n" +
			"         tl.box_offset,\n" +
			"         count(1) laps,\n" +
			"         max(l.booking_time) last_booking,\n"+
			"         (\n" +
			"           select top 1 lap_time\n" +
			"           from im_laps l1\n" +
			"           where l1.start_flag = 'N'\n" +
			"             and l1.status_flag='A'\n" +
			"             and l1.race_id = l.race_id\n" +
			"             and l1.team_id = l.team_id\n" +
			"          order by l1.booking_time desc\n" +
			"         ) last_lap_time,\n" +
			"         min(l.lap_time) fastest_lap_time,\n" +
			"         avg(l.lap_time) avg_lap_time,\n" +
			"         l.event_id,\n" +
			"         l.race_id,\n" +
			"         sum(l.lap_time) racing_time,\n" +
			"         t.finished_flag,\n"+
			"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n"+ //AdW
			"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n"+
			"         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
			"  from jexa.im_laps l\n" +
			"  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
			"  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
			"  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id\n" +
			") a join jexa.races r on a.race_id = r.race_id\n" +
			")\n" +
			"where race_id = ?\n" +
			"  and team_class like ?\n"+//Parameter Fahrerklasse
			"order by out_flag, laps_in desc, racing_time";
	}
	
	protected void initParameterNames(){
		// Placeholder 1 is the race_id filter and placeholder 2 is the team_class LIKE pattern.
		parameterNames.put("race_id", new Integer(1));
		parameterNames.put("team_class", new Integer(2));
	}
	
	/**
	 * The keys equal the query's column aliases, and fillDeficit looks its columns up by these
	 * keys.
	 */
	protected void initColumns(){
		addColumn(COL_TEAM_ID, "team_id");
		addColumn(COL_PLACE, "Platz");
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");
		addColumn(COL_TEAM_CLASS, "Kl.");
		addColumn(COL_NATION, "Nat.");
		addColumn(COL_PARTY_NAME, "Teilnehmer");
		addColumn(COL_TEAMNAME, "Team");
		addColumn(COL_LAPS, "Rnd.");
		addColumn(COL_LAPS_IN, "gew.");
		addColumn(COL_RACING_TIME, "Zeit");
		addColumn(COL_DEFICIT, "Rückstand");
		addColumn(COL_CLASS_DEFICIT, "Rückstand Klasse");
		addColumn(COL_LAST_LAP, "letzte Rnd.");
		addColumn(COL_FASTEST_LAP, "beste Rnd.");
		addColumn(COL_AVG_LAP, "Schnitt");
		addColumn(COL_FINISHED, "Ziel");
		addColumn(COL_PENALTY, "Strafe");
		addColumn(COL_OUT, "AdW");
	}
	
	/**
	 * Rows are visited in query order, so the first row of a class is that class's leader and row
	 * 0 is the overall leader. Leaders get an empty deficit, and every other row is measured
	 * against its leader with JxMath.calcDeficit, which is also told whether the race is still
	 * running. Example with classes A, B, A in that order: row 0 leads A and leads overall. Row 1
	 * leads B but gets an overall deficit against row 0. Row 2 gets both its class deficit and its
	 * overall deficit against row 0.
	 */
	protected void fillDeficit(){
		if (getRowCount() > 0){
			// Nothing is written unless a race with a positive ID is loaded, because calcDeficit
			// needs its running state.
			if (race != null && race.getRaceID() > 0){
				// Maps each class name to its leader's laps_in and racing_time; the overall leader
				// is kept in the same map under the key ALL.
				Hashtable<String, LeaderInfo> leaderInfos = new Hashtable<String, LeaderInfo>();
				int colIdDeficit = this.getColumnIndex(IMRaceResultListModel.COL_DEFICIT);
				int colIdClassDeficit = this.getColumnIndex(IMRaceResultListModel.COL_CLASS_DEFICIT);
				int colIdLaps = this.getColumnIndex(IMRaceResultListModel.COL_LAPS_IN);
				int colIdTeamClass = this.getColumnIndex(IMRaceResultListModel.COL_TEAM_CLASS);
				int colIdRunningTime = this.getColumnIndex(IMRaceResultListModel.COL_RACING_TIME);
				double lapsCurrent = 0.0;
				long runningTimeCurrent = 0L;
				String deficit = "";
				String classDeficit = "";
				for (int row=0; row<getRowCount(); row++){
					String teamClass = (String) getValueAt(row, colIdTeamClass);
					if (!leaderInfos.containsKey(teamClass)){
						leaderInfos.put(teamClass, new LeaderInfo(teamClass, getDoubleValueAt(row,colIdLaps), getLongValueAt(row, colIdRunningTime)));
						classDeficit = "";
					} else {
						lapsCurrent = getDoubleValueAt(row, colIdLaps);
						runningTimeCurrent = getLongValueAt(row, colIdRunningTime);
						classDeficit = JxMath.calcDeficit(lapsCurrent,runningTimeCurrent,leaderInfos.get(teamClass).getLaps(), leaderInfos.get(teamClass).getRunningTime(), race.isRunning());
					}
					setValueAt(classDeficit, row, colIdClassDeficit);
					if (row==0){
						leaderInfos.put("ALL", new LeaderInfo("ALL", getDoubleValueAt(row, colIdLaps), getLongValueAt(row, colIdRunningTime)));
						deficit = "";
					} else {
						lapsCurrent = getDoubleValueAt(row, colIdLaps);
						runningTimeCurrent = getLongValueAt(row, colIdRunningTime);
						deficit = JxMath.calcDeficit(lapsCurrent,runningTimeCurrent,leaderInfos.get("ALL").getLaps(), leaderInfos.get("ALL").getRunningTime(), race.isRunning());
					}
					setValueAt(deficit, row, colIdDeficit);
				}
			}
		}
	}
}
