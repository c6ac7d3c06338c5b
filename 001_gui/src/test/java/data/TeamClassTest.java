/*
 * Checks that a team class is stored, read back and saved again as an update, and that a second
 * new class whose code the event already has is refused with TeamClassExistsException.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import data.exception.TeamClassExistsException;

import global.Globals;

import java.sql.ResultSet;

import org.junit.Test;

import testutil.TestDb;

/**
 * An existing class opens with its stored values and saves as an update; a new class with a code
 * that exists is refused.
 */
public class TeamClassTest
{
	@Test
	public void loadUpdateAndDuplicate() throws Exception
	{
		TestDb.open();
		Event event = new Event();
		event.saveData();
		int eventID = event.getEventID();
		TeamClass teamClass = new TeamClass("", eventID);
		teamClass.setClassCode("A");
		teamClass.setClassName("Amateure");
		teamClass.setLapsEnabled(true);
		teamClass.setLapsFrom("10");
		teamClass.setLapsTo("20");
		teamClass.saveData();

		// Passing code A with the event ID reads the stored row, so isNew is false and lapsTo
		// comes back as the Integer 20 that was set as text.
		TeamClass loaded = new TeamClass("A", eventID);
		assertFalse(loaded.isNew());
		assertEquals("Amateure", loaded.getClassName());
		assertEquals(Integer.valueOf(20), loaded.getLapsTo());
		loaded.setClassName("Profis");
		loaded.saveData();
		// The count filters only by code, so one row named Profis shows that the second save
		// changed the row instead of adding one.
		ResultSet rs = Globals.getInstance().getDBConn().execResultSet(
				"select count(*), max(class_name) from team_classes where class_code = 'A'");
		rs.next();
		assertEquals(1, rs.getInt(1));
		assertEquals("Profis", rs.getString(2));

		TeamClass duplicate = new TeamClass("", eventID);
		duplicate.setClassCode("A");
		try
		{
			duplicate.saveData();
			fail();
		}
		catch (TeamClassExistsException e)
		{
		}
	}
}
