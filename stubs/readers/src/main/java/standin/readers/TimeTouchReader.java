// Stand-in for a TimeTouch timing box: a device this machine lacks. Delivers the tag reads fed to it.
package standin.readers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for a TimeTouch timing box (TCP). Frames: 00 LEN 00 CMD... C0 C1 with C0 = sum of the
 * bytes mod 256 and C1 = XOR of the bytes XOR C0; a bare command without frame is taken as well.
 * While bookings are pending and the line is idle it sends ENQ (05). 41 returns up to ten
 * records (00 LEN 00 40, 24 bytes each: address "01".."04" at 1-2, four transponder characters at
 * 5-8, yyMMddHHmmssSS at 9-22), 51 acknowledges them, "@s00DU" ddMMyyHHmmss0 weekday sets the
 * clock. Every other command gets the ACK frame 00 06 00 06 C0 C1. No 05 byte appears in a reply.
 */
public class TimeTouchReader extends ReaderStandIn {

	private List<TagRead> delivered = new ArrayList<TagRead>();

	public static void main(String[] args) throws Exception {
		run(new TimeTouchReader(), 10101, args);
	}

	protected void serve(Socket socket) throws IOException {
		socket.setSoTimeout(100);
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] buf = new byte[1000];
		while (true) {
			int len;
			try {
				len = in.read(buf);
			} catch (SocketTimeoutException e) {
				if (!peek(1).isEmpty()) {
					out.write(0x05);
					out.flush();
				}
				continue;
			}
			if (len < 0) {
				return;
			}
			int[] req = new int[len];
			for (int i = 0; i < len; i++) {
				req[i] = buf[i] & 0xFF;
			}
			// framed: 00 LEN 00 CMD... C0 C1
			int from = 0, to = len;
			if (len >= 5 && req[0] == 0 && req[2] == 0 && req[1] <= len) {
				from = 3;
				to = req[1] - 2;
			}
			out.write(handle(req, from, to));
			out.flush();
		}
	}

	private byte[] handle(int[] req, int from, int to) {
		int cmd = req[from];
		if (cmd == 0x41) {
			delivered = peek(10);
			if (!delivered.isEmpty()) {
				return records(delivered);
			}
		} else if (cmd == 0x51) {
			remove(delivered);
			delivered = new ArrayList<TagRead>();
		} else if (cmd == '@' && to - from >= 18 && req[from + 4] == 'D' && req[from + 5] == 'U') {
			StringBuffer s = new StringBuffer();
			for (int i = from + 6; i < from + 18; i++) {
				s.append((char) req[i]);
			}
			try {
				clockOffset = new SimpleDateFormat("ddMMyyHHmmss").parse(s.toString()).getTime() - System.currentTimeMillis();
				log("Uhr gestellt: " + s);
			} catch (ParseException e) {
				log("Ungültige Zeit: " + s);
			}
		}
		return frame(new int[] {0x06});
	}

	private byte[] records(List<TagRead> reads) {
		int[] data = new int[1 + 24 * reads.size()];
		data[0] = 0x40;
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
		for (int n = 0; n < reads.size(); n++) {
			TagRead r = reads.get(n);
			String tag = ("0000" + r.transponder).substring(r.transponder.length());
			String time = f.format(new Date(r.time)) + String.format("%02d", r.time % 1000 / 10);
			String rec = "B" + String.format("%02d", r.antenna) + "  " + tag + time + " ";
			for (int i = 0; i < 24; i++) {
				data[1 + 24 * n + i] = rec.charAt(i);
			}
		}
		// the spare byte of the last record keeps 05 out of the checksum
		for (int spare = 0x20; ; spare++) {
			data[data.length - 1] = spare;
			byte[] frame = frame(data);
			if (frame[frame.length - 1] != 5 && frame[frame.length - 2] != 5) {
				return frame;
			}
		}
	}

	static byte[] frame(int[] data) {
		int[] f = new int[data.length + 5];
		f[1] = f.length;
		System.arraycopy(data, 0, f, 3, data.length);
		int sum = 0, xor = 0;
		for (int i = 0; i < f.length - 2; i++) {
			sum = (sum + f[i]) & 0xFF;
			xor ^= f[i];
		}
		f[f.length - 2] = sum;
		f[f.length - 1] = xor ^ sum;
		return bytes(f, f.length);
	}
}
