/*
 * Shows the 20 manual bookings with the highest booking_id, highest first, together with their
 * tokens; no parameters are needed.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class ManualInputListModel extends JDBCTableModel {
	
	public static final String COL_BOOKING_ID = "booking_id";
	public static final String COL_TOKEN = "token";
	
	public ManualInputListModel(JDBCConnection dbConn) {
		super(dbConn);
	}
	
	protected void initQuery(){
		query =
			"select top 20 booking_id as booking_id,\n" +
			"token as token\n" +
			"from man_bookings\n" +
			"order by booking_id desc";
	}
		
	/**
	 * Empty because the query has no placeholders.
	 */
	protected void initParameterNames(){}
	
	protected void initColumns(){
		addColumn(COL_BOOKING_ID, "booking_id");
		addColumn(COL_TOKEN, "Start-Nr.");
	}
}
