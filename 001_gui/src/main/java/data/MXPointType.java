package data;

import data.exception.MXPointTypeExistsException;

import java.sql.ResultSet;

/**
 * Java bean to store one entry for master-result point type 
 * read-only or read-write.
 */
public class MXPointType extends Data {
   /**
    * Database table sequence to be used for the primary key
    */
   public static final String SEQUENCE = "mx_point_types_s";
   /**
    * Unique identifier (primary key)
    */
   private int pointTypeID;

   /**
    * name of the point type 
    */
   private String title;

   /**
    * Empty constructor for a new data unit. The fields will be empty.
    */
   public MXPointType() throws Exception {
      // Id 0 skips the load, so the first saveData inserts a new point type.
      this(0);
   }

   /**
    * Standard constructor for a persistent data unit. Data will be read from 
    * the database during this constructor.
    */
   public MXPointType(int pointTypeID) throws Exception {
      this.pointTypeID = pointTypeID;
      // Only a positive id loads a row. Otherwise the title stays null.
      if (this.pointTypeID > 0) {
         // an existing point type should be loaded
         requery();
      }
   }

   /**
    * Prepares the statements to query, check, update, insert and delete data.
    */
   @Override
   public void prepareStatements() throws Exception {
      setQueryStatement(getConn()
            .prepareStatement("select title from mx_point_types where point_type_id = ?"));
      // Titles must be unique among point types. The own id is excluded, so saving an unchanged
      // title passes.
      setExistsStatement(getConn()
            .prepareStatement("select 1 from mx_point_types where point_type_id <> ? and title = ?"));
      setUpdateStatement(getConn()
            .prepareStatement("update mx_point_types set title = ? where point_type_id = ?"));
      setInsertStatement(getConn()
            .prepareStatement("insert into mx_point_types (point_type_id, title) values (?,?)"));
      setDeleteStatement(getConn()
            .prepareStatement("delete from mx_point_types where point_type_id = ?"));
   }

   /**
    * Method to re-query data from the database for that object.
    */
   @Override
   public void requery() throws Exception {
      getQueryStatement().setInt(1, pointTypeID);
      ResultSet rs = getQueryStatement().executeQuery();
      // If no row has this id, the title keeps its previous value.
      if (rs.next()) {
         title = rs.getString("title");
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
      if (pointTypeID > 0) {
         getUpdateStatement().setString(1, title);
         getUpdateStatement().setInt(2, pointTypeID);
         // The check runs after binding and before executing, so a duplicate title throws and
         // nothing is written.
         checkExists();
         getUpdateStatement().executeUpdate();
      }
      // else insert a new data set
      else {
         // The check runs before the id comes from the sequence. If the check throws, the object
         // keeps id 0 and the next saveData inserts again.
         checkExists();
         setPointTypeID(getDBConn().getNextSequenceValue(
               SEQUENCE));
         getInsertStatement().setInt(1, pointTypeID);
         getInsertStatement().setString(2, title);
         getInsertStatement().executeUpdate();
      }
      // With commit false the caller owns the transaction.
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
   public void checkExists() throws MXPointTypeExistsException, Exception {
      getExistsStatement().setInt(1, pointTypeID);
      // With a null title the SQL comparison title = NULL never matches, so a null title is never
      // reported as a duplicate.
      getExistsStatement().setString(2, title);
      ResultSet rs = getExistsStatement().executeQuery();
      if (rs.next()) {
         throw new MXPointTypeExistsException();
      }
   }
   
   /**
    * Same query as checkExists, but as a boolean. Errors are logged and give false.
    */
   public boolean exists() {
      try {
         getExistsStatement().setInt(1, pointTypeID);
         getExistsStatement().setString(2, title);
         ResultSet rs = getExistsStatement().executeQuery();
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
      getDeleteStatement().setInt(1, pointTypeID);
      getDeleteStatement().executeUpdate();
      if (commit) {
         getDBConn().commit();
      }
   }
   
   public void setPointTypeID(int pointTypeID) {
      this.pointTypeID = pointTypeID;
   }

   public int getPointTypeID() {
      return this.pointTypeID;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getTitle() {
      return this.title;
   }
}
