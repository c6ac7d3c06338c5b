/*
 * Exports the team and driver entry list for one or more selected races as a semicolon-separated
 * file with a header row. The constructor stores the race selection, registers 54 columns, and
 * loads rows from the query that prepareSQL builds. The query reads every team of the selected
 * races, adds the description of any disqualifying penalty and each driver's transponder numbers,
 * and returns 54 values in column order, so the select list and the columns must change together.
 */
package exporting.profile;

import java.util.Vector;

public class PartyExportProfile extends CSVExportProfile {
   /**
    * Public code string for this export profile.
    */
   public static final String CODE = "DRIVERS_CSV";

   /**
    * Race IDs for the export; prepareSQL appends each element by its string form into an IN list,
    * so elements must render as valid SQL values.
    */
   protected Vector RaceSelection;

   public PartyExportProfile( Vector RaceSelection ) throws Exception {
      super();
      this.RaceSelection = RaceSelection;
      setDelim( ";" );
      // The header is always exported here instead of being read from configuration.
      setExportHeader( true );
      // EINGANG and PUNKTE are filled with empty constants by the query, and each block of eleven
      // driver columns gets member number, transponders, last name, first name, date of birth,
      // street, postal code, city, country, brand and model for drivers 1 to 4.
      addColumn( "EINGANG" );
      addColumn( "LAUF" );
      addColumn( "KLASSE" );
      addColumn( "START_NR" );
      addColumn( "BOX" );
      // ADW holds the smallest description among the team's penalties whose type has out_flag Y,
      // or null when the team has none.
      addColumn( "ADW" );
      addColumn( "TEAM" );
      addColumn( "SPONSOR" );
      addColumn( "PUNKTE" );
      addColumn( "MITGLIED_NR" );
      // TRANSPONDER holds all of the driver's transponder numbers ordered by transponder ID and
      // joined with commas, which do not clash with the semicolon delimiter.
      addColumn( "TRANSPONDER" );
      addColumn( "NACHNAME" );
      addColumn( "VORNAME" );
      addColumn( "GEB_DATUM" );
      addColumn( "STRASSE" );
      addColumn( "PLZ" );
      addColumn( "ORT" );
      addColumn( "LAND" );
      addColumn( "FAHRZEUG_MARKE" );
      addColumn( "FAHRZEUG_TYP" );
      addColumn( "MITGLIED_NR2" );
      addColumn( "TRANSPONDER2" );
      addColumn( "NACHNAME2" );
      addColumn( "VORNAME2" );
      addColumn( "GEB_DATUM2" );
      addColumn( "STRASSE2" );
      addColumn( "PLZ2" );
      addColumn( "ORT2" );
      addColumn( "LAND2" );
      addColumn( "FAHRZEUG_MARKE2" );
      addColumn( "FAHRZEUG_TYP2" );
      addColumn( "MITGLIED_NR3" );
      addColumn( "TRANSPONDER3" );
      addColumn( "NACHNAME3" );
      addColumn( "VORNAME3" );
      addColumn( "GEB_DATUM3" );
      addColumn( "STRASSE3" );
      addColumn( "PLZ3" );
      addColumn( "ORT3" );
      addColumn( "LAND3" );
      addColumn( "FAHRZEUG_MARKE3" );
      addColumn( "FAHRZEUG_TYP3" );
      addColumn( "MITGLIED_NR4" );
      addColumn( "TRANSPONDER4" );
      addColumn( "NACHNAME4" );
      addColumn( "VORNAME4" );
      addColumn( "GEB_DATUM4" );
      addColumn( "STRASSE4" );
      addColumn( "PLZ4" );
      addColumn( "ORT4" );
      addColumn( "LAND4" );
      addColumn( "FAHRZEUG_MARKE4" );
      addColumn( "FAHRZEUG_TYP4" );
      addColumn( "GRUPPE" );
      // The query runs only after all columns are registered and the race selection is stored,
      // because prepareSQL reads that selection.
      getModel().initList( prepareSQL() );
   }

   /**
    * Builds the query text by joining the race selection into the IN list of the where clause.
    */
   public String prepareSQL() {
      StringBuffer sb = new StringBuffer();
      // Appends a separator after every element except the last; for example, a selection of 3 and
      // 7 gives "3, 7".
      for ( int i = 0; i < RaceSelection.size(); i++ ) {
         sb.append( RaceSelection.get( i ) );
         if ( i < RaceSelection.size() - 1 ) {
            sb.append( ", " );
         }
      }
      // Each transponder column comes from a subquery on the transponder table matched to that
      // driver's party ID, and the disqualification column comes from a subquery joining the
      // team's penalties to types with out_flag Y.
      String sql =
      "select '' as in_date,\n" +
      "       t.race_number,\n" +
      "       t.team_class,\n" +
      "       t.team_number,\n" +
      "       t.box,\n" +
      "       ( select min(pt.description) as out_flag\n" +
      "         from penalties p join penalty_types pt on p.penalty_type_id = pt.penalty_type_id and pt.out_flag = 'Y'\n" +
      "         where team_id = t.team_id) as out_flag,\n" +
      "       t.teamname,\n" +
      "       t.sponsor,\n" +
      "       '' points,\n" +
      "       t.member_number1,\n" +
      "       (select group_concat(tr1.transponder_number order by tr1.transponder_id separator ',') from jexa.transponders tr1 where tr1.party_id = t.party_id1) transponder1,\n" +
      "       t.last_name1,\n" +
      "       t.first_name1,\n" +
      "       t.date_of_birth1,\n" +
      "       t.street1,\n" +
      "       t.postal_code1,\n" +
      "       t.city1,\n" +
      "       t.country_code1,\n" +
      "       t.vehicle_brand1,\n" +
      "       t.vehicle_model1,\n" +
      "       t.member_number2,\n" +
      "       (select group_concat(tr2.transponder_number order by tr2.transponder_id separator ',') from jexa.transponders tr2 where tr2.party_id = t.party_id2) transponder2,\n" +
      "       t.last_name2,\n" +
      "       t.first_name2,\n" +
      "       t.date_of_birth2,\n" +
      "       t.street2,\n" +
      "       t.postal_code2,\n" +
      "       t.city2,\n" +
      "       t.country_code2,\n" +
      "       t.vehicle_brand2,\n" +
      "       t.vehicle_model2,\n" +
      "       t.member_number3,\n" +
      "       (select group_concat(tr3.transponder_number order by tr3.transponder_id separator ',') from jexa.transponders tr3 where tr3.party_id = t.party_id3) transponder3,\n" +
      "       t.last_name3,\n" +
      "       t.first_name3,\n" +
      "       t.date_of_birth3,\n" +
      "       t.street3,\n" +
      "       t.postal_code3,\n" +
      "       t.city3,\n" +
      "       t.country_code3,\n" +
      "       t.vehicle_brand3,\n" +
      "       t.vehicle_model3,\n" +
      "       t.member_number4,\n" +
      "       (select group_concat(tr4.transponder_number order by tr4.transponder_id separator ',') from jexa.transponders tr4 where tr4.party_id = t.party_id4) transponder4,\n" +
      "       t.last_name4,\n" +
      "       t.first_name4,\n" +
      "       t.date_of_birth4,\n" +
      "       t.street4,\n" +
      "       t.postal_code4,\n" +
      "       t.city4,\n" +
      "       t.country_code4,\n" +
      "       t.vehicle_brand4,\n" +
      "       t.vehicle_model4,\n" +
      "       t.group_code\n" +
      "from jexa.teams_all t\n" +
      "where t.race_id in (" + sb.toString() + ")"+
      "order by race_number, team_number";
      // The result is sorted by race number, then by team number within each race.
      return sql;
   }

}
