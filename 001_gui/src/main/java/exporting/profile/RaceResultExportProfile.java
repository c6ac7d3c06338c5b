/*
 * Exports the race result as semicolon-separated rows from one SQL query. The constructor stores
 * race and class filter, reads the header flag from ResultExportHeader (default true), adds the
 * columns through the superclass's addColumns and loads the model with the query from prepareSQL.
 * The query counts each team's valid laps, subtracts penalty laps, adds penalty seconds to the
 * summed lap times, filters by race and class and sorts excluded teams last.
 */
package exporting.profile;

import data.TeamClass;

/**
 * Exportprofil fuer das Rennergebnis (Wertung nach gewerteten Runden und Gesamtzeit inkl.
 * Strafsekunden), sortiert wie RaceResultListModel.
 */
public class RaceResultExportProfile extends DefaultResultExportProfile {

  /**
   * Embedded as a number into the outer where clause.
   */
  int raceID;
  /**
   * Inserted verbatim into the IN list and also passed to TeamClass.getTeamClassLapClause, so it
   * must already be a valid SQL list of class values.
   */
  String teamClasses;

  public RaceResultExportProfile(int raceID, String teamClasses) throws Exception {
    super();
    this.raceID = raceID;
    this.teamClasses = teamClasses;
    setDelim( ";" );
    setExportHeader( globals.getConfig().getBooleanProperty( "ResultExportHeader", true ) );
    addColumns();
    // Must run after the fields are assigned, because prepareSQL reads raceID and teamClasses.
    getModel().initList( prepareSQL() );
  }

  /**
   * The inner query counts only laps with start_flag 'N' and status_flag 'A', and its inner join
   * drops teams without such a lap, so they are not exported. Penalty seconds, penalty laps and
   * the out flag are summed or maximised per team_id over all penalty rows; with no rows, nvl
   * gives 0 or 'N'. Because max compares text, one 'Y' row outranks any 'N' rows.
   */
  public String prepareSQL() {
    // Worked example: 42 counted laps with 1.5 penalty laps give laps_in 40.5; a lap sum of
    // 3,600,000 with 30 penalty seconds gives racing_time 3,630,000, as seconds are multiplied by
    // 1000. The penalty text turns 1.5 laps and 30 seconds into "1,5Rnd. 30sec", with the decimal
    // point replaced by a comma; when both are zero it holds only blanks, which trim removes.
    // Place is 999 for teams with out_flag 'Y' and 0 otherwise. The clause from
    // getTeamClassLapClause is spliced in directly before the order by.
    String sql =
    "select  case when out_flag='Y' then 999 else 0 end place,\n" +
    "        team_class,\n" +
    "        team_number,\n" +
    "        teamname,\n" +
    "        sponsor,\n" +
    "        racing_time,\n" +
    "        laps,\n" +
    "        laps_in,\n" +
    "        penalty,\n" +
    "        out_flag,\n" +
    "        member_number1,\n" +
    "        last_name1,\n" +
    "        first_name1,\n" +
    "        street1,\n" +
    "        postal_code1,\n" +
    "        city1,\n" +
    "        country_code1,\n" +
    "        vehicle_brand1,\n" +
    "        vehicle_model1,\n" +
    "        member_number2,\n" +
    "        last_name2,\n" +
    "        first_name2,\n" +
    "        street2,\n" +
    "        postal_code2,\n" +
    "        city2,\n" +
    "        country_code2,\n" +
    "        vehicle_brand2,\n" +
    "        vehicle_model2,\n" +
    "        member_number3,\n" +
    "        last_name3,\n" +
    "        first_name3,\n" +
    "        street3,\n" +
    "        postal_code3,\n" +
    "        city3,\n" +
    "        country_code3,\n" +
    "        vehicle_brand3,\n" +
    "        vehicle_model3,\n" +
    "        member_number4,\n" +
    "        last_name4,\n" +
    "        first_name4,\n" +
    "        street4,\n" +
    "        postal_code4,\n" +
    "        city4,\n" +
    "        country_code4,\n" +
    "        vehicle_brand4,\n" +
    "        vehicle_model4,\n" +
    "        group_code\n" +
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
    "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n" +
    "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n" +
    "           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n" +
    "           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n" +
    "           t.box_offset, t.finished_flag, t.group_code, l.event_id,l.race_id\n" +
    ") a)\n" +
    "where race_id = " + raceID + "\n" +
    "  and team_class in (" + teamClasses + ")\n" +
    TeamClass.getTeamClassLapClause(globals.getDBConn(), teamClasses) +
    "order by nvl(out_flag,'N'), laps_in desc, racing_time" ;
    // Sort order: teams with out flag 'N' before 'Y', then more counted laps first, then lower
    // time; 40 laps at 3,700,000 come before 40 laps at 3,750,000, which come before 39 laps.
    return sql;
  }
}
