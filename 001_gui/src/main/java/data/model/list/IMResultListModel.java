/*
 * Base for the race result tables: it holds the column keys shared by subclasses and the loaded
 * Race. Its requery runs the database query and then the subclass's fillDeficit, so the gap
 * columns are always computed on freshly loaded rows.
 */
package data.model.list;

import data.Race;
import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

import de.obbevo.util.StringUtils;

public abstract class IMResultListModel extends JDBCTableModel {
	
	public static final String COL_TEAM_ID = "team_id";
	public static final String COL_PLACE =  "place";
	public static final String COL_TEAM_NUMBER = "team_number";
	public static final String COL_TEAM_CLASS = "team_class";
	public static final String COL_NATION = "nation";
	public static final String COL_PARTY_NAME = "party_name";
	public static final String COL_TEAMNAME = "teamname";
	public static final String COL_LAPS =  "laps";
	public static final String COL_LAPS_IN =  "laps_in";
	public static final String COL_RACING_TIME =  "racing_time";
	public static final String COL_DEFICIT =  "deficit";
	public static final String COL_CLASS_DEFICIT = "class_deficit";
	public static final String COL_LAST_LAP =  "last_lap";
	public static final String COL_FASTEST_LAP =  "fastest_lap";
	public static final String COL_AVG_LAP =  "avg_lap";
	public static final String COL_FINISHED = "finished_flag";
	public static final String COL_PENALTY = "penalty";
	public static final String COL_OUT = "out_flag";

	public static final String COL_LAP_TIME = "lap_time"; 
	
	/**
	 * Rebuilt from race_id on each requery; keeps its previous value when race_id is absent.
	 */
	protected transient Race race;
	
	public IMResultListModel(JDBCConnection dbConn){
		super(dbConn);
	}
	
	public void requery(){
		try {
			if (parameter != null && parameter.containsKey("race_id")){
				race = new Race(parameter.getIntValue("race_id"));
			}
			//ohne Klassenfilter alle Klassen abfragen
			if (parameter != null && (!parameter.containsKey("team_class") || StringUtils.isEmpty(parameter.getStringValue("team_class")))){
				// The pattern % makes the team_class LIKE filter accept any non-null class.
				parameter.setValue("team_class", "%");
			}
			// fillDeficit must come after the rows are loaded; a failure in either step is
			// rethrown as an unchecked exception.
			super.requery();
			fillDeficit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	protected abstract void fillDeficit();

}
