/*
 * Opens a separate HSQLDB connection as soon as it is constructed, from config-file settings under
 * the keys DBHost, DBUser, DBPass and DBSchema, with auto-commit off and the schema set right
 * away. Its exec and execResultSet take the connection as a parameter and, unlike DBConnection,
 * swallow failures by default, in which case execResultSet returns null.
 */
package database;

import config.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class RemoteDBConnection
{
  public static final String HSQLDB_TYPE = "HSQLDB";
  private Properties props;
  private Connection conn;
  private String ClassName = "DBConnection";
  private String DBType;

  public RemoteDBConnection(String CONFIG_FILE) throws Exception
  {
    try
    {
      props = new Config(CONFIG_FILE).getProperties();
    }
    catch (Exception e)
    {
      throw new Exception(ClassName+": Die Konfigurationsdatei konnte nicht gelesen werden: "+e.getMessage());
    }
    DBType = HSQLDB_TYPE;
    openHSqlDBConnection();

  }

  private void openHSqlDBConnection() throws Exception
  {
    try
    {
      Class.forName("org.hsqldb.jdbcDriver");
      conn = DriverManager.getConnection("jdbc:hsqldb:hsql://"+(String)props.get("DBHost"),
                                         (String)props.get("DBUser"),
                                         (String)props.get("DBPass"));
      conn.setAutoCommit(false);
      // Goes through exec with throwing enabled, so a failed SET SCHEMA fails the connection setup.
      exec(conn,"SET SCHEMA "+(String)props.get("DBSchema"), true);
    }
    catch (Exception e)
    {
      throw new Exception(ClassName+": Die Verbindung zur Datenbank konnte nicht hergestellt werden: "+e.getMessage());
    }
  }


  public Connection getConn()
  {
    return conn;
  }

  public void exec(Connection conn, String sql) throws Exception
  {
    exec(conn, sql, false);
  }

  public void exec(Connection conn, String sql, boolean throwException) throws Exception
  {
    try
    {
      Statement stmt = conn.createStatement();
      try
      {
        stmt.execute(sql);
      }
      finally
      {
        // Closes the statement whether or not execute fails.
        stmt.close();
      }
    }
    catch(Exception e)
    {
      if ( throwException )
        throw e;
    }
  }

  public ResultSet execResultSet(Connection conn, String sql) throws Exception
  {
    return execResultSet(conn,sql, false);
  }

  public ResultSet execResultSet(Connection conn, String sql, boolean throwException) throws Exception
  {
    try
    {
      // The statement stays open with the result set, so the caller must close both.
      ResultSet rs = conn.createStatement().executeQuery(sql);
      return rs;
    }
    catch (Exception e)
    {
        if ( throwException )
          throw e;
    }
    return null;
  }

}
