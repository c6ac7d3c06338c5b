package gui.element.list.common;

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
}
