package data.model.list.common;

import database.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

/**
 * Tabellenmodell, dessen Zeilen aus einer Abfrage kommen. Die Werte der Abfrage werden der Reihe
 * nach den Spalten zugeordnet, unverändert so, wie JDBC sie liefert.
 */
@SuppressWarnings("serial")
public abstract class JDBCTableModel extends JxTableModel
{
  protected String query = "";
  protected String crlf = "\n";
  /** Parametername -> Position des Platzhalters (ab 1) */
  protected HashMap<String, Integer> parameterNames = new HashMap<String, Integer>();
  protected transient PreparedStatement pStmt = null;
  protected transient JDBCConnection dbConn;

  /**
   * initColumns läuft im Konstruktor von JxTableModel; initQuery und initParameterNames laufen
   * hier, vor den Feld-Initialisierungen und Konstruktoren der Unterklassen.
   */
  public JDBCTableModel(JDBCConnection dbConn)
  {
    super();
    this.dbConn = dbConn;
    initQuery();
    initParameterNames();
  }

  protected abstract void initQuery();

  protected abstract void initParameterNames();

  protected void prepareQuery() throws SQLException
  {
    log.debug("Prepare Query...");
    log.debug(query);

    if (pStmt != null && !pStmt.isClosed())
    {
      pStmt.close();
    }
    if (dbConn != null && dbConn.getConn() != null && !dbConn.getConn().isClosed())
    {
      pStmt = dbConn.getConn().prepareStatement(query);
    }
    else
    {
      pStmt = null;
    }
  }

  /**
   * Alle Platzhalter werden zuerst mit NULL belegt; danach wird jeder Parameter mit Namen gebunden,
   * dessen Position es in der Abfrage gibt. Ein fehlender Wert oder ein leerer Text bleibt NULL.
   * Ohne Statement oder bei geschlossener Verbindung ist das Ergebnis null.
   */
  protected ResultSet createResultSet() throws SQLException
  {
    if (pStmt == null || pStmt.isClosed() || dbConn.getConn().isClosed())
    {
      return null;
    }
    pStmt.clearParameters();
    int paramCount = pStmt.getParameterMetaData().getParameterCount();
    for (int p = 1; p <= paramCount; p++)
    {
      pStmt.setNull(p, Types.NULL);
    }
    if (parameter != null)
    {
      for (String parameterName : parameterNames.keySet())
      {
        int paramIndex = parameterNames.get(parameterName);
        Object paramValue = parameter.get(parameterName);
        if (paramIndex <= paramCount
            && paramValue != null
            && !(paramValue instanceof String && ((String) paramValue).isEmpty()))
        {
          pStmt.setObject(paramIndex, paramValue);
        }
      }
    }
    return pStmt.executeQuery();
  }

  /**
   * Bereitet die Abfrage nur vor, wenn noch kein offenes Statement da ist. SQL-Fehler werden mit
   * ihrer Meldung als RuntimeException weitergegeben.
   */
  @Override
  public void requery()
  {
    rows.clear();
    try
    {
      if (pStmt == null || pStmt.isClosed())
      {
        prepareQuery();
      }
      ResultSet rs = createResultSet();
      if (rs != null)
      {
        try
        {
          int columnCount = getColumnCount();
          int rsColumnCount = rs.getMetaData().getColumnCount();
          while (rs.next())
          {
            Vector<Object> row = new Vector<Object>(columnCount);
            for (int c = 0; c < columnCount; c++)
            {
              row.add(c < rsColumnCount ? rs.getObject(c + 1) : null);
            }
            rows.add(row);
          }
        }
        finally
        {
          rs.close();
        }
      }
    }
    catch (SQLException sqle)
    {
      log.error("query was: ");
      log.error(query);
      throw new RuntimeException(sqle.getMessage(), sqle);
    }
    finally
    {
      fireTableDataChanged();
    }
  }
}
