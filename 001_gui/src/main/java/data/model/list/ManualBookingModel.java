/*
 * Lists manual bookings, either all of them or only those whose token matches a LIKE pattern.
 * initQuery builds both query texts. On each requery, requery picks one of them from the
 * booking_token parameter, prepares the statement again and then loads the rows.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

import java.sql.SQLException;

import de.obbevo.util.StringUtils;

public class ManualBookingModel extends JDBCTableModel {
	
	public static final String COL_BOOKING_ID = "booking_id";
	public static final String COL_BOOKING_NUMBER = "booking_number";
	public static final String COL_TOKEN = "token";
	public static final String COL_TIME = "booking_time";
	public static final String COL_START_FLAG = "start_flag";
	public static final String COL_STATUS = "status";
	
	private String queryFilter = "";
	private String queryFull = "";
	
	public ManualBookingModel(JDBCConnection dbConn) {
		super(dbConn);
	}
	
	protected void initQuery(){
		queryFull =
			"select booking_id,\n" +
			"       booking_number,\n" +
			"       token,\n" +
			"       booking_time,\n" +
			"       start_flag,\n" +
			"       status\n" +
			"from man_bookings b\n";
		queryFilter =
			queryFull +
			"where token like ?";
		query = queryFull;
	}
		
	protected void initParameterNames(){
		parameterNames.put("booking_token", new Integer(1));
	}
	
	protected void initColumns(){
		addColumn(COL_BOOKING_ID, "booking_id");
		addColumn(COL_BOOKING_NUMBER, "ID");
		addColumn(COL_TOKEN, "Start-Nr.");
		addColumn(COL_TIME, "Datum/Zeit");
		addColumn(COL_START_FLAG, "Start");
		addColumn(COL_STATUS, "Status");
	}

	public void requery(){
		initQuery();
		// A missing or empty booking_token selects the unfiltered query, which has no placeholder.
		// A value such as 12% selects tokens starting with 12.
		if (parameter != null && parameter.containsKey("booking_token") && !StringUtils.isEmpty(parameter.getStringValue("booking_token"))){
			query = queryFilter;
		} else {
			query = queryFull;
		}
		try {
			// The query text may have changed, so the statement is prepared again before the
			// inherited requery runs it.
			prepareQuery();
		} catch (SQLException e){
			throw new RuntimeException(e);
		}
		super.requery();
	}
}
