/*
 * Checks Laps.fillLaps on a hand-built race: one transponder and one manual booking for team 7
 * must give a start row plus two laps, timed from the box-shifted start, and the last processed
 * booking must be stored for the result type.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import database.DBConnection;

import global.Globals;

import java.sql.ResultSet;

import org.junit.Test;

import testutil.TestDb;

/**
 * Schema gegen data.Laps: Spaltenfolge von all_bookings (Startzeile mit Box-Versatz,
 * Transponder- und Handbuchung) und die Rundentabelle laps.
 */
public class AllBookingsLapsTest
{
  @Test
  public void fillLapsReadsAllBookings() throws Exception
  {
    TestDb.open();
    DBConnection conn = Globals.getInstance().getDBConn();
    conn.exec("insert into events (event_id, title) values (1, 'E')");
    conn.exec("insert into races (race_id, event_id, race_number, start_date, end_date, round_minimum) "
        + "values (1, 1, 1, '2024-05-01 10:00:00', '2024-05-01 12:00:00', '00:01:00')");
    // Box 2 has offset 5, so team 7 in box 2 starts at 10:05 instead of 10:00.
    conn.exec("insert into boxes (box_id, race_id, box_number, box_offset) values (1, 1, 2, 5)");
    conn.exec("insert into teams (team_id, race_id, team_number, box) values (1, 1, 7, 2)");
    conn.exec("insert into parties (party_id, team_id, party_number) values (1, 1, 1)");
    // Transponder "000042" links the TERM booking's token to team 7; the MAN booking carries start
    // number 7 as its token.
    conn.exec("insert into transponders (transponder_id, transponder_number, party_id) values (1, '000042', 1)");
    conn.exec("insert into bookings (booking_id, booking_number, booking_type, booking_time, token) "
        + "values (1, 1, 'TERM', '2024-05-01 10:07:00', '000042')");
    conn.exec("insert into bookings (booking_id, booking_number, booking_type, booking_time, token) "
        + "values (2, 1, 'MAN', '2024-05-01 10:07:30', '7')");
    conn.commit();

    // Worked: 10:07:00 minus 10:05:00 is 120000 ms; 10:07:30 minus 10:07:00 is 30000 ms, below the
    // 1 minute round minimum, so flag F.
    new Laps("FINAL").fillLaps(1);

    ResultSet rs = conn.execResultSet("select booking_id, booking_type, lap_time, status_flag from laps order by booking_id");
    // Start um 10:00 + 5 Minuten Box-Versatz
    assertTrue(rs.next());
    // The start row has booking id 0, so it sorts first.
    assertEquals(0, rs.getInt(1));
    assertEquals("START", rs.getString(2));
    assertEquals("A", rs.getString(4));
    assertTrue(rs.next());
    assertEquals(120000, rs.getLong(3));
    assertEquals("A", rs.getString(4));
    // 30 Sekunden sind unter dem Rundenminimum
    assertTrue(rs.next());
    assertEquals("MAN", rs.getString(2));
    assertEquals(30000, rs.getLong(3));
    assertEquals("F", rs.getString(4));
    assertFalse(rs.next());
    DBConnection.closeResultSet(rs, true);
    // Booking 2, the manual one, is the last processed booking.
    assertEquals(2, new Race(1).getLastBookingID("FINAL"));
  }
}
