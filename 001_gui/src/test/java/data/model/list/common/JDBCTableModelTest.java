/*
 * Runs the table models against two events that each have classes A and B. A small query model
 * shows named parameters bound by index and result columns filled into declared columns by
 * position. The tests then read values through the typed getters and through the plain list model.
 */
package data.model.list.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import data.model.list.TeamClassListModel;

import global.Globals;
import global.Parameter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.TestDb;

/**
 * Parameter binding and row filling of the table models against a database made from the shipped
 * schema.
 */
public class JDBCTableModelTest {

	/** Two placeholders of the query are named, a third name points past them. */
	@SuppressWarnings("serial")
	static class EventModel extends JDBCTableModel {
		EventModel() {
			super(Globals.getInstance().getDBConn());
		}

		protected void initQuery() {
			// With a null bind, nvl returns the column itself, so each condition compares a column
			// with itself and drops out for non-null values; count(1) over () puts the total row
			// count on every row.
			query = "select event_id, title, count(1) over () from events" + crlf
					+ "where event_id = nvl(?, event_id) and title like nvl(?, title)" + crlf
					+ "order by event_id";
		}

		protected void initParameterNames() {
			parameterNames.put("event_id", 1);
			parameterNames.put("title", 2);
			parameterNames.put("search_data", 3);
		}

		protected void initColumns() {
			addColumn("event_id", "ID");
			addColumn("title", "Titel");
			addColumn("total", "Anzahl");
			// The query returns three columns, so this fourth column is never filled.
			addColumn("extra", "fehlt in der Abfrage");
		}
	}

	/**
	 * Runs once before the tests: it writes events 1 and 2, titled Rennen 1 and Rennen 2, each
	 * with classes A and B, and commits them so the models can read them.
	 */
	@BeforeClass
	public static void openDb() throws Exception {
		TestDb.open();
		Connection conn = Globals.getInstance().getDBConn().getConn();
		PreparedStatement events = conn.prepareStatement("insert into events (event_id, title) values (?, ?)");
		PreparedStatement classes = conn.prepareStatement(
				"insert into team_classes (class_code, event_id, class_name) values (?, ?, ?)");
		for (int e = 1; e <= 2; e++) {
			events.setInt(1, e);
			events.setString(2, "Rennen " + e);
			events.executeUpdate();
			for (String code : new String[] { "A", "B" }) {
				classes.setString(1, code);
				classes.setInt(2, e);
				classes.setString(3, "Klasse " + code);
				classes.executeUpdate();
			}
		}
		conn.commit();
	}

	@Test
	public void missingOrEmptyParametersBindNull() {
		// Job: team classes of an event; the class filter switches off with a NULL parameter.
		TeamClassListModel classes = new TeamClassListModel(Globals.getInstance().getDBConn());
		Parameter p = Parameter.createSimple("event_id", 2);
		classes.setParameter(p);
		classes.requery();
		assertEquals(2, classes.getRowCount());
		p.setValue("team_class", "");
		classes.requery();
		assertEquals(2, classes.getRowCount());
		p.setValue("team_class", "B");
		classes.requery();
		assertEquals(1, classes.getRowCount());
		// The pk of class B in event 2 reads B-2.
		assertEquals("B-2", classes.getValueAt(0, "pk"));

		// A named index beyond the placeholders is skipped instead of failing the query.
		EventModel model = new EventModel();
		Parameter q = Parameter.createSimple("search_data", "Rennen");
		// Only search_data is set, so both placeholders bind null and both events match; setting
		// event_id 2 then leaves one row while title stays null.
		model.setParameter(q);
		model.requery();
		assertEquals(2, model.getRowCount());
		q.setValue("event_id", 2);
		model.requery();
		assertEquals(1, model.getRowCount());
		assertEquals("Rennen 2", model.getValueAt(0, "title"));
	}

	@Test
	public void rowsAreFilledByPositionWithRawValues() {
		EventModel model = new EventModel();
		// An empty Parameter binds null to both placeholders, so both events come back in event_id
		// order.
		model.setParameter(new Parameter());
		model.requery();
		assertEquals(2, model.getRowCount());
		assertEquals(Integer.valueOf(1), model.getValueAt(0, 0));
		// count(1) comes back as the driver's Long, columns past the result stay null
		assertEquals(Long.valueOf(2), model.getValueAt(1, "total"));
		assertNull(model.getValueAt(1, "extra"));
		assertEquals(1, model.findRowByValue("title", "Rennen 2"));
		assertEquals(-1, model.findRowByValue(0, "3"));
	}

	@Test
	public void typedGettersConvertAnyNumber() {
		EventModel model = new EventModel();
		model.setParameter(new Parameter());
		model.requery();
		model.setValueAt(new BigDecimal("12.5"), 0, 1);
		model.setValueAt(" 7 ", 1, 1);
		// BigDecimal 12.5 gives Integer 12 and Double 12.5, the text " 7 " gives Long 7, the Long
		// total gives Integer 2, and the null extra cell gives 0.
		assertEquals(Integer.valueOf(12), model.getIntegerValueAt(0, "title"));
		assertEquals(12.5, model.getDoubleValueAt(0, 1), 0.0);
		assertEquals(Long.valueOf(7), model.getLongValueAt(1, "title"));
		assertEquals(Integer.valueOf(2), model.getIntegerValueAt(0, "total"));
		assertEquals(Double.valueOf(0), model.getDoubleValueAt(0, "extra"));
		// no row selected (-1)
		assertEquals(Integer.valueOf(0), model.getIntegerValueAt(-1, "event_id"));
	}

	@Test
	public void listTableModelFillsDeclaredColumns() throws Exception {
		ListTableModel model = new ListTableModel();
		model.addColumn("NR");
		model.addColumn("TITEL");
		model.initList("select event_id, title, location from events order by event_id");
		// Only the two declared columns are kept; the query's third column, location, is not
		// added.
		assertEquals(2, model.getColumnCount());
		assertEquals(1, model.getColumnIdbyName("TITEL"));
		assertEquals("Rennen 2", model.getValueAt(1, 1));
		assertEquals(2, model.getIntegerValueAt(1, 0));
	}
}
