/*
 * Checks the LOCAL remote export from end to end. One event, race, team, party, transponder and
 * two terminal bookings go into the test database. An in-memory HSQLDB server is started on a free
 * port and given the live-result tables from the shared SQL script, and a config file points the
 * exporter at that server. After init and export, the test reads back the headers, results and
 * laps tables and compares them with the seeded data. The finally block closes the exporter's
 * connection and the server even when an assertion fails.
 */
package exporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import database.DBConnection;

import global.Globals;

import gui.manager.RemoteExportManager;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.hsqldb.server.Server;
import org.junit.Test;

import testutil.TestDb;

/**
 * Fernanzeige, Profil LOCAL: der Export füllt die Tabellen der Live-Ergebnisse
 * (005_obbevo/src/main/resources/sql/liveresults.sql) auf einem HSQLDB-Server, aus denen der
 * Webdienst liest.
 */
public class LocalRemoteExporterTest
{
  @Test
  public void exportFillsLiveResultTables() throws Exception
  {
    TestDb.open();
    DBConnection db = Globals.getInstance().getDBConn();
    db.exec("insert into events (event_id, title) values (1, 'Testrennen')");
    // Start vor einer Stunde, zwei Runden von je zehn Minuten
    long start = (System.currentTimeMillis() / 1000 - 3600) * 1000;
    PreparedStatement ps = db.getConn().prepareStatement("insert into races (race_id, event_id, race_number, "
        + "start_date, end_date, round_minimum) values (1, 1, 1, ?, ?, '00:00:10')");
    ps.setTimestamp(1, new Timestamp(start));
    // The race ends two hours after the start, so both bookings (10 and 20 minutes after the
    // start) and the current time lie inside it.
    ps.setTimestamp(2, new Timestamp(start + 7200000));
    ps.executeUpdate();
    db.exec("insert into teams (team_id, race_id, team_number, team_class, teamname) values (1, 1, 7, 'A', 'Team Sieben')");
    db.exec("insert into parties (party_id, team_id, party_number, first_name, last_name, country_code) "
        + "values (1, 1, 1, 'Max', 'Muster', 'DE')");
    db.exec("insert into transponders (transponder_id, transponder_number, party_id) values (1, '4711', 1)");
    ps = db.getConn().prepareStatement("insert into bookings (booking_id, booking_number, booking_type, "
        + "booking_time, token) values (?, ?, 'TERM', ?, '4711')");
    // The bookings land 600000 ms and 1200000 ms after the start; their token '4711' equals the
    // transponder number given to party 1 of team 7.
    for (int i = 1; i <= 2; i++)
    {
      ps.setInt(1, i);
      ps.setInt(2, i);
      ps.setTimestamp(3, new Timestamp(start + i * 600000));
      ps.executeUpdate();
    }
    db.commit();
    // Makes event 1 and race 1 current; the header row read back later carries this race's number
    // and this event's title.
    Globals.getInstance().setCurrentEventID(1);
    Globals.getInstance().setCurrentRaceID(1);

    int port;
    // Binding port 0 lets the system pick a free port; the socket is closed again so the HSQLDB
    // server can bind the same number right after.
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    Server server = new Server();
    server.setLogWriter(null);
    server.setErrWriter(null);
    server.setDatabaseName(0, "liveresults");
    // The mem: path keeps the database in memory, so each run starts without tables until the
    // script below creates them.
    server.setDatabasePath(0, "mem:liveresults");
    server.setAddress("127.0.0.1");
    server.setPort(port);
    // Keeps a server shutdown from ending the JVM that runs the tests.
    server.setNoSystemExit(true);
    server.start();
    String url = "jdbc:hsqldb:hsql://127.0.0.1:" + port + "/liveresults";
    LocalRemoteExporter exporter = new LocalRemoteExporter();
    try (Connection remote = DriverManager.getConnection(url, "SA", ""))
    {
      // Resolves the script relative to the root of the test classes, three levels up into the
      // sibling module, so the test depends on that source tree being present beside this module.
      File sql = new File(new File(LocalRemoteExporterTest.class.getResource("/").toURI()),
          "../../../005_obbevo/src/main/resources/sql/liveresults.sql");
      try (Statement st = remote.createStatement())
      {
        // Whole-line -- comments are removed before splitting on semicolons, so a semicolon in a
        // comment cannot cut a statement; only pieces containing CREATE run, which skips the empty
        // tail after the last semicolon.
        for (String ddl : new String(Files.readAllBytes(sql.toPath()), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
          if (ddl.contains("CREATE"))
            st.execute(ddl);
      }

      File cfg = File.createTempFile("local", ".cfg");
      try (FileWriter w = new FileWriter(cfg))
      {
        // DBHost carries host, port and database name without a jdbc prefix; ExportLaps=2 and
        // ResultMode=RACE come back later as show_laps and result_mode.
        w.write("ExportType=LOCAL\nResultMode=RACE\nRefresh=30000\nExportLaps=2\n"
            + "DBHost=127.0.0.1:" + port + "/liveresults\nDBUser=SA\nDBPass=\nDBSchema=PUBLIC\n");
      }
      exporter.init(cfg.getPath(), new RemoteExportManager());
      exporter.export();

      Statement st = remote.createStatement();
      // Exactly one header row is expected.
      ResultSet rs = st.executeQuery("select race_number, event_description, result_mode, show_laps from headers");
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1));
      assertEquals("Testrennen", rs.getString(2));
      assertEquals("RACE", rs.getString(3));
      assertEquals(2, rs.getInt(4));
      assertFalse(rs.next());
      rs = st.executeQuery("select place, team_number, team_class, teamname, last_name1, country_code1, laps, "
          + "running_time, last_lap from results");
      assertTrue(rs.next());
      assertEquals(1, rs.getInt(1));
      assertEquals(7, rs.getInt(2));
      assertEquals("A", rs.getString(3));
      assertEquals("Team Sieben", rs.getString(4));
      // last_name1 is expected to hold first and last name joined by a space.
      assertEquals("Max Muster", rs.getString(5));
      assertEquals("DE", rs.getString(6));
      assertEquals(2, rs.getInt(7));
      // 00:20:00,000 matches the second booking, 1200000 ms after the start, in hh:mm:ss,mmm;
      // last_lap is the second ten-minute lap.
      assertEquals("00:20:00,000", rs.getString(8));
      assertEquals("00:10:00,000", rs.getString(9));
      assertFalse(rs.next());
      rs = st.executeQuery("select lap_number, lap_time from laps where team_number = 7 order by lap_number");
      assertTrue(rs.next());
      // Lap times drop the hour field; each of the two laps is 600000 ms.
      assertEquals("10:00,000", rs.getString(2));
      assertTrue(rs.next());
      assertEquals("10:00,000", rs.getString(2));
      assertFalse(rs.next());
      cfg.delete();
    }
    finally
    {
      // Runs even on failure, so the remote connection and the server port are released.
      exporter.closeRemoteDBConnection();
      server.shutdown();
    }
  }
}
