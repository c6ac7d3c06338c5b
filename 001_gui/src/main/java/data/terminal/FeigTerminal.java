/*
 * Talks to a reader over TCP with length-prefixed replies that end in a two-byte CRC-16 built by
 * the same routine as the other terminal class. A reply is read until its header length has
 * arrived, then checked. Times are rebuilt from decimal byte fields in a shared GregorianCalendar,
 * and readNewBookings deletes the stored records on the reader after parsing them. Connection
 * settings come from one fixed config file, re-read on each openConnection.
 */
package data.terminal;

import config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class FeigTerminal extends Terminal {
	
	public final static String CONFIG_FILE = "./cfg/terminal/feig.cfg";
	
	private String Host = "192.168.4.101";
	private int Port = 10001;
	private int Timeout = 1000;
	
	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out  = null;

	/**
	 * Shared by the date and booking methods; each call sets every field it relies on before
	 * reading the time.
	 */
	private GregorianCalendar cal = new GregorianCalendar();

	public void openConnection() throws IOException {
		readConfig();
		// No connect timeout is given; Timeout only bounds reads.
		socket = new Socket(Host,Port);
		socket.setSoTimeout(Timeout);
		logger.debug("Verbindung hergestellt");
		out =  socket.getOutputStream();
	}
	
	public void  closeConnection() {
		try {in.close();}   catch (Exception e){}
		try {out.close();}  catch (Exception e){};
		try {socket.close(); logger.debug("Socket closed");} catch (Exception e) {};
	}

	public void writeDateTime(long datetime) throws IOException {
		cal.setTimeInMillis(datetime);
		
		int[] cmd = new int [12];
		cmd[0] = 0x0E;
		cmd[1] = 0xFF;
		cmd[2] = 0x87;

		// The year is split as text into its first and last two digits, so it must have four
		// digits.
		String year = cal.get(Calendar.YEAR) + "";
		cmd[3] = Integer.parseInt(year.substring(0,2));
		cmd[4] = Integer.parseInt(year.substring(2,4));

		// Calendar months are zero-based, hence +1; readDateTime subtracts it again.
		cmd[5] = (cal.get(Calendar.MONTH)+1);
		cmd[6] = cal.get(Calendar.DATE);
		cmd[7] = 0x00;
		cmd[8]  = cal.get(Calendar.HOUR_OF_DAY);
		cmd[9]  = cal.get(Calendar.MINUTE);
		// Seconds and milliseconds as one big-endian 16-bit count, e.g. 12 s 345 ms gives 12345 =
		// 0x3039, sent as 0x30 then 0x39.
		int sm = cal.get(Calendar.SECOND) * 1000 + cal.get(Calendar.MILLISECOND);
		cmd[10] = sm >> 8;
		cmd[11] = sm & 0x00FF;
		
		logger.debug("Schreibe Terminaldatum");
		sendCommandAddCRC(cmd);
	}
	
	public long readDateTime() throws IOException {
		logger.debug("Lese Terminaldatum");
		
		int[] response = sendCommand("05 FF 88");

		// Year from bytes 6 and 7 as century and remainder, month at 8, day at 9, hour at 11,
		// minute at 12; byte 10 is skipped.
		int year = response[6] * 100 + response[7];
		int month = response[8] - 1;
		int day = response[9];
		int hour = response[11];
		int minute = response[12];

		cal.set(year,month,day,hour,minute,0);

		// The combined count is set as milliseconds and the lenient calendar carries it into
		// seconds, so 12345 becomes 12 s 345 ms.
		cal.set(Calendar.MILLISECOND,response[13]*16*16 + response[14]);
		return cal.getTimeInMillis();
	}
	
	public Vector<Booking> readNewBookings() throws IOException {
		Vector<Booking> bookings = new Vector<Booking>();
		
		// The reply is compared as hex text; only one exact reply means no bookings, any other is
		// parsed as records.
		int[] response = sendCommand("07 FF 22 00 0F");
		// Buchung
		if(getHexValues(response).equalsIgnoreCase("02 00 0B 00 22 92 71 00 00 C4 D8")) {
			logger.debug("Keine neuen Buchungen");
		}
		else {
			// The record count is byte 8, and record c starts at 9 + 29 * c, so a second record
			// spans bytes 38 to 66.
			int offset = 9; // Offset ab dem die Daten beginnen
			int entryLength = 29; // Länge eines Datensatzes
			
			// Reused for every record; each pass overwrites all 29 slots.
			int[] entry      = new int[entryLength]; 
			int count = response[8];
			
			for(int c=0; c < count; c++) { // solange es noch Datensätze zu lesen gibt

				int e = 0;
				for(int t=offset + c * entryLength; t < offset + (c +1) * entryLength; t++) {
					 entry[e] = response[t];
					 e++;
				}
				
				StringBuffer TransponserNumber = new StringBuffer();
				// Bytes 7 to 18 of a record give 12 bytes, 24 hex digits.
				for (int i=7; i<19; i++) {
					String tmp = Integer.toHexString(entry[i]).toUpperCase();
					
					if (tmp.length()==1) {
						TransponserNumber.append("0");
					}
					
					TransponserNumber.append(tmp);
				}
				
				// Same encoding as readDateTime: hour 19, minute 20, second-and-millisecond count
				// at 21 and 22, year 23 and 24, month 25, day 26.
				int year      = entry[23]*100 + entry[24]; 
				int month     = entry[25] - 1;
				int day       = entry[26]; 
				int hour      = entry[19]; 
				int minute    = entry[20]; 

				cal.set(year,month,day,hour,minute,0);

				cal.set(Calendar.MILLISECOND,entry[21]*16*16 + entry[22]);
				
				System.out.println("BookingTime:" + Format.format(cal.getTime(),"dd.MM.yyyy HH:mm:ss,SSS"));
				
				logBooking(cal.getTimeInMillis(),TransponserNumber.toString());

				int ant = transformAnt(entry[28]);
				System.out.println("Antenne: "+ant);
				
				bookings.add(
						new Booking(
								TransponserNumber.toString(),
								cal.getTimeInMillis(),
								"A",
								ant,
								"N")
								
						);

			    }
			
				// Daten löschen
				clearBookings();
		}
		
		return bookings;
	}
	
	public int[] sendCommand(int[] cmd) throws IOException {
		
		// Sent as given; no terminator or CRC is added here.
		out.write(xbyte(cmd));
		out.flush();

		logger.debug(">> " + getHexValues(cmd));
		return readResponse();
	}
	
	/**
	 * Reads until the length given in bytes 1-2 of the reply has arrived. The last two bytes are CRC low and CRC high.
	 */
	public int[] readResponse() throws IOException {
		in = socket.getInputStream();
		byte[] bo = new byte[10000];
		int len = 0;
		// Starts at 3 so the header arrives first; bytes 1 and 2 then give the full length
		// big-endian, capped at the buffer size, e.g. 02 00 08 reads until eight bytes.
		int total = 3;
		while (len < total) {
			int n = in.read(bo, len, bo.length - len);
			if (n < 0) {
				throw new IOException("Verbindung geschlossen");
			}
			len += n;
			if (len >= 3) {
				total = Math.min((xint(bo[1]) << 8) | xint(bo[2]), bo.length);
			}
		}
		int[] response = new int[len];
		for (int i=0; i<len; i++) {
			response[i] = xint(bo[i]);
		}
		
		logger.debug("<< " + getHexValues(response));
		
		// The last two bytes are the CRC, so it is computed over all bytes before them.
		int[] check = new int[response.length-2];
		for (int i=0; i<response.length-2; i++) {
			check[i] = response[i];
		}
		
		int[] crc = buildCRC(check);
		if( 
			crc[0] != response[response.length-2] ||
			crc[1] != response[response.length-1] ) {
			throw new CRCException();
		}
				
		return response;
	}

	public int getSensorStatus(int sensorNumber) {
		return 1;
	}
	
	/**
	 * Same reflected CRC-16 as the other terminal: polynomial 0x8408, start 0xFFFF, low byte
	 * first.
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
	
	private void clearBookings() throws IOException {
		// Runs after parsing; an unexpected reply throws out of readNewBookings, so the parsed
		// bookings are not returned.
		int[] response = sendCommand("05 FF 32");
		if (!getHexValues(response).equalsIgnoreCase("02 00 08 00 32 00 EC 60")) {
			throw new IOException("clearBookings failed");
		}
	}
	
	/**
	 * Manual test entry; it opens no connection.
	 */
	public static void main(String[] args) {
		DOMConfigurator.configureAndWatch("./cfg/log4j.xml",60000);
		Logger.getRootLogger().setLevel(Level.DEBUG);
		
		FeigTerminal t = null;
		
		try {
			String test = "123456789";
			
			System.out.println(test.substring(test.length()-4));
			
		    } catch (Exception ioe) {
		    	ioe.printStackTrace();
		    } finally {
				if (t != null) {
					t.closeConnection();
				}
		    }
	}
	
	/**
	 * A failure is only logged, and settings read before it keep their new values.
	 */
	private void readConfig() {
		try {
			config = new Config(CONFIG_FILE);
			Host = Nvl.nvl(config.getProperty("Host"),Host);
			logger.debug("Host: " + Host);
			Port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"),""+Port));
			logger.debug("Port: " + Port);
			Timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"),""+Timeout));
			logger.debug("Timeout: " + Timeout);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}			
	}
	
    private static int transformAnt(int in) {
    	// Rounds log2(in * 2), turning a one-bit mask into a 1-based index: 1 gives 1, 4 gives 3,
    	// 8 gives 4. Zero gives negative infinity, whose rounded value cannot be parsed as int, so
    	// NumberFormatException is thrown.
    	return (Integer.parseInt(""+Math.round(Math.log10(in*2)/Math.log10(2))));
    }

}
