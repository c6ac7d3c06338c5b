/*
 * Talks to an RF reader over a TCP socket using XML frames. command wraps a body in a numbered cmd
 * frame, sends it and reads frames until the reply with the same id arrives. Every frame read
 * along the way passes through handleFrame, which turns tag reports into pending bookings and
 * alarms into reported alarm texts. readNewBookings therefore returns both the bookings seen while
 * waiting for replies and those already buffered on the socket. The socket timeout applies to
 * connecting and to every read.
 */
package data.terminal;

import config.Config;

import de.obbevo.util.Nvl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Siemens RF670R über XML auf TCP. Jede Nachricht ist ein &lt;frame&gt;: Befehle
 * (&lt;cmd&gt;&lt;id&gt;n&lt;/id&gt;&lt;getTime/&gt;&lt;/cmd&gt;) beantwortet der Leser mit
 * &lt;reply&gt; derselben id; Transponder (report/ter) und Alarme (alarm) schickt er von sich aus.
 * Zeiten sind utcTime im Format yyyy-MM-dd'T'HH:mm:ss.SSSXXX.
 */
public class SiemensTerminal extends Terminal {

	public final static String CONFIG_FILE = "./cfg/terminal/siemens.cfg";

	private String host = "127.0.0.1";
	private int port = 2101;
	private int timeout = 1000;
	private String startFlag = "N";
	private String gate = "A";

	private Socket socket = null;
	private InputStream in = null;
	private OutputStream out = null;

	/**
	 * Incremented before each command, so ids start at 1 and are not reset on reconnect.
	 */
	private int cmdId = 0;
	/**
	 * Filled by handleFrame and emptied by readNewBookings; it is cleared on connect, so bookings
	 * from an earlier connection are dropped.
	 */
	private Vector<Booking> pendingBookings = new Vector<Booking>();

	public SiemensTerminal() {
		readConfig();
	}

	public void openConnection() throws IOException {
		// Reading the configuration again lets a changed host, port, timeout, gate or start flag
		// take effect on each new connection.
		readConfig();
		socket = new Socket();
		socket.setSoTimeout(timeout);
		socket.connect(new InetSocketAddress(host, port), timeout);
		logger.debug("Verbindung hergestellt");
		out = socket.getOutputStream();
		in = new BufferedInputStream(socket.getInputStream());
		pendingBookings.clear();
	}

	public void closeConnection() {
		// Each close has its own try, so a failure, or a field still null because no connection
		// was opened, does not skip the rest.
		try {in.close();}   catch (Exception e){}
		try {out.close();}  catch (Exception e){}
		try {socket.close(); logger.debug("Socket closed");} catch (Exception e) {}
	}

	/**
	 * Liest die Uhr des Lesers. Bis zur Antwort eintreffende Meldungen werden zwischengespeichert.
	 */
	public long readDateTime() throws IOException {
		logger.debug("Lese Terminaldatum");
		Element reply = command("<getTime/>");
		return parseTime(reply.getChild("getTime").getChildTextTrim("utcTime"));
	}

	public void writeDateTime(long datetime) throws IOException {
		logger.debug("Schreibe Terminaldatum");
		command("<setTime><utcTime>" + timeFormat().format(new Date(datetime)) + "</utcTime></setTime>");
	}

	/**
	 * Liefert die seit dem letzten Aufruf gemeldeten Transponder; wartet nicht auf neue.
	 */
	public Vector<Booking> readNewBookings() throws IOException {
		// Only frames whose first bytes are already buffered are read; readResponse then blocks
		// until that frame ends or the timeout passes.
		while (in.available() > 0) {
			handleFrame(readResponse());
		}
		Vector<Booking> bookings = new Vector<Booking>(pendingBookings);
		pendingBookings.clear();
		return bookings;
	}

	public int getSensorStatus(int sensorNumber) {
		return 1;
	}

	public int[] sendCommand(int[] cmd) throws IOException {
		logger.debug(">> " + new String(xbyte(cmd), "UTF-8"));
		out.write(xbyte(cmd));
		out.flush();
		return readResponse();
	}

	/**
	 * Liest einen ganzen frame bis einschließlich &lt;/frame&gt;.
	 */
	public int[] readResponse() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			frame.write(b);
			// The buffer is decoded only after a '>' byte, since the closing tag must end with
			// one; end of stream before that raises an IOException.
			if (b == '>' && frame.toString("UTF-8").endsWith("</frame>")) {
				logger.debug("<< " + frame.toString("UTF-8"));
				return xint(frame.toByteArray());
			}
		}
		throw new IOException("Verbindung vom Leser beendet");
	}

	/**
	 * Sendet einen Befehl und liefert das reply-Element mit derselben id.
	 */
	private Element command(String body) throws IOException {
		int id = ++cmdId;
		String xml = "<frame><cmd><id>" + id + "</id>" + body + "</cmd></frame>";
		int[] response = sendCommand(xint(xml.getBytes("UTF-8")));
		while (true) {
			SiemensXMLResponse r = handleFrame(response);
			// Replies to other ids and unsolicited frames are skipped here, but handleFrame has
			// already recorded them.
			if (r.getType() == SiemensXMLResponse.REPLY && r.getCmdId() == id) {
				Element reply = r.doc.getRootElement().getChild("reply");
				// Any resultCode other than 0, including a missing one, is reported as an
				// IOException.
				if (!"0".equals(reply.getChildTextTrim("resultCode"))) {
					throw new IOException("Fehler vom Leser: " + reply.getChildTextTrim("resultCode"));
				}
				return reply;
			}
			response = readResponse();
		}
	}

	/**
	 * Merkt Transponder-Meldungen als Buchungen und Alarme in getReportedAlarms().
	 */
	private SiemensXMLResponse handleFrame(int[] frame) throws IOException {
		SiemensXMLResponse r = new SiemensXMLResponse(new String(xbyte(frame), "UTF-8"));
		try {
			r.parse();
		} catch (JDOMException e) {
			throw new IOException("Ungültige Nachricht vom Leser", e);
		}
		if (r.getType() == SiemensXMLResponse.TAG_EVENT) {
			Element ter = r.doc.getRootElement().getChild("report").getChild("ter");
			String transponder = ter.getChildTextTrim("UID");
			long time = parseTime(ter.getChildTextTrim("utcTime"));
			int antenna = Integer.parseInt(Nvl.nvl(ter.getChildTextTrim("antenna"), "1"));
			logBooking(time, transponder);
			pendingBookings.add(new Booking(transponder, time, gate, antenna, startFlag));
		} else if (r.getType() == SiemensXMLResponse.ALARM) {
			// Without alarm text, the message falls back to Alarm followed by the frame's command
			// id.
			getReportedAlarms().add(Nvl.nvl(r.doc.getRootElement().getChild("alarm").getChildTextTrim("text"), "Alarm " + r.getCmdId()));
		}
		return r;
	}

	private static SimpleDateFormat timeFormat() {
		// A new formatter per call keeps SimpleDateFormat instances, which are not thread-safe,
		// unshared; XXX accepts an ISO offset such as Z or +01:00.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	}

	private static long parseTime(String utcTime) throws IOException {
		try {
			return timeFormat().parse(utcTime).getTime();
		} catch (ParseException | NullPointerException e) {
			throw new IOException("Ungültige Zeit vom Leser: " + utcTime);
		}
	}

	private void readConfig() {
		try {
			config = new Config(CONFIG_FILE);
			host = Nvl.nvl(config.getProperty("Host"), host);
			logger.debug("Host: " + host);
			port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), "" + port));
			logger.debug("Port: " + port);
			timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), "" + timeout));
			logger.debug("Timeout: " + timeout);
			gate = Nvl.nvl(config.getProperty("Gate"), gate);
			logger.debug("Gate: " + gate);
			// Unlike the other settings, the start flag falls back to N rather than to its current
			// value; any error is logged and leaves the remaining settings unchanged.
			startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
