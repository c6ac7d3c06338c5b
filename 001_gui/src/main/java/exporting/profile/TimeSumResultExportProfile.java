/*
 * Builds the combined time-sum evaluation as semicolon-separated rows. The constructor sets
 * delimiter, header flag and columns, runs Laps("FINAL").fillLaps for each configured race before
 * the query runs, and then loads the model. prepareSQL picks one base team row per start number
 * and left-joins one per-race result subquery for each of the three race slots.
 */
package exporting.profile;

import data.Laps;
import data.TeamClass;
import data.TimeSumResultDefinition;

/**
 * Gesamtwertung ueber die Laufzeiten von bis zu drei Laeufen einer Zeitsummen-Definition. Teams
 * werden ueber die Startnummer zusammengefuehrt; Stammdaten kommen vom zuerst angelegten Team der
 * Startnummer. Je Lauf gewertete Runden und Zeit inkl. Strafen wie im Rennergebnis; ein Team mit
 * Ausschluss (AdW) in einem der Laeufe steht mit Platz 999 am Ende. TimeSumResultReport liest die
 * Spalten nach Position.
 */
public class TimeSumResultExportProfile extends CSVExportProfile {

   TimeSumResultDefinition definition;

   public TimeSumResultExportProfile(TimeSumResultDefinition definition) throws Exception {
      super();
      this.definition = definition;
      setDelim( ";" );
      setExportHeader( globals.getConfig().getBooleanProperty( "ResultExportHeader", true ) );
      addColumns();
      // Runden der Laeufe berechnen
      Integer[] raceIDs = { definition.getRaceID1(), definition.getRaceID2(), definition.getRaceID3() };
      for ( Integer raceID : raceIDs ) {
         // A null or non-positive ID marks an unused slot, which is skipped.
         if ( raceID != null && raceID.intValue() > 0 ) {
            new Laps( "FINAL" ).fillLaps( raceID.intValue() );
         }
      }
      getModel().initList( prepareSQL() );
   }

   private void addColumns() {
      addColumn( "PLATZ" );
      getColumn( 0 ).setCellRenderer( new SequenceRenderer( true ) );
      addColumn( "KLASSE" );
      addColumn( "START_NR" );
      addColumn( "TEAM" );
      addColumn( "SPONSOR" );
      addColumn( "RND1" );
      addColumn( "ZEIT1" );
      addColumn( "RND2" );
      addColumn( "ZEIT2" );
      addColumn( "RND3" );
      addColumn( "ZEIT3" );
      addColumn( "RND_GESAMT" );
      addColumn( "ZEIT_GESAMT" );
      // c runs 5, 7, 9, 11: the lap-count columns RND1, RND2, RND3 and RND_GESAMT get the decimal
      // renderer, since penalty laps can be fractional, and each following time column gets the
      // time renderer.
      for ( int c = 5; c <= 11; c += 2 ) {
         getColumn( c ).setCellRenderer( new DecimalRenderer() );
         getColumn( c + 1 ).setCellRenderer( new TimeRenderer( true ) );
      }
      addColumn( "RESERVE" );
      String[] suffixes = { "", "2", "3", "4" };
      // Four blocks of nine columns, the first without suffix, in the same order as the persons
      // fragment in prepareSQL.
      for ( String s : suffixes ) {
         addColumn( "EINSCHR_NR" + s );
         addColumn( "NACHNAME" + s );
         addColumn( "VORNAME" + s );
         addColumn( "STRASSE" + s );
         addColumn( "PLZ" + s );
         addColumn( "ORT" + s );
         addColumn( "LAND" + s );
         addColumn( "FAHRZEUG_MARKE" + s );
         addColumn( "FAHRZEUG_TYP" + s );
      }
   }

   private static String raceIdOrNone( Integer raceID ) {
      // An empty slot becomes -1, so the IN list and the subquery filter stay valid SQL.
      return raceID == null ? "-1" : String.valueOf( raceID );
   }

   /**
    * Ergebnis eines Laufs je Startnummer: gewertete Runden, Zeit inkl. Strafsekunden, AdW.
    */
   private static String raceResult( Integer raceID, String alias ) {
      // Left join, so a team without laps in that race keeps its row with null values. Example: 20
      // valid laps minus 0.5 penalty laps give 19.5; 1,800,000 plus 10 penalty seconds gives
      // 1,810,000. Results join on team_number, not team_id.
      return
      "left join (\n" +
      "  select t.team_number,\n" +
      "         count(1) - nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) laps_in,\n" +
      "         sum(l.lap_time) + nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0)*1000 racing_time,\n" +
      "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag\n" +
      "  from jexa.laps l\n" +
      "  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag = 'A'\n" +
      "  where l.race_id = " + raceIdOrNone( raceID ) + "\n" +
      "  group by t.team_id, t.team_number\n" +
      ") " + alias + " on " + alias + ".team_number = t.team_number\n";
   }

   public String prepareSQL() {
      // E.g. "12,13,-1" when only the first two slots are set.
      String races = raceIdOrNone( definition.getRaceID1() ) + ","
            + raceIdOrNone( definition.getRaceID2() ) + ","
            + raceIdOrNone( definition.getRaceID3() );
      StringBuilder persons = new StringBuilder();
      for ( int i = 1; i <= 4; i++ ) {
         persons.append( "       t.member_number" + i + ", t.last_name" + i + ", t.first_name" + i
               + ", t.street" + i + ", t.postal_code" + i + ", t.city" + i + ", t.country_code" + i
               + ", t.vehicle_brand" + i + ", t.vehicle_model" + i + ( i < 4 ? ",\n" : "\n" ) );
      }
      // Missing races add 0 to the totals: 19.5 and 20 with an empty third slot give 39.5. The
      // min(team_id) condition keeps one team row per start number. The sort puts place 0 before
      // 999, then more total laps, then less total time.
      String sql =
      "select case when r1.out_flag = 'Y' or r2.out_flag = 'Y' or r3.out_flag = 'Y' then 999 else 0 end place,\n" +
      "       t.team_class,\n" +
      "       t.team_number,\n" +
      "       t.teamname,\n" +
      "       t.sponsor,\n" +
      "       nvl(cast(r1.laps_in as varchar), '') laps_in1,\n" +
      "       nvl(cast(r1.racing_time as varchar), '') racing_time1,\n" +
      "       nvl(cast(r2.laps_in as varchar), '') laps_in2,\n" +
      "       nvl(cast(r2.racing_time as varchar), '') racing_time2,\n" +
      "       nvl(cast(r3.laps_in as varchar), '') laps_in3,\n" +
      "       nvl(cast(r3.racing_time as varchar), '') racing_time3,\n" +
      "       nvl(r1.laps_in,0) + nvl(r2.laps_in,0) + nvl(r3.laps_in,0) laps_in_all,\n" +
      "       nvl(r1.racing_time,0) + nvl(r2.racing_time,0) + nvl(r3.racing_time,0) racing_time_all,\n" +
      "       '' reserve,\n" +
      persons +
      "from jexa.teams_all t\n" +
      raceResult( definition.getRaceID1(), "r1" ) +
      raceResult( definition.getRaceID2(), "r2" ) +
      raceResult( definition.getRaceID3(), "r3" ) +
      "where t.race_id in (" + races + ")\n" +
      "  and t.team_class in (" + TeamClass.convertArrayToString( definition.getTeamClasses() ) + ")\n" +
      "  and t.team_id = (select min(t2.team_id) from jexa.teams t2 where t2.race_id in (" + races + ") and t2.team_number = t.team_number)\n" +
      "order by place, laps_in_all desc, racing_time_all";
      return sql;
   }

}
