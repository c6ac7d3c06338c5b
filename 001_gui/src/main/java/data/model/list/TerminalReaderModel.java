/*
 * Shows the twenty most recent terminal bookings whose address matches a LIKE pattern, each with
 * the start number of the team that holds its transponder. The single parameter booking_address is
 * registered at the query's only placeholder.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

/**
 * @param booking_id     Primärschlüssel der Terminal-Buchung (DB-Feld: booking_id)
 * @param time           Zeitpunkt der Buchung (DB-Feld: booking_time)
 * @param token          Tokennummer (DB-Feld: token)
 */
public class TerminalReaderModel extends JDBCTableModel
{
  public final static String COL_BOOKING_ID = "booking_id";
  public final static String COL_START_FLAG = "start_flag";
  public final static String COL_TIME = "booking_time";
  public final static String COL_ADDRESS = "address";
  public final static String COL_TOKEN = "token";
  public final static String COL_TEAM_NUMBER = "team_number";

  public TerminalReaderModel(JDBCConnection dbConn) throws
					 Exception
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
	  // The inner select top 20 ordered by booking_time desc picks the latest twenty matches
	  // before the team lookup runs. The subquery links a token to a team only through races whose
	  // start and end dates enclose the booking time. If several teams qualify, min returns the
	  // lowest start number; if none does, team_number is NULL.
	  query = "select b.booking_id," + crlf +
			  "       b.start_flag," + crlf +
              "       b.booking_time," + crlf +
              "       b.address," + crlf +
              "       b.token," + crlf +
              "       (" + crlf +
              "         select min(t.team_number)" + crlf +
              "         from transponders tr" + crlf +
              "         join parties p on tr.party_id = p.party_id " + crlf +
              "         join teams t on p.team_id = t.team_id" + crlf +
              "         join races r on t.race_id = r.race_id and r.start_date <= b.booking_time and r.end_date >=  b.booking_time" + crlf +
              "         where tr.transponder_number = b.token   " + crlf +
              "       ) team_number" + crlf +
			  "from (select top 20 * from term_bookings where address like ?" + crlf +
              "order by booking_time desc) b" + crlf;
  }

  @Override
  protected void initParameterNames()
  {
    parameterNames.put("booking_address", 1);
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_BOOKING_ID, "booking_id");
    addColumn(COL_START_FLAG, "SB");    
    addColumn(COL_TIME,"Datum/Zeit");
    addColumn(COL_ADDRESS, "Adr");
    addColumn(COL_TOKEN, "Transponder");
    addColumn(COL_TEAM_NUMBER, "Start-Nr.");
  }
}
