package gui.manager;

import static org.junit.Assert.assertEquals;

import global.Globals;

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

	private static void collect(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTable || child instanceof ResultModeComboBox) found.add(child);
			if (child instanceof Container) collect((Container) child, found);
		}
	}

	@Test
	public void resultModeSwitchesLists() throws Exception {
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
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					manager.createForm();
					collect(manager, found);
					((ResultModeComboBox) found.get(0)).setValue(ResultModeComboBox.FASTEST_LAP_MODE);
					found.clear();
					collect(manager, found);
				}
			});
			assertEquals(3, found.size());
			assertEquals(IMFastestLapResultList.class, found.get(1).getClass());
			assertEquals(IMFastestLapResultList.class, found.get(2).getClass());
		} finally {
			manager.dispose();
			if (saved != null) Files.write(positions.toPath(), saved);
			else positions.delete();
		}
	}
}
