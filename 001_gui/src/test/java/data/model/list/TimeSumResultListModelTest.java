/*
 * Builds two races with start numbers 7 and 8 plus manual bookings, ranks them through a time-sum
 * definition over both races, then ranks them again after an out penalty. The helpers share the
 * static connection, and the inserts are committed before each requery.
 */
package data.model.list;

import static org.junit.Assert.assertEquals;

import global.Globals;
import global.Parameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Test;

import testutil.TestDb;

/**
 * Sum of race times: credited laps and racing time of the races of a definition are added per
 * start number; a team taken out of one race is placed last with 999.
 */
public class TimeSumResultListModelTest {

	private static Connection conn;

	/**
	 * Binds the values by position starting at 1 and runs one update; committing is left to the
	 * test.
	 */
	private static void exec(String sql, Object... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * The team_id is raceID * 10 + number, so number 8 in race 2 gets 28; the race runs from
	 * hour:00 to hour:59.
	 */
	private static void race(int raceID, int hour) throws Exception {
		exec("insert into races (race_id, event_id, race_number, start_date, end_date, round_minimum) values (?, 1, ?, ?, ?, '00:01:00')",
				raceID, raceID, Timestamp.valueOf("2026-05-01 " + hour + ":00:00"), Timestamp.valueOf("2026-05-01 " + hour + ":59:00"));
		for (int number = 7; number <= 8; number++) {
			exec("insert into teams (team_id, race_id, team_number, team_class) values (?, ?, ?, 'A')", raceID * 10 + number, raceID, number);
		}
	}

	/**
	 * The token is the start number as text.
	 */
	private static void lap(int token, int hour, int minute) throws Exception {
		exec("insert into bookings (booking_id, booking_number, booking_type, booking_time, token) values (next value for bookings_s, 0, 'MAN', ?, ?)",
				Timestamp.valueOf("2026-05-01 " + hour + ":" + minute + ":00"), String.valueOf(token));
	}

	@Test
	public void lapsAndTimesAreSummedPerStartNumber() throws Exception {
		TestDb.open();
		conn = Globals.getInstance().getDBConn().getConn();
		exec("insert into events (event_id, title) values (1, 'Test')");
		exec("insert into team_classes (class_code, event_id) values ('A', 1)");
		race(1, 10);
		race(2, 12);
		lap(7, 10, 5); lap(7, 10, 10); lap(8, 10, 6);
		lap(7, 12, 5); lap(8, 12, 3); lap(8, 12, 6); lap(8, 12, 9);
		exec("insert into tsum_result_definitions (definition_id, event_id, team_classes, race_id1, race_id2) values (1, 1, 'A', 1, 2)");
		conn.commit();

		TimeSumResultListModel model = new TimeSumResultListModel(Globals.getInstance().getDBConn());
		model.setParameter(Parameter.createSimple("time_sum_result_def_id", 1));
		model.requery();
		// Number 8 leads with 1 + 3 = 4 laps against 2 + 1 = 3. Its time is 6 + 9 minutes, 900000
		// ms, of which race 2 gives 540000. Its team_id 18 is its race 1 team.
		assertEquals(2, model.getRowCount());
		assertEquals(Integer.valueOf(8), model.getIntegerValueAt(0, "team_number"));
		assertEquals(Integer.valueOf(18), model.getIntegerValueAt(0, "team_id"));
		assertEquals(4.0, model.getDoubleValueAt(0, "laps_in_all"), 0.0);
		assertEquals(Long.valueOf(900000), model.getLongValueAt(0, "racing_time_all"));
		assertEquals(Long.valueOf(540000), model.getLongValueAt(0, "racing_time2"));
		assertEquals(3.0, model.getDoubleValueAt(1, "laps_in_all"), 0.0);
		// The definition names no third race, so laps_in3 stays null.
		assertEquals(null, model.getValueAt(1, "laps_in3"));

		exec("insert into penalty_types (penalty_type_id, description, out_flag) values (1, 'AdW', 'Y')");
		// The out penalty hits team 28, number 8 in race 2, so number 7 moves up and number 8 gets
		// place 999.
		exec("insert into penalties (penalty_id, penalty_type_id, team_id) values (1, 1, 28)");
		conn.commit();
		model.requery();
		assertEquals(Integer.valueOf(7), model.getIntegerValueAt(0, "team_number"));
		assertEquals(Integer.valueOf(999), model.getIntegerValueAt(1, "place"));
	}
}
