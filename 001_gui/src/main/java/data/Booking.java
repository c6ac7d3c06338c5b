/*
 * Maps one row of the bookings table onto an object whose subclasses supply the booking number.
 * The inherited Data constructor prepares the statements before this constructor's body runs, so a
 * positive ID can be loaded at once through requery. saveData chooses the update or the insert
 * statement by whether the ID is positive. Only the insert path draws a new ID from the sequence
 * and a number from getNextBookingNumber. Duplicates are found only through exists, which returns
 * a flag instead of throwing.
 */
package data;

import de.obbevo.util.Format;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * Eine Buchung (Tabelle bookings): Terminal- ("TERM") oder manuelle Buchung ("MAN"). Eine ID <= 0
 * bedeutet: noch nicht gespeichert. Beim Laden wird der Typ aus der Zeile gelesen (so auch bei
 * "UNKNOWN").
 */
public abstract class Booking extends Data
{
	public static final String SEQUENCE = "bookings_s";

	public static final String BOOKING_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss,SSS";

	private int bookingID;
	private String bookingType;
	private int bookingNumber;
	private Timestamp bookingTime;
	private String token;
	private String tokenFull;
	private String address;
	/**
	 * New bookings start active; requery replaces this with the stored status, which is null if
	 * the column is.
	 */
	private String status = "A";
	private boolean startBooking;

	/**
	 * Laedt die Buchung bei einer ID > 0.
	 */
	public Booking(int bookingID, String bookingType) throws Exception
	{
		this.bookingID = bookingID;
		this.bookingType = bookingType;
		if (this.bookingID > 0)
			requery();
	}

	/**
	 * Naechste Buchungsnummer fuer eine neue Buchung.
	 */
	public abstract int getNextBookingNumber();

	/**
	 * This runs from the Data constructor before this class's field initializers, so it may use
	 * only the connection. The insert lists the six updatable columns first, in the same order as
	 * the update, so saveData binds parameters 1 to 6 once for both.
	 */
	@Override
	public void prepareStatements() throws Exception
	{
		setQueryStatement(getConn().prepareStatement(
				"select booking_number, booking_type, booking_time, token, token_full, address, start_flag, status "
				+ "from bookings where booking_id = ?"));
		setUpdateStatement(getConn().prepareStatement(
				"update bookings set booking_time = ?, token = ?, token_full = ?, address = ?, start_flag = ?, status = ? "
				+ "where booking_id = ?"));
		setInsertStatement(getConn().prepareStatement(
				"insert into bookings (booking_time, token, token_full, address, start_flag, status, booking_id, booking_number, booking_type) "
				+ "values (?,?,?,?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from bookings where booking_id = ?"));
		setExistsStatement(getConn().prepareStatement(
				"select 1 from bookings where booking_type = ? and token = ? and booking_time = ? and booking_id <> ?"));
	}

	@Override
	public void requery() throws Exception
	{
		getQueryStatement().setInt(1, bookingID);
		ResultSet rs = getQueryStatement().executeQuery();
		// Without a matching row every field keeps its value, including the type passed to the
		// constructor.
		if (rs.next())
		{
			bookingNumber = rs.getInt("booking_number");
			bookingType = rs.getString("booking_type");
			bookingTime = rs.getTimestamp("booking_time");
			token = rs.getString("token");
			tokenFull = rs.getString("token_full");
			address = rs.getString("address");
			startBooking = "Y".equals(rs.getString("start_flag"));
			status = rs.getString("status");
		}
		rs.close();
	}

	@Override
	public void saveData() throws Exception
	{
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception
	{
		// Parameter 7 is the WHERE key for the update but the booking_id column for the insert.
		// Only the insert has parameters 8 and 9, so type and number are never changed on a saved
		// booking.
		PreparedStatement ps = bookingID > 0 ? getUpdateStatement() : getInsertStatement();
		ps.setTimestamp(1, bookingTime);
		ps.setString(2, token);
		ps.setString(3, tokenFull);
		ps.setString(4, address);
		ps.setString(5, startBooking ? "Y" : "N");
		ps.setString(6, status);
		if (bookingID > 0)
		{
			ps.setInt(7, bookingID);
			ps.executeUpdate();
		}
		else
		{
			int id = getDBConn().getNextSequenceValue(SEQUENCE);
			bookingNumber = getNextBookingNumber();
			ps.setInt(7, id);
			ps.setInt(8, bookingNumber);
			ps.setString(9, bookingType);
			ps.executeUpdate();
			// The ID is taken over only after the insert succeeds, so after a failure the booking
			// still counts as unsaved and the next save inserts again with a new sequence value.
			bookingID = id;
		}
		if (commit)
			getDBConn().commit();
	}

	/**
	 * Gibt es schon eine Buchung dieses Typs mit gleichem Token und gleicher Zeit?
	 */
	public boolean exists() throws Exception
	{
		// Binding the booking's own ID keeps a saved booking from matching itself. Under SQL
		// comparison rules a null token or null time matches no row, so such a booking never
		// counts as a duplicate.
		getExistsStatement().setString(1, bookingType);
		getExistsStatement().setString(2, token);
		getExistsStatement().setTimestamp(3, bookingTime);
		getExistsStatement().setInt(4, bookingID);
		ResultSet rs = getExistsStatement().executeQuery();
		boolean exists = rs.next();
		rs.close();
		return exists;
	}

	/**
	 * Left empty, so saveData writes bookings without a duplicate test; exists is the check this
	 * class offers.
	 */
	@Override
	public void checkExists() throws Exception
	{
	}

	@Override
	public void deleteData() throws Exception
	{
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception
	{
		getDeleteStatement().setInt(1, bookingID);
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();
	}

	// Getter + Setter
	public int getBookingID()
	{
		return bookingID;
	}

	public String getBookingType()
	{
		return bookingType;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getTokenFull()
	{
		return tokenFull;
	}

	public void setTokenFull(String tokenFull)
	{
		this.tokenFull = tokenFull;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	/**
	 * "A" aktiv, "I" inaktiv.
	 */
	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public boolean isStartBooking()
	{
		return startBooking;
	}

	public void setStartBooking(boolean startBooking)
	{
		this.startBooking = startBooking;
	}

	public Timestamp getBookingTime()
	{
		return bookingTime;
	}

	public void setBookingTime(Timestamp bookingTime)
	{
		this.bookingTime = bookingTime;
	}

	/**
	 * @param bookingTime "dd.MM.yyyy HH:mm:ss,SSS"
	 */
	public void setBookingTime(String bookingTime) throws Exception
	{
		// The text must follow BOOKING_TIME_FORMAT including the milliseconds after the comma; the
		// parsed date's millisecond value becomes the timestamp.
		this.bookingTime = new Timestamp(Format.parseDate(bookingTime, BOOKING_TIME_FORMAT).getTime());
	}

	public String getBookingDateDsp()
	{
		return Format.formatDate(bookingTime);
	}

	public String getBookingTimeDsp()
	{
		return Format.formatLongTime(bookingTime);
	}
}
