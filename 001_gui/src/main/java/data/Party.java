/*
 * Maps one row of the parties table to an object and back, using the statements built in
 * prepareStatements for load, update, insert and delete. A positive partyID means the row is
 * stored: the constructor then calls requery, and saveData updates it. Otherwise saveData takes an
 * id from the parties_s sequence, inserts, and only then stores the id through setPartyID, which
 * also hands it to the held transponders. party_number is a position within a team starting at 1:
 * getNextPartyNumber appends after the highest number, and deleteData closes gaps through
 * renumberParties. The commit flag on saveData and deleteData lets a caller group several changes
 * into one transaction.
 */
package data;

import database.DBConnection;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

/**
 * Represents a party.<br>
 * <br>
 */
public class Party extends Data {
	/**
	 * Sequence name passed to getNextSequenceValue when a new party is inserted.
	 */
	public static final String SEQUENCE = "parties_s";

	/**
	 * At most 0 for an object not yet stored (-1 from the constructors, 0 after clear); saveData
	 * treats any value above 0 as an existing row.
	 */
	private int partyID;
	/**
	 * -1 marks a party without a team, which saveData rejects on insert.
	 */
	private int teamID = -1;
	private int partyNumber;
	private Timestamp dateOfBirth;
	private String firstName;
	private String lastName;
	private String street;
	private String postalCode;
	private String city;
	private String countryCode;
	private String memberNumber;
	private String vehicleBrand;
	private String vehicleModel;

	/**
	 * Starts empty; filled by queryTransponders or replaced by setTransponders, and kept in line
	 * with partyID by setPartyID.
	 */
	private ArrayList<Transponder> transponders = new ArrayList<Transponder>();

	/**
	 * Starts a new party with id -1 and team -1, so no query runs and the number is left for
	 * saveData.
	 */
	public Party() throws Exception {
		this(-1);
	}

	/**
	 * A positive id loads the row first. If party_number is still 0 afterwards (SQL NULL read
	 * through getInt), the next number is computed for the loaded team. A party without a team
	 * (-1) keeps 0 and gets its number in saveData.
	 */
	public Party(int partyID) throws Exception {
		this.partyID = partyID;
		if (this.partyID > 0) {
			requery();
		}
		if (partyNumber == 0 && teamID != -1) {
			partyNumber = getNextPartyNumber();
		}
	}

	@Override
	public void prepareStatements() throws Exception {
		// The parameter order of each statement must match the index numbers used in requery,
		// saveData and deleteData. team_id is not in the update, so saving a stored party never
		// moves it to another team.
		setQueryStatement(getConn().prepareStatement(
				"select team_id, party_number, first_name, last_name, "
						+ "date_of_birth, street, postal_code, city, country_code, "
						+ "member_number, vehicle_brand, vehicle_model "
						+ "from parties where party_id = ?"));
		setUpdateStatement(getConn().prepareStatement(
				"update parties set party_number=?, first_name=?, last_name=?, "
						+ "date_of_birth=?, street=?, postal_code=?, city=?, country_code=?, "
						+ "member_number=?, vehicle_brand=?, vehicle_model=? where party_id = ?"));
		setInsertStatement(getConn()
				.prepareStatement(
						"insert into parties (party_id, party_number, team_id, first_name, last_name, "
								+ "date_of_birth, street, postal_code, city, country_code, member_number, "
								+ "vehicle_brand, vehicle_model) values (?,?,?,?,?,?,?,?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement(
				"delete from parties where party_id = ?"));
	}

	@Override
	public void requery() throws Exception {
		// When no row matches, every field keeps its current value; NULL numeric columns come back
		// as 0 through getInt.
		getQueryStatement().setInt(1, partyID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next()) {
			teamID = rs.getInt("team_id");
			partyNumber = rs.getInt("party_number");
			firstName = rs.getString("first_name");
			lastName = rs.getString("last_name");
			dateOfBirth = rs.getTimestamp("date_of_birth");
			street = rs.getString("street");
			postalCode = rs.getString("postal_code");
			city = rs.getString("city");
			countryCode = rs.getString("country_code");
			memberNumber = rs.getString("member_number");
			vehicleBrand = rs.getString("vehicle_brand");
			vehicleModel = rs.getString("vehicle_model");
		}
		rs.close();
	}

	@Override
	public void checkExists() {
	}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception {
		// Update path for a stored party; the id goes last because it binds the where clause.
		if (partyID > 0) {
			getUpdateStatement().setInt(1, partyNumber);
			getUpdateStatement().setString(2, firstName);
			getUpdateStatement().setString(3, lastName);
			getUpdateStatement().setTimestamp(4, dateOfBirth);
			getUpdateStatement().setString(5, street);
			getUpdateStatement().setString(6, postalCode);
			getUpdateStatement().setString(7, city);
			getUpdateStatement().setString(8, countryCode);
			getUpdateStatement().setString(9, memberNumber);
			getUpdateStatement().setString(10, vehicleBrand);
			getUpdateStatement().setString(11, vehicleModel);
			getUpdateStatement().setInt(12, partyID);
			getUpdateStatement().executeUpdate();
		} else {
			if (teamID == -1) {
				throw new Exception("Das Feld \"TEAM_ID\" ist nicht gesetzt.");
			}
			// The new id is held in a local and assigned only after executeUpdate succeeds, so a
			// failed insert leaves the object new and a retry takes this branch again.
			int partyIDTmp = getDBConn().getNextSequenceValue(SEQUENCE);
			getInsertStatement().setInt(1, partyIDTmp);
			// Covers a party built without a team, and a number reset to 0 by clear().
			if (partyNumber == 0)
				partyNumber = getNextPartyNumber();
			getInsertStatement().setInt(2, partyNumber);
			getInsertStatement().setInt(3, teamID);
			getInsertStatement().setString(4, firstName);
			getInsertStatement().setString(5, lastName);
			getInsertStatement().setTimestamp(6, dateOfBirth);
			getInsertStatement().setString(7, street);
			getInsertStatement().setString(8, postalCode);
			getInsertStatement().setString(9, city);
			getInsertStatement().setString(10, countryCode);
			getInsertStatement().setString(11, memberNumber);
			getInsertStatement().setString(12, vehicleBrand);
			getInsertStatement().setString(13, vehicleModel);
			getInsertStatement().executeUpdate();
			// Passes the new id to every transponder in the list as well.
			setPartyID(partyIDTmp);
		}
		// With commit false the caller must commit or roll back later.
		if (commit) {
			getDBConn().commit();
		}
	}

	@Override
	public void deleteData() throws Exception {
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception {
		// Deletes by this object's id and then renumbers this object's teamID, so both must still
		// hold the deleted party's values.
		getDeleteStatement().setInt(1, partyID);
		getDeleteStatement().executeUpdate();
		// Runs after the delete so the removed row no longer holds a position, e.g. numbers 1,2,3
		// with 2 deleted become 1,2.
		renumberParties();
		if (commit) {
			getDBConn().commit();
		}
	}

	/**
	 * Reads the team's parties in party_number order and rewrites their numbers as 1..n, one
	 * update per row. Errors are logged and swallowed, so deleteData goes on to commit anyway.
	 */
	public void renumberParties() {
		try {
			ResultSet rs = getDBConn().execResultSet(
					"select party_id from parties where team_id = " + teamID
							+ " order by party_number");
			int i = 1;
			while (rs.next()) {
				getDBConn().exec(
						"update parties set party_number = " + i
								+ " where party_id = " + rs.getInt("party_id"));
				i = i + 1;
			}
			DBConnection.closeResultSet(rs, true);

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns max(party_number)+1 within teamID, with NULL numbers counted as 0. Example: numbers
	 * 1,2,5 give 6. A team with no parties yields 1. Any error
	 * returns 1.
	 */
	public int getNextPartyNumber() {
		int partyNumber = 1;
		try {
			String sql = "select nvl(max(nvl(party_number,0)),0)+1 as next_party_number from parties where team_id = "
					+ teamID;
			ResultSet rs = getDBConn().execResultSet(sql);
			if (rs.next()) {
				partyNumber = rs.getInt("next_party_number");
			}
			DBConnection.closeResultSet(rs, true);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return partyNumber;
	}

	/**
	 * With partyID 0 the next saveData takes the insert branch, and with partyNumber 0 it draws a
	 * fresh number; the transponders list is not touched.
	 */
	public void clear() {
		partyID = 0;
		teamID = 0;
		partyNumber = 0;
		dateOfBirth = null;
		firstName = null;
		lastName = null;
		street = null;
		postalCode = null;
		city = null;
		countryCode = null;
		memberNumber = null;
		vehicleBrand = null;
		vehicleModel = null;
	}

	/**
	 * Every transponder in the current list gets the same id, so call this after setTransponders
	 * if both are changed.
	 */
	public void setPartyID(int PartyID) {
		this.partyID = PartyID;
		// Transponder erhalten die neue party_id
		for (Transponder tr : transponders) {
			tr.setPartyID(partyID);
		}
	}

	public int getPartyID() {
		return partyID;
	}

	public void setPartyNumber(int partyNumber) {
		this.partyNumber = partyNumber;
	}

	public int getPartyNumber() {
		return partyNumber;
	}

	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}

	public int getTeamID() {
		return teamID;
	}

	public void setDateOfBirth(Timestamp dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	/**
	 * Null or empty input clears the date; otherwise the text is parsed as day.month.year, e.g.
	 * "03.07.1985". A NullPointerException raised while parsing is swallowed and leaves the
	 * earlier value; any other parse error reaches the caller.
	 */
	public void setDateOfBirth(String dateOfBirth) throws Exception {
		try {
			if (Nvl.nvl(dateOfBirth, "").isEmpty()) {
				this.dateOfBirth = null;
			} else {
				this.dateOfBirth = new Timestamp(Format.parseDate(dateOfBirth,
						"dd.MM.yyyy").getTime());
			}
		} catch (NullPointerException e) {
		}
	}

	public Timestamp getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * Uses the same dd.MM.yyyy pattern as the String setter, so the displayed text can be fed back
	 * to it.
	 */
	public String getDateOfBirthDsp() {
		return Format.formatTimestamp(dateOfBirth, "dd.MM.yyyy");
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setVehicleBrand(String vehicleBrand) {
		this.vehicleBrand = vehicleBrand;
	}

	public String getVehicleBrand() {
		return vehicleBrand;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public String getVehicleModel() {
		return vehicleModel;
	}

	/**
	 * Clears and refills the existing list rather than creating a new one, so any reference
	 * obtained from getTransponders sees the reloaded entries, ordered by transponder_id. Each
	 * entry is built through the Transponder(int) constructor.
	 */
	public ArrayList<Transponder> queryTransponders() throws Exception {
		String sql = "select t.transponder_id from transponders t where "
				+ "party_id = " + partyID + " order by t.transponder_id";
		ResultSet rs = globals.getDBConn().execResultSet(sql);
		this.transponders.clear();
		while (rs.next()) {
			transponders.add(new Transponder(rs.getInt(1)));
		}
		DBConnection.closeResultSet(rs, true);
		return this.transponders;
	}

	/**
	 * Copies the scalar fields but not the transponders; the clone starts with an empty list.
	 * Returns null if construction fails.
	 */
	@Override
	public Party clone() {
		Party partyClone = null;
		try {
			partyClone = new Party();
			partyClone.partyID = this.partyID;
			partyClone.teamID = this.teamID;
			partyClone.partyNumber = this.partyNumber;
			partyClone.dateOfBirth = this.dateOfBirth;
			partyClone.firstName = this.firstName;
			partyClone.lastName = this.lastName;
			partyClone.street = this.street;
			partyClone.postalCode = this.postalCode;
			partyClone.city = this.city;
			partyClone.countryCode = this.countryCode;
			partyClone.memberNumber = this.memberNumber;
			partyClone.vehicleBrand = this.vehicleBrand;
			partyClone.vehicleModel = this.vehicleModel;
		} catch (Exception e) {
			logger.error("Fehler beim Kopieren eines Teilnehmers", e);
		}
		return partyClone;
	}

	/**
	 * Replaces the list reference; later calls to setPartyID and queryTransponders work on this
	 * new list.
	 */
	public void setTransponders(ArrayList<Transponder> transponders) {
		this.transponders = transponders;
	}

	public ArrayList<Transponder> getTransponders() {
		return transponders;
	}

}
