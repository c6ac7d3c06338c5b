/*
 * Reads and writes one row of the boxes table, keyed by ID and unique by box number within a race.
 * saveData first runs checkExists, which throws BoxExistsException when another box of the same
 * race already has the number, and only then inserts or updates. getNextBoxNumber proposes a
 * number above all used ones.
 */
package data;

import data.exception.BoxExistsException;

import java.sql.ResultSet;

/**
 * Eine Box bzw. Startgruppe (Tabelle boxes) eines Laufs mit ihrem Startversatz in Minuten. Eine
 * ID <= 0 bedeutet: noch nicht gespeichert; eine neue Box gehoert zum aktuellen Lauf.
 */
public class Box extends Data
{
	public static final String SEQUENCE = "boxes_s";

	private int boxID;
	private int raceID;
	private int boxNumber;
	private int offset;

	/**
	 * Bezeichnung des Feldes in der Oberflaeche.
	 */
	public static String getBoxFieldName()
	{
		return "Box";
	}

	public Box() throws Exception
	{
		this(-1);
	}

	/**
	 * Laedt die Box bei einer ID > 0.
	 */
	public Box(int boxID) throws Exception
	{
		this.boxID = boxID;
		// A new box takes the current race from the globals; requery replaces it with the stored
		// race for a saved box.
		this.raceID = globals.getCurrentRaceID();
		if (this.boxID > 0)
			requery();
	}

	@Override
	public void prepareStatements() throws Exception
	{
		setQueryStatement(getConn().prepareStatement("select race_id, box_number, box_offset from boxes where box_id = ?"));
		setUpdateStatement(getConn().prepareStatement("update boxes set race_id = ?, box_number = ?, box_offset = ? where box_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into boxes (race_id, box_number, box_offset, box_id) values (?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from boxes where box_id = ?"));
		setExistsStatement(getConn().prepareStatement("select 1 from boxes where race_id = ? and box_number = ? and box_id <> ?"));
	}

	@Override
	public void requery() throws Exception
	{
		getQueryStatement().setInt(1, boxID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next())
		{
			raceID = rs.getInt("race_id");
			boxNumber = rs.getInt("box_number");
			offset = rs.getInt("box_offset");
		}
		rs.close();
	}

	@Override
	public void saveData() throws Exception
	{
		saveData(true);
	}

	/**
	 * @throws BoxExistsException wenn die Boxnummer im Lauf schon vergeben ist
	 */
	@Override
	public void saveData(boolean commit) throws Exception
	{
		checkExists();
		// Insert and update bind the same four parameters in the same order, with the ID last, so
		// one block of setInt calls serves both.
		java.sql.PreparedStatement ps = boxID > 0 ? getUpdateStatement() : getInsertStatement();
		// For a new box the sequence is read only after the duplicate check has passed.
		int id = boxID > 0 ? boxID : getDBConn().getNextSequenceValue(SEQUENCE);
		ps.setInt(1, raceID);
		ps.setInt(2, boxNumber);
		ps.setInt(3, offset);
		ps.setInt(4, id);
		ps.executeUpdate();
		// The ID is stored only after executeUpdate succeeds, so a failed insert leaves the box
		// unsaved.
		boxID = id;
		if (commit)
			getDBConn().commit();
	}

	@Override
	public void checkExists() throws BoxExistsException, Exception
	{
		getExistsStatement().setInt(1, raceID);
		getExistsStatement().setInt(2, boxNumber);
		// Passing the box's own ID keeps a saved box from colliding with itself when only its
		// offset changes.
		getExistsStatement().setInt(3, boxID);
		ResultSet rs = getExistsStatement().executeQuery();
		boolean exists = rs.next();
		rs.close();
		if (exists)
			throw new BoxExistsException();
	}

	@Override
	public void deleteData() throws Exception
	{
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception
	{
		getDeleteStatement().setInt(1, boxID);
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();
	}

	/**
	 * Naechste freie Boxnummer im Lauf (hoechste + 1).
	 */
	public int getNextBoxNumber() throws Exception
	{
		// nvl turns the empty maximum into 0: a race without boxes yields 1, one with boxes 1, 2
		// and 5 yields 6, so gaps are not reused.
		return queryInt("select nvl(max(box_number), 0) + 1 from boxes where race_id = ?", raceID);
	}

	// Getter + Setter
	public int getBoxID()
	{
		return boxID;
	}

	public void setRaceID(int raceID)
	{
		this.raceID = raceID;
	}

	public int getBoxNumber()
	{
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber)
	{
		this.boxNumber = boxNumber;
	}

	/**
	 * Startversatz in Minuten.
	 */
	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}
}
