package gui.manager;

import static org.junit.Assert.assertEquals;

import config.Config;

import data.terminal.DeisterTerminal;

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
 * Deister stand-in: each read becomes one terminal booking.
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
		// registers the terminal profiles enabled in ./cfg/jexa.cfg
		Globals.getInstance().setMain(null);
		DeisterReader reader = new DeisterReader();
		reader.start(new Config(DeisterTerminal.CONFIG_FILE_A).getIntegerProperty("Port", -1));
		long time = System.currentTimeMillis() + 1000;
		reader.feed("0A0B0C 1 " + time);
		reader.feed("0A0B0C 1 " + time);
		reader.feed("0D0E0F 1 " + time);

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
		} finally {
			manager.stop();
			manager.dispose();
			reader.stop();
			if (saved != null) Files.write(positions.toPath(), saved);
			else positions.delete();
		}
	}
}
