/*
 * Tests Race against a fresh test database with one event and race 1 from 10:00 to 12:00: lookup
 * by number and by booking time, overlap detection, refusal of a duplicate number, and the last
 * processed booking per result type.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import data.exception.RaceExistsException;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

import testutil.TestDb;

/**
 * Races are found by number in the current event and by booking time, may not overlap, and keep
 * the last processed booking per result type.
 */
public class RaceTest
{
	private Race race;

	@Before
	public void setUp() throws Exception
	{
		TestDb.open();
		Event event = new Event();
		event.setTitle("Test");
		event.saveData();
		race = newRace(1, "01.06.2024 10:00:00", "01.06.2024 12:00:00");
		race.saveData();
	}

	/**
	 * Also used by TeamBoxBookingTest; the round minimum "00:01:30" is 90000 ms, as checked below.
	 */
	static Race newRace(int number, String start, String end) throws Exception
	{
		Race race = new Race();
		race.setRaceNumber(number);
		race.setStartDate(start);
		race.setEndDate(end);
		race.setRoundMinimum("00:01:30");
		return race;
	}

	@Test
	public void lookupsByNumberAndTime() throws Exception
	{
		assertEquals(race.getRaceID(), new Race("1").getRaceID());
		assertEquals(0, new Race("2").getRaceID());
		// 12:00:00 still belongs to the race and 12:00:01 no longer, so both bounds are inclusive.
		Race found = new Race(Timestamp.valueOf("2024-06-01 12:00:00"));
		assertEquals(race.getRaceID(), found.getRaceID());
		assertEquals(90000, found.getRoundMinimumMillis());
		assertEquals("10:00:00", found.getStartTimeDsp());
		assertEquals(0, new Race(Timestamp.valueOf("2024-06-01 12:00:01")).getRaceID());
	}

	@Test
	public void overlapAndDuplicateNumber() throws Exception
	{
		assertEquals(2, new Race().getNextRaceNumber());
		// Overlap is reported as 1: 11:30 to 13:00 and 08:00 to 10:00 touch race 1, 12:00:01
		// onward does not, and a saved race is not compared with itself.
		assertEquals(1, newRace(2, "01.06.2024 11:30:00", "01.06.2024 13:00:00").isRaceOverlap());
		assertEquals(1, newRace(2, "01.06.2024 08:00:00", "01.06.2024 10:00:00").isRaceOverlap());
		assertEquals(0, newRace(2, "01.06.2024 12:00:01", "01.06.2024 13:00:00").isRaceOverlap());
		assertEquals(0, race.isRaceOverlap());
		try
		{
			// A different day does not help: number 1 already exists in the event, so
			// RaceExistsException.
			newRace(1, "02.06.2024 10:00:00", "02.06.2024 12:00:00").saveData();
			fail();
		}
		catch (RaceExistsException e)
		{
		}
	}

	@Test
	public void lastBookingsRoundTrip() throws Exception
	{
		assertEquals(-1, race.getLastBookingID("FINAL"));
		race.setLastBookingID(5, "FINAL");
		// A later value replaces the earlier one for the same type; each result type keeps its own
		// value.
		race.setLastBookingID(7, "FINAL");
		race.setLastBookingID(3, "IM");
		assertEquals(7, new Race(race.getRaceID()).getLastBookingID("FINAL"));
		assertEquals(3, race.getLastBookingID("IM"));
		race.getDBConn().getConn().commit();
		// A stored -1 reads back the same as no entry.
		race.getDBConn().exec("update last_bookings set booking_id = -1");
		assertEquals(-1, race.getLastBookingID("FINAL"));
	}
}
