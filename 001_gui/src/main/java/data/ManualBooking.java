/*
 * Booking subtype tagged "MAN" with an empty address, whose booking numbers are drawn from its own
 * database sequence.
 */
package data;

public class ManualBooking extends Booking {
   public final static String SEQUENCE = "man_bookings_s";
   
   public ManualBooking() throws Exception {
      this(-1);
   }
   public ManualBooking(int BookingID) throws Exception {
      super(BookingID, "MAN");
      setAddress("");
   }
   @Override
   public int getNextBookingNumber() {
      return getDBConn().getNextSequenceValue(SEQUENCE);
   }
}
