package de.obbevo.database;

import de.obbevo.config.Config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * <pre>Diese Klasse stellt die Basis f&uuml;r jegliche Datenbankverbindungen dar.
 * </pre>
 */
public abstract class DbConnection
{
  // ================ Attribute ================

  protected Logger logger = Logger.getLogger(getClass());

  /** Die Connection zur DB. */
  protected Connection conn;

  /** Halter fuer alle Statements */
  private StatementHolder statementHolder;
  
  
  // ================ Oeffentliche Methoden ================
  
  /**
   * Stellt eine Verbindung zur Datenbank her.
   * 
   * @param config Die Konfiguration, die fuer die Verbindung benoetigt wird.
   */
  public abstract void openConnection( Config config ) throws Exception;


  /**
   * Liefert die Connection.
   */
  public Connection getConn()
  {
    // Null unless a subclass has assigned conn.
    return conn;
  }

  
  /**
   * Schliesst das uebergebene Statement.
   * 
   * @param st Das zu schliessende Statement.
   * 
   * @return Ob das Schliessen erfolgreich war.
   */
  public static boolean closeStatement(Statement st)
  {
    boolean success = true;

    try
    {
      if (st != null)
      {
        st.close();        
        // Only clears the local parameter; the caller's reference is unchanged.
        st = null;
      }
    }
    catch (Exception e)
    {
      // Close errors are swallowed; the caller only sees false.
      success = false;
    }
    
    return success;
    
  }


  /**
   * Schliesst das uebergebene ResultSet.
   * 
   * @param rs Das zu schliessende ResultSet.
   * 
   * @return Ob das Schliessen erfolgreich war.
   */
  public static boolean closeResultSet(ResultSet rs)
  {
    boolean success = true;

    try
    {
      if (rs != null)
      {
          rs.close();
          rs = null;
      }
    }
    catch (Exception e)
    {
      success = false;
    }
    
    return success;
  }


  /**
   * Schliesst die Verbindung zur Datenbank.
   */
  public void closeConnection()
  {
    logger.debug("Schliesse Datenbankverbindung");
    try
    {
      // With no connection, nothing is closed but "geschlossen" is still logged at info level.
      if( conn != null )
      {
        conn.close();
      }
      logger.info("Datenbankverbindung geschlossen.");
    }
    catch (Exception e)
    {
      logger.warn("Datenbankverbindung konnte nicht korrekt geschlossen werden: "+e.getMessage());
    }
  }


  /**
   * Aktuelle Datenbank-Transaktion bestaetigen/ausfuehren.
   */
  public void commit()
  {
    logger.debug("commit..");
    try
    {
      // A null connection makes this a no-op. Failures are logged as warnings and rethrown
      // as unchecked exceptions, so callers can tell that the commit failed.
      if (conn != null)
        conn.commit();
    }
    catch (Exception e)
    {
      logger.warn("COMMIT nicht m\u00c3\u00b6glich: "+e.getMessage());
      throw new RuntimeException(e);
    }
  }


  /**
   * Aktuelle Datenbank-Transaktion rueckgaengig machen.
   */
  public void rollback()
  {
    logger.debug("rollback..");
    try
    {
      // As in commit(), a no-op without a connection; here failures are only logged.
      if (conn != null)
        conn.rollback();
    }
    catch (Exception e)
    {
      logger.warn("ROLLBACK nicht m\u00ef\u00bf\u00bdglich: "+e.getMessage());
    }
  }

  /**
   * Fuehrt das SQL statement aus.
   * 
   * @param sql SQL-Statement
   * @throws SQLException
   */
  public void exec(String sql) throws SQLException
  {
    PreparedStatement pstmt = null;
    try
    {
      // Needs an open connection; with conn null this throws NullPointerException, and finally
      // still runs.
      pstmt = conn.prepareStatement(sql);
      pstmt.executeUpdate();
    } 
    finally
    {
      // Runs on failure too. Close errors are ignored, so they never replace the exception from
      // executeUpdate.
      closeStatement(pstmt);
    }
  }
  
  /**
   * Ueberschreiben, falls benoetigt
   */ 
  public void shutdown() throws SQLException
  {
    // The base version only closes the connection and leaves the statement holder set.
    closeConnection();
  }
  
  /**
   * Setzt den Statement-Halter der von dieser Connection genutzt wird.
   * @param statementHolder
   */
  public void setStatementHolder( StatementHolder statementHolder )
  {
	this.statementHolder = statementHolder;
  }
  
  /**
   * Liefert den Statement-Halter, der von dieser Connection genutzt wird.
   * @return StatementHolder
   */
  public StatementHolder getStatementHolder()
  {
    return statementHolder;
  }


}
