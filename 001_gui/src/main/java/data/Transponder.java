/*
 * Loads, validates and stores one row of the transponders table, keeping its ID, number, party and
 * the race reached through the party's team. The constructor calls requery for a positive ID,
 * which reads the number and party and then derives the race. saveData updates an existing row or
 * inserts one under a new sequence ID, but first rejects a number already used by another
 * transponder in the same race. Both saving and deleting then flag the party's lowest-ID
 * transponder as primary, commit if asked, and reset the last bookings.
 */
package data;

import data.exception.TransponderExistsException;

import database.DBConnection;

import de.obbevo.util.Format;

import java.sql.ResultSet;

public class Transponder extends Data{
	public static final String SEQUENCE = "transponders_s";
	public static final int DEFAULT_LENGTH = 6;
	public static final int DEFAULT_FULL_LENGTH = 26;
	
	private int transponderID;
	private String transponderNumber;
	/**
	 * -1 marks an unset party, and saveData refuses to insert while it is still -1.
	 */
	private int partyID = -1;
	private int raceID = -1;

	public Transponder() throws Exception {
		this(-1 );
	}	
	public Transponder(int transponderID) throws Exception {
		this.transponderID = transponderID; 		
		// A non-positive ID skips the database read, leaving an empty object that saveData will
		// insert.
		if(this.transponderID > 0) requery();
	}

	@Override
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement("select transponder_number,party_id from transponders where transponder_id = ?"));
		// Finds a different transponder (ID not equal to the given one) with the same zero-padded
		// number whose party's team is in the given race. Excluding the own ID lets an update keep
		// its number.
		setExistsStatement(getConn().prepareStatement("select 1 from transponders tr, parties p, teams t where tr.party_id = p.party_id and p.team_id = t.team_id and tr.transponder_id <> ? and tr.transponder_number = lpad(?,6,'0') and t.race_id = ?"));
		setUpdateStatement(getConn().prepareStatement("update transponders set transponder_number=lpad(?,6,'0') where transponder_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into transponders (transponder_id,transponder_number,party_id, primary_flag) values (?,lpad(?,6,'0'),?,'N')"));
		setDeleteStatement(getConn().prepareStatement("delete from transponders where transponder_id = ?"));		
	}

	@Override
	public void requery() throws Exception{
		getQueryStatement().setInt(1, transponderID);
		ResultSet rs = getQueryStatement().executeQuery();
		// With no matching row, the number and party keep their earlier values, but the race is
		// still re-derived from partyID.
		if(rs.next()){
			transponderNumber = rs.getString("transponder_number");
			this.partyID = rs.getInt("party_id");
		}	
		rs.close();
		queryRaceID();
	}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception{
		if(transponderID > 0){
			checkExists();
			getUpdateStatement().setString(1, transponderNumber.trim());
			getUpdateStatement().setInt(2, transponderID);
			getUpdateStatement().executeUpdate();	
		}
		else {
			if(partyID == -1) throw new Exception("Das Feld \"PARTY_ID\" ist nicht gesetzt.");
			// The ID is drawn before checkExists because the exists query binds it. It is reset to
			// -1 on a duplicate, so the object stays in insert mode.
			transponderID = getDBConn().getNextSequenceValue(SEQUENCE); 
			try {
				checkExists();
			}
			catch (Exception e){
				transponderID = -1;
				throw e;
			}
			getInsertStatement().setInt(1, transponderID);
			getInsertStatement().setString(2, transponderNumber.trim());
			getInsertStatement().setInt(3, partyID);
			getInsertStatement().executeUpdate();		
		}
		// Inserted rows start with primary_flag 'N'; this sets 'Y' on the party's row with the
		// smallest transponder_id.
		setNewPrimary();
		if(commit) getDBConn().commit();
		globals.resetAllLastBookings(commit, true);
	}

	@Override
	public void checkExists() throws TransponderExistsException, Exception {
		getExistsStatement().setInt(1, transponderID);
		getExistsStatement().setString(2, transponderNumber.trim());
		// raceID comes from queryRaceID; if the party's race was never found it is -1, and the
		// query then matches no team.
		getExistsStatement().setInt(3, raceID);
		ResultSet rs = getExistsStatement().executeQuery();
		if(rs.next()){
			throw new TransponderExistsException();
		}
	}

	@Override
	public void deleteData() throws Exception {
		deleteData(true );
	}

	@Override
	public void deleteData(boolean commit) throws Exception{
		// Alle unzugeordneten Buchungen löschen
		globals.getDBConn().exec("delete from laps where booking_id = 0");
		
		// Zuordnung der Buchungen des Teams der Party aufheben
		globals.getDBConn().exec("update laps set team_id = 0 where team_id = " + new Party(this.getPartyID()).getTeamID());
		// The laps cleanup above reads the party's team before this row is removed. With commit
		// false, the caller must commit.
		getDeleteStatement().setInt(1, transponderID);
		getDeleteStatement().executeUpdate();		
		// After the delete, the party's lowest remaining transponder ID is flagged primary.
		setNewPrimary();
		if(commit) getDBConn().commit();	
		globals.resetAllLastBookings(commit, true);
	}

	public void clear() {
		transponderID = -1;
		transponderNumber = null;
		partyID = -1;
		raceID = -1;
	}

	public void setTransponderID(int TransponderID) {
		this.transponderID = TransponderID;
	}

	public int getTransponderID() {
		return transponderID;
	}

	public void setTransponderNumber(String TransponderNumber) {
		// Longer input keeps only its last six characters, so "12345678" becomes "345678". Shorter
		// input is stored as given and padded later by lpad in SQL. Null input throws from
		// length().
		if(TransponderNumber.length() > DEFAULT_LENGTH){
			this.transponderNumber = TransponderNumber.substring(TransponderNumber.length()-DEFAULT_LENGTH);
		}
		else {
			this.transponderNumber = TransponderNumber;
		}
	}

	public String getTransponderNumber() {
		return transponderNumber;
	}

	/**
	 * Eine gelesene Nummer in der Form der Transponder: die letzten sechs Zeichen, links mit '0'
	 * auf sechs aufgefuellt ("E2801160600002054E004711" wird "004711", "ABC" wird "000ABC").
	 */
	public static String toTransponderNumber(String number) {
		String padded = Format.lpad(number, '0', DEFAULT_LENGTH);
		return padded.substring(padded.length() - DEFAULT_LENGTH);
	}

	public void setPartyID(int partyID) {
		this.partyID = partyID;
		// Re-deriving the race keeps checkExists comparing within the new party's race.
		queryRaceID();
	}

	public int getPartyID() {
		return partyID;
	}
	
	private void setNewPrimary() {
		try {
			getDBConn().exec("update transponders set primary_flag='Y' where transponder_id = (select min(transponder_id) from transponders where party_id = " + partyID+ ")");
		} catch (Exception e) {
			// Errors are only logged, so saveData and deleteData still commit.
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the current raceID. If there is no row or the query fails, the previous value
	 * remains.
	 */
	private int queryRaceID() {
		try {
			ResultSet rs = getDBConn().execResultSet("select t.race_id from parties p, teams t where p.team_id = t.team_id and p.party_id = " + partyID);
			if(rs.next()){
				raceID = rs.getInt(1);
			} 
			DBConnection.closeResultSet(rs, true);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return raceID;
	}
	
	public void setRaceID(int raceID) {
		this.raceID = raceID;
	}

	public int getRaceID() {
		return raceID;
	}
	 
	@Override
	public Transponder clone(){
		Transponder transponderClone = null;
		try {
			transponderClone = new Transponder();
			// Fields are copied directly, so setPartyID's race query is not triggered. If
			// construction fails, null is returned.
			transponderClone.transponderID = this.transponderID;
			transponderClone.transponderNumber = this.transponderNumber;
			transponderClone.partyID = this.partyID;
			transponderClone.raceID = this.raceID;
		} catch (Exception e) {
			logger.error("Fehler beim Kopieren eines Transponders",e);
		}
		return transponderClone;
	}
	
}
