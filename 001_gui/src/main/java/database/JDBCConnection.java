package database;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * The contract for the database access used by the application. exec and execResultSet each have a
 * plain form and a form with a throwException flag. When the flag is false, failures are swallowed
 * instead of thrown. A failed commit is thrown unchecked, rollback reports no errors to the caller,
 * and isConnected reports whether a connection has been opened.
 */
public interface JDBCConnection
{

  /**
   * Liefert die JDBC Connection
   * @return
   */
  public abstract Connection getConn();

  /**
   * Eröffnet die Datenbankverbindung
   * @throws Exception
   */
  public abstract void openConnection()
    throws Exception;

  /**
   * Schliesst die Datenbankverbindung
   */
  public abstract void closeConnection();

  /**
   * Gibt an, ob die Datenbankverbindung offen (true) oder zu (false) ist.
   * @return
   */
  public abstract boolean isConnected();

  /*
   * Führt ein Commit auf der Datenbank durch
   */
  public abstract void commit();

  /**
   * Führt ein rollback aus
   */
  public abstract void rollback();

  /**
   * Führt ein update/insert Statement auf der Datenbank ohne Rückgabewert aus.
   * @param sql SQL Statement
   * @throws Exception
   */
  public abstract void exec(String sql)
    throws Exception;

  /**
   * Führt ein update/insert Statement auf der Datenbank ohne Rückgabewert aus.
   * Sofern throwException auf true gesetzt ist, werden allfällige Exceptions nach außen propagiert, bei false nicht.
   * @param sql SQL Statement
   * @param throwException Wenn true, werden Exceptions geworfen, bei false nicht.
   * @throws Exception
   */
  public abstract void exec(String sql, boolean throwException)
    throws Exception;

  /**
   * Führt ein select Statement auf der Datenbank aus und liefert ein RS mit den Ergebniswerten zurück
   * @param sql Select Statement
   * @return SQL Resultset
   * @throws Exception
   */
  public abstract ResultSet execResultSet(String sql)
    throws Exception;

  /**
   * Führt ein select Statement auf der Datenbank aus und liefert ein RS mit den Ergebniswerten zurück
   * Sofern throwException auf true gesetzt ist, werden allfällige Exceptions nach außen propagiert, bei false nicht.
   * @param sql Select Statement
   * @param throwException Wenn true, werden Exceptions geworfen, bei false nicht.
   * @return SQL Resultset
   * @throws Exception
   */
  public abstract ResultSet execResultSet(String sql, boolean throwException)
    throws Exception;

}
