/*
 * Drives the MX result window against a tiny data set. It has one event and race, teams in classes
 * A and B, a point scheme 'Standard' with the values 25 and 22, and one definition over classes
 * 'A,B'. The form is built on the event thread and the first scheme is selected. A synthetic
 * double click on the second point must open the point editor showing 2 and 22; a definition
 * editor opened directly must then show both classes. Both modal editors are opened with
 * invokeLater and found by polling their titles from the test thread. The positions file is
 * restored at the end.
 */
package gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import global.Globals;
import global.Parameter;

import gui.dialog.MXResultDefinitionEditor;
import gui.element.list.MXPointList;
import gui.element.list.MXPointTypeList;
import gui.element.list.MXResultDefinitionList;
import gui.element.list.MXTeamClassList;
import gui.element.list.common.JxTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import testutil.TestDb;

/**
 * Ergebnis -> MX Auswertung: die Punkteschemata und ihre Punkte stehen im Fenster, ein Doppelklick
 * oeffnet den gewaehlten Punkt zum Aendern, und eine Definition zeigt beim Aendern alle Klassen.
 */
public class MXResultManagerTest {

	/**
	 * Depth-first search that checks each child before its descendants and returns the first
	 * component of the type, or null.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Collects the text of every JTextField in tree order, so the editor's fields come out in form
	 * order.
	 */
	private static void texts(Container c, List<String> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField) found.add(((JTextField) child).getText());
			if (child instanceof Container) texts((Container) child, found);
		}
	}

	/** Wartet auf den modalen Dialog mit dem Titel. */
	private static JDialog awaitDialog(String title) throws Exception {
		// Polls up to 100 times at 100 ms, about ten seconds, and returns null on timeout, which
		// the callers' assertNotNull turns into a failure.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void pointSchemesAndDefinitions() throws Exception {
		File positions = new File(Globals.POSITIONS_PATH);
		byte[] saved = positions.exists() ? Files.readAllBytes(positions.toPath()) : null;
		TestDb.open();
		Globals globals = Globals.getInstance();
		globals.getDBConn().exec("insert into events (event_id, title) values (1, 'E')");
		globals.getDBConn().exec("insert into races (race_id, event_id, race_number) values (1, 1, 1)");
		globals.getDBConn().exec("insert into teams (team_id, race_id, team_number, team_class) values (1, 1, 1, 'A')");
		globals.getDBConn().exec("insert into teams (team_id, race_id, team_number, team_class) values (2, 1, 2, 'B')");
		globals.getDBConn().exec("insert into mx_point_types values (1, 'Standard')");
		globals.getDBConn().exec("insert into mx_points values (1, 1, 1, 25)");
		globals.getDBConn().exec("insert into mx_points values (2, 1, 2, 22)");
		globals.getDBConn().exec("insert into mx_result_definitions (definition_id, event_id, team_classes, point_type_id) values (1, 1, 'A,B', 1)");
		globals.getDBConn().commit();
		globals.setCurrentEventID(1);

		final MXResultManager manager = new MXResultManager();
		final List<JxTable> lists = new ArrayList<JxTable>();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					manager.createForm();
					lists.add(find(manager, MXPointTypeList.class));
					lists.add(find(manager, MXPointList.class));
					lists.add(find(manager, MXResultDefinitionList.class));
					// Selecting the first scheme is expected to fill the point list with its two
					// entries.
					lists.get(0).setSelectedRow(0);
				}
			});
			final JxTable pointList = lists.get(1);
			assertEquals(2, pointList.getRowCount());

			// Doppelklick auf den zweiten Punkt: der Editor laedt ihn ueber seine point_id
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pointList.setSelectedRow(1);
					Rectangle cell = pointList.getCellRect(1, 1, true);
					// Sends one MOUSE_PRESSED with click count 2 at a point just inside cell (1,
					// 1); the list must treat it as a double click.
					pointList.dispatchEvent(new MouseEvent(pointList, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
							InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
				}
			});
			JDialog pointEditor = awaitDialog("Punkteeintrag ändern");
			assertNotNull(pointEditor);
			List<String> fields = new ArrayList<String>();
			texts(pointEditor, fields);
			// Hiding a modal dialog ends its blocking show on the event thread, which lets the
			// next invokeLater task run.
			pointEditor.setVisible(false);
			assertEquals("[2, 22]", fields.toString());

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Opened with invokeLater because the modal editor blocks until hidden; ID 1
					// is the definition inserted above.
					new MXResultDefinitionEditor(lists.get(2), Parameter.createSimple("mx_result_def_id", 1));
				}
			});
			JDialog definitionEditor = awaitDialog("Auswertungsdefinition ändern");
			assertNotNull(definitionEditor);
			List<String> classes = find(definitionEditor, MXTeamClassList.class).getSelectedTeamClasses();
			definitionEditor.setVisible(false);
			// The stored 'A,B' must come back as two selected classes.
			assertEquals("[A, B]", classes.toString());
		} finally {
			// dispose runs before the file is restored, so any bounds it writes are overwritten by
			// the saved bytes.
			manager.dispose();
			if (saved != null) Files.write(positions.toPath(), saved);
			else positions.delete();
		}
	}
}
