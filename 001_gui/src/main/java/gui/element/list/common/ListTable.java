package gui.element.list.common;

import data.model.list.common.JxTableModel;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * JxTable für Listen mit einem einfachen DefaultTableModel. Kopf und Sortierung richten die
 * Unterklassen in ihrem requery ein.
 */
@SuppressWarnings("serial")
public abstract class ListTable extends JxTable
{
  protected transient Logger logger = Logger.getLogger(getClass());

  @Override
  protected void initHeader()
  {
  }

  @Override
  protected void initSortOrder()
  {
  }

  public void setSelection()
  {
  }

  /**
   * Auch ein einfaches TableModel kommt in den Sortierer der JxTable, sonst zeigt die Liste keine
   * Zeilen.
   */
  @Override
  public void setModel(TableModel model)
  {
    super.setModel(model);
    if (sorter != null && model != null && !(model instanceof JxTableModel))
    {
      setRowSorter(sorter);
      sorter.setModel(model);
    }
  }
}
