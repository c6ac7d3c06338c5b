package data;

/**
 * Description - The DAO for managing the times logged from the Terminal
 */
public class TerminalBooking extends Booking {

	public static final String SEQUENCE = "term_bookings_s";
	
	public TerminalBooking() throws Exception {
		this(-1);
	}
	
	public TerminalBooking(int bookingID) throws Exception {
		super(bookingID, "TERM");
	}

	/**
	 * Das Token steht in der Form der Transponder (Transponder.toTransponderNumber); die volle
	 * Nummer steht in token_full.
	 */
	@Override
	public void setToken(String token) {
		super.setToken(Transponder.toTransponderNumber(token));
	}

	/**
	 * Each call takes a fresh value from the term_bookings_s database sequence for terminal
	 * bookings.
	 */
	@Override
	public int getNextBookingNumber() {
		return getDBConn().getNextSequenceValue(SEQUENCE);
	} // end getNextBookingNumber
	
} // endTerminalBooking class
