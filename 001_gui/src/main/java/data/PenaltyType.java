/*
 * Maintains one row of penalty_types, a named penalty defined by a number of laps, a number of
 * seconds and a Y/N out flag. The constructor loads a positive id through requery, and saveData
 * either updates that row or inserts a new one under an id from penalty_types_s. Descriptions must
 * be unique: checkExists runs before every write and throws when another row already has the same
 * description. getByDescription looks a type up by that description and returns null if none is
 * found.
 */
package data;

import data.exception.PenaltyTypeExistsException;

import database.DBConnection;

import global.Globals;

import java.sql.ResultSet;

public class PenaltyType extends Data {
	/**
	 * Sequence that supplies ids for new penalty types.
	 */
	public static final String SEQUENCE = "penalty_types_s";

	private int penaltyTypeID;
	private String description;
	/**
	 * Stored as a double, so fractions of a lap can be kept.
	 */
	private double laps;
	private int seconds;
	/**
	 * Stored as "Y" or "N"; the boolean accessors translate to and from these values.
	 */
	private String outFlag;

	public PenaltyType() throws Exception {
		this(0);
	}

	/**
	 * Id 0 marks a new type; a positive id loads the row at once.
	 */
	public PenaltyType(int penaltyTypeID) throws Exception {
		this.penaltyTypeID = penaltyTypeID;
		if (this.penaltyTypeID > 0) {
			requery();
		}
	}

	@Override
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn()
				.prepareStatement(
						"select description,laps, seconds,out_flag from penalty_types where penalty_type_id = ?"));
		setExistsStatement(getConn().prepareStatement(
				"select 1 from penalty_types where penalty_type_id <> ? and "
						+ "description = ?"));
		setUpdateStatement(getConn()
				.prepareStatement(
						"update penalty_types set description=?, laps=?, seconds=?, "
								+ "out_flag=?  where penalty_type_id = ?"));
		setInsertStatement(getConn()
				.prepareStatement(
						"insert into penalty_types (penalty_type_id,description,laps, seconds,out_flag) values (?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement(
				"delete from penalty_types where penalty_type_id = ?"));
	}

	@Override
	public void requery() throws Exception {
		// When no row matches, all fields keep their current values.
		getQueryStatement().setInt(1, penaltyTypeID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next()) {
			description = rs.getString("description");
			laps = rs.getDouble("laps");
			seconds = rs.getInt("seconds");
			outFlag = rs.getString("out_flag");
		}
		rs.close();
	}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception {
		if (penaltyTypeID > 0) {
			getUpdateStatement().setString(1, description);
			getUpdateStatement().setDouble(2, laps);
			getUpdateStatement().setInt(3, seconds);
			getUpdateStatement().setString(4, outFlag);
			getUpdateStatement().setInt(5, penaltyTypeID);
			// The exists query leaves out this type's own id, so saving with an unchanged
			// description passes.
			checkExists();
			getUpdateStatement().executeUpdate();
		} else {
			// checkExists runs before the id is set on the object, so a failed duplicate check
			// leaves the object new.
			checkExists();
			setPenaltyTypeID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, penaltyTypeID);
			getInsertStatement().setString(2, description);
			getInsertStatement().setDouble(3, laps);
			getInsertStatement().setInt(4, seconds);
			getInsertStatement().setString(5, outFlag);
			getInsertStatement().executeUpdate();
		}
		if (commit) {
			getDBConn().commit();
		}
	}

	/**
	 * Checks, if another penalty type with the same description already
	 * exists
	 * 
	 * @throws PenaltyTypeExistsException
	 *             = if another penalty type with the same description exists
	 *             in the DB
	 * @throws Exception
	 */
	@Override
	public void checkExists() throws PenaltyTypeExistsException, Exception {
		// For a new type, penaltyTypeID is not yet assigned from the sequence here, so no stored
		// row is excluded.
		getExistsStatement().setInt(1, penaltyTypeID);
		getExistsStatement().setString(2, description);
		ResultSet rs = getExistsStatement().executeQuery();
		if (rs.next()) {
			throw new PenaltyTypeExistsException();
		}
	}

	@Override
	public void deleteData() throws Exception {
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception {
		getDeleteStatement().setInt(1, penaltyTypeID);
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();
	}

	public void setPenaltyTypeID(int penaltyTypeID) {
		this.penaltyTypeID = penaltyTypeID;
	}

	public int getPenaltyTypeID() {
		return penaltyTypeID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setOutFlag(String outFlag) {
		this.outFlag = outFlag;
	}

	public String getOutFlag() {
		return outFlag;
	}

	/**
	 * Always writes "Y" or "N", the only values getOutFlagBoolean reads as true or false.
	 */
	public void setOutFlagBoolean(boolean outFlag) {
		if (outFlag) {
			this.outFlag = "Y";
		} else {
			this.outFlag = "N";
		}
	}

	/**
	 * True only for exactly "Y"; any other stored text reads as false.
	 */
	public boolean getOutFlagBoolean() {
		return outFlag.equals("Y");
	}

	/**
	 * Returns null when no type has that description or when the query fails. String.valueOf turns
	 * a null argument into the text "null", which is then searched for. A found id is loaded
	 * through the constructor, which runs a second query.
	 */
	public static PenaltyType getByDescription(String description) {
		PenaltyType penaltyType = null;
		try {
			// Hochkommas verdoppeln, damit die Beschreibung ein SQL-Literal bleibt
			ResultSet rs = Globals
					.getInstance()
					.getDBConn()
					.execResultSet(
							"select penalty_type_id from penalty_types pt where description = '"
									+ String.valueOf(description).replace("'", "''") + "'");
			if (rs.next()) {
				penaltyType = new PenaltyType(rs.getInt(1));
			}
			DBConnection.closeResultSet(rs, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return penaltyType;
	}

	public void setLaps(double Laps) {
		this.laps = Laps;
	}

	public double getLaps() {
		return laps;
	}

	public void setSeconds(int Seconds) {
		this.seconds = Seconds;
	}

	public int getSeconds() {
		return seconds;
	}

}
