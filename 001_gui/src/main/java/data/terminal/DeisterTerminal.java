/*
 * Talks to a reader over TCP: each command gets a trailing 0xFE, is sent, and the reply is
 * collected, unescaped and checked against a CRC-16 before callers read fixed byte positions from
 * it. Settings come from a config file, read in the constructor and again on every openConnection,
 * which also forces the configured operating mode. readDateTime stores the offset between the
 * local clock and the reader clock in timeDiff, and readNewBooking adds it to each booking time,
 * so until readDateTime succeeds the offset is zero.
 */
package data.terminal;

import config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class DeisterTerminal extends Terminal {
	
	public final static String CONFIG_FILE_A = "./cfg/terminal/deister/A.cfg";
	public final static String CONFIG_FILE_B = "./cfg/terminal/deister/B.cfg";
	
	private String configFile;

	private String host = "192.168.4.101";
	private int port = 2101;
	private int	timeout = 10000;
	private String startFlag = "N";
	private String gate = "A";
	/**
	 * A value of -1 disables the mode check in saveOperationMode.
	 */
	private int operatingMode = 0x02;
	/**
	 * The transponder loop in readNewBooking is inclusive, so 13 yields up to 14 bytes.
	 */
	private int maxTransponderByteLength = 13;
	
	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out  = null;
	
	/**
	 * Milliseconds added to reader timestamps; kept unchanged when readDateTime gets a bad reply.
	 */
	private long timeDiff = 0;
	
	public DeisterTerminal(String configFile) {
		this.configFile = configFile;
		readConfig();
	}
	
	public void openConnection() throws IOException {
		// Re-reading here lets config file edits take effect on the next connect.
		readConfig();
		
		socket = new Socket();
		// Binding to null takes an ephemeral local port; the same timeout bounds the connect and
		// every read.
		socket.bind(null);
		socket.setSoTimeout(timeout);
		socket.connect(new InetSocketAddress(host,port),timeout);

		logger.debug("Verbindung hergestellt");
		// Only the output stream is fetched here; readResponse fetches the input stream on each
		// call.
		out =  socket.getOutputStream();		
		// A failure to set the operating mode is only logged, so the connection stays open.
		try {
			saveOperationMode();
		} catch (IOException e) {
			logger.error(e.getMessage(),e);
		}
	}
	
	public void  closeConnection() {
		// Each close has its own try so a null or failing stream still lets the socket close.
		try {in.close();}   catch (Exception e){}
		try {out.close();}  catch (Exception e){};
		try {socket.close(); logger.debug("Socket closed");} catch (Exception e) {};
	}

	public void writeDateTime(long datetime) throws IOException {
	}

	private long calcReaderTimestamp(int[] time) {
		// Four little-endian bytes scaled by 10 so the value can be compared with millisecond
		// time, e.g. {0x10, 0x01, 0, 0} gives (256 + 16) * 10 = 2720.
		return ((long) time[3] * 256 * 256 * 256 + time[2] * 256 * 256 + time[1] * 256 + time[0]) * 10;
	}
	
	
	public long readDateTime() throws IOException {
		try {

		// Taken before the round trip, so the offset includes the reply delay.
		long systemTime = new Date().getTime();
		
		logger.debug("Lese Terminaldatum");
		int[] response = sendCommand("FF FF FD 3F 11 34");
		
		// Byte 5 of the reply must echo the command's last byte; otherwise timeDiff stays as it
		// was.
		if(response[5] != 0x34) {
			logger.debug("Falsches Response");
		}
		else {
			int[] readerTimeArray = new int[4];
			readerTimeArray[0] = response[7];
			readerTimeArray[1] = response[8];
			readerTimeArray[2] = response[9];
			readerTimeArray[3] = response[10];
			long readerTime = calcReaderTimestamp(readerTimeArray);
			timeDiff = systemTime - readerTime;
			logger.debug("ReaderTimestamp:" + readerTime);
			logger.debug("DiffTime:" + timeDiff);
		}

		} catch(CRCException crc) {
			logger.debug(crc.getMessage());
		}
		// Returns the local clock at return time, not the reader's time.
		return new Date().getTime();
	}
	
	public Vector<Booking> readNewBookings() throws IOException {
		Vector<Booking> bookings = new Vector<Booking>();
		
		// Each request appends at most one booking to the shared vector, so one call gathers up to
		// ten.
		for(int i=0; i<10; i++) {
			readNewBooking(bookings);
		}
		return bookings;
	}

	public Vector<Booking> readNewBooking(Vector<Booking> bookings) throws IOException {

		logger.debug("Lese Buchung");
		// The reply is matched as hex text; one starting FF FF FB 11 3F 0B is logged as no new
		// bookings.
		int[] response = sendCommand("FF FF FD 3F 11 0B");

		// Buchung
		if(getHexValues(response).startsWith("FF FF FB 11 3F 0B")) {
			logger.debug("Keine neuen Buchungen");
		}
		else {
			try {
				StringBuffer TransponserNumber = new StringBuffer();
				
				int[] bookingTimestampArray = new int[4];
				int t=0;
				// Bytes 7 to 10 hold the booking time in the layout calcReaderTimestamp expects.
				for (int i=7; i<11; i++) {
					bookingTimestampArray[t] = response[i];
					t++;
				}

				long bookingTimestamp = calcReaderTimestamp(bookingTimestampArray);

				// Stops before the last three bytes (CRC low, CRC high, 0xFE) and after index 20 +
				// maxTransponderByteLength; with 13 that is bytes 20 to 33, 28 hex digits.
				for(int i=20; i<response.length-3 && i<=20+maxTransponderByteLength; i++) {
					String tmp = Integer.toHexString(response[i]).toUpperCase();

					// Pads to two digits per byte, e.g. 0x0A becomes "0A".
					if (tmp.length() == 1) {
						TransponserNumber.append("0");
					}

					TransponserNumber.append(tmp);
				}

				logBooking(timeDiff + bookingTimestamp,TransponserNumber.toString());
				// Antenna is always 1; gate and start flag come from the config.
				bookings.add(new Booking(TransponserNumber.toString(),timeDiff + bookingTimestamp,gate,1,startFlag));
			} catch (Exception e) {
				// Any parse failure, such as a reply too short for these indexes, is logged with
				// the raw reply and rethrown as IOException.
				logger.error("response was :"+getHexValues(response));
				throw new IOException("Communication error",e);
			}
		}
		
		return bookings;
	}
	
	public int[] sendCommand(int[] cmd) throws IOException {
		
		int[] Cmd = new int[cmd.length+1];
		int i = 0;
		for(i=0; i<cmd.length; i++) {
			Cmd[i] = cmd[i];
		}
		// Appends 0xFE as the frame terminator.
		Cmd[i] = 0xFE;
		
		logger.debug(">> " + getHexValues(Cmd));
		
		out.write(xbyte(Cmd));
		out.flush();

		return readResponse();
	}

	public static int[] replaceShiftCommands(String responseStr) {
		// Undoes escaping on the hex text: each F8 pair becomes one byte, e.g. "F8 03" becomes
		// "FE". F8 00 goes last so an escaped F8 followed by a literal 03 is not turned into FE.
		responseStr = responseStr.replaceAll("F8 03","FE");
		responseStr = responseStr.replaceAll("F8 02","FD");
		responseStr = responseStr.replaceAll("F8 01","FB");
		responseStr = responseStr.replaceAll("F8 00","F8");

		return convertStringCommand(responseStr);
	}

	public int[] readResponse() throws IOException {
		try {
			in = socket.getInputStream();
			// One read may return part of a frame; if it does not end in 0xFE one more read is
			// tried, and an error there is ignored, leaving the end-marker check below to fail.
			byte[] bo = new byte[10000];
			int len = in.read(bo);
			if (len < 0) {
				throw new IOException("Connection closed by reader");
			}

			Vector<Integer> v = new Vector<Integer>();
			for (int i=0; i<len; i++) {
				v.add(xint(bo[i]));
			}
			
			if (v.get(v.size()-1) != 254) {
				try {
					logger.debug("Nachricht wird vervollständigt");
					len = in.read(bo);
					
					for (int i=0; i<len; i++) {
						v.add(xint(bo[i]));
					}
				} catch (Exception e) {
					
				}
			}
			
			int[] response = new int[v.size()];
			for (int i=0; i<v.size(); i++) {
				response[i] = v.get(i);
			}
			
			logger.debug("<= " + getHexValues(response));

			response = replaceShiftCommands(getHexValues(response));
			logger.debug("<< " + getHexValues(response));

			// After unescaping the frame must still end in 0xFE, otherwise CRCException is thrown.
			if (response[response.length-1] != 254) {
				throw new CRCException();
			}
			
			// The CRC covers everything before the two CRC bytes and the terminator.
			int[] check = new int[response.length-3];
			for (int i=0; i<response.length-3; i++) {
				check[i] = response[i];
			}
			
			int[] crc = buildCRC(check);
			if( 
				crc[0] != response[response.length-3] ||
				crc[1] != response[response.length-2] ) {
				throw new CRCException();
			}
					
			return response;
			
		} catch (IOException ioe) {
			throw ioe;
		}
	}

	public int getSensorStatus(int sensorNumber) {
		return 1;
	}
	
	/**
	 * Reflected CRC-16 with polynomial 0x8408, start value 0xFFFF and no final inversion, returned
	 * low byte first, so 0x1234 becomes {0x34, 0x12}.
	 */
	public int[] buildCRC(int[] data1) {
		int CRC_POLYNOM = 0x8408;
		int crc = 0xFFFF;
		int[] Crc = new int[2];

		for (int i = 0; i < data1.length; i++) {
			// Xor Crc With the data
			crc = crc ^ data1[i];

			// Process each bit of the byte
			for (int j = 0; j < 8; j++) {
				// If 1, check for polynom
				if (parseBoolean(crc & 0x0001)) {
					crc = (crc >> 1) ^ CRC_POLYNOM;
				} else {
					// No polynom, just shift
					crc = (crc >> 1);
				}
			}
		}

		Crc[0] = (crc & 0x00FF);
		Crc[1] = (crc >> 8);

		return Crc;
	}
	
	public int readOperationMode() throws IOException {
		int[] response = sendCommand("FF FF FD 3F 11 09 88 40");
		
		// At least nine bytes are needed because the mode sits at byte 8; byte 6 above 0x1F is
		// reported as an error.
		if (response.length < 9) {
			throw new IOException("No valid response from DCU");
		}
		
		if (response[6] > 0x1F) {
			throw new IOException("Error from DCU: " + response[6]);
		}
		
		return response[8];
	}
	
	/**
	 * Writes only when the mode differs, then reads back to confirm. The mode goes in as two
	 * hex digits, so 2 becomes "02".
	 */
	public void saveOperationMode(int mode) throws IOException {
		if (readOperationMode() != mode) { // Operationmode schreiben, wenn nicht so wie gewünscht
			sendCommand("FF FF FD 3F 11 09 88 18 " + Format.lpad(Integer.toHexString(mode).toUpperCase(),'0',2));
		}
		
		if (readOperationMode() != mode) {
			throw new IOException("Operation Mode " + mode + " could not be set correctly.");
		}
	}
	
	public void saveOperationMode() throws IOException {
		// -1 skips mode handling entirely.
		if (operatingMode != -1) {
			saveOperationMode(operatingMode);
		}
	}
	
	private void readConfig() {
		try {
			// Each setting passes its current value as the Nvl fallback, except StartFlag, which
			// passes "N". An exception is only logged, and settings read before it keep their new
			// values.
			config = new Config(configFile);
			
			host = Nvl.nvl(config.getProperty("Host"), host);
			logger.debug("Host: " + host);
			
			port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), "" + port));
			logger.debug("Port: " + port);
			
			timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), "" + timeout));
			logger.debug("Timeout: " + timeout);

			gate = Nvl.nvl(config.getProperty("Gate"), gate);
			logger.debug("Gate: " + gate);

			startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");

			operatingMode = config.getIntegerProperty("OperatingMode", 0x02);
			
			maxTransponderByteLength = config.getIntegerProperty("MaxTransponderByteLength", 13);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}			
	}
	
	/**
	 * Manual test: connects with config A, sends one command and closes.
	 */
	public static void main(String[] args) {
		DOMConfigurator.configureAndWatch("./cfg/log4j.xml",60000);
		Logger.getRootLogger().setLevel(Level.DEBUG);
		
		
		DeisterTerminal t = null;
		try {
			t = new DeisterTerminal(CONFIG_FILE_A);
			t.openConnection();
			t.sendCommand("FF FF FD 3F 11 0D");
			
		    } catch (Exception ioe) {
		    	ioe.printStackTrace();
		    } finally {
				t.closeConnection();
		    }
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public String getConfigFile() {
		return configFile;
	}

}
