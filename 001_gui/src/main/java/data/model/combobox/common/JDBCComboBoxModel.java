/*
 * Base for combo box models filled from one SQL query: subclasses set query and map parameter
 * names to placeholder indexes, and requery prepares the statement on demand, binds values taken
 * from the inherited Parameter, and adds one entry per result row from its first two columns.
 */
package data.model.combobox.common;

import database.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.h2.jdbc.JdbcSQLNonTransientException;

@SuppressWarnings("serial")
public abstract class JDBCComboBoxModel extends JxComboBoxModel
{
  protected String query = "";
  protected transient  PreparedStatement pStmt = null;
  protected HashMap<String, Integer> parameterNames = new HashMap<String, Integer>();
  protected transient JDBCConnection dbConn;

  public JDBCComboBoxModel(JDBCConnection dbConn)
  {
    this.dbConn = dbConn;
    // Called from the constructor, so subclass overrides run before the subclass's own field
    // initializers and should only set query and parameterNames.
    initQuery();
    initParameterNames();
  }

  protected abstract void initQuery();

  protected abstract void initParameterNames();

  protected void prepareQuery() throws SQLException
  {
    log.debug("Prepare Query...");
    log.debug(query);

    // Without an open connection pStmt stays null, which makes createResultSet return null so no
    // rows are added.
    if (dbConn != null && !dbConn.getConn().isClosed())
    {
      pStmt = dbConn.getConn().prepareStatement(query);
      log.debug("Query perpared");
    }
    else
    {
      pStmt = null;
    }
  }

  public void requery()
  {
    try
    {
      if (pStmt == null || pStmt.isClosed())
      {
        prepareQuery();
      }
      // Rows are added to the entries already held; H2 non-transient errors end the call silently,
      // while other SQL errors are logged with the query and rethrown unchecked.
      createModelData(createResultSet());
    }
    catch (JdbcSQLNonTransientException e)
    {
    }
    catch (SQLException sqle)
    {
      log.error("query was: ");
      log.error(query);
      throw new RuntimeException(sqle.getMessage());
    }
  }

  protected ResultSet createResultSet() throws SQLException
  {
    if (pStmt != null && !pStmt.isClosed() && !dbConn.getConn().isClosed())
    {
      pStmt.clearParameters();
      int paramCount = pStmt.getParameterMetaData().getParameterCount();
      // Every placeholder is first bound to NULL, so any index not covered by parameterNames still
      // has a value.
      for (int p = 1; p <= paramCount; p++)
      {
        pStmt.setNull(p, pStmt.getParameterMetaData().getParameterType(p));
      }
      if (parameter != null)
      {
        int p = 1;
        // Names are visited in HashMap order and at most paramCount of them are bound; null or
        // empty-string values bind NULL, e.g. event_id 5 and race_check_party_pool "" give 5 at
        // index 1 and NULL at index 2.
        for (String parameterName : parameterNames.keySet())
        {
          if (p <= paramCount)
          {
            Object paramValue = parameter.get(parameterName);
            int paramIndex = parameterNames.get(parameterName);
            if (paramValue != null && (!(paramValue instanceof String) || !((String)paramValue).isEmpty()))
            {
              pStmt.setObject(paramIndex, paramValue);
            }
            else
            {
              pStmt.setNull(paramIndex, pStmt.getParameterMetaData().getParameterType(paramIndex));
            }
            p++;
          }
          else
          {
            break;
          }
        }
      }
      return pStmt.executeQuery();
    }
    else
    {
      return null;
    }
  }

  protected void createModelData(ResultSet rs) throws SQLException
  {
    int rows = 0;

    try
    {
      while (rs.next())
      {
        rows ++;
        JxComboBoxModelValue mo = new JxComboBoxModelValue(rs.getString(1), rs.getString(2));
        addElement(mo);
      }
    }
    catch (NullPointerException e)
    {
      //No ResultSet
    }
  }
}
