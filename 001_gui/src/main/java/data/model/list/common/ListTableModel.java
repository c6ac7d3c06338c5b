package data.model.list.common;

import database.DBConnection;

import global.Globals;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Nicht editierbares Tabellenmodell für Export-Profile und Berichte. Die Spalten werden vorher
 * angelegt; initList füllt sie der Reihe nach mit den Werten der Abfrage.
 */
@SuppressWarnings("serial")
public class ListTableModel extends DefaultTableModel
{
  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  /**
   * Hängt die Zeilen der Abfrage an. Hat die Abfrage weniger Spalten als das Modell, bleiben die
   * übrigen Spalten null.
   */
  public void initList(String sql) throws Exception
  {
    ResultSet rs = Globals.getInstance().getDBConn().execResultSet(sql);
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
        addRow(row);
      }
    }
    finally
    {
      DBConnection.closeResultSet(rs, true);
    }
  }

  /**
   * Liefert die Position der Spalte mit diesem Namen oder -1.
   */
  public int getColumnIdbyName(String name)
  {
    return columnIdentifiers.indexOf(name);
  }

  /**
   * Zahlen werden umgewandelt, anderes über seinen Text; null oder leerer Text ergeben 0.
   */
  public int getIntegerValueAt(int row, int column)
  {
    Object value = getValueAt(row, column);
    if (value == null)
    {
      return 0;
    }
    if (value instanceof Number)
    {
      return ((Number) value).intValue();
    }
    String text = value.toString().trim();
    return text.isEmpty() ? 0 : new BigDecimal(text).intValue();
  }
}
