/*
 * Opens and manages the H2 connection to the JEXA schema, either to a local database file or over
 * TCP through a server it tries to start on port 9092. openConnection must run first: it sets the
 * schema, reads the stored version, rebuilds the Lucene fulltext indexes and prepares one reusable
 * statement per known sequence, which getNextSequenceValue then relies on. Auto-commit is off, so
 * changes made through exec persist only after commit, which also runs a CHECKPOINT.
 * closeConnection shuts the database down, through stopServer in server mode or directly in file
 * mode, where index files are then deleted.
 */
package database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.h2.tools.Server;

import version.Version;

public class DBConnection implements JDBCConnection
{
  public static final int FILE_MODE = 1;
  public static final int SERVER_MODE = 0;
  /**
   * Fixed TCP port used both when creating the embedded server and in the server-mode connection
   * URL; there is no setter for it.
   */
  public static final int DB_PORT = 9092; //Default H2 Database-Port
  public static final String LOCAL_DB_HOST="//localhost";
  private Logger logger = Logger.getLogger(getClass());
  private Connection conn;
  private final String ClassName = "DBConnection";
  private Version dbVersion=new Version(1,0); //Per default wird niedrigste Version angenommen.Version wird per readDBVersion() gelesen
  private String DBDriver;
  private PreparedStatement checkpoint;
  private PreparedStatement bookingStmt;
  private PreparedStatement boxStmt;
  private PreparedStatement eventStmt;
  private PreparedStatement manualBookingStmt;
  private PreparedStatement partyStmt;
  private PreparedStatement penaltyStmt;
  private PreparedStatement penaltyTypeStmt;
  private PreparedStatement raceStmt;
  private PreparedStatement teamStmt;
  private PreparedStatement terminalBookingStmt;
  private PreparedStatement transponderStmt;

  //DB Attributes
  private String DBHost="//localhost"; //Standard ist localhost
  private String DBName="";
  private final String DBUser = "jexa";
  private final String DBPass = "jexa";
  private final String DBSchema = "JEXA";
  /**
   * Defaults to file mode; setDBMode must be called before openConnection to connect through the
   * TCP server instead.
   */
  private int DBMode=FILE_MODE;
  /**
   * Set by startServer and true only when this instance started or restarted the server, so only
   * then does stopServer() shut the database and server down.
   */
  private boolean ownServerStarted = false;
  private boolean isConnected = false;

  private Server server ;
  /**
   * Path appended to the URL after the host and port or after jdbc:h2:file:, and the base name for
   * the index files deleted on close.
   */
  private String DBFile="";


  public DBConnection()
  {
    isConnected = false;
  }

  /**
   * Startet den embedded Server auf Port 9092 (Default)
   * @throws SQLException
   */
  public synchronized void startServer()
    throws SQLException
  {
    try
    {
      // The server object is created once and reused; a stopped instance is restarted rather than
      // recreated.
      if ( server != null )
      {
        if (!server.isRunning(false))
          server.start();
      }
      else
      {
        // -ifExists lets clients open only databases that already exist under the base directory
        // ./, and -tcpAllowOthers accepts connections from other hosts.
        server = Server.createTcpServer(new String[]
          {
          "-tcpAllowOthers",
          "-baseDir",
          "./",
          "-ifExists"
        });
        server.start();
      }
      ownServerStarted = true;
    }
    catch(SQLException jse)
    {
      // A port already in use means another server is already listening; that is not treated as an
      // error, but this instance then does not own the server and will not shut it down. Any other
      // SQLException propagates.
      if (jse.getMessage().toLowerCase().indexOf("address already in use") == -1)
        throw jse;
      else
      {
        ownServerStarted = false;
        logger.debug(jse.getMessage());
      }
    }
    logger.debug("ownServerStarted: "+ownServerStarted);
  }

  private void prepareSequences()
    throws Exception
  {
    // Each known sequence gets its own prepared statement, e.g. races_s yields select next value
    // for races_s; these stay open for the life of the connection and are picked by
    // getNextSequenceValue.
    String  sql = "select next value for SEQUENCE";
    bookingStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "bookings_s"));
    boxStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "boxes_s"));
    eventStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "events_s"));
    manualBookingStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "man_bookings_s"));
    partyStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "parties_s"));
    penaltyStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "penalties_s"));
    penaltyTypeStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "penalty_types_s"));
    raceStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "races_s"));
    teamStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "teams_s"));
    terminalBookingStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "term_bookings_s"));
    transponderStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "transponders_s"));

  }

  public synchronized void stopServer()
  {
    logger.debug("Stopping Server...");
    // Passes ownServerStarted, so a server started by someone else is left running.
    stopServer(ownServerStarted);
  }

  public synchronized void stopServer(boolean shutdown)
  {
    // In file mode nothing happens here. With shutdown true the database is shut down before the
    // TCP server stops, and any failure on the way is ignored.
    if ( this.DBMode == this.SERVER_MODE ) //Server nur beenden, wenn er im Servermodus lief
    {
      try
      {
        if ( shutdown )
        {
          shutdown();
          server.stop();
          server=null;
        }
      }
      catch ( Exception e )
      {
      }
    }
    else
      logger.debug("Database is not in server mode");
  }

  public void openConnection() throws Exception
  {
    try
    {
      Class.forName("org.h2.Driver");
      // IFEXISTS=TRUE makes the connection fail instead of creating a new empty database when the
      // path is wrong.
      String Options = ";IFEXISTS=TRUE;DROP_RESTRICT=FALSE;SCHEMA="+DBSchema;

      if (DBMode == SERVER_MODE)
      {
        logger.debug("Server Modus");
        logger.debug("Host: "+DBHost);
        logger.debug("Datei: "+DBFile);
        startServer();
        DBDriver = "jdbc:h2:tcp:";
        logger.debug("ConnectionString: "+DBDriver+DBHost+":"+DB_PORT+"/"+DBFile);
        conn = DriverManager.getConnection(DBDriver
          +DBHost
          +":"+DB_PORT
          +"/"
          +DBFile
          +Options,
          DBUser, DBPass);
      }
      else
      {
        logger.debug("Datei Modus");
        logger.debug("Datei: "+DBFile);
        DBDriver = "jdbc:h2:file:";
        conn = DriverManager.getConnection(DBDriver+DBFile+";FILE_LOCK=NO"+Options, DBUser, DBPass);
      }
      isConnected = true;
      // From here on every change waits for commit() or is lost on rollback().
      conn.setAutoCommit(false);
      // Must be prepared before recreateFulltext, whose commit() executes it.
      checkpoint = conn.prepareStatement("CHECKPOINT");
      // Set before readDBVersion so the unqualified db_infos table resolves in the JEXA schema.
      exec("SET SCHEMA " + DBSchema);

      //Read DB Version
      readDBVersion();
      logger.debug("Datenbank geöffnet");
      exec("SET WRITE_DELAY FALSE");
      exec("SET REFERENTIAL_INTEGRITY TRUE");
      recreateFulltext();
      // Last setup step; until it has run, getNextSequenceValue returns 0 for the known sequence
      // names.
      prepareSequences();
    }
    catch (Exception e)
    {
      logger.fatal(e.getMessage(),
          e);
      // Any setup failure is rethrown as a plain Exception that carries only the message text.
      throw new Exception(ClassName+": Die Verbindung zur Datenbank konnte nicht hergestellt werden:\n"+e.getMessage());
    }
  }

  public Connection getConn()
  {
    return conn;
  }

  public synchronized void exec(String sql)
    throws Exception
  {
    exec(sql, true);
  }

  public synchronized void exec(String sql, boolean throwException)
    throws Exception
  {
    // The statement is closed on both paths; with throwException false a failure is dropped
    // silently, which shutdown and recreateFulltext use for steps that may fail.
    Statement stmt = null;
    try
    {
      stmt = conn.createStatement();
      stmt.execute(sql);
      stmt.close();
      stmt=null;
    }
    catch(Exception e)
    {
      if ( stmt!=null && !stmt.isClosed() )
        stmt.close();
      stmt = null;
      if ( throwException )
        throw e;
    }
  }

  public synchronized ResultSet execResultSet(String sql) throws Exception
  {
    return execResultSet(sql, true);
  }

  public synchronized ResultSet execResultSet(String sql, boolean throwException) throws Exception
  {
    try
    {
      // The statement is not closed here because that would close the result set; callers release
      // both with closeResultSet(rs, true).
      ResultSet rs = conn.createStatement().executeQuery(sql);
      return rs;
    }
    catch (Exception e)
    {
        if ( throwException )
          throw e;
        // Only reached with throwException false, so callers of that form must check for null.
        return null;
    }
  }

  public static synchronized void closeResultSet(ResultSet rs)
  {
    closeResultSet(rs,false);
  }

  public static synchronized void closeResultSet(ResultSet rs, boolean closeStatement)
  {
    try
    {
      if (rs != null)
      {
        // With closeStatement true the owning statement is closed first, as needed for sets from
        // execResultSet; sets from reused prepared statements must be closed with false.
        // SQLExceptions are printed rather than thrown.
        if ( closeStatement )
        {
          if ( !rs.getStatement().isClosed() )
            rs.getStatement().close();
        }
        if (!rs.isClosed())
          rs.close();
      }
    }
    catch(SQLException sqle)
    {
      sqle.printStackTrace();
    }
  }

  public static synchronized void closeStatment(Statement stmt)
  {
    try
    {
      if ( stmt != null && !stmt.isClosed() )
        stmt.close();
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
    }
  }

  private void shutdown()
  {
    try
    {
      // SQL SHUTDOWN closes the database for all sessions; a failure is only logged.
      exec("shutdown", false);
      logger.info("Database shutdown");
    }
    catch (Exception e)
    {
      logger.error("Shutdown failed", e);
    }
  }

  public void deleteIndexFile()
  {
    //Lösche Index File, wenn es existiert
    File file = new File(getDBFileName()+".index.db");
    if ( file.exists() && file.isFile() )
      try
      {
        file.delete();
        logger.info("Database Indexfile deleted");
      }
      catch (Exception e)
      {
      }
    deleteFulltextIndexFile();
  }

  public void deleteFulltextIndexFile()
  {
    //Lösche Index Verzeichnis
    File file = new File(getDBFileName());
    // The Lucene index lives in a directory named exactly like DBFile; the plain files directly
    // inside are deleted before the directory itself, and errors are printed, not thrown.
    if ( file.exists() && file.isDirectory() )
    {
      try
      {
        File[] files = file.listFiles();
        for (int f=0;f<files.length; f++)
        {
          if ( files[f].isFile() )
          {
            try
            {
              files[f].delete();
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        file.delete();
        logger.info("Database Fulltext Indexfile deleted");

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }


  public void closeConnection()
  {
    // Deletes index files by default, so they are rebuilt on the next open.
    closeConnection(true);
  }

  public void closeConnection(boolean deleteIndexFile)
  {
    logger.debug("Closing Connection");
    // In server mode the shutdown depends on ownership through stopServer(); in file mode the
    // database is always shut down.
    if ( this.DBMode == this.SERVER_MODE)
    {
      stopServer();
    }
    else if (this.DBMode == this.FILE_MODE )
    {
      shutdown();
      if ( deleteIndexFile)
        deleteIndexFile();
    }

    try
    {
      // Close errors are ignored, e.g. when the shutdown has already ended the session.
      conn.close();
    }
    catch(Exception e)
    {
    }
  }

  public synchronized  int getNextSequenceValue(String sequence)
  {
    try
    {
      int seq;
      ResultSet rs = null;
      boolean closeStmt = false;
      // Known names map to their prepared statement, e.g. teams_s runs teamStmt, and closeStmt
      // stays false so those statements are reused. Any other name builds a new query with from
      // dual whose statement is closed afterwards. Any failure, including an empty result where
      // getInt throws, returns 0.
      if (sequence.equals("bookings_s"))
      {
         rs = bookingStmt.executeQuery();
      }
      else if ( sequence.equals("boxes_s"))
      {
        rs = boxStmt.executeQuery();
      }
      else if (  sequence.equals("events_s"))
      {
        rs = eventStmt.executeQuery();
      }
      else if ( sequence.equals("man_bookings_s"))
      {
        rs = manualBookingStmt.executeQuery();
      }
      else if ( sequence.equals("parties_s"))
      {
        rs = partyStmt.executeQuery();
      }
      else if ( sequence.equals("penalties_s"))
      {
        rs = penaltyStmt.executeQuery();
      }
      else if ( sequence.equals("penalty_types_s"))
      {
        rs = penaltyTypeStmt.executeQuery();
      }
      else if ( sequence.equals("races_s"))
      {
        rs = raceStmt.executeQuery();
      }
      else if ( sequence.equals("teams_s"))
      {
        rs = teamStmt.executeQuery();
      }
      else if ( sequence.equals("term_bookings_s"))
      {
        rs = terminalBookingStmt.executeQuery();
      }
      else if ( sequence.equals("transponders_s"))
      {
        rs = transponderStmt.executeQuery();
      }
      else        //Alte Variante fürs Ermitteln der Sequence
      {
        StringBuffer sb = new StringBuffer();
        sb.append("select next value for ");
        sb.append(sequence);
        sb.append(" from dual");
        logger.debug(sb.toString());
        rs = this.execResultSet(sb.toString());
        closeStmt = true;
        sb = null;
      }
      rs.next();
      seq = rs.getInt(1);
      closeResultSet(rs, closeStmt);
      return seq;
    }
    catch (Exception e)
    {
      logger.fatal(e.getMessage());
      e.printStackTrace();
      return 0;
    }
  }

  
  /**
   * Drops and recreates LAPS and LAST_BOOKINGS as in-memory, non-persistent tables, so their rows
   * never reach the file; the dependent views are recompiled afterwards so they bind to the new
   * tables.
   */
  private void recreateLapStructure() throws Exception
  {
    exec("DROP TABLE IF EXISTS LAPS");
    exec("CREATE MEMORY TABLE LAPS(\n"
        + "    BOOKING_ID BIGINT NOT NULL,\n"
        + "    BOOKING_TYPE VARCHAR NOT NULL,\n"
        + "    TEAM_ID BIGINT NOT NULL,\n"
        + "    BOOKING_TIME TIMESTAMP NOT NULL,\n"
        + "    LAP_TIME BIGINT,\n"
        + "    EVENT_ID BIGINT NOT NULL,\n"
        + "    RACE_ID BIGINT NOT NULL,\n"
        + "    RESULT_TYPE VARCHAR,\n"
        + "    START_FLAG VARCHAR(1) NOT NULL,\n"
        + "    STATUS_FLAG VARCHAR(1) DEFAULT 'Y' NOT NULL\n"
        + ") NOT PERSISTENT");
    exec("DROP INDEX IF EXISTS LAPS_U1");
    // LAPS_U1 allows one row per booking, result type, race and team.
    exec("CREATE UNIQUE INDEX LAPS_U1 ON LAPS(BOOKING_ID, RESULT_TYPE, RACE_ID, TEAM_ID)");
    exec("DROP INDEX IF EXISTS LAPS_N1");
    exec("CREATE INDEX LAPS_N1 ON LAPS(RACE_ID, RESULT_TYPE, TEAM_ID, STATUS_FLAG, BOOKING_TIME, START_FLAG)");
    
    
    exec("DROP TABLE IF EXISTS LAST_BOOKINGS");
    exec("CREATE MEMORY TABLE LAST_BOOKINGS(\n"
        + "     RACE_ID BIGINT NOT NULL,\n"
        + "     RESULT_TYPE VARCHAR(30) NOT NULL,\n"
        + "     BOOKING_ID BIGINT NOT NULL\n"
        + "    ) NOT PERSISTENT");
   
    
    exec("ALTER VIEW PARTY_LAPS RECOMPILE");
    exec("ALTER VIEW IM_RESULTS RECOMPILE");
    exec("ALTER VIEW IM_FL_RESULTS RECOMPILE");
    exec("ALTER VIEW RESULTS RECOMPILE");
    exec("ALTER VIEW FL_RESULTS RECOMPILE");
    
    
  
  }
  
    
  /**
   * Indiziert alle Teams und Fahrernamen neu.
   * Dieser Vorgang sollte bei grossen Datenmengen asynchron stattfinden..
   * @throws Exception
   */
  public void recreateFulltext()
    throws Exception
  {
    // Deleting the index directory first makes FTL_INIT start from an empty Lucene index.
    deleteFulltextIndexFile();
    exec("CREATE ALIAS IF NOT EXISTS FTL_INIT FOR \"org.h2.fulltext.FullTextLucene.init\"", true);
    exec("CALL FTL_INIT()", true);
    // Its error is ignored, while the index creations below must succeed or the call throws.
    exec("CALL FTL_DROP_ALL()", false);
    exec("CALL FTL_CREATE_INDEX('JEXA', 'TEAMS', 'TEAMNAME,SPONSOR')", true);
    exec("CALL FTL_CREATE_INDEX('JEXA', 'PARTIES', 'FIRST_NAME,LAST_NAME,STREET,POSTAL_CODE,CITY,MEMBER_NUMBER,VEHICLE_BRAND,VEHICLE_MODEL')", true);
    // commit() also runs the CHECKPOINT prepared in openConnection.
    this.commit();
    logger.debug("Volltextindex wurde neu erstellt.");
  }

  /* (non-Javadoc)
   * @see database.JDBCConnection#commit()
   */
@Override
public synchronized void commit()
  {
    // Commit failures are logged and rethrown unchecked, and CHECKPOINT is then skipped. Only a
    // CHECKPOINT failure is logged without being rethrown.
    logger.debug("commit..");
    try
    {
      conn.commit();
    }
    catch (Exception e)
    {
      logger.fatal(e.getMessage(), e);
      throw new RuntimeException(e);
    }
    try
    {
      checkpoint.execute();
    }
    catch(Exception e)
    {
      logger.fatal(e.getMessage());
      e.printStackTrace();
    }
  }

  private void readDBVersion()
  {
      try
      {
        String sql = "select info_value from db_infos where info_type = 'DB_VERSION'";
        ResultSet rs = this.execResultSet(sql);
        // A missing DB_VERSION row or any failure, such as an absent db_infos table or an
        // unparsable value, leaves the version at 1.0.
        if ( rs.next() )
        {
          this.dbVersion = Version.valueOf(rs.getString(1));
        }
        else
          this.dbVersion = new Version(1,0);
        closeResultSet(rs,true);
      }
      catch (Exception e)
      {
        this.dbVersion = new Version(1,0);
      }
  }

  public Version getDBVersion()
  {
    return this.dbVersion;
  }


  /* (non-Javadoc)
   * @see database.JDBCConnection#rollback()
   */
@Override
public synchronized void rollback()
  {
    try
    {
      // Errors are ignored, so callers get no sign of a failed rollback.
      conn.rollback();
    }
    catch(Exception e)
    {
    }
  }
  /**
   * Setzt den Datenbankfilenamen (voller Pfad inkl. Datenbankname (Ohne referenz auf einzelne Dateien).
   * Der Datenbankname wird dabei aus dem eigentlichen Dateinamen extrahiert
   * @param dBFile
   */
  public void setDBFile(String dBFile)
  {
    DBFile = dBFile;
    String tmp = "";
    if ( dBFile.endsWith("/db") )
    {
      // Example: /data/race/db becomes /data/race, then the substring from the last slash gives
      // /race, keeping the slash. A path not ending in /db leaves tmp empty, so DBName becomes
      // empty.
      tmp = dBFile.substring(0,dBFile.length()-3);
    }

    int slash = tmp.lastIndexOf("/");
    if ( slash != -1 )
      tmp = tmp.substring(slash);

    this.DBName = tmp;
  }

  public String getDBFileName()
  {
    return DBFile;
  }

  public void setDBMode(int databaseMode)
  {
    this.DBMode = databaseMode;
  }

  public int getDBMode()
  {
    return this.DBMode;
  }

  public void setDBHost(String dBHost)
  {
    this.DBHost = dBHost;
  }

  public String getDBHost()
  {
    return this.DBHost;
  }

  public void setDBName(String dBName)
  {
    this.DBName = dBName;
  }

  public String getDBName()
  {
    return this.DBName;
  }

/* (non-Javadoc)
 * @see database.JDBCConnection#isConnected()
 */
@Override
public boolean isConnected()
{
  return this.isConnected;
}

}
