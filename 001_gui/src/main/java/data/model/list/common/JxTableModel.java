package data.model.list.common;

import global.Parameter;

import gui.common.Requeryable;

import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * Tabellenmodell mit Spalten aus Code und Bezeichnung. Die Zeilen werden als Vector gehalten, und
 * zwar genau die Vector-Objekte, die mit addRow übergeben wurden.
 */
@SuppressWarnings("serial")
public abstract class JxTableModel extends AbstractTableModel implements Requeryable
{
  protected transient Logger log = Logger.getLogger(getClass());
  protected Parameter parameter;

  private Vector<String> columnCodes = new Vector<String>();
  private Vector<String> columnLabels = new Vector<String>();
  Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

  /**
   * Die Spalten werden hier angelegt, also vor den Feld-Initialisierungen der Unterklassen.
   */
  public JxTableModel()
  {
    super();
    initColumns();
  }

  protected abstract void initColumns();

  public abstract void requery() throws Exception;

  public void addColumn(String code, String label)
  {
    columnCodes.add(code);
    columnLabels.add(label);
  }

  /**
   * Die Zeile wird nicht kopiert: spätere Änderungen am Vector sind in der Tabelle sichtbar.
   */
  public void addRow(Vector<Object> row)
  {
    rows.add(row);
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
  }

  public void removeRow(int row)
  {
    rows.remove(row);
    fireTableRowsDeleted(row, row);
  }

  public void removeAllRows()
  {
    rows.clear();
    fireTableDataChanged();
  }

  /**
   * Liefert -1 für einen unbekannten Spalten-Code.
   */
  public int getColumnIndex(String code)
  {
    return columnCodes.indexOf(code);
  }

  public String getColumnCode(int column)
  {
    return columnCodes.get(column);
  }

  public String getColumnLabel(int column)
  {
    return columnLabels.get(column);
  }

  @Override
  public String getColumnName(int column)
  {
    return columnLabels.get(column);
  }

  @Override
  public int getColumnCount()
  {
    return columnCodes.size();
  }

  @Override
  public int getRowCount()
  {
    return rows.size();
  }

  @Override
  public Object getValueAt(int row, int column)
  {
    Vector<Object> r = rows.get(row);
    // Zeilen mit weniger Werten als Spalten liefern für die fehlenden Spalten null.
    return column < r.size() ? r.get(column) : null;
  }

  public Object getValueAt(int row, String code)
  {
    return getValueAt(row, getColumnIndex(code));
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
    Vector<Object> r = rows.get(row);
    while (r.size() <= column)
    {
      r.add(null);
    }
    r.set(column, value);
    fireTableCellUpdated(row, column);
  }

  /**
   * Sucht die erste Zeile, deren Wert in der Spalte als Text gleich dem gegebenen Wert ist; -1,
   * wenn keine passt.
   */
  public int findRowByValue(int column, Object value)
  {
    for (int r = 0; r < rows.size(); r++)
    {
      Object cell = getValueAt(r, column);
      if (cell != null && value != null && cell.toString().equals(value.toString()))
      {
        return r;
      }
    }
    return -1;
  }

  public int findRowByValue(String code, Object value)
  {
    return findRowByValue(getColumnIndex(code), value);
  }

  public Integer getIntegerValueAt(int row, String code)
  {
    return getIntegerValueAt(row, getColumnIndex(code));
  }

  /**
   * Jede Zahl wird umgewandelt, anderes über seinen Text; null, leerer Text oder ein Index
   * außerhalb der Tabelle (z.B. Zeile -1) ergeben 0.
   */
  public Integer getIntegerValueAt(int row, int column)
  {
    Number number = getNumberValueAt(row, column);
    return Integer.valueOf(number.intValue());
  }

  public Long getLongValueAt(int row, String code)
  {
    return getLongValueAt(row, getColumnIndex(code));
  }

  public Long getLongValueAt(int row, int column)
  {
    Number number = getNumberValueAt(row, column);
    return Long.valueOf(number.longValue());
  }

  public Double getDoubleValueAt(int row, String code)
  {
    return getDoubleValueAt(row, getColumnIndex(code));
  }

  public Double getDoubleValueAt(int row, int column)
  {
    Number number = getNumberValueAt(row, column);
    return Double.valueOf(number.doubleValue());
  }

  private Number getNumberValueAt(int row, int column)
  {
    Object value;
    try
    {
      value = getValueAt(row, column);
    }
    catch (IndexOutOfBoundsException e)
    {
      // wahrscheinlich keine Zeile gewählt (-1)
      return Integer.valueOf(0);
    }
    if (value == null)
    {
      return Integer.valueOf(0);
    }
    if (value instanceof Number)
    {
      return (Number) value;
    }
    String text = value.toString().trim();
    if (text.isEmpty())
    {
      return Integer.valueOf(0);
    }
    return new BigDecimal(text);
  }

  @Override
  public void setParameter(Parameter parameter)
  {
    this.parameter = parameter;
  }

  @Override
  public Parameter getParameter()
  {
    return parameter;
  }
}
