/*
 * Stores one penalty of a given type against a team in the penalties table. Rows are only inserted
 * or deleted: saveData refuses an object that already has an id, and no update statement is
 * prepared. Before inserting, checkExists rejects a second penalty of the same type for the same
 * team. Both the type and the team id must be set to nonzero values before saving.
 */
package data;

import data.exception.PenaltyExistsException;

import java.sql.ResultSet;

/**
 * Represents a penalty to a team.<br>
 * <br>
 */
public class Penalty extends Data {
	public static final String SEQUENCE = "penalties_s";

	private int PenaltyID;
	private int PenaltyTypeID;
	private int TeamID;

	/**
	 * Id 0 marks a new penalty, so no query runs.
	 */
	public Penalty() throws Exception {
		this(0);
	}

	public Penalty(int penaltyID) throws Exception {
		this.PenaltyID = penaltyID;
		if (this.PenaltyID > 0) {
			requery();
		}
	}

	@Override
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn()
				.prepareStatement(
						"select penalty_id, penalty_type_id, team_id from penalties where penalty_id = ?"));
		setExistsStatement(getConn()
				.prepareStatement(
						"select 1 from penalties where penalty_id <> ? and penalty_type_id = ? and team_id = ?"));
		setInsertStatement(getConn()
				.prepareStatement(
						"insert into penalties (penalty_id, penalty_type_id, team_id) values (?,?,?)"));
		setDeleteStatement(getConn().prepareStatement(
				"delete from penalties where penalty_id = ?"));
	}

	@Override
	public void requery() throws Exception {
		// When no row matches, the type and team ids keep their current values.
		getQueryStatement().setInt(1, PenaltyID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next()) {
			PenaltyTypeID = rs.getInt("penalty_type_id");
			TeamID = rs.getInt("team_id");
		}
		rs.close();
	}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception {
		// Both checks run before any id is drawn, so a rejected save consumes no sequence value.
		if (PenaltyTypeID == 0) {
			throw new Exception("Keine Strafe gewählt");
		}
		if (TeamID == 0) {
			throw new Exception("Kein Team gewählt");

		}
		if (PenaltyID > 0) {
			throw new Exception("No Update allowed for Penalty.");
		} else {
			// The id is assigned before checkExists, so when the duplicate check throws the object
			// already holds a positive id and a further saveData on it hits the no-update
			// exception.
			setPenaltyID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, PenaltyID);
			getInsertStatement().setInt(2, PenaltyTypeID);
			getInsertStatement().setInt(3, TeamID);
			// The new id matches no stored row, so the exclusion in the query drops nothing and
			// every existing penalty of this type and team counts as a duplicate.
			checkExists();
			getInsertStatement().executeUpdate();
		}
		if (commit) {
			getDBConn().commit();
		}
	}

	/**
	 * Checks, if another penalty with the same penalty type already exists
	 * for the team
	 * 
	 * @throws PenaltyExistsException
	 *             = if another penalty with the same penalty type and team
	 *             exists in the DB
	 * @throws Exception
	 */
	@Override
	public void checkExists() throws PenaltyExistsException, Exception {
		getExistsStatement().setInt(1, PenaltyID);
		getExistsStatement().setInt(2, PenaltyTypeID);
		getExistsStatement().setInt(3, TeamID);
		ResultSet rs = getExistsStatement().executeQuery();
		if (rs.next()) {
			throw new PenaltyExistsException();
		}
	}

	@Override
	public void deleteData() throws Exception {
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception {
		// Deletes by id only; an id of 0 matches no row.
		getDeleteStatement().setInt(1, PenaltyID);
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();
	}

	public void setPenaltyID(int penaltyID) {
		this.PenaltyID = penaltyID;
	}

	public int getPenaltyID() {
		return PenaltyID;
	}

	public void setPenaltyTypeID(int penaltyTypeID) {
		this.PenaltyTypeID = penaltyTypeID;
	}

	public int getPenaltyTypeID() {
		return PenaltyTypeID;
	}

	public void setTeamID(int teamID) {
		this.TeamID = teamID;
	}

	public int getTeamID() {
		return TeamID;
	}

}
