/*
 * Two checks around the intermediate-result window. The first saves the positions file and sets up
 * a minimal event and race. It builds the manager form on the event thread, collects its tables
 * and result-mode combo box in tree order, switches to fastest-lap mode, collects again, and then
 * restores or deletes the file. The second seeds one team with three manual bookings and three
 * penalties, fills laps in IM mode and reads the mixed result list model for lap count and racing
 * time.
 */
package gui.manager;

import static org.junit.Assert.assertEquals;

import data.Laps;
import data.model.list.IMMixedResultListModel;

import database.DBConnection;

import global.Globals;
import global.Parameter;

import gui.element.combobox.ResultModeComboBox;
import gui.element.list.IMFastestLapResultList;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import testutil.TestDb;

/**
 * Lauf -> Zwischenstand: die Auswahl "Schnellste Runde" tauscht beide Listen (Gesamt und Klasse)
 * gegen Listen der schnellsten Runde.
 */
public class IMResultManagerTest {

	/**
	 * Depth-first in component order; the test relies on the combo box coming before the two
	 * tables, since it casts element 0.
	 */
	private static void collect(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable || child instanceof ResultModeComboBox) found.add(child);
			if (child instanceof Container) collect((Container) child, found);
		}
	}

	@Test
	public void resultModeSwitchesLists() throws Exception {
		// The window stores its bounds in this file; its bytes are saved so the finally block can
		// write them back, or delete the file if none existed.
		File positions = new File(Globals.POSITIONS_PATH);
		byte[] saved = positions.exists() ? Files.readAllBytes(positions.toPath()) : null;
		TestDb.open();
		Globals.getInstance().getDBConn().exec("insert into events (event_id, title) values (1, 'E')");
		Globals.getInstance().getDBConn().exec("insert into races (race_id, event_id, race_number, start_date, end_date) "
				+ "values (1, 1, 1, '2024-05-01 10:00:00', '2024-05-01 12:00:00')");
		Globals.getInstance().getDBConn().commit();
		Globals.getInstance().setCurrentEventID(1);
		Globals.getInstance().setCurrentRaceID(1);

		final IMResultManager manager = new IMResultManager();
		final List<Component> found = new ArrayList<Component>();
		try {
			// All Swing work, including both collections, runs on the event thread and finishes
			// before the assertions.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					manager.createForm();
					collect(manager, found);
					((ResultModeComboBox) found.get(0)).setValue(ResultModeComboBox.FASTEST_LAP_MODE);
					found.clear();
					collect(manager, found);
				}
			});
			// After the switch, the combo box and the two fastest-lap lists are expected.
			assertEquals(3, found.size());
			assertEquals(IMFastestLapResultList.class, found.get(1).getClass());
			assertEquals(IMFastestLapResultList.class, found.get(2).getClass());
		} finally {
			manager.dispose();
			if (saved != null) Files.write(positions.toPath(), saved);
			else positions.delete();
		}
	}

	@Test
	public void mixedResultCountsEachPenaltyOnce() throws Exception {
		TestDb.open();
		DBConnection db = Globals.getInstance().getDBConn();
		db.exec("insert into events (event_id, title) values (1, 'E')");
		db.exec("insert into races (race_id, event_id, race_number, start_date, end_date, round_minimum) "
				+ "values (1, 1, 1, '2024-05-01 10:00:00', '2024-05-01 12:00:00', '00:01:00')");
		db.exec("insert into teams (team_id, race_id, team_number, team_class) values (1, 1, 7, 'A')");
		// Bookings at 10:05, 10:10 and 10:15 with IDs 5, 10 and 15; token '7' is the team number.
		for (int minute = 5; minute <= 15; minute += 5)
			db.exec("insert into bookings (booking_id, booking_number, booking_type, booking_time, token) "
					+ "values (" + minute + ", 0, 'MAN', '2024-05-01 10:" + minute + ":00', '7')");
		// zweimal 5 Sekunden und einmal eine Runde Strafe
		db.exec("insert into penalty_types (penalty_type_id, description, seconds) values (1, 'S', 5)");
		db.exec("insert into penalty_types (penalty_type_id, description, laps) values (2, 'R', 1)");
		db.exec("insert into penalties (penalty_id, penalty_type_id, team_id) values (1, 1, 1), (2, 1, 1), (3, 2, 1)");
		db.commit();
		// IM mode fills the laps of race 1 before the model reads them.
		new Laps("IM").fillLaps(1);

		IMMixedResultListModel model = new IMMixedResultListModel(db);
		model.setParameter(Parameter.createSimple("race_id", 1));
		model.requery();
		assertEquals(1, model.getRowCount());
		assertEquals(2.0, model.getDoubleValueAt(0, "laps_in"), 0.0);
		// Three bookings less one penalty lap give 2 laps; 15 minutes from the 10:00 start is
		// 900000 ms, plus two 5-second penalties gives 910000 ms, with each penalty counted once.
		assertEquals(Long.valueOf(910000), model.getLongValueAt(0, "racing_time"));
	}
}
