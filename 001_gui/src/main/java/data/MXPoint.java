package data;

import data.exception.MXPointExistsException;

import database.DBConnection;

import java.sql.ResultSet;

/**
 * Java bean to store one entry for master-result points 
 * read-only or read-write.
 */
public class MXPoint extends Data {
   /**
    * Database table sequence to be used for the primary key
    */
   public static final String SEQUENCE = "mx_points_s";
   /**
    * Unique identifier (primary key)
    */
   private int pointID;

   /**
    * Reference to the referred point type (foreign key)
    */
   private int pointTypeID;
   /**
    * place in the list
    */
   private int place;
   /**
    * points allocated to this entry
    */
   private int points;

   /**
    * Empty constructor for a new data unit. The fields will be empty.
    */
   public MXPoint() throws Exception {
      // Id 0 skips the database load, so the object starts empty and the first saveData inserts
      // it.
      this(0);
   }

   /**
    * Standard constructor for a persistent data unit. Data will be read from 
    * the database during this constructor.
    */
   public MXPoint(int pointID) throws Exception {
      this.pointID = pointID;
      // Only a positive id loads a row. Zero or a negative id leaves every field at its default.
      if (this.pointID > 0) {
         // an existing point entry should be loaded
         requery();
      }
   }

   /**
    * Prepares the statements to query, check, update, insert and delete data.
    */
   @Override
   public void prepareStatements() throws Exception {
      setQueryStatement(getConn()
            .prepareStatement("select point_type_id, place, points from mx_points where point_id = ?"));
      // One entry per point type and place. The row's own id is excluded, so re-saving an entry
      // that keeps its place is not a duplicate.
      setExistsStatement(getConn()
            .prepareStatement("select 1 from mx_points where point_id <> ? and point_type_id = ? and place = ?"));
      setUpdateStatement(getConn()
            .prepareStatement("update mx_points set place = ?, points=? where point_id = ?"));
      setInsertStatement(getConn()
            .prepareStatement("insert into mx_points (point_id, point_type_id, place, points) values (?,?,?,?)"));
      setDeleteStatement(getConn()
            .prepareStatement("delete from mx_points where point_id = ?"));
   }

   /**
    * Method to re-query data from the database for that object.
    */
   @Override
   public void requery() throws Exception {
      getQueryStatement().setInt(1, pointID);
      ResultSet rs = getQueryStatement().executeQuery();
      // If no row has this id, the fields keep their previous values and no error is raised.
      if (rs.next()) {
         pointTypeID = rs.getInt("point_type_id");
         place = rs.getInt("place");
         points = rs.getInt("points");
      }
      rs.close();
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
    * @param commit Change is committed to the database if the parameter is set to true, else the change is not committed.
    */
   @Override
   public void saveData(boolean commit) throws Exception {
      // if the reference id is set, update an existing data set
      if (pointID > 0) {
         // The update changes only place and points. The point type of an existing entry is never
         // rewritten.
         getUpdateStatement().setInt(1, place);
         getUpdateStatement().setInt(2, points);
         getUpdateStatement().setInt(3, pointID);
         // The duplicate check runs after binding and before executing, so a taken place throws
         // and nothing is written.
         checkExists();
         getUpdateStatement().executeUpdate();
      }
      // else insert a new data set
      else {
         // The check runs before the id comes from the sequence. If the check throws, the object
         // keeps its id and the next saveData inserts again.
         checkExists();
         setPointID(getDBConn().getNextSequenceValue(
               SEQUENCE));
         getInsertStatement().setInt(1, pointID);
         getInsertStatement().setInt(2, pointTypeID);
         getInsertStatement().setInt(3, place);
         getInsertStatement().setInt(4, points);
         getInsertStatement().executeUpdate();
      }
      // With commit false the change stays in the open transaction, and the caller must commit or
      // roll back.
      if (commit) {
         getDBConn().commit();
      }
   }

   /**
    * Method to check if this unit already exists in the database.
    * 
    * @throws Exception if the data set already exists in the database
    */
   @Override
   public void checkExists() throws MXPointExistsException, Exception {
      getExistsStatement().setInt(1, pointID);
      getExistsStatement().setInt(2, pointTypeID);
      getExistsStatement().setInt(3, place);
      ResultSet rs = getExistsStatement().executeQuery();
      if (rs.next()) {
         throw new MXPointExistsException();
      }
   }
   
   /**
    * Same query as checkExists, but the result is returned as a boolean. Any error is logged and
    * reported as false.
    */
   public boolean exists() {
      try {
         getExistsStatement().setInt(1, pointID);
         getExistsStatement().setInt(2, pointTypeID);
         getExistsStatement().setInt(3, place);
         ResultSet rs = getExistsStatement().executeQuery();
         // The query selects the constant 1, so the second test holds whenever any row matches.
         if (rs.next() && rs.getInt(1)>0) {
            return true;
         } else {
            return false;
         }
      } catch (Exception e) {
         logger.error(e.getMessage());
         e.printStackTrace();
         return false;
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
    * @param commit Change is committed to the database if the parameter is set to true, else the change is not committed.
    */
   @Override
   public void deleteData(boolean commit) throws Exception {
      getDeleteStatement().setInt(1, pointID);
      getDeleteStatement().executeUpdate();
      if (commit) {
         getDBConn().commit();
      }
   }
   
   /**
    * determines the next place to insert a point
    * 
    * @return the next free place for this point type, 1 if none could be determined
    */
   public int getNextPlace() {
      int place = 1;
      try {
         // Next place is the highest place of this point type plus one, and nvl turns "no rows"
         // into 0. Example: places 1, 2, 5 give 6, and gaps are not reused.
         ResultSet rs = getDBConn().execResultSet("select nvl(max(place),0)+1 from mx_points where point_type_id = " + this.pointTypeID);
         if (rs.next()) {
            place = rs.getInt(1);
         }
         DBConnection.closeResultSet(rs, true);
      }
      catch (Exception e) {
      }
      // Any failure while querying falls back to place 1.
      return place;
   }
   
   /**
    * Empties all member fields. The unit is empty after calling this method.
    */
   public void clear() {
      // Resetting the id to 0 makes the next saveData insert a new row.
      pointID = 0;
      pointTypeID = 0;
      place = 0;
      points = 0;
   }

   public void setPointID(int pointID) {
      this.pointID = pointID;
   }

   public int getPointID() {
      return this.pointID;
   }

   public void setPointTypeID(int pointTypeID) {
      this.pointTypeID = pointTypeID;
   }

   public int getPointTypeID() {
      return this.pointTypeID;
   }

   public void setPlace(int place) {
      this.place = place;
   }

   public int getPlace() {
      return this.place;
   }

   public void setPoints(int points) {
      this.points = points;
   }

   public int getPoints() {
      return this.points;
   }
}
