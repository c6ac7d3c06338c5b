package data.terminal;

import config.Config;

import de.obbevo.util.Format;

import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Basis aller Lese-Einheiten. Jede Unterklasse liest ihre Einstellungen in config, aus der auch
 * TerminalReaderList das Gate liest.
 */
public abstract class Terminal {

	protected Logger logger = Logger.getLogger(getClass());
	protected Config config;

	/**
	 * Vom Terminal gemeldete Alarme; der Leser zeigt sie an und leert die Liste danach.
	 */
	private Vector<String> reportedAlarms = new Vector<String>();

	public Config getConfig() {
		return config;
	}

	public Vector<String> getReportedAlarms() {
		return reportedAlarms;
	}

	public abstract void openConnection() throws IOException;

	public abstract void closeConnection();

	public abstract long readDateTime() throws IOException;

	/**
	 * Stellt die Uhr des Terminals auf die aktuelle Systemzeit.
	 */
	public void writeDateTime() throws IOException {
		writeDateTime(new Date().getTime());
	}

	public abstract void writeDateTime(long datetime) throws IOException;

	public abstract Vector<Booking> readNewBookings() throws IOException;

	public abstract int getSensorStatus(int sensorNumber);

	public abstract int[] sendCommand(int[] cmd) throws IOException;

	public abstract int[] readResponse() throws IOException;

	/**
	 * CRC-16 mit dem Polynom 0x8408, Startwert 0xFFFF, ohne Schluss-XOR. Liefert {low, high}.
	 */
	public int[] buildCRC(int[] data) {
		int crc = 0xFFFF;
		for (int i = 0; i < data.length; i++) {
			crc = crc ^ data[i];
			for (int j = 0; j < 8; j++) {
				if (parseBoolean(crc & 0x0001)) {
					crc = (crc >> 1) ^ 0x8408;
				} else {
					crc = (crc >> 1);
				}
			}
		}
		return new int[] {crc & 0x00FF, crc >> 8};
	}

	/**
	 * Hängt die CRC (low, high) an und sendet.
	 */
	public int[] sendCommandAddCRC(int[] cmd) throws IOException {
		int[] crc = buildCRC(cmd);
		int[] fullCmd = new int[cmd.length + 2];
		System.arraycopy(cmd, 0, fullCmd, 0, cmd.length);
		fullCmd[cmd.length] = crc[0];
		fullCmd[cmd.length + 1] = crc[1];
		return sendCommand(fullCmd);
	}

	/**
	 * Sendet die Hex-Werte mit CRC.
	 */
	public int[] sendCommand(String cmd) throws IOException {
		return sendCommand(cmd, true);
	}

	public int[] sendCommand(String cmd, boolean addCRC) throws IOException {
		if (addCRC) {
			return sendCommandAddCRC(convertStringCommand(cmd));
		}
		return sendCommand(convertStringCommand(cmd));
	}

	/**
	 * Zweistellige Hex-Werte in Großbuchstaben, durch ein Leerzeichen getrennt, z.B. "FF 0B".
	 */
	public static String getHexValues(int[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			String tmp = Integer.toHexString(values[i] & 0xFF).toUpperCase();
			if (tmp.length() == 1) {
				sb.append('0');
			}
			sb.append(tmp);
		}
		return sb.toString();
	}

	/**
	 * Umkehrung von getHexValues: "FF 0B" ergibt {0xFF, 0x0B}.
	 */
	public static int[] convertStringCommand(String cmd) {
		StringTokenizer st = new StringTokenizer(cmd);
		int[] values = new int[st.countTokens()];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt(st.nextToken(), 16);
		}
		return values;
	}

	public static byte[] xbyte(int[] values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	public static int xint(byte b) {
		return b & 0xFF;
	}

	public static int[] xint(byte[] b) {
		int[] values = new int[b.length];
		for (int i = 0; i < b.length; i++) {
			values[i] = xint(b[i]);
		}
		return values;
	}

	public static boolean parseBoolean(int value) {
		return value != 0;
	}

	public void logBooking(long bookingTime, String transponderNumber) {
		logger.info("Buchung: " + Format.format(new Date(bookingTime), "dd.MM.yyyy HH:mm:ss,SSS") + " Transponder: " + transponderNumber);
	}
}
