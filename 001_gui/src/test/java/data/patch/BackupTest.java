/*
 * Saves one event, backs the database up, deletes the event, and checks that restoring the backup
 * brings the row back.
 */
package data.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import database.DBConnection;

import java.io.File;
import java.sql.ResultSet;

import org.junit.Test;

import testutil.TestDb;

/**
 * Sichern (H2 BACKUP TO als Zip) und Wiederherstellen einer Datenbank.
 */
public class BackupTest
{
  private static int countEvents(DBConnection conn) throws Exception
  {
    ResultSet rs = conn.execResultSet("select count(1) from events");
    rs.next();
    int count = rs.getInt(1);
    DBConnection.closeResultSet(rs, true);
    return count;
  }

  @Test
  public void backupZipRestoresDeletedRows() throws Exception
  {
    TestDb.open();
    // TestDb.create gives a database file of its own, which is opened on a second connection
    // instead of the global one.
    String dbFile = TestDb.create();
    DBConnection conn = new DBConnection();
    conn.setDBFile(dbFile);
    conn.openConnection();
    conn.exec("insert into events (event_id, title) values (1, 'Gesichert')");
    conn.commit();

    Backup backup = new Backup();
    // The zip is taken while the event row is committed, so the later delete is not part of it.
    File zip = backup.backup(conn);
    assertTrue(zip.isFile());
    conn.exec("delete from events");
    conn.commit();
    assertEquals(0, countEvents(conn));

    backup.restore(conn);
    // The connection is opened again after the restore before counting, and the count is back at
    // 1.
    conn.openConnection();
    assertEquals(1, countEvents(conn));
    conn.closeConnection();
    zip.delete();
    assertFalse(zip.exists());
  }
}
