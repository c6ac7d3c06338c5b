/*
 * Opens the shared test database to check its version, its sequence starts and the full-text
 * search over team names. It then opens a separately created database in server mode, once alone
 * and once with another H2 TCP server already running.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.Database;

import global.Globals;

import java.io.File;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.h2.tools.Server;
import org.junit.Test;

import testutil.TestDb;

/**
 * Öffnen einer Datenbank im Datei- und Servermodus: Version, Sequenzen, Volltextindex.
 */
public class DBConnectionTest
{
  @Test
  public void openReadsVersionPreparesSequencesAndFulltext() throws Exception
  {
    TestDb.open();
    DBConnection conn = Globals.getInstance().getDBConn();
    assertEquals(Globals.DB_VERSION, conn.getDBVersion());
    // On a fresh database each sequence starts at 1 and rises by one per call, separately for each
    // sequence.
    assertEquals(1, conn.getNextSequenceValue("events_s"));
    assertEquals(2, conn.getNextSequenceValue("events_s"));
    assertEquals(1, conn.getNextSequenceValue("mx_points_s"));

    conn.exec("insert into events (event_id, title) values (1, 'E')");
    conn.exec("insert into races (race_id, event_id, race_number) values (1, 1, 1)");
    conn.exec("insert into teams (team_id, race_id, team_number, teamname) values (7, 1, 12, 'Schnecken')");
    conn.commit();
    // H2's full-text search returns the key columns of matching rows; the first key here is the
    // inserted team's team_id, 7, as text.
    ResultSet rs = conn.execResultSet("select keys[1] from FTL_SEARCH_DATA('Schnecken', 0, 0)");
    assertTrue(rs.next());
    assertEquals("7", rs.getString(1));
    DBConnection.closeResultSet(rs, true);
  }

  private String createLocal(String name) throws Exception
  {
    // Creates a new database under Database.PATH/name and returns the path that is passed to
    // setDBFile.
    Database database = new Database(null);
    database.setName(name);
    database.createData();
    return Database.PATH + "/" + name + "/db";
  }

  @Test
  public void serverModeStartsOwnServerOrUsesRunningOne() throws Exception
  {
    String name = "srv_" + System.nanoTime();
    try
    {
      DBConnection conn = new DBConnection();
      conn.setDBMode(DBConnection.SERVER_MODE);
      conn.setDBFile(createLocal(name));
      conn.openConnection();
      assertEquals(Globals.DB_VERSION, conn.getDBVersion());
      conn.closeConnection();

      // Port schon belegt: die Verbindung geht an den laufenden Server
      Server other = Server.createTcpServer("-baseDir", "./", "-ifExists").start();
      try
      {
        DBConnection second = new DBConnection();
        second.setDBMode(DBConnection.SERVER_MODE);
        second.setDBFile(Database.PATH + "/" + name + "/db");
        second.openConnection();
        assertEquals(Globals.DB_VERSION, second.getDBVersion());
        second.closeConnection();
      }
      finally
      {
        other.stop();
      }
    }
    finally
    {
      // The test folder is removed even when an assertion fails.
      FileUtils.deleteDirectory(new File(Database.PATH + "/" + name));
    }
  }
}
