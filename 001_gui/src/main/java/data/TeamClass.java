package data;

import data.exception.TeamClassExistsException;

import database.JDBCConnection;

import global.Globals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import de.obbevo.util.Nvl;

/**
 * Description - The DAO to manage team classes.
 */

public class TeamClass extends Data {

	private boolean isNew = true;
	private int eventID;
	private String classCode = "";
	private String className;
	private String description;
	
	private String capacityEnabledFlag;
	private String ageEnabledFlag;
	private String lapsEnabledFlag = "N";
	
	private Integer capacityFrom;
	private Integer capacityTo = null;
	
	private Integer ageFrom;
	private Integer ageTo = null;
	
	private Integer lapsFrom;
	private Integer lapsTo = null;
	
	
	public TeamClass(String thisClassCode) throws Exception {
		this(thisClassCode, Globals.getInstance().getCurrentEventID());
	}

	public TeamClass(String thisClassCode, int thisEventID) throws Exception {
		// A null code becomes blank and surrounding spaces are removed, so the code always matches
		// the trimmed form that setClassCode stores.
		this.classCode = Nvl.nvl(thisClassCode, "").trim(); // if null class code passed in then use blank as default
		eventID = thisEventID;
		
		requery();
	} // end constructor

	/* (non-Javadoc)
	 * @see data.Data#prepareStatements()
	 */
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement("select * from team_classes where class_code = ? and event_id = ?"));
		setExistsStatement(getConn().prepareStatement("select 1 from team_classes where class_code = ? and event_id = ?"));
		setUpdateStatement(getConn().prepareStatement("update team_classes set class_name=?, "
				+ "description=?, "
				+ "capacity_enabled_flag=?, "
				+ "capacity_from=?, "
				+ "capacity_to=?, "
				+ "age_enabled_flag=?, "
				+ "age_from=?, "
				+ "age_to=?, "
				+ "laps_enabled_flag=?, "
				+ "laps_from=?, "
				+ "laps_to=?  "
				+ "where class_code = ? and event_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into team_classes ("
				+ "class_name, "
				+ "description, "
				+ "capacity_enabled_flag, "
				+ "capacity_from, "
				+ "capacity_to, "
				+ "age_enabled_flag, "
				+ "age_from, "
				+ "age_to, "
				+ "laps_enabled_flag, "
				+ "laps_from, "
				+ "laps_to, "
				+ "class_code, "
				+ "event_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from team_classes where class_code = ? and event_id = ?"));
		
	} // end prepareStatements

	
	
	/* (non-Javadoc)
	 * @see data.Data#requery()
	 */
	public void requery() throws Exception {

		getQueryStatement().setString(1, classCode);
		getQueryStatement().setInt(2, eventID);
		ResultSet rs = getQueryStatement().executeQuery();

		if (rs.next()) {
			isNew = false;
			className = rs.getString("class_name");
			description = rs.getString("description");
			
			capacityEnabledFlag = rs.getString("capacity_enabled_flag");
			// getInt would return 0 for a SQL NULL, so each bound is first read as text. NULL,
			// empty text or the text "null" all become a null bound.
			if (rs.getString("capacity_from") != null && !rs.getString("capacity_from").isEmpty() && !rs.getString("capacity_from").equalsIgnoreCase("null"))
				capacityFrom = rs.getInt("capacity_from");
			else
				capacityFrom = null;
			if (rs.getString("capacity_to") != null && !rs.getString("capacity_to").isEmpty() && !rs.getString("capacity_to").equalsIgnoreCase("null"))
				capacityTo = rs.getInt("capacity_to");
			else
				capacityTo = null;

			ageEnabledFlag = rs.getString("age_enabled_flag");
			if (rs.getString("age_from") != null && !rs.getString("age_from").isEmpty() && !rs.getString("age_from").equalsIgnoreCase("null"))
				ageFrom = rs.getInt("age_from");
			else
				ageFrom = null;
			if (rs.getString("age_to") != null && !rs.getString("age_to").isEmpty() && !rs.getString("age_to").equalsIgnoreCase("null"))
				ageTo = rs.getInt("age_to");
			else
				ageTo = null;

			lapsEnabledFlag = rs.getString("laps_enabled_flag");
			if (rs.getString("laps_from") != null && !rs.getString("laps_from").isEmpty() && !rs.getString("laps_from").equalsIgnoreCase("null"))
				lapsFrom = rs.getInt("laps_from");
			else
				lapsFrom = null;
			if (rs.getString("laps_to") != null && !rs.getString("laps_to").isEmpty() && !rs.getString("laps_to").equalsIgnoreCase("null"))
				lapsTo = rs.getInt("laps_to");
			else
				lapsTo = null;
		} else {
			// With no stored row all three dimensions are switched off and isNew stays true, so
			// the next save inserts.
			setCapacityEnabled(false);
			setAgeEnabled(false);
			setLapsEnabled(false);
		}
		rs.close();
	} // end requery

	
	
	public void saveData() throws Exception {
		saveData(true);
	} // end saveData
	
	
	public void saveData(boolean doCommit) throws Exception {
		PreparedStatement saveStmt;
		
		// A new object is checked first, so inserting a class code that already exists for the
		// event throws TeamClassExistsException instead of adding a second row.
		if (isNew) {
			checkExists();
			saveStmt = getInsertStatement();
		} else {
			saveStmt = getUpdateStatement();
		}

		// Insert and update take the same parameter order, with class_code and event_id last at 12
		// and 13. That lets one binding block serve both statements, so both SQL strings must keep
		// that order.
		saveStmt.setString(1, className);
		saveStmt.setString(2, description);
		
		saveStmt.setString(3, capacityEnabledFlag);
		// When a dimension is disabled its bounds are written as NULL even if the fields hold
		// values. Re-reading the row then gives null bounds.
		if (isCapacityEnabled() && capacityFrom != null)
			saveStmt.setInt(4, capacityFrom);
		else
			saveStmt.setNull(4, Types.INTEGER);
		if (isCapacityEnabled() && capacityTo != null)
			saveStmt.setInt(5, capacityTo);
		else
			saveStmt.setNull(5, Types.INTEGER);
		
		saveStmt.setString(6, ageEnabledFlag);
		if (isAgeEnabled() && ageFrom != null)
			saveStmt.setInt(7, ageFrom);
		else
			saveStmt.setNull(7, Types.INTEGER);
		if (isAgeEnabled() && ageTo != null)
			saveStmt.setInt(8, ageTo);
		else
			saveStmt.setNull(8, Types.INTEGER);
		
		saveStmt.setString(9, lapsEnabledFlag);
		if (isLapsEnabled() && lapsFrom != null)
			saveStmt.setInt(10, lapsFrom);
		else
			saveStmt.setNull(10, Types.INTEGER);
		if (isLapsEnabled() && lapsTo != null)
			saveStmt.setInt(11, lapsTo);
		else
			saveStmt.setNull(11, Types.INTEGER);
		
		saveStmt.setString(12, classCode);
		saveStmt.setInt(13, eventID);
		
		saveStmt.executeUpdate();
		
		// After the first successful save, later saves on this object update the row instead of
		// inserting.
		isNew = false;
		// Passing false leaves the commit to the caller, so several saves can share one
		// transaction.
		if (doCommit)
			getDBConn().commit();
	}

	
	public void checkExists() throws TeamClassExistsException, Exception {
		getExistsStatement().setString(1, classCode);
		getExistsStatement().setInt(2, eventID);
		ResultSet rs = getExistsStatement().executeQuery();
		if (rs.next()) {
			throw new TeamClassExistsException();
		}
	}
	
	
	/**
	 * Builds extra SQL conditions limiting laps_in to each lap-enabled class's laps_from..laps_to
	 * range. teamClasses is pasted verbatim into an IN list, so it must already be quoted literals
	 * as built by convertArrayToString. The result starts with "and", so it must follow an
	 * existing condition. Any error is printed and whatever was built so far is returned; no
	 * matching rows gives an empty string.
	 */
	public static String getTeamClassLapClause(JDBCConnection dbConn, String teamClasses) {
		StringBuilder sb = new StringBuilder();
		
		try {
			String query = "select class_code, laps_from, laps_to\n" +
					"from team_classes\n" +
					"where laps_enabled_flag = 'Y'\n" +
					"  and class_code in (" + teamClasses + ")\n" +
					"  and event_id = ?";
			PreparedStatement ps = dbConn.getConn().prepareStatement(query);
			ps.setInt(1, Globals.getInstance().getCurrentEventID());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// class codes are embedded as SQL literals, so quotes are doubled
				String quotedClassCode = String.valueOf(rs.getString("class_code")).replace("'", "''");
				// For rows of other classes the case falls back to laps_in, so the comparison
				// becomes laps_in >= laps_in and filters nothing. Example: class A with laps 10 to
				// 20 gives "laps_in >= case when team_class = 'A' then 10 else laps_in end" plus
				// the matching "<= 20" line.
				sb.append("and laps_in >= case when team_class = '");
				sb.append(quotedClassCode);
				sb.append("' then ");
				sb.append(Nvl.nvl(rs.getString("laps_from"), "laps_in"));
				sb.append(" else laps_in end\n");
				
				sb.append("and laps_in <= case when team_class = '");
				sb.append(quotedClassCode);
				sb.append("' then ");
				sb.append(Nvl.nvl(rs.getString("laps_to"), "laps_in"));
				sb.append(" else laps_in end\n");
			}
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}


	
	
	
	/* (non-Javadoc)
	 * @see data.Data#deleteData()
	 */
	public void deleteData() throws Exception {
		deleteData(true);
	} // end deleteData
	
	
	public void deleteData(boolean doCommit) throws Exception {
		getDeleteStatement().setString(1, classCode);
		getDeleteStatement().setInt(2, eventID);
		getDeleteStatement().executeUpdate();
		if (doCommit)
			getDBConn().commit();
	} // end deleteData
	
	
	
	
	public void setCapacityEnabled(boolean enabled) {
		if (enabled)
			capacityEnabledFlag = "Y";
		else
			capacityEnabledFlag = "N";
	}

	public void setAgeEnabled(boolean enabled) {
		if (enabled)
			ageEnabledFlag = "Y";
		else
			ageEnabledFlag = "N";
	}

	public void setLapsEnabled(boolean enabled) {
		if (enabled)
			lapsEnabledFlag = "Y";
		else
			lapsEnabledFlag = "N";
	}

	public boolean isCapacityEnabled() {
		// A missing flag counts as disabled, and "y" counts the same as "Y".
		return Nvl.nvl(capacityEnabledFlag, "N").equalsIgnoreCase("Y");
	}

	public boolean isAgeEnabled() {
		return Nvl.nvl(ageEnabledFlag, "N").equalsIgnoreCase("Y");

	}

	public boolean isLapsEnabled() {
		return Nvl.nvl(lapsEnabledFlag, "N").equalsIgnoreCase("Y");

	}

	/**
	 * @param isNew the isNew to set
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}


	/**
	 * @return the isNew
	 */
	public boolean isNew() {
		return isNew;
	}


	/**
	 * @param eventID the eventID to set
	 */
	public void setEventID(int eventID) {
		this.eventID = eventID;
	}


	/**
	 * @return the eventID
	 */
	public int getEventID() {
		return eventID;
	}


	/**
	 * @param classCode the classCode to set
	 */
	public void setClassCode(String classCode) {
		// Surrounding spaces are removed, but null is kept as null.
		if (classCode != null)
			classCode = classCode.trim();
		this.classCode = classCode;
	}


	/**
	 * @return the classCode
	 */
	public String getClassCode() {
		return classCode;
	}


	/**
	 * @param className the className to set
	 */
	public void setClassName(String className) {
		this.className = className;
	}


	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}


	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}


	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * @param capacityFrom the capacityFrom to set
	 */
	public void setCapacityFrom(Integer capacityFrom) {
		this.capacityFrom = capacityFrom;
	}


	/**
	 * @param capacityFrom the capacityFrom to set
	 */
	public void setCapacityFrom(String capacityFrom) {
		// Blank text clears the bound. Anything else must parse as an int, or
		// NumberFormatException is thrown. A null argument throws NullPointerException.
		if (capacityFrom.trim().isEmpty())
			this.capacityFrom = null;
		else
			this.capacityFrom = Integer.parseInt(capacityFrom);
	}


	/**
	 * @return the capacityFrom
	 */
	public Integer getCapacityFrom() {
		return capacityFrom;
	}
	
	
	/**
	 * Returns blank if null, or else a string value of capacityFrom
	 * @return
	 */
	public String getCapacityFromString() {
		if (capacityFrom == null)
			return "";
		else
			return String.valueOf(capacityFrom);
	}


	/**
	 * @param capacityTo the capacityTo to set
	 */
	public void setCapacityTo(Integer capacityTo) {
		this.capacityTo = capacityTo;
	}


	/**
	 * @param capacityTo the capacityTo to set
	 */
	public void setCapacityTo(String capacityTo) {
		if (capacityTo.trim().isEmpty())
			this.capacityTo = null;
		else
			this.capacityTo = Integer.parseInt(capacityTo);
	}

	/**
	 * @return the capacityTo
	 */
	public Integer getCapacityTo() {
		return capacityTo;
	}
	
	
	/**
	 * Returns blank if null, or else a string value of capacityTo
	 * @return
	 */
	public String getCapacityToString() {
		if (capacityTo == null)
			return "";
		else
			return String.valueOf(capacityTo);
	}


	/**
	 * @param ageFrom the ageFrom to set
	 */
	public void setAgeFrom(Integer ageFrom) {
		this.ageFrom = ageFrom;
	}


	/**
	 * @param ageFrom the ageFrom to set
	 */
	public void setAgeFrom(String ageFrom) {
		if (ageFrom.trim().isEmpty())
			this.ageFrom = null;
		else
			this.ageFrom = Integer.parseInt(ageFrom);
	}

	/**
	 * @return the ageFrom
	 */
	public Integer getAgeFrom() {
		return ageFrom;
	}
	
	
	/**
	 * Returns blank if null, or else a string value of ageFrom
	 * @return
	 */
	public String getAgeFromString() {
		if (ageFrom == null)
			return "";
		else
			return String.valueOf(ageFrom);
	}


	/**
	 * @param ageTo the ageTo to set
	 */
	public void setAgeTo(Integer ageTo) {
		this.ageTo = ageTo;
	}


	/**
	 * @param ageTo the ageTo to set
	 */
	public void setAgeTo(String ageTo) {
		if (ageTo.trim().isEmpty())
			this.ageTo = null;
		else
			this.ageTo = Integer.parseInt(ageTo);
	}

	/**
	 * @return the ageTo
	 */
	public Integer getAgeTo() {
		return ageTo;
	}
	
	
	/**
	 * Returns blank if null, or else a string value of ageTo
	 * @return
	 */
	public String getAgeToString() {
		if (ageTo == null)
			return "";
		else
			return String.valueOf(ageTo);
	}


	/**
	 * @param lapsFrom the lapsFrom to set
	 */
	public void setLapsFrom(Integer lapsFrom) {
		this.lapsFrom = lapsFrom;
	}

	/**
	 * @param lapsFrom the lapsFrom to set
	 */
	public void setLapsFrom(String lapsFrom) {
		if (lapsFrom.trim().isEmpty())
			this.lapsFrom = null;
		else
			this.lapsFrom = Integer.parseInt(lapsFrom);
	}

	/**
	 * @return the lapsFrom
	 */
	public Integer getLapsFrom() {
		return lapsFrom;
	}
	
	
	/**
	 * Returns blank if null, or else a string value of lapsFrom
	 * @return
	 */
	public String getLapsFromString() {
		if (lapsFrom == null)
			return "";
		else
			return String.valueOf(lapsFrom);
	}


	/**
	 * @param lapsTo the lapsTo to set
	 */
	public void setLapsTo(Integer lapsTo) {
		this.lapsTo = lapsTo;
	}


	/**
	 * @param lapsTo the lapsTo to set
	 */
	public void setLapsTo(String lapsTo) {
		if (lapsTo.trim().isEmpty())
			this.lapsTo = null;
		else
			this.lapsTo = Integer.parseInt(lapsTo);
	}

	/**
	 * @return the lapsTo
	 */
	public Integer getLapsTo() {
		return lapsTo;
	}
	
	
	/**
	 * Returns blank if null, or else a string value of lapsTo
	 * @return
	 */
	public String getLapsToString() {
		if (lapsTo == null)
			return "";
		else
			return String.valueOf(lapsTo);
	}



	/**
	 * Quotes each class code and doubles embedded quotes for use in an SQL IN list. Example: ["A",
	 * "O'B"] gives 'A','O''B'. The result goes into getTeamClassLapClause.
	 */
	public static String convertArrayToString(ArrayList<String> teamClasses) {
		
		StringBuilder sb = new StringBuilder("");
		
		if (teamClasses != null) {
			for (int i=0; i < teamClasses.size(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append("'");
				sb.append(String.valueOf(teamClasses.get(i)).replace("'", "''"));
				sb.append("'");
			}			
		}
		return Nvl.nvl(sb.toString(), "'0'");
	}
	
} // end TeamClass class
