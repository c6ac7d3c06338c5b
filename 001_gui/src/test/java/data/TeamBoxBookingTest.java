/*
 * Tests teams, boxes and terminal bookings in race 1, with team 7 in box 3 saved in setUp: lookups
 * by start number and transponder, unique numbers per race, party numbering, box offsets and
 * duplicate bookings.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import data.exception.BoxExistsException;
import data.exception.TeamExistsException;

import org.junit.Before;
import org.junit.Test;

import testutil.TestDb;

/**
 * Teams are found by start number and by transponder, start numbers and box numbers are unique
 * per race, and terminal bookings are stored once.
 */
public class TeamBoxBookingTest
{
	private Race race;
	private Team team;

	@Before
	public void setUp() throws Exception
	{
		TestDb.open();
		Event event = new Event();
		event.saveData();
		race = RaceTest.newRace(1, "01.06.2024 10:00:00", "01.06.2024 12:00:00");
		race.saveData();
		team = newTeam(7);
		team.setBoxNumber(3);
		team.saveData();
	}

	private Team newTeam(int number) throws Exception
	{
		Team team = new Team();
		team.setRaceID(race.getRaceID());
		team.setTeamNumber(number);
		return team;
	}

	@Test
	public void teamLookupsAndDuplicateNumber() throws Exception
	{
		Party party = new Party();
		party.setTeamID(team.getTeamID());
		party.setFirstName("Anna");
		party.setLastName("Berg");
		party.saveData();
		// The first party of a team gets number 1 on save; the second one below gets 2.
		assertEquals(1, party.getPartyNumber());
		Transponder transponder = new Transponder();
		transponder.setPartyID(party.getPartyID());
		transponder.setTransponderNumber("42");
		transponder.saveData();

		// Lookup by transponder and race; the party name is first and last name joined by a space,
		// and an unknown transponder throws.
		Team found = new Team("42", race.getRaceID());
		assertEquals(team.getTeamID(), found.getTeamID());
		assertEquals("Anna Berg", found.getPartyName());
		assertEquals(team.getTeamID(), new Team(7, race.getRaceID()).getTeamID());
		try
		{
			new Team("43", race.getRaceID());
			fail();
		}
		catch (Exception e)
		{
		}
		// The next free start number is one above the highest, 7 to 8.
		assertEquals(8, found.getNextTeamNumber());

		// exists is true for an unsaved team whose number is taken, and saving it throws
		// TeamExistsException.
		assertTrue(newTeam(7).exists());
		try
		{
			newTeam(7).saveData();
			fail();
		}
		catch (TeamExistsException e)
		{
		}
		assertEquals(1, Team.createCopy(found).getParties().size());
		Party second = new Party();
		second.setTeamID(team.getTeamID());
		second.saveData();
		assertEquals(2, second.getPartyNumber());
	}

	@Test
	public void boxDuplicateRefusedAndOffset() throws Exception
	{
		Box box = new Box();
		box.setRaceID(race.getRaceID());
		box.setBoxNumber(3);
		box.setOffset(2);
		box.saveData();
		Box duplicate = new Box();
		duplicate.setRaceID(race.getRaceID());
		// The next box number after box 3 is 4; a second box 3 in the race throws
		// BoxExistsException.
		assertEquals(4, duplicate.getNextBoxNumber());
		duplicate.setBoxNumber(3);
		try
		{
			duplicate.saveData();
			fail();
		}
		catch (BoxExistsException e)
		{
		}
		// Team 7 in box 3 takes that box's offset 2; a team without a box gets 0.
		assertEquals(2, new Team(team.getTeamID()).getBox().getOffset());
		assertEquals(0, newTeam(8).getBox().getOffset());
	}

	@Test
	public void terminalBookingSavedOnce() throws Exception
	{
		TerminalBooking booking = new TerminalBooking();
		booking.setToken("000042");
		booking.setBookingTime("01.06.2024 10:30:00,250");
		booking.setStartBooking(true);
		booking.saveData();

		TerminalBooking again = new TerminalBooking();
		again.setToken("000042");
		again.setBookingTime(booking.getBookingTime());
		// Duplicates match token and time to the millisecond: 250 is found, 251 is not.
		assertTrue(again.exists());
		again.setBookingTime("01.06.2024 10:30:00,251");
		assertFalse(again.exists());

		Booking stored = new DefaultBooking(booking.getBookingID());
		assertEquals("TERM", stored.getBookingType());
		assertEquals("10:30:00,250", stored.getBookingTimeDsp());
		assertTrue(stored.isStartBooking());
		assertEquals("A", stored.getStatus());
	}
}
