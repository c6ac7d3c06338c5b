package data;

import de.obbevo.util.Format;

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
	 * Das Token steht in der Form der Transponder: die letzten sechs Zeichen, links mit '0' auf
	 * sechs aufgefuellt ("E2801160600002054E004711" wird "004711"). Die volle Nummer steht in
	 * token_full.
	 */
	@Override
	public void setToken(String token) {
		String number = Format.lpad(token, '0', Transponder.DEFAULT_LENGTH);
		super.setToken(number.substring(number.length() - Transponder.DEFAULT_LENGTH));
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
