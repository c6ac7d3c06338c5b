package gui.manager;

import static org.junit.Assert.assertEquals;

import config.Config;

import data.Laps;
import data.terminal.DeisterTerminal;

import database.DBConnection;

import global.Globals;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import standin.readers.DeisterReader;
import testutil.TestDb;

/**
 * Lauf -> Leser with the first profile (Deister Gate A, ./cfg/terminal/deister/A.cfg) against the
 * Deister stand-in: each read becomes one terminal booking, and a full-length EPC counts as a lap of
 * the team whose transponder it ends with.
 */
public class TerminalReaderManagerTest {

	private static int count(String token) throws Exception {
		PreparedStatement ps = Globals.getInstance().getDBConn().getConn().prepareStatement(
				"select count(*) from bookings where booking_type = 'TERM' and token = ? and address = ?");
		ps.setString(1, token);
		ps.setString(2, "A-1");
		ResultSet rs = ps.executeQuery();
		rs.next();
		int n = rs.getInt(1);
		rs.close();
		ps.close();
		return n;
	}

	@Test
	public void storesEachReadOnce() throws Exception {
		// the window stores its bounds in ./cfg/positions.cfg
		File positions = new File(Globals.POSITIONS_PATH);
		byte[] saved = positions.exists() ? Files.readAllBytes(positions.toPath()) : null;
		TestDb.open();
		DBConnection conn = Globals.getInstance().getDBConn();
		conn.exec("insert into events (event_id, title) values (1, 'E')");
		conn.exec("insert into races (race_id, event_id, race_number, start_date, end_date) values "
				+ "(1, 1, 1, dateadd('HOUR', -1, current_timestamp), dateadd('HOUR', 1, current_timestamp))");
		conn.exec("insert into teams (team_id, race_id, team_number) values (1, 1, 7)");
		conn.exec("insert into parties (party_id, team_id, party_number) values (1, 1, 1)");
		conn.exec("insert into transponders (transponder_id, transponder_number, party_id) values (1, '004711', 1)");
		conn.commit();
		// registers the terminal profiles enabled in ./cfg/jexa.cfg
		Globals.getInstance().setMain(null);
		DeisterReader reader = new DeisterReader();
		reader.start(new Config(DeisterTerminal.CONFIG_FILE_A).getIntegerProperty("Port", -1));
		long time = System.currentTimeMillis() + 1000;
		reader.feed("0A0B0C 1 " + time);
		reader.feed("0A0B0C 1 " + time);
		reader.feed("0D0E0F 1 " + time);
		// a full-length EPC of the team's transponder 4711
		reader.feed("E2801160600002054E004711 1 " + time);

		TerminalReaderManager manager = new TerminalReaderManager();
		manager.createForm();
		try {
			manager.start();
			for (int i = 0; i < 50 && count("0D0E0F") == 0; i++) {
				Thread.sleep(100);
			}
			// further passes add nothing
			Thread.sleep(1000);
			assertEquals(1, count("0A0B0C"));
			assertEquals(1, count("0D0E0F"));
			new Laps("FINAL").fillLaps(1);
			ResultSet rs = conn.execResultSet("select count(*) from laps where team_id = 1 and booking_type = 'TERM'");
			rs.next();
			assertEquals(1, rs.getInt(1));
			DBConnection.closeResultSet(rs, true);
		} finally {
			manager.stop();
			manager.dispose();
			reader.stop();
			if (saved != null) Files.write(positions.toPath(), saved);
			else positions.delete();
		}
	}
}
