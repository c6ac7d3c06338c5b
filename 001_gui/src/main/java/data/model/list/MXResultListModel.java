/*
 * Builds combined points standings for one result definition across up to three races. requery
 * prepares the insert and points-lookup statements and loads the definition. It then runs
 * fillPlaces once per race ID: fillPlaces computes that race's standings, gives consecutive places
 * to the teams that count, looks up the points for each place and stores them in mx_places. Only
 * after that does the inherited requery load the summary rows from mx_results. The statements and
 * the definition are shared fields, so fillPlaces must run between prepareStatements and
 * closeStatements.
 */
package data.model.list;

import data.Laps;
import data.MXResultDefinition;
import data.TeamClass;

import database.JDBCConnection;

import global.Parameter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import de.obbevo.util.Nvl;

/*
 * Über RaceResultListModel werden die Rennergebnisse der hinterlegten Läufe abgerufen
 * und in der DB Tabelle mx_places für die weitere Verarbeitung zwischengespeichert.
 */
public class MXResultListModel extends ResultListModel {
	
	public static final String COL_POINTS1 = "points1";
	public static final String COL_POINTS2 = "points2";
	public static final String COL_POINTS3 = "points3";
	public static final String COL_POINTS_ALL = "points_all";
	
	/**
	 * Loaded at the start of each requery; initQuery and fillPlaces read its classes, races, point
	 * type and ID.
	 */
	private MXResultDefinition resultDefinition;
	private PreparedStatement insert;
	private PreparedStatement queryPoints;
	
	public MXResultListModel(JDBCConnection dbConn) { 
		super(dbConn);
	}
	
	//Fügt die Rennergebnisse aller hinterlegten Läufe zusammen.
	public void requery(){
		try {
			prepareStatements();
			int resultDefinitionID = parameter.getIntValue("mx_result_def_id");
			log.debug("Definition-ID: " + resultDefinitionID);
			resultDefinition = new MXResultDefinition(resultDefinitionID);
			// fillPlaces skips a null race ID, so an unset race slot adds nothing.
			fillPlaces(resultDefinition.getRaceID1());
			fillPlaces(resultDefinition.getRaceID2());
			fillPlaces(resultDefinition.getRaceID3());
			super.requery();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// The statements are closed after every requery, whether it succeeded or failed.
			closeStatements();
		}
	}
	
	/**
	 * Each close has its own try, so a failure on the first statement still lets the second one
	 * close; both fields are then cleared.
	 */
	private void closeStatements(){
		try {
			if (insert != null) insert.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (queryPoints != null) queryPoints.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		insert = null;
		queryPoints = null;
	}
	
	protected void initQuery(){
		// Without a loaded definition the IN list holds only '0'; otherwise it is built from the
		// definition's classes.
		String teamClassesString = "'0'";
		if (resultDefinition != null){
			teamClassesString = TeamClass.convertArrayToString(resultDefinition.getTeamClasses());
		} 
		
		// Only teams with points_all above zero are listed. Ties on the total are broken by the
		// third race's points, then the second's, then the first's, with nulls mapped to -1 so
		// they sort last.
		query =
			"select team_id as team_id,\n" +
			"       0 as place,\n" +
			"       team_number as team_number,\n" +
			"       team_class as team_class,\n" +
			"       country_code1 nation,\n" +
			"       party_name as party_name,\n" +
			"       teamname as teamname,\n" +
			"       points1 as points1,\n" +
			"       points2 as points2,\n" +
			"       points3 as points3,\n" +
			"       points_all points_all\n" +
			"from mx_results\n" +
			"where definition_id = ?\n" +
			"  and team_class in (" + teamClassesString + ")\n"+
			"  and points_all > 0\n" +
			"order by nvl(points_all,-1) desc, nvl(points3,-1) desc, nvl(points2,-1) desc, nvl(points1,-1) desc";
	}
	
	protected void initParameterNames(){
		parameterNames.put("mx_result_def_id", new Integer(1));
	}
	
	/**
	 * Both statements are prepared at the start of each requery, reused for every inserted row and
	 * closed when the requery ends. A failure aborts the requery.
	 */
	private void prepareStatements(){
		try {
			insert = dbConn.getConn().prepareStatement("insert into mx_places (definition_id, race_id, team_number, place, team_class, laps, laps_in, racing_time, points) values (?,?,?,?,?,?,?,?,?)");
			queryPoints = dbConn.getConn().prepareStatement("select p.points from mx_points p where p.point_type_id = ? and p.place= ? ");
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	protected void initColumns(){
		addColumn("team_id", "team_id");
		addColumn("place", "Platz");
		addColumn("team_number", "Start-Nr.");
		addColumn("team_class", "Kl.");
		addColumn("nation", "Nat.");
		addColumn("party_name", "Teilnehmer");
		addColumn("teamname", "Team");
		addColumn(COL_POINTS1, "Pkt. 1");
		addColumn(COL_POINTS2, "Pkt. 2");
		addColumn(COL_POINTS3, "Pkt. 3");
		addColumn(COL_POINTS_ALL, "Gesamt");
	}
	
	protected void fillDeficit(){
		//nicht verwendet
	}
	
	
	/**
	 * Does nothing for a null race ID. Earlier mx_places rows for this race and definition are
	 * deleted first, so a rerun replaces rows rather than adding to them. The whole race is
	 * committed once at the end, or rolled back if any step fails.
	 */
	private void fillPlaces(Integer raceID) throws Exception {
		log.debug("Fülle Zwischenspeicher für Rennergebnis, raceID: " + raceID);
		if (raceID != null){
			try {
				//convert Laps
				Laps laps = new Laps("FINAL");
				laps.fillLaps(raceID.intValue());
				//setup resultListModel
				RaceResultListModel raceResultListModel = new RaceResultListModel(dbConn);
				Parameter raceResultParameter = Parameter.createSimple("race_id", raceID);
				raceResultParameter.put("team_classes", resultDefinition.getTeamClasses());
				raceResultListModel.setParameter(raceResultParameter);
				// The race standings use the definition's classes, and their row order sets the
				// places assigned below.
				raceResultListModel.requery();
				//remove previous entries
				dbConn.exec("delete from mx_places where race_id = " + raceID + " and definition_id = " + resultDefinition.getDefinitionID());
				//fill
				int place = 0;
				int points = 0;
				for (int i=0; i<raceResultListModel.getRowCount(); i++){
					// Rows without a team class, and teams whose out_flag is not N, are skipped
					// and take no place; a missing out_flag counts as N. Example: for A, B marked
					// out, and C in that order, A gets place 1, B gets no row and C gets place 2.
					if (!Nvl.nvl(((String)raceResultListModel.getValueAt(i, "team_class")), "NULL").equals("NULL")){
						if (Nvl.nvl(((String)raceResultListModel.getValueAt(i, "out_flag")), "N").equals("N")){
							place++;
							insert.clearParameters();
							insert.setInt(1, resultDefinition.getDefinitionID());
							insert.setInt(2, raceID);
							insert.setInt(3, raceResultListModel.getIntegerValueAt(i, "team_number"));
							insert.setInt(4, place);
							insert.setString(5, (String) raceResultListModel.getValueAt(i, "team_class"));
							insert.setInt(6, raceResultListModel.getIntegerValueAt(i, "laps"));
							insert.setDouble(7, raceResultListModel.getDoubleValueAt(i, "laps_in"));
							insert.setLong(8, raceResultListModel.getLongValueAt(i, "racing_time"));
							//resolve points
							queryPoints.clearParameters();
							queryPoints.setInt(1, resultDefinition.getPointTypeID());
							queryPoints.setInt(2, place);
							// Points come from the definition's point scheme for this place; a
							// place with no row in mx_points scores 0.
							ResultSet rs = queryPoints.executeQuery();
							if (rs.next()){
								points = rs.getInt(1);
							} else {
								points = 0;
							}
							rs.close();
							insert.setInt(9, points);
							insert.executeUpdate();
						}
					}
				}
				dbConn.commit();
			} catch (Exception e){
				dbConn.rollback();
				e.printStackTrace();
				throw e;
			}
		}
	}
}
