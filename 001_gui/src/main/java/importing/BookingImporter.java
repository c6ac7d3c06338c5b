package importing;

import data.Booking;
import data.ManualBooking;
import data.TerminalBooking;

/**
 * Importiert Buchungen im Format, das BookingExportProfile schreibt (ohne Kopfzeile):
 * BOOKING_ID;BOOKING_NUMBER;BOOKING_TYPE;BOOKING_TIME;STATUS;TOKEN;ADDRESS;START_FLAG.
 * BOOKING_TYPE TERM wird eine Terminalbuchung, MAN eine Handbuchung; ID und Nummer vergibt die
 * Datenbank neu. Bereits vorhandene Buchungen werden uebersprungen.
 */
public class BookingImporter extends Importer {

	private static final int COLUMN_COUNT = 8;

	protected boolean hasHeader() {
		return false;
	}

	protected void importLine(String[] fields) throws Exception {
		checkColumnCount(fields, COLUMN_COUNT);

		Booking booking;
		String type = fields[2].trim();
		if (type.equals("TERM")) {
			booking = new TerminalBooking();
		} else if (type.equals("MAN")) {
			booking = new ManualBooking();
		} else {
			throw new Exception("Unbekannter Buchungstyp: " + type);
		}
		// dd.MM.yyyy HH:mm:ss,SSS
		booking.setBookingTime(fields[3].trim());
		booking.setStatus(fields[4].trim());
		booking.setToken(fields[5].trim());
		if (booking instanceof TerminalBooking) {
			booking.setTokenFull(fields[5].trim());
		}
		booking.setAddress(fields[6]);
		booking.setStartBooking(fields[7].trim().equalsIgnoreCase("Y"));

		if (!booking.exists()) {
			booking.saveData(false);
		}
	}
}
