package testutil;

import database.DBConnection;

import global.Globals;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bushe.swing.event.EventBus;
import org.h2.tools.RunScript;

/**
 * Testhilfe: legt aus dem ausgelieferten Schema (sql/jexa.sql) eine frische H2-Datenbank in einem
 * temporären Ordner an und öffnet sie als globale Verbindung des Programms.
 */
public class TestDb
{
  public static final String SCHEMA_SQL = "/sql/jexa.sql";

  /**
   * Erstellt eine neue Datenbank (Ordner/db) aus dem Schema als Programmbenutzer jexa.
   * @return Datenbankdateiname ohne Endung, z.B. /tmp/jexa123/db
   */
  public static String create() throws Exception
  {
    File dir = Files.createTempDirectory("jexa").toFile();
    String dbFile = dir.getPath().replace('\\', '/') + "/db";
    Class.forName("org.h2.Driver");
    try (Connection conn = DriverManager.getConnection("jdbc:h2:file:" + dbFile, "jexa", "jexa");
         Reader in = new InputStreamReader(TestDb.class.getResourceAsStream(SCHEMA_SQL), "UTF-8"))
    {
      RunScript.execute(conn, in);
    }
    return dbFile;
  }

  /**
   * Frische Datenbank anlegen und wie DBConnectionHandler.openConnection als globale Verbindung
   * öffnen (ohne Konfiguration zu speichern, Fenstertitel und Plugins).
   */
  public static void open() throws Exception
  {
    open(create());
  }

  public static void open(String dbFile) throws Exception
  {
    Globals globals = Globals.getInstance();
    if (globals.getDBConn() != null && globals.getDBConn().isConnected())
      globals.getDBConn().closeConnection(false);
    DBConnection conn = connect(dbFile);
    globals.setDBConn(conn);
    EventBus.publish("DATABASE_CHANGED", conn.getDBName());
    globals.setCurrentRaceID(-1);
    globals.setCurrentEventID(-1);
    globals.setCurrentEventID();
    globals.setCurrentRaceID();
  }

  /**
   * Oeffnet eine Datenbankdatei im Dateimodus, ohne sie als globale Verbindung zu setzen.
   */
  public static DBConnection connect(String dbFile) throws Exception
  {
    DBConnection conn = new DBConnection();
    conn.setDBMode(DBConnection.FILE_MODE);
    conn.setDBFile(dbFile);
    conn.openConnection();
    return conn;
  }
}
