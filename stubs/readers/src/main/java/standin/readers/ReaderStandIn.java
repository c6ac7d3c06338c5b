// Stand-in for the timing reader devices (base of the per-protocol stand-ins in this package).
package standin.readers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for a timing reader device (no reader hardware on this machine). Base of the
 * per-protocol stand-ins: listens on 127.0.0.1 and delivers the tag reads that are fed to it,
 * one per line, from a file (followed like tail -f) or from stdin:
 * <pre>
 *   TRANSPONDER [ANTENNA [TIME]]   transponder in hex (TimeTouch: last 4 characters), antenna 1..4,
 *                                  time as epoch ms or HH:mm:ss[.SSS] of today; default: now
 *   ALARM text                     an alarm (only the Siemens stand-in reports alarms)
 *   # comment
 * </pre>
 * Times are device-clock times; the device clock is the system clock plus clockOffset, which a
 * set-time command of the protocol changes.
 */
public abstract class ReaderStandIn {

	/** One fed tag read. */
	public static class TagRead {
		public final String transponder;
		public final int antenna;
		public final long time;

		public TagRead(String transponder, int antenna, long time) {
			this.transponder = transponder;
			this.antenna = antenna;
			this.time = time;
		}
	}

	private final LinkedList<TagRead> reads = new LinkedList<TagRead>();
	private final LinkedList<String> alarms = new LinkedList<String>();
	protected volatile long clockOffset = 0;
	private ServerSocket server;
	private Thread acceptor;

	/** Serves one connected client until it disconnects. */
	protected abstract void serve(Socket socket) throws IOException;

	public long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** Opens the port on 127.0.0.1 (0 = any free port) and accepts clients in the background. */
	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								try {
									serve(s);
								} catch (IOException e) {
									log("Verbindung beendet: " + e.getMessage());
								} finally {
									try { s.close(); } catch (IOException e) { }
								}
							}
						}, getClass().getSimpleName() + "-client");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// server closed
					}
				}
			}
		}, getClass().getSimpleName());
		acceptor.setDaemon(true);
		acceptor.start();
		log("lauscht auf 127.0.0.1:" + getPort());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the port and waits until the accepting thread has let it go. */
	public void stop() {
		try { server.close(); acceptor.join(1000); } catch (Exception e) { }
	}

	/** Takes one feed line (see class comment). */
	public void feed(String line) {
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		if (line.toUpperCase().startsWith("ALARM")) {
			synchronized (this) {
				alarms.add(line.substring(5).trim());
			}
			return;
		}
		String[] f = line.split("\\s+");
		int antenna = f.length > 1 ? Integer.parseInt(f[1]) : 1;
		long time = f.length > 2 ? parseTime(f[2]) : now();
		synchronized (this) {
			reads.add(new TagRead(f[0], antenna, time));
		}
		log("Lesung " + f[0] + " Antenne " + antenna + " Zeit " + time);
	}

	private long parseTime(String s) {
		if (s.indexOf(':') < 0) {
			return Long.parseLong(s);
		}
		String[] p = s.split("[:.]");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now());
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
		cal.set(Calendar.MINUTE, Integer.parseInt(p[1]));
		cal.set(Calendar.SECOND, p.length > 2 ? Integer.parseInt(p[2]) : 0);
		cal.set(Calendar.MILLISECOND, p.length > 3 ? Integer.parseInt((p[3] + "00").substring(0, 3)) : 0);
		return cal.getTimeInMillis();
	}

	/** The oldest pending reads, at most max; they stay pending until remove. */
	protected synchronized List<TagRead> peek(int max) {
		return new ArrayList<TagRead>(reads.subList(0, Math.min(max, reads.size())));
	}

	protected synchronized void remove(List<TagRead> delivered) {
		reads.removeAll(delivered);
	}

	protected synchronized String pollAlarm() {
		return alarms.poll();
	}

	/** Reads feed lines until the end; with follow, waits for more lines like tail -f. */
	public void feedFrom(Reader reader, boolean follow) throws IOException, InterruptedException {
		BufferedReader br = new BufferedReader(reader);
		while (true) {
			String line = br.readLine();
			if (line != null) {
				try {
					feed(line);
				} catch (RuntimeException e) {
					log("Zeile ignoriert: " + line);
				}
			} else if (follow) {
				Thread.sleep(200);
			} else {
				return;
			}
		}
	}

	protected void log(String msg) {
		System.err.println(getClass().getSimpleName() + ": " + msg);
	}

	/** Hex text to bytes, left-padded to whole bytes. */
	public static int[] hexBytes(String hex) {
		if (hex.length() % 2 == 1) {
			hex = "0" + hex;
		}
		int[] b = new int[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** CRC-16, polynomial 0x8408, start 0xFFFF: {low, high}. */
	public static int[] crc16(int[] data, int from, int to) {
		int crc = 0xFFFF;
		for (int i = from; i < to; i++) {
			crc ^= data[i];
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
			}
		}
		return new int[] {crc & 0xFF, crc >> 8};
	}

	public static byte[] bytes(int[] values, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	/** Command line: [port] [feed file]; without a file the reads come from stdin. */
	protected static void run(ReaderStandIn reader, int defaultPort, String[] args) throws Exception {
		reader.start(args.length > 0 ? Integer.parseInt(args[0]) : defaultPort);
		if (args.length > 1) {
			reader.feedFrom(new FileReader(new File(args[1])), true);
		} else {
			reader.feedFrom(new InputStreamReader(System.in), false);
			// stdin closed: keep serving what was fed
			Thread.sleep(Long.MAX_VALUE);
		}
	}
}
