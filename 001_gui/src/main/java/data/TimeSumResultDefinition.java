/*
 * Loads, saves and deletes one row of tsum_result_definitions, keyed by definition ID, holding an
 * event, a comma-separated list of team classes and up to three optional race IDs. Statements come
 * from prepareStatements, requery fills the fields from the row, and saveData picks update or
 * insert by whether the ID is positive. The team classes are held both as the raw string and as a
 * list, and the two setters keep them in step. Setting the ID also sets the global current race
 * ID, and deleting sets it to 0.
 */
package data;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.StringTokenizer;

import de.obbevo.util.Nvl;

/**
 * Description - The DAO class for managing the list of defined timing results.
 */

public class TimeSumResultDefinition extends Data {

	public static final String SEQUENCE = "tsum_result_definitions_s";
	
	private int definitionID;
	private String teamClassesString;
	private ArrayList<String> teamClasses;
	private int eventID;
	private Integer raceID1;
	private Integer raceID2;
	private Integer raceID3;



	/**
	 * Passing 0 skips requery, so the object stays unsaved until saveData draws an ID from the
	 * sequence.
	 */
	public TimeSumResultDefinition() throws Exception {
		this(0);
		raceID1 = null;
		raceID2 = null;
		raceID3 = null;
	}

	/**
	 * The event ID from globals is a default; requery replaces it with the row's event_id when a
	 * row is found.
	 */
	public TimeSumResultDefinition(int thisDefinitionID) throws Exception {
		definitionID = thisDefinitionID;
		eventID = globals.getCurrentEventID();
		if (definitionID > 0)
			requery();
	}

	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement("select event_id, team_classes, race_id1, race_id2, race_id3 from tsum_result_definitions" +
				" where definition_id = ?"));
		setUpdateStatement(getConn().prepareStatement("update tsum_result_definitions set" +
				" team_classes=?, race_id1 = ?, race_id2= ?, race_id3 = ?" +
				" where definition_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into tsum_result_definitions " +
				"(definition_id, event_id, team_classes, race_id1, race_id2, race_id3) values (?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from tsum_result_definitions where definition_id = ?"));
	}

	/**
	 * When no row matches, the fields keep their values.
	 */
	public void requery() throws Exception {
		getQueryStatement().setInt(1, definitionID);
		ResultSet rs = getQueryStatement().executeQuery();

		if (rs.next()) {
			eventID = rs.getInt("event_id");
			setTeamClassesString(rs.getString("team_classes"));
			// getInt returns 0 for SQL NULL, so wasNull turns that 0 back into null.
			raceID1 = rs.getInt("race_id1");
			if (rs.wasNull()) raceID1 = null;
			raceID2 = rs.getInt("race_id2");
			if (rs.wasNull()) raceID2 = null;
			raceID3 = rs.getInt("race_id3");
			if (rs.wasNull()) raceID3 = null;
		}
		rs.close();
	}

	public void checkExists() {
	}

	public void saveData() throws Exception {
		saveData(true);
	}

	/**
	 * An ID above 0 means an existing row to update; otherwise a new ID is drawn and a row
	 * inserted. The definition ID is the last update parameter (5) but the first insert parameter
	 * (1). Only the update path calls resetAllLastBookings.
	 */
	public void saveData(boolean doCommit) throws Exception {
		if (definitionID > 0) {
			getUpdateStatement().setString(1, teamClassesString);
			if (raceID1 == null)
				getUpdateStatement().setNull(2, Types.INTEGER);
			else
				getUpdateStatement().setInt(2, raceID1);
			if (raceID2 == null)
				getUpdateStatement().setNull(3, Types.INTEGER);
			else
				getUpdateStatement().setInt(3, raceID2);
			if (raceID3 == null)
				getUpdateStatement().setNull(4, Types.INTEGER);
			else
				getUpdateStatement().setInt(4, raceID3);
			getUpdateStatement().setInt(5, definitionID);
			checkExists();
			getUpdateStatement().executeUpdate();
			globals.resetAllLastBookings(doCommit, true);
		} else {
			// Going through setDefinitionID makes the new definition the global current race as
			// well.
			setDefinitionID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, definitionID);
			getInsertStatement().setInt(2, eventID);
			getInsertStatement().setString(3, teamClassesString);
			if (raceID1 == null)
				getInsertStatement().setNull(4, Types.INTEGER);
			else
				getInsertStatement().setInt(4, raceID1);
			if (raceID2 == null)
				getInsertStatement().setNull(5, Types.INTEGER);
			else
				getInsertStatement().setInt(5, raceID2);
			if (raceID3 == null)
				getInsertStatement().setNull(6, Types.INTEGER);
			else
				getInsertStatement().setInt(6, raceID3);
			checkExists();
			getInsertStatement().executeUpdate();
		}
		if (doCommit)
			getDBConn().commit();
	} // end saveData

	public void deleteData() throws Exception {
		deleteData(true);
	} // end deleteData

	public void deleteData(boolean doCommit) throws Exception {
		getDeleteStatement().setInt(1, definitionID);
		getDeleteStatement().executeUpdate();
		if (doCommit)
			getDBConn().commit();
		
		// after deleting need to set current race to 0
		globals.setCurrentRaceID(0);

	} // end deleteData

	/**
	 * The global current race ID follows every ID change, including the one saveData makes on
	 * insert.
	 */
	public void setDefinitionID(int definitionID) {
		this.definitionID = definitionID;
		// keep the current race definition globally
		globals.setCurrentRaceID(definitionID);
	}

	public int getDefinitionID() {
		return definitionID;
	}

	public void setEventID(int eventID) {
		this.eventID = eventID;
	}

	public int getEventID() {
		return eventID;
	}

	/**
	 * Null, zero or negative values become null, so saveData writes SQL NULL; for example 0 is
	 * stored as null, 5 as 5. The same rule holds for the other two race setters.
	 */
	public void setRaceID1(Integer raceId1) {
		if (raceId1 != null && raceId1 > 0)
			this.raceID1 = raceId1;
		else
			this.raceID1 = null;
	}

	public Integer getRaceID1() {
		return raceID1;
	}

	public void setRaceID2(Integer raceId2) {
		if (raceId2 != null && raceId2 > 0)
			this.raceID2 = raceId2;
		else
			this.raceID2 = null;
	}

	public Integer getRaceID2() {
		return raceID2;
	}

	public void setRaceID3(Integer raceId3) {
		if (raceId3 != null && raceId3 > 0)
			this.raceID3 = raceId3;
		else
			this.raceID3 = null;
	}

	public Integer getRaceID3() {
		return raceID3;
	}

	
	
	
	/**
	 * Tokens are trimmed and blank ones dropped, so " A, ,B" gives [A, B]; null input gives an
	 * empty list.
	 */
	private static ArrayList<String> convertStringToList(String input, String delim) {
		ArrayList<String> v = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(Nvl.nvl(input, ""), delim, false);
		while (st.hasMoreElements()) {
			String cl = Nvl.nvl((String) st.nextElement(), "").trim();
			if (!cl.isEmpty())
				v.add(cl);
		}
		return v;
	}

	/**
	 * The delimiter goes only between items, so [A, B] gives "A,B"; the list must not be null.
	 */
	private static String convertListToString(ArrayList<String> v, String delim) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i < v.size(); i++) {
			sb.append(v.get(i));
			if (i < v.size()-1)
				sb.append(delim);
		}
		return sb.toString();
	}

	
	/**
	 * The string is kept exactly as given while the list is cleaned, so saveData writes the
	 * untrimmed text.
	 */
	public void setTeamClassesString(String teamClasses) {
		this.teamClassesString = teamClasses;
		this.teamClasses = convertStringToList(teamClasses, ",");
	}
	
	public String getTeamClassesString() {
		return teamClassesString;
	}

	
	/**
	 * The list is kept as passed in and the string is built once, so later changes to that list do
	 * not reach the string.
	 */
	public void setTeamClasses(ArrayList<String> teamClasses) {
		this.teamClasses = teamClasses;
		this.teamClassesString = convertListToString(teamClasses, ",");
	}
	public ArrayList<String> getTeamClasses() {
		return teamClasses;
	}
} // end TimeSumResultDefinition class
