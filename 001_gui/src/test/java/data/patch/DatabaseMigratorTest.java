/*
 * Writes a one-table database in the old file format using the old H2 jar in a child JVM, migrates
 * it, and checks that only the new file remains and that its version row is kept.
 */
package data.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.Database;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Migration einer Datenbank im alten Dateiformat (db.data.db, H2 1.2) auf das aktuelle Format.
 * Braucht die vom Build kopierten ./lib/h2-1.2/h2-1.2.127.jar und ./lib/h2.jar.
 */
public class DatabaseMigratorTest
{
  @Test
  public void migrateConvertsOldFileFormat() throws Exception
  {
    // The nanoTime suffix gives each run its own folder under Database.PATH.
    String name = "mig_" + System.nanoTime();
    String dbFile = Database.PATH + "/" + name + "/db";
    File script = File.createTempFile("old", ".sql");
    try
    {
      FileWriter w = new FileWriter(script);
      w.write("CREATE SCHEMA JEXA; SET SCHEMA JEXA;\n"
          + "CREATE TABLE db_infos(info_type VARCHAR PRIMARY KEY, info_value VARCHAR);\n"
          + "INSERT INTO db_infos VALUES('DB_VERSION', '1.18.0');\n");
      w.close();
      // RunScript runs in a separate java process with only the old jar on its classpath, and
      // PAGE_STORE=FALSE is passed so the file written is the one oldFileExists then reports; a
      // nonzero exit code fails the test.
      Process p = new ProcessBuilder("java", "-cp", "./lib/h2-1.2/h2-1.2.127.jar", "org.h2.tools.RunScript",
          "-url", "jdbc:h2:file:" + dbFile + ";PAGE_STORE=FALSE", "-user", "jexa", "-password", "jexa",
          "-script", script.getPath()).inheritIO().start();
      assertEquals(0, p.waitFor());
      assertTrue(Database.oldFileExists(dbFile));

      DatabaseMigrator migrator = new DatabaseMigrator();
      migrator.migrate(dbFile);
      assertFalse(Database.oldFileExists(dbFile));
      assertTrue(Database.newFileExists(dbFile));

      // The backup file left by the migration is deleted before the check.
      migrator.getBackup().getBackupFile().delete();
      // IFEXISTS=TRUE makes the connect fail instead of creating an empty database if the migrated
      // file is missing.
      Connection conn = DriverManager.getConnection("jdbc:h2:file:" + dbFile + ";IFEXISTS=TRUE", "jexa", "jexa");
      ResultSet rs = conn.createStatement().executeQuery("select info_value from jexa.db_infos");
      assertTrue(rs.next());
      assertEquals("1.18.0", rs.getString(1));
      conn.close();
    }
    finally
    {
      // The cleanup runs even when an assertion fails, removing the script and the whole test
      // folder.
      script.delete();
      FileUtils.deleteDirectory(new File(Database.PATH + "/" + name));
    }
  }
}
