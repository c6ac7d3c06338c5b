/*
 * Fills a read-only Swing table model from a complete SQL string run on the global connection,
 * with no parameters bound. initList stores the text and createModelData reads every row, puts a
 * running row number in front and converts each value by its JDBC type.
 */
package data.model.list;

import database.DBConnection;

import global.Globals;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class SQLResultListModel extends DefaultTableModel
{
  private String sql;
  private Globals globals = Globals.getInstance();
  
  /**
   * Returns false for every cell, so tables on this model cannot be edited.
   */
  @Override
  public boolean isCellEditable(int row, int col)
  { return false; };
  
  private void createModelData() throws Exception
  {
    ResultSet rs = globals.getDBConn().execResultSet(sql);
    
    ResultSetMetaData md;
    
    int rows = 0;
    
    try
    {
      md = rs.getMetaData();

      addColumn(" ");
      for(int i=1;i<=md.getColumnCount();i++)
        addColumn(md.getColumnLabel(i));
      
      while(rs.next())
      {
        rows++;
        Vector<Object> row = new Vector<Object>();
        
        // Index 0 is the 1-based row counter under the blank-headed first column; indexes 1 to the
        // column count match JDBC's 1-based result columns, so a two-column result gives three
        // cells per row.
        for(int i=0;i<=md.getColumnCount();i++)
        {
          // Integer types become Integer or Long and DOUBLE becomes Double, where SQL NULL reads
          // as 0. DATE and TIMESTAMP become formatted text, timestamps with milliseconds. Anything
          // else becomes its string, with NULL shown as empty.
          if(i==0)
            row.add(i, Integer.valueOf(rows));
          else
            if(md.getColumnType(i) == java.sql.Types.INTEGER ||
               md.getColumnType(i) == java.sql.Types.SMALLINT
               ||
               md.getColumnType(i) == java.sql.Types.TINYINT)
              row.add(i, new Integer(rs.getInt(i)));
            else
              if(md.getColumnType(i) == java.sql.Types.BIGINT)
                row.add(i, new Long(rs.getLong(i)));
              else
                if(md.getColumnType(i) == java.sql.Types.DOUBLE)
                  row.add(i, new Double(rs.getDouble(i)));
                else
                  if(md.getColumnType(i) == java.sql.Types.DATE)
                    row.add(i, Format.formatDate(rs.getDate(i)));
                  else
                    if(md.getColumnType(i) == java.sql.Types.TIMESTAMP)
                      row.add(i, Format.formatTimestamp(rs.getTimestamp(i),"dd.MM.yyyy HH:mm:ss,SSS"));
                    else
                      row.add(i, Nvl.nvl(rs.getString(i),""));
        }
        
        addRow(row);
      }
    }
    catch(NullPointerException npe){}
    catch(Exception e){throw e;}
    finally
    {
      if(rs != null)
        DBConnection.closeResultSet(rs,true);
    }
  }
  
  /**
   * Each call appends columns and rows to whatever the model already holds.
   */
  public void initList(String sql) throws Exception
  {
    this.sql = sql;
    createModelData();
  }
}
