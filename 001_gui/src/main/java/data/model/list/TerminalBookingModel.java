/*
 * Lists terminal bookings, either all of them or only those whose token matches a LIKE pattern.
 * initQuery builds both statement texts. requery picks one by whether booking_token is non-empty,
 * prepares it, then hands over to the inherited requery.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

import java.sql.SQLException;

import de.obbevo.util.StringUtils;

/**
 * @param booking_id     Primärschlüssel der Terminal-Buchung (DB-Feld: booking_id)
 * @param booking_number Zeitnahme-Terminal-Buchungsnummer (DB-Feld: booking_number)
 * @param token          Tokennummer (DB-Feld: token)
 * @param time           Zeitpunkt der Buchung (DB-Feld: booking_time)
 * @param status         Fehlerstatus der Buchung (DB-Feld: status)
 */
public class TerminalBookingModel extends JDBCTableModel
{
  public final static String COL_BOOKING_ID = "booking_id";
  public final static String COL_BOOKING_NUMBER = "booking_number";
  public final static String COL_TOKEN = "token";
  public final static String COL_TIME = "booking_time";
  public final static String COL_START_FLAG = "start_flag";
  public final static String COL_STATUS = "status";
  /**
   * Unfiltered select; it ends with a line break so the where clause can be appended to it.
   */
  private String queryFull = "";
  private String queryFilter = "";

  public TerminalBookingModel(JDBCConnection dbConn) throws
					 Exception
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    queryFull = "select booking_id," + crlf +
                "       booking_number," + crlf +
                "       token," + crlf +
                "       booking_time," + crlf +
                "       start_flag," + crlf +
                "       status" + crlf +
                "from term_bookings b" + crlf;
    // like lets a booking_token such as 12% select every token that starts with 12.
    queryFilter = queryFull + "where token like ?";
    query = queryFull;
  }

  @Override
  protected void initParameterNames()
  {
    // Index 1 exists only in queryFilter; the full query has no placeholder.
    parameterNames.put("booking_token", 1);
  }

  @Override
	  public void requery()
	  {
		  initQuery();
		  
			// An absent or empty booking_token falls back to the full list.
			if( parameter != null
					&& 
					!StringUtils.isEmpty(parameter.getStringValue("booking_token")))
				query = queryFilter;
			else
				query = queryFull;
			
			try
			{
				// Preparing must follow the choice so the statement matches the chosen text; a
				// checked SQLException is rethrown unchecked because requery declares none.
				prepareQuery();
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		  super.requery();
	  }

  
  @Override
  protected void initColumns()
  {
    addColumn(COL_BOOKING_ID, "booking_id");
    addColumn(COL_BOOKING_NUMBER, "ID");
    addColumn(COL_TOKEN,"Transponder");
    addColumn(COL_TIME,"Datum/Zeit");
    addColumn(COL_START_FLAG,"Start");
    addColumn(COL_STATUS, "Status");
  }
}
