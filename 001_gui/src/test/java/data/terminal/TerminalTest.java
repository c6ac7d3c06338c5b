/*
 * Runs each terminal class against a reader on this machine. The reader is started on a port and
 * fed lines of transponder, antenna and time, and the test checks the terminal's clock reads and
 * writes and the bookings it returns. Terminals built from cfg take host, port, timeout, gate and
 * start flag from that temporary file. The others read their port from their shipped config, so
 * the reader starts on that port. Plain socket servers send fixed replies to check split frames
 * and CRC failures.
 */
package data.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import config.Config;

import de.obbevo.jmx.JMXHelper;
import de.obbevo.job.TagBuffer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.management.remote.JMXConnectorServer;

import org.junit.Test;

import standin.readers.DeisterReader;
import standin.readers.FeigReader;
import standin.readers.SiemensReader;
import standin.readers.SpeedwayReader;
import standin.readers.TimeTouchReader;

/**
 * Each terminal family against its reader stand-in (working folder: 001_gui).
 */
public class TerminalTest {

	/**
	 * The file is deleted on JVM exit; the gate and start flag written here come back on each
	 * booking.
	 */
	private static String cfg(int port, String gate, String startFlag) throws Exception {
		File f = File.createTempFile("terminal", ".cfg");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("Host=127.0.0.1\nPort=" + port + "\nTimeout=1000\nGate=" + gate + "\nStartFlag=" + startFlag + "\n");
		w.close();
		return f.getPath();
	}

	/**
	 * Gives -1 when the file has no Port entry.
	 */
	private static int shippedPort(String file) throws Exception {
		return new Config(file).getIntegerProperty("Port", -1);
	}

	/** Reads until n bookings have arrived (reports may come asynchronously). */
	private static Vector<Booking> read(Terminal t, int n) throws Exception {
		Vector<Booking> all = new Vector<Booking>();
		// Polls up to 30 times, 100 ms apart, about 3 seconds in all; the exact count check fails
		// on both too few and too many bookings.
		for (int i = 0; i < 30 && all.size() < n; i++) {
			all.addAll(t.readNewBookings());
			if (all.size() < n) {
				Thread.sleep(100);
			}
		}
		assertEquals(n, all.size());
		return all;
	}

	/**
	 * The tolerance is the largest allowed difference, in ms, between the booking time and the
	 * expected time.
	 */
	private static void check(Booking b, String transponder, long time, long tolerance, String gate, int antenna, String startFlag) {
		assertEquals(transponder, b.getTransponderNumber());
		assertTrue("time " + b.getBookingTime() + " != " + time, Math.abs(b.getBookingTime() - time) <= tolerance);
		assertEquals(gate, b.getGate());
		assertEquals(antenna, b.getAntenna());
		assertEquals(startFlag, b.getStartFlag());
	}

	@Test
	public void deister() throws Exception {
		DeisterReader r = new DeisterReader();
		// Port 0 lets the system pick a free port, which getPort reads back for the config.
		r.start(0);
		DeisterTerminal t = new DeisterTerminal(cfg(r.getPort(), "B", "Y"));
		try {
			t.openConnection();
			assertTrue(Math.abs(t.readDateTime() - System.currentTimeMillis()) < 1000);
			long time = System.currentTimeMillis() + 2000;
			// FE, F8, FD and FB travel byte-stuffed
			r.feed("E200FEF8FD01FB 1 " + time);
			// The check allows a 50 ms tolerance, and the second read is empty, so each booking
			// arrives only once.
			check(t.readNewBookings().get(0), "E200FEF8FD01FB", time, 50, "B", 1, "Y");
			assertTrue(t.readNewBookings().isEmpty());
		} finally {
			t.closeConnection();
			r.stop();
		}
	}

	@Test
	public void deisterAfter25Days() throws Exception {
		// the reader has run 25 days, so its clock in ms no longer fits an int; the booking is a day old
		DeisterReader r = new DeisterReader() {{ clockOffset = 25L * 24 * 3600000; }};
		r.start(0);
		DeisterTerminal t = new DeisterTerminal(cfg(r.getPort(), "A", "N"));
		try {
			t.openConnection();
			t.readDateTime();
			long time = System.currentTimeMillis() - 24 * 3600000;
			// 25 days are 2160000000 ms, above Integer.MAX_VALUE of 2147483647; the L literals
			// keep the product a long. The reader's own clock value is fed, and the terminal must
			// give back the PC time of a day ago.
			r.feed("E200 1 " + (time + 25L * 24 * 3600000));
			check(t.readNewBookings().get(0), "E200", time, 50, "A", 1, "N");
		} finally {
			t.closeConnection();
			r.stop();
		}
	}

	@Test
	public void timeTouch() throws Exception {
		TimeTouchReader r = new TimeTouchReader();
		r.start(0);
		TimeTouchTerminal t = new TimeTouchTerminal(cfg(r.getPort(), "A", "N"));
		try {
			t.openConnection();
			t.writeDateTime(System.currentTimeMillis() + 3600000);
			// After the terminal writes PC time plus one hour, the box runs more than 3000000 ms,
			// that is 50 minutes, ahead.
			assertTrue(r.now() - System.currentTimeMillis() > 3000000);
			// the first read of the clock sets the box to the PC's time
			t.readDateTime();
			assertTrue(Math.abs(r.now() - System.currentTimeMillis()) < 2000);
			// The time is rounded down to whole 10 ms, for example 1234567 becomes 1234560, so the
			// exact check with tolerance 0 can hold; the time lies one minute back.
			long time = System.currentTimeMillis() / 10 * 10 - 60000;
			r.feed("4711 2 " + time);
			r.feed("0815 1 " + (time + 10));
			Vector<Booking> b = read(t, 2);
			// The short numbers come back left-padded with zeros to 26 characters, in the order
			// they were fed.
			check(b.get(0), "00000000000000000000004711", time, 0, "A", 2, "N");
			check(b.get(1), "00000000000000000000000815", time + 10, 0, "A", 1, "N");
			assertTrue(t.readNewBookings().isEmpty());
		} finally {
			t.closeConnection();
			r.stop();
		}
	}

	@Test
	public void feig() throws Exception {
		FeigReader r = new FeigReader();
		// The terminal without arguments reads its port from the shipped config, so the reader has
		// to listen on that port.
		r.start(shippedPort(FeigTerminal.CONFIG_FILE));
		FeigTerminal t = new FeigTerminal();
		try {
			t.openConnection();
			long clock = System.currentTimeMillis() + 3600000;
			t.writeDateTime(clock);
			assertTrue(Math.abs(t.readDateTime() - clock) < 1000);
			long time = System.currentTimeMillis() - 12345;
			r.feed("E2801160600002054E5C1A3B 3 " + time);
			// No config is written here, yet the booking carries gate A and start flag N.
			check(read(t, 1).get(0), "E2801160600002054E5C1A3B", time, 0, "A", 3, "N");
			assertTrue(t.readNewBookings().isEmpty());
		} finally {
			t.closeConnection();
			r.stop();
		}
	}

	@Test
	public void feigReplyInTwoParts() throws Exception {
		// clock reply 17.12.2026 10:30:30, sent in two parts
		FeigTerminal t = new FeigTerminal();
		// The last two entries are filled with the CRC that buildCRC computes over the first 15.
		int[] clock = {0x02, 0x00, 0x11, 0x00, 0x88, 0x00, 20, 26, 12, 17, 0, 10, 30, 0x75, 0x30, 0, 0};
		int[] crc = t.buildCRC(Arrays.copyOf(clock, 15));
		clock[15] = crc[0];
		clock[16] = crc[1];
		final byte[] reply = Terminal.xbyte(clock);
		final ServerSocket server = new ServerSocket(shippedPort(FeigTerminal.CONFIG_FILE), 5, InetAddress.getByName("127.0.0.1"));
		// The server reads the request, sends the first 5 bytes of the reply, then sends the rest
		// after 200 ms, so readDateTime has to wait for the second part.
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					s.getInputStream().read(new byte[100]);
					s.getOutputStream().write(reply, 0, 5);
					Thread.sleep(200);
					s.getOutputStream().write(reply, 5, reply.length - 5);
				} catch (Exception e) {
				}
			}
		}.start();
		try {
			t.openConnection();
			// GregorianCalendar counts months from 0, so 11 is the twelfth month.
			assertEquals(new GregorianCalendar(2026, 11, 17, 10, 30, 30).getTimeInMillis(), t.readDateTime());
		} finally {
			t.closeConnection();
			server.close();
		}
	}

	@Test
	public void siemens() throws Exception {
		SiemensReader r = new SiemensReader();
		r.start(shippedPort(SiemensTerminal.CONFIG_FILE));
		SiemensTerminal t = new SiemensTerminal();
		try {
			t.openConnection();
			long clock = System.currentTimeMillis() - 3600000;
			t.writeDateTime(clock);
			assertTrue(Math.abs(t.readDateTime() - clock) < 1000);
			long time = System.currentTimeMillis() - 500;
			r.feed("3005FB63AC1F3681EC880468 2 " + time);
			r.feed("ALARM Antenne 2 gestört");
			check(read(t, 1).get(0), "3005FB63AC1F3681EC880468", time, 0, "A", 2, "N");
			// Loops up to 20 times, 100 ms apart, calling readNewBookings each time until the
			// alarm line is reported without its ALARM prefix.
			for (int i = 0; i < 20 && t.getReportedAlarms().isEmpty(); i++) {
				Thread.sleep(100);
				t.readNewBookings();
			}
			assertEquals("Antenne 2 gestört", t.getReportedAlarms().get(0));
		} finally {
			t.closeConnection();
			r.stop();
		}
	}

	@Test
	public void speedway() throws Exception {
		SpeedwayReader r = new SpeedwayReader();
		r.start(0);
		SpeedwayTerminal t = new SpeedwayTerminal(cfg(r.getPort(), "B", "N"));
		try {
			t.openConnection();
			assertTrue(Math.abs(t.readDateTime() - System.currentTimeMillis()) < 1000);
			long time = System.currentTimeMillis() - 1000;
			r.feed("300833B2DDD9014000000001 4 " + time);
			r.feed("ABCD 1 " + time);
			Vector<Booking> b = read(t, 2);
			// Both bookings share one time and pass with a 100 ms tolerance, in the order they
			// were fed.
			check(b.get(0), "300833B2DDD9014000000001", time, 100, "B", 4, "N");
			check(b.get(1), "ABCD", time, 100, "B", 1, "N");
			assertTrue(t.readNewBookings().isEmpty());
		} finally {
			t.closeConnection();
			r.stop();
		}
	}

	@Test
	public void kathrein() throws Exception {
		File input = File.createTempFile("tags", ".txt");
		input.deleteOnExit();
		int port;
		// Binding port 0 and closing the socket again yields a free port for the JMX server and
		// for the terminal config.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// The property is set before TagBuffer.start so the JMX server listens on that port; it is
		// cleared again in the finally block.
		System.setProperty(JMXHelper.PORT_PROPERTY_NAME, String.valueOf(port));
		TagBuffer job = new TagBuffer(input);
		JMXConnectorServer server = TagBuffer.start(job);
		KathreinTerminal t = new KathreinTerminal(cfg(port, "B", "Y"));
		// Threads that exist before the connect are left out of the check below.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		try {
			t.openConnection();
			// the thread of the connect ends once the connection stands
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
					thread.join(2000);
					assertFalse(thread.getName(), thread.isAlive());
				}
			}
			assertTrue(Math.abs(t.readDateTime() - System.currentTimeMillis()) < 1000);
			long time = System.currentTimeMillis();
			FileWriter w = new FileWriter(input, true);
			// Appending one line to the watched file yields one booking with transponder 4711 and
			// antenna 2, timed within 1000 ms of the write.
			w.write("4711;2;-55.5\n");
			w.close();
			check(read(t, 1).get(0), "4711", time, 1000, "B", 2, "Y");
			assertTrue(t.readNewBookings().isEmpty());
		} finally {
			t.closeConnection();
			job.stop();
			server.stop();
			System.clearProperty(JMXHelper.PORT_PROPERTY_NAME);
		}
	}

	/** A reader on this machine that answers every request with the same bytes. */
	private static ServerSocket answering(int port, final int[] reply) throws Exception {
		// Accepts one connection and writes the same reply after every read until the stream ends;
		// any error ends the thread silently.
		final ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					byte[] buf = new byte[1000];
					while (in.read(buf) > 0) {
						s.getOutputStream().write(Terminal.xbyte(reply));
					}
				} catch (Exception e) {
				}
			}
		}.start();
		return server;
	}

	private static void assertCRCException(Terminal t, boolean bookings) throws Exception {
		try {
			t.openConnection();
			if (bookings) {
				t.readNewBookings();
			} else {
				t.readDateTime();
			}
			// fail throws an AssertionError, which the CRCException catch does not swallow; the
			// terminal is closed in every case.
			fail("CRCException erwartet");
		} catch (CRCException e) {
		} finally {
			t.closeConnection();
		}
	}

	@Test
	public void badFrames() throws Exception {
		// the fixed Feig replies carry the CRC-16 (0x8408, start 0xFFFF, low byte first)
		assertEquals("EC 60", Terminal.getHexValues(new FeigTerminal().buildCRC(new int[] {0x02, 0x00, 0x08, 0x00, 0x32, 0x00})));

		// Deister booking reply with one changed byte, and one without the closing FE
		int[] booking = {0xFF, 0xFF, 0xFB, 0x11, 0x3F, 0x8B, 0x00, 0x10, 0x01, 0x00, 0x00};
		// Port 1 is never connected; this terminal only computes the CRC of the unchanged frame.
		int[] crc = new DeisterTerminal(cfg(1, "A", "N")).buildCRC(booking);
		// In the first frame, one byte differs from the frame the CRC was built on; the second
		// frame lacks the final 0xFE.
		int[][] bad = {
				{0xFF, 0xFF, 0xFB, 0x11, 0x3F, 0x8B, 0x00, 0x10, 0x02, 0x00, 0x00, crc[0], crc[1], 0xFE},
				{0xFF, 0xFF, 0xFB, 0x11, 0x3F, 0x8B, 0x00, 0x10, 0x01, 0x00, 0x00, crc[0], crc[1]}};
		for (int[] reply : bad) {
			ServerSocket server = answering(0, reply);
			assertCRCException(new DeisterTerminal(cfg(server.getLocalPort(), "A", "N")), true);
			server.close();
		}

		// Feig clock reply with a wrong CRC; FeigTerminal takes its port from the shipped config
		int[] clock = {0x02, 0x00, 0x11, 0x00, 0x88, 0x00, 20, 26, 12, 17, 0, 10, 30, 0x00, 0x00, 0x12, 0x34};
		ServerSocket server = answering(shippedPort(FeigTerminal.CONFIG_FILE), clock);
		assertCRCException(new FeigTerminal(), false);
		server.close();
	}
}
