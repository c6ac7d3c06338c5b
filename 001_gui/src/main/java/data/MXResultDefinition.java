package data;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.StringTokenizer;

import de.obbevo.util.Nvl;

/**
 * One master-result definition: which team classes and up to three races count, a factor per race,
 * and the point type that links to mx_points.
 */
public class MXResultDefinition extends Data {
   /**
    * Database table sequence to be used for the primary key
    */
   public static final String SEQUENCE = "mx_result_definitions_s";
   /**
    * Unique identifier (primary key)
    */
   private int definitionID;

   /**
    * classes of the teams to take into account for this master results
    * (comma-separated)
    */
   private String teamClassesString;
   /**
    * Parsed form of teamClassesString. Each setter updates both fields.
    */
   private ArrayList<String> teamClasses;

   /**
    * Reference to the event this belongs to.
    */
   private int eventID;

   /**
    * Reference to the race from which the points should be taken into account
    * (1st race)
    */
   private Integer raceID1;

   /**
    * Reference to the race from which the points should be taken into account
    * (2nd race)
    */
   private Integer raceID2;

   /**
    * Reference to the race from which the points should be taken into account
    * (3rd race)
    */
   private Integer raceID3;

   /**
    * Factor to multiply the points for 1st race
    */
   private double factor1 = 1.0;

   /**
    * Factor to multiply the points for 2nd race
    */
   private double factor2 = 1.0;
   
   /**
    * Factor to multiply the points for 3rd race
    */
   private double factor3 = 1.0;

   /**
    * Reference to the points type - this is used as entry in the mx_points
    * table.
    */
   private int pointTypeID;

   /**
    * Empty constructor for a new data unit. The fields will be empty.
    */
   public MXResultDefinition() throws Exception {
      // The delegated constructor already sets the event id to the current event and skips
      // loading. These lines then restate the field defaults.
      this(0);
      raceID1 = null;
      raceID2 = null;
      raceID3 = null;
      factor1 = 1.0;
      factor2 = 1.0;
      factor3 = 1.0;
   }

   /**
    * Standard constructor for a persistent data unit. Data will be read from
    * the database during this constructor.
    */
   public MXResultDefinition(int definitionID) throws Exception {
      this.definitionID = definitionID;
      // The current event is the default. A loaded row overwrites it in requery.
      this.eventID = globals.getCurrentEventID();
      if (this.definitionID > 0) {
         // an existing definition should be loaded
         requery();
      }
   }

   /**
    * Prepares the statements to query, update, insert and delete data.
    */
   @Override
   public void prepareStatements() throws Exception {
      setQueryStatement(getConn()
            .prepareStatement("select event_id, team_classes, race_id1, race_id2, race_id3, factor1, factor2, factor3, point_type_id from mx_result_definitions where definition_id = ?"));
      setUpdateStatement(getConn()
            .prepareStatement("update mx_result_definitions set team_classes=?, race_id1 = ?, race_id2= ?, race_id3 = ?, factor1 = ?, factor2=?, factor3 = ?, point_type_id =? where definition_id = ?"));
      setInsertStatement(getConn()
            .prepareStatement("insert into mx_result_definitions (definition_id, event_id, team_classes, race_id1, race_id2, race_id3, factor1, factor2, factor3, point_type_id) values (?,?,?,?,?,?,?,?,?,?)"));
      setDeleteStatement(getConn()
            .prepareStatement("delete from mx_result_definitions where definition_id = ?"));
   }

   /**
    * Method to re-query data from the database for that object.
    */
   @Override
   public void requery() throws Exception {
      getQueryStatement().setInt(1, definitionID);
      ResultSet rs = getQueryStatement().executeQuery();
      if (rs.next()) {
         eventID = rs.getInt("event_id");
         setTeamClassesString(rs.getString("team_classes"));
         // getInt returns 0 for SQL NULL, so wasNull is what tells an unset race apart. Unset
         // races stay null in memory.
         raceID1 = rs.getInt("race_id1");
         if (rs.wasNull()) {
            raceID1 = null;
         }
         raceID2 = rs.getInt("race_id2");
         if (rs.wasNull()) {
            raceID2 = null;
         }
         raceID3 = rs.getInt("race_id3");
         if (rs.wasNull()) {
            raceID3 = null;
         }
         // A NULL factor column reads as 0.0, not as the in-memory default of 1.0.
         factor1 = rs.getDouble("factor1");
         factor2 = rs.getDouble("factor2");
         factor3 = rs.getDouble("factor3");
         pointTypeID = rs.getInt("point_type_id");
      }
      rs.close();
   }

   /**
    * Kept empty so that saveData can call it on both paths. Identical definitions may be stored.
    */
   @Override
   public void checkExists() {
      // no duplicate check is performed
   }

   /**
    * Method to save the unit to the database. If this object has a primary key,
    * the existing data set in the database will be updated, otherwise a new
    * data set in the database will be inserted and unique primary key will be
    * generated from the database sequence.
    */
   @Override
   public void saveData() throws Exception {
      saveData(true);
   }

   /**
    * Method to save the unit to the database. If this object has a primary key,
    * the existing data set in the database will be updated, otherwise a new
    * data set in the database will be inserted and unique primary key will be
    * generated from the database sequence.
    * 
    * @param commit Change is committed to the database if the parameter is set
    *        to true, else the change is not committed.
    */
   @Override
   public void saveData(boolean commit) throws Exception {
      // if the reference id is set, update an existing data set
      if (definitionID > 0) {
         getUpdateStatement().setString(1, teamClassesString);
         // An unset race is written as SQL NULL. Passing a null Integer to setInt would throw a
         // NullPointerException on unboxing.
         if (raceID1 == null) {
            getUpdateStatement().setNull(2, java.sql.Types.INTEGER);
         } else {
            getUpdateStatement().setInt(2, raceID1);
         }
         if (raceID2 == null) {
            getUpdateStatement().setNull(3, java.sql.Types.INTEGER);
         } else {
            getUpdateStatement().setInt(3, raceID2);
         }
         if (raceID3 == null) {
            getUpdateStatement().setNull(4, java.sql.Types.INTEGER);
         } else {
            getUpdateStatement().setInt(4, raceID3);
         }
         getUpdateStatement().setDouble(5, factor1);
         getUpdateStatement().setDouble(6, factor2);
         getUpdateStatement().setDouble(7, factor3);
         // event_id is not part of the update, so a definition keeps the event it was inserted
         // with.
         getUpdateStatement().setInt(8, pointTypeID);
         getUpdateStatement().setInt(9, definitionID);
         checkExists();
         getUpdateStatement().executeUpdate();
         // Runs before the commit below and receives the same commit flag.
         globals.resetAllLastBookings(commit, true);
      }
      // else insert a new data set
      else {
         // setDefinitionID also passes the new id to globals.setCurrentRaceID.
         setDefinitionID(getDBConn().getNextSequenceValue(SEQUENCE));
         getInsertStatement().setInt(1, definitionID);
         getInsertStatement().setInt(2, eventID);
         getInsertStatement().setString(3, teamClassesString);
         if (raceID1 == null) {
            getInsertStatement().setNull(4, java.sql.Types.INTEGER);
         } else {
            getInsertStatement().setInt(4, raceID1);
         }
         if (raceID2 == null) {
            getInsertStatement().setNull(5, java.sql.Types.INTEGER);
         } else {
            getInsertStatement().setInt(5, raceID2);
         }
         if (raceID3 == null) {
            getInsertStatement().setNull(6, java.sql.Types.INTEGER);
         } else {
            getInsertStatement().setInt(6, raceID3);
         }
         getInsertStatement().setDouble(7, factor1);
         getInsertStatement().setDouble(8, factor2);
         getInsertStatement().setDouble(9, factor3);
         getInsertStatement().setInt(10, pointTypeID);
         checkExists();
         getInsertStatement().executeUpdate();
      }
      if (commit) {
         getDBConn().commit();
      }
   }

   /**
    * Method to delete the unit in the database.
    */
   @Override
   public void deleteData() throws Exception {
      deleteData(true);
   }

   /**
    * Method to delete the unit in the database.
    * 
    * @param commit Change is committed to the database if the parameter is set
    *        to true, else the change is not committed.
    */
   @Override
   public void deleteData(boolean commit) throws Exception {
      getDeleteStatement().setInt(1, definitionID);
      getDeleteStatement().executeUpdate();
      if (commit) {
         getDBConn().commit();
      }
      // Runs after the delete whether or not it was committed.
      globals.setCurrentRaceID(0);
   }

   /**
    * Every change of the id is passed on to globals as the current race id.
    */
   public void setDefinitionID(int definitionID) {
      this.definitionID = definitionID;
      globals.setCurrentRaceID(this.definitionID);
   }

   public int getDefinitionID() {
      return this.definitionID;
   }

   public void setEventID(int eventID) {
      this.eventID = eventID;
   }

   public int getEventID() {
      return this.eventID;
   }

   public void setRaceID1(Integer raceId1) {
      // Null, zero and negative values are all stored as null, so they are written as SQL NULL.
      if (raceId1 != null && raceId1 > 0) {
         this.raceID1 = raceId1;
      } else {
         this.raceID1 = null;
      }
   }

   public Integer getRaceID1() {
      return this.raceID1;
   }

   public void setRaceID2(Integer raceId2) {
      if (raceId2 != null && raceId2 > 0) {
         this.raceID2 = raceId2;
      } else {
         this.raceID2 = null;
      }
   }

   public Integer getRaceID2() {
      return this.raceID2;
   }

   public void setRaceID3(Integer raceId3) {
      if (raceId3 != null && raceId3 > 0) {
         this.raceID3 = raceId3;
      } else {
         this.raceID3 = null;
      }
   }

   public Integer getRaceID3() {
      return this.raceID3;
   }

   public void setPointTypeID(int pointTypeID) {
      this.pointTypeID = pointTypeID;
   }

   public int getPointTypeID() {
      return this.pointTypeID;
   }
   
   /**
    * Splits on any character of delim, trims each token and drops empty ones. Example: " A, ,B "
    * gives [A, B]. A null input gives an empty list.
    */
   private static ArrayList<String>convertStringToList(String input, String delim) {
      ArrayList<String> v = new ArrayList<String>();
      StringTokenizer st = new StringTokenizer (Nvl.nvl(input, ""), delim, false);
      while (st.hasMoreElements()) {
         String cl = Nvl.nvl((String)st.nextElement(), "").trim();
         if (!cl.isEmpty()) {
            v.add(cl);
         }
      }
      return v;
   }
   
   /**
    * Joins with delim, with no delimiter after the last item. Example: [A, B] gives "A,B", and an
    * empty list gives an empty string.
    */
   private static String convertListToString(ArrayList<String> v, String delim) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i< v.size(); ++i) {
         sb.append(v.get(i));
         if (i < v.size()-1) {
            sb.append(delim);
         }
      }
      return sb.toString();
   }

   public void setTeamClassesString(String teamClasses) {
      this.teamClassesString = teamClasses;
      // The string is kept verbatim and only the list is cleaned, so the string may still contain
      // spaces or empty entries that the list lacks.
      this.teamClasses = convertStringToList(teamClasses, ",");
   }

   public String getTeamClassesString() {
      return this.teamClassesString;
   }
   
   public void setTeamClasses(ArrayList<String> teamClasses) {
      // The list is stored as passed. Later changes made to it through the caller do not reach
      // teamClassesString.
      this.teamClasses = teamClasses;
      this.teamClassesString = convertListToString(teamClasses, ",");
   }

   public ArrayList<String> getTeamClasses() {
      return this.teamClasses;
   }

   public void setFactor1(double factor1) {
      this.factor1 = factor1;
   }

   public double getFactor1() {
      return this.factor1;
   }

   public void setFactor2(double factor2) {
      this.factor2 = factor2;
   }

   public double getFactor2() {
      return this.factor2;
   }
   
   public void setFactor3(double factor3) {
      this.factor3 = factor3;
   }

   public double getFactor3() {
      return this.factor3;
   }
}
