/*
 * Checks the registered patch path from the previous database version to the current one. It then
 * applies that patch to a database set back to the previous version, and restores the backup the
 * patch made.
 */
package data.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import data.PatchRegister;
import data.exception.PatchPathNotExistsException;

import database.DBConnection;

import global.Globals;

import java.util.ArrayList;

import org.junit.Test;

import testutil.TestDb;

/**
 * Patchen (DatabasePatchManager): Patchpfad aus ./patches, Patch mit Sicherung und Wiederherstellung.
 */
public class PatchTest
{
  @Test
  public void patchPathLeadsFromPreviousVersion() throws Exception
  {
    PatchRegister register = new PatchRegister(true);
    // From 1.18.0 the path is a single patch whose version is the current one.
    ArrayList<Patch> path = register.getPatchPath("1.18.0", Globals.DB_VERSION.toString());
    assertEquals(1, path.size());
    assertEquals(Globals.DB_VERSION.toString(), path.get(0).getVersion());
    try
    {
      register.getPatchPath("1.17.0", Globals.DB_VERSION.toString());
      fail("Pfad von einer nicht registrierten Version");
    }
    catch (PatchPathNotExistsException e)
    {
    }
  }

  @Test
  public void applyPatchSetsVersionAndBackupRestoresIt() throws Exception
  {
    TestDb.open();
    String dbFile = TestDb.create();
    DBConnection conn = TestDb.connect(dbFile);
    // Writing 1.18.0 into db_infos makes the file one version old, so the path lookup below finds
    // the patch.
    conn.exec("update db_infos set info_value = '1.18.0' where info_type = 'DB_VERSION'");
    conn.commit();
    conn.closeConnection();

    conn = TestDb.connect(dbFile);
    Patch patch = new PatchRegister(true)
      .getPatchPath(conn.getDBVersion().toString(), Globals.DB_VERSION.toString()).get(0);
    patch.applyPatch(conn, true);
    // After the patch is applied, it holds a backup file of the state before the change.
    assertTrue(patch.getBackupFile().isFile());
    conn.closeConnection();

    conn = TestDb.connect(dbFile);
    assertEquals(Globals.DB_VERSION, conn.getDBVersion());

    // Fehlerfall des Patch-Jobs: Sicherung wieder einspielen
    Backup backup = new Backup();
    backup.setBackupFile(patch.getBackupFile());
    // Restoring that file brings the version back to 1.18.0, which is checked on a new connection.
    backup.restore(conn);
    conn = TestDb.connect(dbFile);
    assertEquals("1.18.0", conn.getDBVersion().toString());
    conn.closeConnection();
    patch.getBackupFile().delete();
  }
}
