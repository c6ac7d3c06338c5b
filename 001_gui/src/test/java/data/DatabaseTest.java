/*
 * Tests creating databases under Database.PATH: from the template, which must carry the current
 * schema version and must not overwrite an existing directory, and as a copy of the open database;
 * tearDown deletes the directory after each test.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import database.DBConnection;

import global.Globals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

import testutil.TestDb;

/**
 * Datenbank -> Neu (Vorlage ./xdb/db.mv.db) und Kopieren (DatabaseCopyEditor).
 */
public class DatabaseTest
{
  /**
   * nanoTime gives each test its own directory name, so leftovers from other runs do not collide.
   */
  private String name = "test_" + System.nanoTime();

  @After
  public void tearDown() throws Exception
  {
    FileUtils.deleteDirectory(new File(Database.PATH + "/" + name));
  }

  @Test
  public void createDataCopiesTemplateAndRefusesExistingName() throws Exception
  {
    Database database = new Database(null);
    database.setName(name);
    database.createData();
    assertTrue(Database.newFileExists(Database.PATH + "/" + name + "/db"));

    DBConnection conn = TestDb.connect(Database.PATH + "/" + name + "/db");
    assertEquals(Globals.DB_VERSION, conn.getDBVersion());
    conn.closeConnection();

    try
    {
      // A second createData with the same name must fail with exactly this message.
      database.createData();
      fail("vorhandenes Verzeichnis wurde überschrieben");
    }
    catch (Exception e)
    {
      assertEquals("Das Databankverzeichnis ist bereits vorhanden", e.getMessage());
    }
  }

  @Test
  public void createDataFromSourceCopiesOpenDatabase() throws Exception
  {
    TestDb.open();
    Event event = new Event();
    event.setTitle("Quelle");
    event.saveData();

    Database database = new Database(null);
    database.setName(name);
    // Passing the open connection copies its data, so the event saved above must be readable in
    // the copy.
    database.createData(Globals.getInstance().getDBConn());

    DBConnection copy = TestDb.connect(Database.PATH + "/" + name + "/db");
    java.sql.ResultSet rs = copy.execResultSet("select title from events where event_id = " + event.getEventID());
    assertTrue(rs.next());
    assertEquals("Quelle", rs.getString(1));
    DBConnection.closeResultSet(rs, true);
    copy.closeConnection();
  }
}
