/*
 * Builds the overall results table for one race from its booked laps and ranks the teams by
 * weighted laps, then by total racing time including time penalties. initQuery assembles the SQL
 * using the team class list and the extra lap clause from the ResultListModel parent.
 * initParameterNames binds race_id, and initColumns maps the aliases to headers. After loading,
 * fillDeficit replaces the placeholder space in the deficit column with each team's gap to the
 * first row. The query's order by therefore decides which team counts as the leader.
 */
package data.model.list;

import database.JDBCConnection;

import util.JxMath;

public class RaceResultListModel extends ResultListModel  {

	public RaceResultListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		// The class list is concatenated into the in (...) list of the query unescaped, so it has
		// to be valid SQL list text.
		final String teamClassesString = getTeamClasses();

		// Only laps with start_flag 'N' and status_flag 'A' are counted, and inner joins leave out
		// teams without such laps. racing_time is the sum of those lap times plus
		// penalty_sec*1000, so 3600000 with 10 penalty seconds becomes 3610000. laps_in subtracts
		// the summed penalty_laps, and the penalty text for 1.5 laps and 10 seconds reads "1,5Rnd.
		// 10sec". out_flag is the max over penalties_out and defaults to 'N', and 'Y' rows sort
		// last.
		query = "select team_id,\n" +
				"       case when out_flag = 'Y' then 999 else 0 end as place,\n" +
				"       team_number,\n" +
				"       team_class,\n" +
				"       country_code1 as nation,\n" +
				"       party_name,\n" +
				"       teamname,\n" +
				"       laps,\n" +
				"       cast(laps_in as double) as laps_in,\n" +
				"       racing_time,\n" +
				"       ' ' as deficit,\n" +
				"       finished_flag,\n" +
				"       penalty,\n" +
				"       out_flag,\n" +
				"       case when trim(ifnull(member_number1,'')) = ''" +
				"              and trim(ifnull(member_number2,'')) = ''" +
				"              and trim(ifnull(member_number3,'')) = ''" +
				"              and trim(ifnull(member_number4,'')) = '' then 'N' else 'Y' end membership_flag\n" +
				"from ( \n" +
				"select\n" +
				"       a.team_id,\n" +
				"       a.team_number,\n" +
				"       a.team_class,\n" +
				"       a.party_name,\n" +
				"       a.teamname,\n" +
				"       a.sponsor,\n" +
				"       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
				"       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
				"       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
				"       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
				"       a.laps,\n" +
				"       a.laps - a.penalty_laps laps_in,\n" +
				"       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
				"       a.fastest_lap_time,\n" +
				"       a.avg_lap_time,\n" +
				"       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
				"       a.penalty_sec,\n" +
				"       a.finished_flag,\n" +
				"       a.group_code,\n" +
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
				"         t.box_offset,\n" +
				"         t.finished_flag,\n" +
				"         t.group_code,\n" +
				"         count(1) laps,\n" +
				"         max(l.booking_time) last_booking,\n" +
				"         min(l.lap_time) fastest_lap_time,\n" +
				"         avg(l.lap_time) avg_lap_time,\n" +
				"         l.event_id,\n" +
				"         l.race_id,\n" +
				"         sum(l.lap_time) racing_time,\n" +
				"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
				"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
				"         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
				"  from jexa.laps l\n" +
				"  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
				"  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
				"  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
				"           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
				"           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
				"           t.box_offset, l.event_id,l.race_id\n" +
				") a)\n" +
				"where race_id = ?\n" +
				"  and team_class in (" + teamClassesString + ")\n" +
				getTeamClassLapClause() +
				"order by nvl(out_flag,'N'), laps_in desc, racing_time";
	}

	@Override
	protected void initParameterNames() {
		// The outer where clause holds the single placeholder, so race_id is bound at position 1.
		parameterNames.put("race_id", 1);
	}

	@Override
	protected void initColumns() {
		// The first argument of each call names an alias that initQuery produces, and the second
		// is the header text.
		addColumn("team_id", "team_id");
		// The query sets place to 999 for rows with out_flag 'Y' and to 0 for all others, so it
		// assigns no rank itself.
		addColumn("place", "Platz");
		addColumn("team_number", "Start-Nr.");
		addColumn("team_class", "Kl.");
		addColumn("nation", "Nat.");
		addColumn("party_name", "Teilnehmer");
		addColumn("teamname", "Team");
		addColumn("laps", "Rnd.");
		// laps_in is a double, because penalty laps are summed as fractions, and fillDeficit reads
		// it with getDoubleValueAt.
		addColumn("laps_in", "gew.");
		// This is the penalised total time that the order by uses and that fillDeficit compares
		// with the leader.
		addColumn("racing_time", "Zeit");
		addColumn("deficit", "Rückstand");
		addColumn("finished_flag", "Ziel");
		addColumn("penalty", "Strafe");
		addColumn("out_flag", "AdW");
		// membership_flag is 'N' only when all four member numbers are null or blank after
		// trimming.
		addColumn("membership_flag", "M");

	}
	
	@Override
	protected void fillDeficit() {
		// Nothing is written unless there are rows, a race is set and its ID is positive;
		// otherwise each deficit cell keeps the space from the query.
		if (getRowCount() > 0 && race != null && race.getRaceID() > 0) {
			int row;
			int colIdDeficit = getColumnIndex("deficit");
			int colIdLaps = getColumnIndex("laps_in");
			int colIdRunningTime = getColumnIndex("racing_time");
			double lapsCurrent = 0;
			double lapsLeader = 0;
			long runningTimeCurrent = 0;
			long runningTimeLeader = 0;
			String deficit = "";
			// Row 0 is taken as the leader because the query has already sorted the rows, and its
			// laps and time are kept for all later rows. Example: with a leader at 50 laps and
			// 3610000, a row with 49.5 laps and 3590000 calls calcDeficit(49.5, 3590000, 50,
			// 3610000, running).
			for (row = 0; row < getRowCount(); row++) {
				if (row == 0) {
					lapsLeader = getDoubleValueAt(row, colIdLaps);
					runningTimeLeader = getLongValueAt(row, colIdRunningTime);
					// The leader's cell is left empty rather than compared with itself.
					deficit = "";
				} else {
					lapsCurrent = getDoubleValueAt(row, colIdLaps);
					runningTimeCurrent = getLongValueAt(row, colIdRunningTime);
					// Passing race.isRunning() lets calcDeficit format the same pair of values
					// differently during the race and after it.
					deficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent, lapsLeader, runningTimeLeader, race.isRunning());
				}
				setValueAt(deficit, row, colIdDeficit);
			}
		}
	}

}
