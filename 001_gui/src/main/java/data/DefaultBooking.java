/*
 * Booking built with the type string UNKNOWN that always reports 0 as its next booking number.
 */
package data;

public class DefaultBooking extends Booking {

	public static final String SEQUENCE = "term_bookings_s";
	
	public DefaultBooking(int BookingID) throws Exception {
		super(BookingID, "UNKNOWN");
	}

	public int getNextBookingNumber() {
		return 0;
	}

}
