package data.model.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gui.element.list.SQLResultList;

import org.junit.Test;

import testutil.TestDb;

/**
 * Datenbankwerkzeug (SQLManager): Ergebnis einer Abfrage als Tabelle.
 */
public class SQLResultListModelTest
{
  @Test
  public void queryResultBecomesRows() throws Exception
  {
    TestDb.open();
    SQLResultListModel model = new SQLResultListModel();
    model.initList("select info_type, info_value from db_infos");
    assertEquals(1, model.getRowCount());
    assertEquals(3, model.getColumnCount());
    assertEquals("1.19.0", model.getValueAt(0, 2));

    // wie im Datenbankwerkzeug: die Liste zeigt die Zeilen
    SQLResultList list = new SQLResultList();
    list.setQuery("select info_type, info_value from db_infos");
    list.requery();
    assertEquals(1, list.getRowCount());
    assertEquals("1.19.0", list.getValueAt(0, 2));

    // ein Fehler der Abfrage erreicht den Statusbereich mit seiner Ursache
    list.setQuery("select * from no_such_table");
    try
    {
      list.requery();
      fail("Fehler erwartet");
    }
    catch (RuntimeException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_TABLE"));
    }
  }
}
