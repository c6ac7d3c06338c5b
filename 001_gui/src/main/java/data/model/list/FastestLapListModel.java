/*
 * Lists each accepted lap of one race, one row per lap, with the team's start number and booking
 * time, fastest lap first; the query, its race_id parameter and the three display columns are
 * handed to JDBCTableModel through its init hooks.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class FastestLapListModel extends JDBCTableModel {
	
	public static final String COL_TEAM_NUMBER = "team_number";
	public static final String COL_BOOKING_TIME = "booking_time";
	public static final String COL_LAP_TIME = "lap_time";
	
	public FastestLapListModel( JDBCConnection dbConn ) {
		super( dbConn );
	}//FastestLapListModel

	@Override
	protected void initQuery() {
		// Rows are per lap, not per team, so a team can appear many times; the join also matches
		// race_id so a team_id is only paired with laps of its own race.
		query = "select t.team_number as team_number,\n" +
				"     l.booking_time as booking_time,\n" +
				"     l.lap_time as lap_time\n" +
				"from jexa.laps l join jexa.teams t on l.team_id = t.team_id and l.race_id = t.race_id\n" +
				"where l.start_flag = 'N'\n" +
				"  and l.status_flag = 'A'\n" +
				"  and l.race_id = ?\n" +
				"order by lap_time";
	}//initQuery

	@Override
	protected void initParameterNames() {
		// The race id fills the single placeholder, position 1.
		parameterNames.put( "race_id", 1 );
	}//initParameterNames

	@Override
	protected void initColumns() {
		addColumn( COL_TEAM_NUMBER , "Start-Nr." );
		addColumn( COL_BOOKING_TIME, "Buchungszeit" );
		addColumn( COL_LAP_TIME, "Rundenzeit" );
	}//initColumns

}//class FastestLapListModel
