/*
 * Reads tag sightings from a reader that speaks the binary LLRP protocol over TCP. openConnection
 * expects the reader's connection notification first and takes the reader's clock offset from it.
 * readNewBookings then sends GET_REPORT and reads messages until a report arrives, answering
 * keepalives and updating the offset along the way. Messages travel as int arrays of byte values:
 * getType, getParameterType and nextParameter walk their TV and TLV parameters, while readInt,
 * readLong and hex decode fields big-endian. messageId and timeDiff persist across calls.
 */
package data.terminal;

import config.Config;

import de.obbevo.util.Nvl;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

/**
 * Speedway über LLRP (TCP, Port 5084), nur der benötigte Teil: Beim Verbinden meldet der
 * Leser READER_EVENT_NOTIFICATION mit seiner UTC-Zeit und dem ConnectionAttemptEvent; GET_REPORT
 * holt die gesammelten Lesungen als RO_ACCESS_REPORT (TagReportData mit EPC, AntennaID,
 * FirstSeenTimestampUTC). Auf dem Leser muss eine ROSpec laufen, deren Berichte bis GET_REPORT
 * gehalten werden.
 */
public class SpeedwayTerminal extends Terminal {

	private static final int CLOSE_CONNECTION = 14;
	private static final int GET_REPORT = 60;
	private static final int RO_ACCESS_REPORT = 61;
	private static final int KEEPALIVE = 62;
	private static final int READER_EVENT_NOTIFICATION = 63;
	private static final int KEEPALIVE_ACK = 72;
	private static final int ERROR_MESSAGE = 100;

	/**
	 * Länge der TV-Parameter 1 bis 16 ohne Typ-Byte.
	 */
	private static final int[] TV_LENGTH = {0, 2, 8, 8, 8, 8, 1, 2, 2, 4, 2, 2, 2, 12, 2, 2, 4};

	private String configFile;

	private String host = "127.0.0.1";
	private int port = 5084;
	private int timeout = 1000;
	private String startFlag = "N";
	private String gate = "A";

	private Socket socket = null;
	private DataInputStream in = null;
	private OutputStream out = null;

	private int messageId = 0;

	/**
	 * Systemzeit minus Leserzeit, aus dem letzten UTCTimestamp des Lesers.
	 */
	private long timeDiff = 0;

	public SpeedwayTerminal(String configFile) {
		this.configFile = configFile;
		readConfig();
	}

	public void openConnection() throws IOException {
		readConfig();
		socket = new Socket();
		socket.setSoTimeout(timeout);
		socket.connect(new InetSocketAddress(host, port), timeout);
		logger.debug("Verbindung hergestellt");
		out = socket.getOutputStream();
		in = new DataInputStream(socket.getInputStream());

		// The first message after connecting must be the reader's event notification; any other
		// type aborts the connection attempt with an IOException.
		int[] message = readResponse();
		if (getType(message) != READER_EVENT_NOTIFICATION) {
			throw new IOException("Keine Verbindungsmeldung vom Leser");
		}
		handleMessage(message, null);
	}

	public void closeConnection() {
		// The close request is sent without waiting for an answer; each step has its own try, so a
		// failure or a null field does not skip the rest.
		try {out.write(xbyte(buildMessage(CLOSE_CONNECTION))); out.flush();} catch (Exception e) {}
		try {in.close();}   catch (Exception e){}
		try {out.close();}  catch (Exception e){}
		try {socket.close(); logger.debug("Socket closed");} catch (Exception e) {}
	}

	/**
	 * Uhrzeit des Lesers, fortgeschrieben vom letzten gemeldeten UTCTimestamp.
	 */
	public long readDateTime() throws IOException {
		return new Date().getTime() - timeDiff;
	}

	public void writeDateTime(long datetime) throws IOException {
		// LLRP kann die Uhr nicht stellen
	}

	public Vector<Booking> readNewBookings() throws IOException {
		Vector<Booking> bookings = new Vector<Booking>();
		int[] message = sendCommand(buildMessage(GET_REPORT));
		// Keeps reading until a report arrives; if none comes within the socket timeout, readFully
		// throws.
		while (!handleMessage(message, bookings)) {
			message = readResponse();
		}
		return bookings;
	}

	public int getSensorStatus(int sensorNumber) {
		return 1;
	}

	public int[] sendCommand(int[] cmd) throws IOException {
		logger.debug(">> " + getHexValues(cmd));
		out.write(xbyte(cmd));
		out.flush();
		return readResponse();
	}

	/**
	 * Liest eine ganze LLRP-Nachricht: 2 Byte Version/Typ, 4 Byte Länge, 4 Byte Nachrichten-ID.
	 */
	public int[] readResponse() throws IOException {
		byte[] header = new byte[10];
		in.readFully(header);
		// The length in bytes 2 to 5 counts the whole message including its 10-byte header; for
		// example, 10 means a header-only message and no further bytes are read.
		int length = (xint(header[2]) << 24) | (xint(header[3]) << 16) | (xint(header[4]) << 8) | xint(header[5]);
		if (length < 10 || length > 1000000) {
			throw new IOException("Ungültige LLRP-Nachricht: " + getHexValues(xint(header)));
		}
		byte[] message = new byte[length];
		System.arraycopy(header, 0, message, 0, 10);
		in.readFully(message, 10, length - 10);
		int[] response = xint(message);
		logger.debug("<< " + getHexValues(response));
		return response;
	}

	/**
	 * Wertet eine Nachricht aus; true bei RO_ACCESS_REPORT, dessen Lesungen in bookings landen.
	 */
	private boolean handleMessage(int[] message, Vector<Booking> bookings) throws IOException {
		switch (getType(message)) {
		case RO_ACCESS_REPORT:
			// Parameters start right after the 10-byte header; only tag report data (type 240) is
			// decoded, and nextParameter steps over all others.
			for (int p = 10; p < message.length; p = nextParameter(message, p)) {
				if (getParameterType(message, p) == 240) {
					readTagReport(message, p, bookings);
				}
			}
			return true;
		case READER_EVENT_NOTIFICATION:
			// Offset 14 is the first child of the parameter at offset 10 once its 4-byte TLV
			// header is skipped, and the walk stops at that parameter's end.
			for (int p = 14; p < message.length && p < nextParameter(message, 10); p = nextParameter(message, p)) {
				if (getParameterType(message, p) == 128) {
					// The reader's time is in microseconds, so dividing by 1000 gives
					// milliseconds; timeDiff is positive when the system clock is ahead.
					timeDiff = new Date().getTime() - readLong(message, p + 4) / 1000;
				} else if (getParameterType(message, p) == 256 && readInt(message, p + 4, 2) != 0) {
					throw new IOException("Verbindung vom Leser abgelehnt: " + readInt(message, p + 4, 2));
				}
			}
			return false;
		case KEEPALIVE:
			out.write(xbyte(buildMessage(KEEPALIVE_ACK)));
			out.flush();
			return false;
		case ERROR_MESSAGE:
			throw new IOException("Fehler vom Leser: " + getHexValues(message));
		default:
			return false;
		}
	}

	/**
	 * TagReportData: EPC-96 (TV 13) oder EPCData (TLV 241), AntennaID (TV 1),
	 * FirstSeenTimestampUTC (TV 2, Mikrosekunden).
	 */
	private void readTagReport(int[] message, int start, Vector<Booking> bookings) throws IOException {
		String transponder = null;
		int antenna = 1;
		long time = new Date().getTime();
		int end = nextParameter(message, start);
		for (int p = start + 4; p < end; p = nextParameter(message, p)) {
			switch (getParameterType(message, p)) {
			case 13:
				transponder = hex(message, p + 1, 12);
				break;
			case 241:
				// EPCData holds a 2-byte bit count at p+4 and the bits from p+6; the count is
				// rounded up to whole bytes, so 96 bits gives 12 and 100 bits gives 13.
				transponder = hex(message, p + 6, (readInt(message, p + 4, 2) + 7) / 8);
				break;
			case 1:
				antenna = readInt(message, p + 1, 2);
				break;
			case 2:
				// Converts the reader's microsecond timestamp to milliseconds and shifts it by
				// timeDiff onto the system clock; without this field, the time read defaults to
				// now.
				time = readLong(message, p + 1) / 1000 + timeDiff;
				break;
			default:
			}
		}
		if (transponder != null) {
			logBooking(time, transponder);
			bookings.add(new Booking(transponder, time, gate, antenna, startFlag));
		}
	}

	private int[] buildMessage(int type) {
		int id = ++messageId;
		// Builds a header-only message: 0x04 in the first byte sets LLRP version 1 beside the top
		// two type bits, and the length is 10; GET_REPORT, for example, starts 0x04, 0x3C.
		return new int[] {0x04 | (type >> 8), type & 0xFF, 0, 0, 0, 10,
				(id >> 24) & 0xFF, (id >> 16) & 0xFF, (id >> 8) & 0xFF, id & 0xFF};
	}

	private static int getType(int[] message) {
		// The type is the low 2 bits of byte 0 followed by byte 1; for example, 0x04 and 0x3D give
		// 61, RO_ACCESS_REPORT.
		return ((message[0] & 0x03) << 8) | message[1];
	}

	private static int getParameterType(int[] message, int p) {
		// A set top bit marks a TV parameter with a 7-bit type; otherwise it is a TLV with a
		// 10-bit type built like the message header's.
		if ((message[p] & 0x80) != 0) {
			return message[p] & 0x7F;
		}
		return ((message[p] & 0x03) << 8) | message[p + 1];
	}

	private static int nextParameter(int[] message, int p) throws IOException {
		if ((message[p] & 0x80) != 0) {
			int type = message[p] & 0x7F;
			// TV parameters carry no length, so their size must come from TV_LENGTH; a type
			// outside the table makes further walking impossible and raises an IOException.
			if (type >= TV_LENGTH.length || type == 0) {
				throw new IOException("Unbekannter LLRP-Parameter " + type);
			}
			return p + 1 + TV_LENGTH[type];
		}
		int length = readInt(message, p + 2, 2);
		// A TLV length below its own 4-byte header would not advance the walk, so it is rejected.
		if (length < 4) {
			throw new IOException("Ungültige LLRP-Parameterlänge");
		}
		return p + length;
	}

	private static int readInt(int[] message, int p, int bytes) {
		int value = 0;
		for (int i = 0; i < bytes; i++) {
			value = (value << 8) | message[p + i];
		}
		return value;
	}

	private static long readLong(int[] message, int p) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | message[p + i];
		}
		return value;
	}

	private static String hex(int[] message, int p, int bytes) {
		int[] value = new int[bytes];
		System.arraycopy(message, p, value, 0, bytes);
		return getHexValues(value).replaceAll(" ", "");
	}

	private void readConfig() {
		try {
			config = new Config(configFile);
			host = Nvl.nvl(config.getProperty("Host"), host);
			logger.debug("Host: " + host);
			port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), "" + port));
			logger.debug("Port: " + port);
			timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), "" + timeout));
			logger.debug("Timeout: " + timeout);
			gate = Nvl.nvl(config.getProperty("Gate"), gate);
			logger.debug("Gate: " + gate);
			// The start flag falls back to N, not to its current value; on any error the message
			// is logged and the remaining settings keep their values.
			startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
