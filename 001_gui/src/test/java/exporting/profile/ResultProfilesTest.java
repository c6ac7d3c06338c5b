/*
 * Builds a small data set through the data classes and checks several export profiles against it.
 * The data set has one event, two races a day apart each with teams 7 and 8 in class A, and manual
 * bookings whose token is the team number. setUp fills laps for race 1 only, through Laps FINAL.
 * The tests then read the ListTableModel each profile returns and compare start numbers, times in
 * milliseconds, lap counts and points. One test covers race result, per-party laps, start list and
 * a class lap filter; the other covers a two-race time sum and MX points from a point scheme.
 */
package exporting.profile;

import static org.junit.Assert.assertEquals;

import data.Event;
import data.Laps;
import data.MXPoint;
import data.MXPointType;
import data.MXResultDefinition;
import data.ManualBooking;
import data.Race;
import data.Team;
import data.TeamClass;
import data.TimeSumResultDefinition;
import data.model.list.MXResultListModel;
import data.model.list.common.ListTableModel;

import global.Globals;
import global.Parameter;

import org.junit.Before;
import org.junit.Test;

import testutil.TestDb;

/**
 * Results computed from a few manual bookings in two races: race result, laps per party, start
 * list, sum of race times and MX points.
 * Race 1: no. 7 two laps in 4:00, no. 8 one lap in 2:30. Race 2: no. 7 one lap in 3:00, no. 8
 * three laps in 6:00.
 */
public class ResultProfilesTest
{
	/**
	 * Kept so the tests can pass the race IDs assigned by saveData to profiles and definitions.
	 */
	private Race race1;
	private Race race2;

	/**
	 * Saves a race from 10:00 to 12:00 on the given day, then teams 7 and 8 in class A named 'Team
	 * 7' and 'Team 8'; the teams are saved after the race because they need its generated ID.
	 */
	private Race newRace(int number, String day) throws Exception
	{
		Race race = new Race();
		race.setRaceNumber(number);
		race.setStartDate(day + " 10:00:00");
		race.setEndDate(day + " 12:00:00");
		// Every gap in setUp, from the start or between bookings, is at least 2:00, above this
		// 1:30 minimum.
		race.setRoundMinimum("00:01:30");
		race.saveData();
		for (int teamNumber = 7; teamNumber <= 8; teamNumber++)
		{
			Team team = new Team();
			team.setRaceID(race.getRaceID());
			team.setTeamNumber(teamNumber);
			team.setTeamClass("A");
			team.setTeamName("Team " + teamNumber);
			team.saveData();
		}
		return race;
	}

	/**
	 * Adds one booking at the given time with ',000' appended as milliseconds; the token is the
	 * team number as text.
	 */
	private void book(String time, int teamNumber) throws Exception
	{
		ManualBooking booking = new ManualBooking();
		booking.setBookingTime(time + ",000");
		booking.setToken("" + teamNumber);
		booking.setStatus("A");
		booking.saveData();
	}

	@Before
	public void setUp() throws Exception
	{
		TestDb.open();
		new Event().saveData();
		race1 = newRace(1, "01.06.2024");
		race2 = newRace(2, "02.06.2024");
		book("01.06.2024 10:02:00", 7);
		book("01.06.2024 10:02:30", 8);
		book("01.06.2024 10:04:00", 7);
		book("02.06.2024 10:02:00", 8);
		book("02.06.2024 10:03:00", 7);
		book("02.06.2024 10:04:00", 8);
		book("02.06.2024 10:06:00", 8);
		// Only race 1 gets laps here; the per-party lap assertions on race 1 need them.
		new Laps("FINAL").fillLaps(race1.getRaceID());
	}

	/**
	 * Finds the column by name and parses the value's text, so it works whether the model holds a
	 * Long, an Integer or a String.
	 */
	private static long longAt(ListTableModel model, int row, String column)
	{
		return Long.parseLong(model.getValueAt(row, model.getColumnIdbyName(column)).toString());
	}

	@Test
	public void raceResultPartyLapsAndStartList() throws Exception
	{
		// The class list is given already quoted.
		ListTableModel model = new RaceResultExportProfile(race1.getRaceID(), "'A'").getModel();
		assertEquals(2, model.getRowCount());
		assertEquals(7, longAt(model, 0, "START_NR"));
		// 240000 ms is team 7's two laps in race 1, 10:00 to 10:04; team 7 ranks first with more
		// laps although team 8's single lap took only 2:30.
		assertEquals(240000, longAt(model, 0, "ZEIT"));
		assertEquals(2, longAt(model, 0, "RND_GEF"));
		assertEquals(8, longAt(model, 1, "START_NR"));

		// Three rows are expected: team 7's two laps and team 8's one. Row 1 is team 7's second
		// lap, 10:02:00 to 10:04:00 = 120000 ms, and row 2 is team 8's only lap, 10:00:00 to
		// 10:02:30 = 150000 ms.
		model = new PartyResultExportProfile(race1.getRaceID(), "'A'", "RACE", 8, 7).getModel();
		assertEquals(3, model.getRowCount());
		assertEquals(7, longAt(model, 1, "START_NR"));
		assertEquals(2, longAt(model, 1, "RUNDE"));
		assertEquals(120000, longAt(model, 1, "RUNDENZEIT"));
		assertEquals(8, longAt(model, 2, "START_NR"));
		assertEquals(150000, longAt(model, 2, "RUNDENZEIT"));
		// With 9999 as the last argument, one row remains instead of three.
		assertEquals(1, new PartyResultExportProfile(race1.getRaceID(), "'A'", "RACE", 8, 9999).getModel().getRowCount());

		// StarterExportProfile takes no race argument and reads the current race, here race 2; the
		// teams come ordered by start number, and column 3 holds the team name.
		Globals.getInstance().setCurrentRaceID(race2.getRaceID());
		model = new StarterExportProfile().getModel();
		assertEquals(2, model.getRowCount());
		assertEquals(7, longAt(model, 0, "START_NR"));
		assertEquals("Team 8", model.getValueAt(1, 3));

		// Rundenfilter der Klasse nur mit Untergrenze: Nr. 8 mit einer Runde faellt heraus
		TeamClass teamClass = new TeamClass("A");
		teamClass.setLapsEnabled(true);
		teamClass.setLapsFrom("2");
		teamClass.saveData();
		// A new profile is built after saveData, so the query runs after the class setting is
		// stored.
		assertEquals(1, new RaceResultExportProfile(race1.getRaceID(), "'A'").getModel().getRowCount());
	}

	@Test
	public void timeSumAndMxPoints() throws Exception
	{
		TimeSumResultDefinition timeSum = new TimeSumResultDefinition();
		timeSum.setTeamClassesString("A");
		timeSum.setRaceID1(race1.getRaceID());
		timeSum.setRaceID2(race2.getRaceID());
		timeSum.saveData();
		TimeSumResultExportProfile profile = new TimeSumResultExportProfile(timeSum);
		ListTableModel model = profile.getModel();
		assertEquals(2, model.getRowCount());
		// Nr. 8: 1 + 3 Runden, 2:30 + 6:00
		assertEquals(8L, Long.parseLong(model.getValueAt(0, 2).toString()));
		// Team 8 ranks ahead of team 7, which has 2 + 1 = 3 laps; column 11 holds the lap total
		// and column 12 the sum 150000 + 360000 = 510000 ms.
		assertEquals(4.0, Double.parseDouble(model.getValueAt(0, 11).toString()), 0.0);
		assertEquals(510000, Long.parseLong(model.getValueAt(0, 12).toString()));
		// Row 1 is team 7: race 1 time 240000 in column 6 and race 2 time 180000 (10:00 to 10:03)
		// in column 8, both as strings, and column 10 empty.
		assertEquals("240000", model.getValueAt(1, 6));
		assertEquals("180000", model.getValueAt(1, 8));
		assertEquals("", model.getValueAt(1, 10));

		MXPointType pointType = new MXPointType();
		pointType.setTitle("Punkte");
		pointType.saveData();
		// Point scheme: place 1 earns 10 points, place 2 earns 5.
		for (int place = 1; place <= 2; place++)
		{
			MXPoint point = new MXPoint();
			point.setPointTypeID(pointType.getPointTypeID());
			point.setPlace(place);
			point.setPoints(place == 1 ? 10 : 5);
			point.saveData();
		}
		MXResultDefinition mx = new MXResultDefinition();
		mx.setTeamClassesString("A");
		mx.setRaceID1(race1.getRaceID());
		mx.setRaceID2(race2.getRaceID());
		mx.setFactor1(1);
		mx.setFactor2(1);
		mx.setPointTypeID(pointType.getPointTypeID());
		mx.saveData();
		// The MX result list is requeried for the new definition before the export profile is
		// built.
		MXResultListModel list = new MXResultListModel(Globals.getInstance().getDBConn());
		list.setParameter(Parameter.createSimple("mx_result_def_id", mx.getDefinitionID()));
		list.requery();
		model = new MXResultExportProfile(mx).getModel();
		// 15 Punkte je Team, der Sieg im zweiten Lauf entscheidet
		assertEquals(2, model.getRowCount());
		// Race 1 puts team 7 first (10) and team 8 second (5), and race 2 the reverse, so with
		// both factors 1 each has 15; team 8 is row 0, and column 8 holds the total.
		assertEquals(8L, Long.parseLong(model.getValueAt(0, 2).toString()));
		assertEquals(15.0, Double.parseDouble(model.getValueAt(0, 8).toString()), 0.0);
		assertEquals(15.0, Double.parseDouble(model.getValueAt(1, 8).toString()), 0.0);
	}
}
