/*
 * Lists unusually long laps of one race: accepted non-start laps that take at least 1.6 times
 * their team's average. Results are sorted by start number and then by lap time.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class MissingLapListModel extends JDBCTableModel {
	
	public static final String COL_BOOKING_ID = "booking_id";
	public static final String COL_TEAM_NUMBER = "team_number";
	public static final String COL_AVG_LAP_TIME = "avg_lap_time";
	public static final String COL_LAP_TIME = "lap_time";
	
	public MissingLapListModel(JDBCConnection dbConn) { 
		super(dbConn);
	}
	
	protected void initQuery(){
		// The average is taken per team and race over accepted laps that are not START bookings.
		// With an average of 60000, a lap of 96000 or more is listed and a lap of 95999 is not.
		query =
			"select  l.booking_id as booking_id,\n" +
			"t.team_number as team_number,\n" +
			"l_avg.avg_lap_time as avg_lap_time,\n" +
			"l.lap_time as lap_time\n" +
			"from laps l join teams t on l.team_id = t.team_id and status_flag='A'\n" +
			"join \n" +
		"(\n" +
		  "  select l_avg.team_id, l_avg.race_id, avg(l_avg.lap_time) as avg_lap_time\n" +
		  "  from laps l_avg\n" +
		  "  where l_avg.booking_type <> 'START'\n" +
		       "    and l_avg.status_flag = 'A'\n" +
		     "  group by l_avg.team_id, l_avg.race_id\n" +
		") l_avg on l.team_id = l_avg.team_id and l.lap_time >= (l_avg.avg_lap_time*1.60)\n" +
		"where l.booking_type <> 'START'\n" +
		  "  and l.race_id = ?\n" +
		"order by t.team_number, l.lap_time";
	}
	
	protected void initParameterNames(){
		// Fills the l.race_id placeholder, so only laps of that race are listed.
		parameterNames.put("race_id", new Integer(1));
	}
	
	protected void initColumns(){
		addColumn(COL_BOOKING_ID, "booking_id");
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");	
		addColumn(COL_AVG_LAP_TIME, "Schnitt");
		addColumn(COL_LAP_TIME, "Rundenzeit");
	}
}
