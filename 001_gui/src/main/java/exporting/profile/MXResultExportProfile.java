/*
 * Builds a semicolon-separated export of the point results stored for one result definition,
 * limited to that definition's team classes and to teams with a positive total. The constructor
 * fixes the delimiter and header setting, registers 46 output columns, then loads rows from the
 * query that prepareSQL builds. The query selects 46 values in the same order as the columns, so
 * the two lists must be changed together.
 */
package exporting.profile;

import data.MXResultDefinition;
import data.TeamClass;

public class MXResultExportProfile extends CSVExportProfile {

   /**
    * Result definition whose ID and team classes prepareSQL puts into the query; it has to be set
    * before prepareSQL runs.
    */
   MXResultDefinition definition;

   /**
    * Any exception from the superclass, the configuration lookup or loading the list is passed on
    * to the caller.
    */
   public MXResultExportProfile(MXResultDefinition definition) throws Exception {
      super();
      this.definition = definition;
      setDelim( ";" );
      // Uses the configured flag with no default value given here, unlike the mixed-result
      // profile, which passes true as a default.
      setExportHeader( globals.getConfig().getBooleanProperty( "ResultExportHeader" ) );
      addColumns();
      // This runs last because prepareSQL reads the definition field and the columns are already
      // registered when the rows arrive.
      getModel().initList( prepareSQL() );
   }

   /**
    * Columns are matched to query values by position: PLATZ gets place, RESERVE gets the empty
    * constant, and each block of nine driver columns gets member number, last name, first name,
    * street, postal code, city, country, brand and model for drivers 1 to 4.
    */
   private void addColumns() {
      addColumn( "PLATZ" );
      // The query supplies 0 as the place for every row, and this column carries a
      // SequenceRenderer.
      getColumn(0).setCellRenderer(new SequenceRenderer(true));
      addColumn( "KLASSE" );
      addColumn( "START_NR" );
      addColumn( "TEAM" );
      addColumn( "SPONSOR" );
      addColumn( "PUNKTE1" );
      // Indexes 5 to 8 are PUNKTE1, PUNKTE2, PUNKTE3 and GESAMT only while the first columns keep
      // their current order, because inserting a column before them shifts these indexes.
      getColumn(5).setCellRenderer(new IntegerRenderer());
      addColumn( "PUNKTE2" );
      getColumn(6).setCellRenderer(new IntegerRenderer());
      addColumn( "PUNKTE3" );
      getColumn(7).setCellRenderer(new IntegerRenderer());
      addColumn( "GESAMT" );
      getColumn(8).setCellRenderer(new IntegerRenderer());
      addColumn( "RESERVE" );
      addColumn( "EINSCHR_NR" );
      addColumn( "NACHNAME" );
      addColumn( "VORNAME" );
      addColumn( "STRASSE" );
      addColumn( "PLZ" );
      addColumn( "ORT" );
      addColumn( "LAND" );
      addColumn( "FAHRZEUG_MARKE" );
      addColumn( "FAHRZEUG_TYP" );
      addColumn( "EINSCHR_NR2" );
      addColumn( "NACHNAME2" );
      addColumn( "VORNAME2" );
      addColumn( "STRASSE2" );
      addColumn( "PLZ2" );
      addColumn( "ORT2" );
      addColumn( "LAND2" );
      addColumn( "FAHRZEUG_MARKE2" );
      addColumn( "FAHRZEUG_TYP2" );
      addColumn( "EINSCHR_NR3" );
      addColumn( "NACHNAME3" );
      addColumn( "VORNAME3" );
      addColumn( "STRASSE3" );
      addColumn( "PLZ3" );
      addColumn( "ORT3" );
      addColumn( "LAND3" );
      addColumn( "FAHRZEUG_MARKE3" );
      addColumn( "FAHRZEUG_TYP3" );
      addColumn( "EINSCHR_NR4" );
      addColumn( "NACHNAME4" );
      addColumn( "VORNAME4" );
      addColumn( "STRASSE4" );
      addColumn( "PLZ4" );
      addColumn( "ORT4" );
      addColumn( "LAND4" );
      addColumn( "FAHRZEUG_MARKE4" );
      addColumn( "FAHRZEUG_TYP4" );
   }

   /**
    * Builds the query text by concatenating the definition ID and the converted team-class list
    * directly into the where clause.
    */
   public String prepareSQL() {
      // Rows are sorted by total points descending, then by round 3, 2 and 1 descending to break
      // ties, with nulls turned into -1 so they sort below 0; for example, two teams on 40 total
      // with 20 and 15 points in round 3 come out in that order.
      String sql =
            "select  0 place,\n" +
                  "        team_class,\n" +
                  "        team_number,\n" +
                  "        teamname,\n" +
                  "        sponsor,\n" +
                  "        points1,\n" +
                  "        points2,\n" +
                  "        points3,\n" +
                  "        points_all,\n" +
                  "        '' leer,\n" +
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
                  "        vehicle_model4\n" +
                  "from mx_results\n" +
                  "where definition_id = " + definition.getDefinitionID() + "\n" +
                  "  and team_class in (" + TeamClass.convertArrayToString( definition.getTeamClasses() ) + ")\n" +
                  "  and points_all > 0\n" +
                  " order by nvl(points_all,-1) desc, nvl(points3,-1) desc, nvl(points2,-1) desc, nvl(points1,-1) desc";
      return sql;
   }

}
