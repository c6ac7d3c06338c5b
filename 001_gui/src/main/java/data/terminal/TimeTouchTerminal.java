/*
 * Talks to a time-recording terminal over a TCP socket and turns its byte replies into Booking
 * objects. readConfig loads host, port, timeout, gate and start flag from the chosen config file.
 * openConnection must run first, since commands write to the stream it opens and replies are read
 * from its socket. Each command is written, then answered by a reply read after a 50 ms pause,
 * with ENQ bytes (value 5) stripped. readNewBookings polls for ENQ bytes and, while they arrive,
 * fetches booking records, decodes them and acknowledges them; time is pushed to the device, never
 * read from it.
 */
package data.terminal;

import config.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class TimeTouchTerminal extends Terminal {
    public static final String CONFIG_FILE_A = "./cfg/terminal/timetouch/A.cfg";
    public static final String CONFIG_FILE_B = "./cfg/terminal/timetouch/B.cfg";
    private String configFile;
	/**
	 * Defaults used until readConfig finds Host, Port and Timeout; timeout is in milliseconds and
	 * bounds both connecting and each socket read.
	 */
	private String host = "192.168.4.111";
	private int port = 101;
    private int timeout = 3000;
    /**
     * Unlike gate, startFlag goes back to "N" on every readConfig when the StartFlag key is
     * absent.
     */
    private String startFlag = "N";
    private String gate = "A";

	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;

    /**
     * Epoch milliseconds of the last automatic time write; 0 makes the first autoWriteDateTime
     * call write at once.
     */
    private long lastWritten = 0;

    public TimeTouchTerminal (String configFile) {
        this.configFile = configFile;
        // Config is read here and again in openConnection, so edits to the file apply on
        // reconnect.
        readConfig();
    }

	@Override
	public void openConnection() throws IOException {
        readConfig();
		socket = new Socket();
		// Binding to null picks an ephemeral local port; the same timeout limits connect and later
		// reads, which then throw SocketTimeoutException.
		socket.bind(null);
		socket.setSoTimeout(timeout);
		socket.connect(new InetSocketAddress(host, port), timeout);
		logger.debug("Verbindung hergestellt");
		// in is not set here; readResponse and checkNewBookings fetch it from the socket each
		// time.
		out = socket.getOutputStream();
		sendCommand("48 57 01",true); // Initialisierung: 48Wh  57W nur neue
	}

	@Override
	public void closeConnection() {
		// Each close has its own try, so a null stream before connecting or a failed close does
		// not skip the rest.
		try  {
			in.close();
		} catch (Exception e)  {
		}
		try {
			out.close();
		} catch (Exception e) {
		}
		try {
            socket.close();
            logger.debug("Socket closed");
        } catch (Exception e) {
		}

	}


	@Override
	public int[] sendCommand(int[] cmd) throws IOException {
		// Every command blocks for a reply; with none within timeout ms the read throws
		// SocketTimeoutException.
		out.write(xbyte(cmd));
		out.flush();
        logger.debug(">> " + getHexValues(cmd));
        return readResponse();
	}

	@Override
    public int[] readResponse() throws IOException {
        pause();
		in = socket.getInputStream();
		// One read of up to 10000 bytes; a return of -1 at end of stream leaves the loop empty and
		// the length check below throws.
		byte[] bo = new byte[10000];
		int len = in.read(bo);
		Vector<Integer> filteredResponse = new Vector<Integer>();
		for (int i = 0; i < len; i++) {
			//filter out
			if (xint(bo[i]) != 5) { //nenne Konstante für control-byte 'ENQ'
				filteredResponse.add(xint(bo[i]));
			}
		}
		
		int[] response = new int[filteredResponse.size()];
		for (int i = 0; i < filteredResponse.size(); i++) {
			response[i] = filteredResponse.get(i);
		}
        logger.debug("<< " + getHexValues(response));
        if (response.length < 2) {
            throw new IOException("Antwort zu kurz: " + response.length + " Bytes");
        }

        // The CRC over all bytes but the last two is only computed and logged; the returned array
        // still ends with those two bytes.
        int[] check = new int[response.length-2];
        for(int i = 0; i < (response.length-2); i++){

            check[i] = response[i];

        }

        int[] crc = buildCRC(check);
        logger.debug("crc " + getHexValues(crc));

		return response;
	}


       /**
        * Fixed 50 ms wait run before each reply read, each bookings check and each framed command.
        */
       private void pause(){
            try{
                //Pause zwischen den Befehlen
                Thread.sleep(50);
            } catch (java.lang.InterruptedException e){
            } catch(Exception e){
                e.printStackTrace();
            }
        }

	@Override
	public int[] sendCommandAddCRC(int[] cmd) throws IOException{
        pause();
		//Header ohne Control byte und CRC
		int[] crcCmd = new int[cmd.length +3];

		//CRC
		int[] fullCmd = new int[crcCmd.length+2];

        // Frame is [0, total length, 0, cmd..., crc0, crc1]; a 2-byte cmd gives crcCmd 5 entries
        // and fullCmd 7, so byte 1 is 7 and the CRC covers the first 5.
        crcCmd[0] = 0;
        crcCmd[1] = fullCmd.length;
        crcCmd[2] = 0x00;


        for(int i = 0; i < cmd.length; i++){
            crcCmd[3+i] = cmd[i];
        }

        int[] crc = buildCRC(crcCmd);

        for(int i = 0; i< crcCmd.length; i++){
            fullCmd[i] = crcCmd[i];
        }

        fullCmd[fullCmd.length-2] = crc[0];
        fullCmd[fullCmd.length-1] = crc[1];
		return sendCommand(fullCmd);
	}

	@Override
	public int[] buildCRC(int[] daten) {
        	// Crc[0] is the sum modulo 256 and Crc[1] the XOR of all bytes, then XORed with the
        	// sum; {0x01, 0x02} gives sum 3, XOR 3, result {3, 0}, and empty input gives {0, 0}.
        	int[] Crc = new int[2];

        	for(int i = 0; i < daten.length; i++){
            		Crc[0] += daten[i];
            		if( Crc[0] > 0xFF ) Crc[0] -= 0x100;
            		if( i == 0 ) Crc[1] = daten[0];
            		else Crc[1] = Crc[1] ^ daten[i];
       		}
        Crc[1] = Crc[1] ^ Crc[0];
        return Crc;
	}

    public Vector<Booking> readNewBooking(Vector<Booking> bookings) throws IOException{
        int[] response = sendCommand("41", true); //Befehl: Neue Zeitbuchungen A

        //Controlbyte wird eff. abgeschnitten

        if(response[3] == 0x40){
            // Each record is 24 bytes after 5 frame bytes; a 53-byte reply gives (53-5)/24 = 2
            // records at offsets 0 and 24.
            for(int n = 0; n < ((response.length-5)/24); n++) {
                //über alle Buchungen laufen

                //Startposition für die ausgelesene Buchung im Record-Array
                int offset = n * 24;

                // The 4 characters at 9..12 follow 22 zeros, making a 26-character transponder
                // number.
                StringBuffer transponderBuffer = new StringBuffer("0000000000000000000000");
                for (int i = 9 + offset; i < 13 + offset; i++) {
                    transponderBuffer.append((char) response[i]);
                }
                String transponderNumber = transponderBuffer.toString();
                transponderBuffer = null;
                System.out.println("Transponder: " + transponderNumber);

                int address = 1;
                StringBuffer addressBuffer = new StringBuffer();
                // Two ASCII digits at 5..6 form the address; non-digits throw
                // NumberFormatException, which is not caught here.
                addressBuffer.append(((char) response[5 + offset]));
                addressBuffer.append(((char) response[6 + offset]));
                address = Integer.parseInt(addressBuffer.toString());
                addressBuffer = null;

                // Current century plus 14 record characters and a trailing "0" make the 17
                // characters of yyyyMMddHHmmssSSS, so the last two record characters become the
                // first two millisecond digits.
                StringBuffer dateTimeBuffer = new StringBuffer(Format.format(new Date(), "yyyy").substring(0, 2));
                for (int i = 13 + offset; i < 27 + offset; i++) {
                    dateTimeBuffer.append((char) response[i]);
                }

                dateTimeBuffer.append("0");
                long bookingTimestamp = -1;
                try {
                    bookingTimestamp = Format.parseDate(dateTimeBuffer.toString(), "yyyyMMddHHmmssSSS").getTime();
                    dateTimeBuffer = null;
                } catch (ParseException pe) {
                    logger.error(pe);
                    // An unparseable date falls back to the current time, so the booking is still
                    // kept.
                    bookingTimestamp = new Date().getTime();
                }

                bookings.add(new Booking(transponderNumber, bookingTimestamp, this.gate, address, this.startFlag));
            }

            //letzte Buchung muss bestätigt werden

            sendCommand("51"); //Bestätigt Erhalt der Buchung
        }


        return bookings;
    }

	@Override
	public Vector<Booking> readNewBookings() throws IOException {
		Vector<Booking> bookings = new Vector<Booking>();

        // Loops while ENQ bytes keep arriving; each pass appends to the same vector, which is
        // returned even when empty.
        while(checkNewBookings()) {
            readNewBooking(bookings);
        }

		return bookings;
	}
	
	@Override
	public long readDateTime() throws IOException {
        // The time is pushed at most every 10 s and the local clock returned.
        autoWriteDateTime();
		return new Date().getTime();
	}
	
	@Override
	public void writeDateTime() throws IOException {
		writeDateTime(new Date().getTime() - 50);
	}

    @Override
    public void writeDateTime(long datetime) throws IOException{
        String dateString = Format.format(new Date(datetime), "ddMMyyHHmmss0");
        GregorianCalendar cal = new GregorianCalendar();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so the appended digit is 0 for Sunday up
        // to 6 for Saturday.
        cal.setTimeInMillis(datetime);

        //DU-Befehl: Datum/Uhrzeit, gefolgt vom Wochentag
        String cmdString = "@s00DU" + dateString + (cal.get(GregorianCalendar.DAY_OF_WEEK)-1);

        int[] cmd = xint(cmdString.getBytes());
        sendCommand(Terminal.getHexValues(cmd),true);

        sendCommand("51");
    }

	public void autoWriteDateTime() throws IOException{
		//Automatisch wird die Zeit alle 10 sec auf die Box raufgeschrieben
		long now = new Date().getTime();
		// lastWritten changes only after writeDateTime returns, so a failed write is retried on
		// the next call.
		if(now-lastWritten > 10000){
			writeDateTime();
			lastWritten = now;
		}
	}

    @Override
    public int getSensorStatus(int sensorNumber){
        // Reports 1 whatever sensor number is passed.
        return 1;
    }

    private void readConfig(){
        try{
            config = new Config(this.configFile);
            // Missing keys keep current values; a bad number throws and is logged, leaving that
            // key and all later ones unread.
            host = Nvl.nvl(config.getProperty("Host"), host);
            logger.debug("Host: " + host);
            port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), "" + port));
            logger.debug("Port: " + port);
            timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), "" + timeout));
            logger.debug("Timeout: " + timeout);
            gate = Nvl.nvl(config.getProperty("Gate"), gate);
            logger.debug("Gate: " + gate);
            startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");

        } catch (Exception e){
            logger.error(e.getMessage(), e);
        }
    }

	/**
	 * Debug entry point: connects with the gate B config, then prints each character read as an
	 * int every 500 ms until stopped; read errors print a dot.
	 */
	public static void main(String[] args) {

		DOMConfigurator.configureAndWatch("./cfg/log4j.xml",60000);
		Logger.getRootLogger().setLevel(Level.DEBUG);

		TimeTouchTerminal t = null;
		try {
            t = new TimeTouchTerminal(CONFIG_FILE_B);
			t.openConnection();

			InputStream is = t.getSocket().getInputStream();
			InputStreamReader br = new InputStreamReader(is);
			
			while (true) {
				try {
					System.out.print(br.read() + " ");
					Thread.sleep(500);
				} catch (Exception e) {
					System.out.print(". ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			t.closeConnection();
		}
	}
	
	private boolean checkNewBookings() {
		boolean newBookings = false;
		try {
			pause();
			in = socket.getInputStream();
			byte[] bo = new byte[10000];
			int len = in.read(bo);
			// Any byte equal to 5 (ENQ) signals pending bookings; the bytes read here are consumed
			// and not passed on.
			for (int i = 0; i < len; i++) {
				if (xint(bo[i]) == 5) {
                    newBookings = true;
                }
			}
		}  catch (SocketException se) {
		} catch (SocketTimeoutException ste) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Timeouts and socket errors count as no new bookings, which ends the readNewBookings
		// loop.
		return newBookings;
	}

    public Socket getSocket() {
        return this.socket;
    }
}
