// Stand-in for a Deister timing reader: a device this machine lacks. Delivers the tag reads fed to it.
package standin.readers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * Stand-in for a Deister timing reader (TCP, default port 2101). Requests: FF FF FD 3F 11 CMD
 * [data] [CRC] FE. Replies: FF FF FB 11 3F CMD STATUS ... CRC-low CRC-high FE, byte-stuffed after
 * the 3-byte start (FE, FD, FB, F8 -> F8 03, F8 02, F8 01, F8 00), the CRC-16 over the unstuffed
 * bytes before it. Commands: 34 clock (10 ms ticks since start, little-endian), 09 88 40 read /
 * 09 88 18 MM write the operating mode, 0B one booking (reply FF FF FB 11 3F 8B 00 time[4] ...
 * transponder from byte 20; with no booking the reply keeps CMD 0B).
 */
public class DeisterReader extends ReaderStandIn {

	private final long startTime = System.currentTimeMillis();
	private int operatingMode = 0x00;

	public static void main(String[] args) throws Exception {
		run(new DeisterReader(), 2101, args);
	}

	private long ticks(long deviceTime) {
		return Math.max(0, deviceTime - startTime) / 10;
	}

	protected void serve(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			frame.write(b);
			// a frame ends in FE; an FE inside the CRC is followed at once by more bytes
			if (b == 0xFE && frame.size() >= 7 && in.available() == 0) {
				byte[] req = frame.toByteArray();
				frame.reset();
				out.write(handle(req));
				out.flush();
			}
		}
	}

	private byte[] handle(byte[] req) {
		int cmd = req[5] & 0xFF;
		int[] reply;
		if (cmd == 0x34) {
			long t = ticks(now());
			reply = new int[] {0xFF, 0xFF, 0xFB, 0x11, 0x3F, 0x34, 0x00,
					(int) (t & 0xFF), (int) (t >> 8 & 0xFF), (int) (t >> 16 & 0xFF), (int) (t >> 24 & 0xFF)};
		} else if (cmd == 0x09) {
			if (req.length > 8 && (req[7] & 0xFF) == 0x18) {
				operatingMode = req[8] & 0xFF;
				log("Betriebsart " + operatingMode);
			}
			reply = new int[] {0xFF, 0xFF, 0xFB, 0x11, 0x3F, 0x09, 0x00, 0x88, operatingMode};
		} else if (cmd == 0x0B) {
			List<TagRead> next = peek(1);
			if (next.isEmpty()) {
				reply = new int[] {0xFF, 0xFF, 0xFB, 0x11, 0x3F, 0x0B, 0x00};
			} else {
				TagRead r = next.get(0);
				int[] tag = hexBytes(r.transponder);
				long t = ticks(r.time);
				reply = new int[20 + tag.length];
				int[] head = {0xFF, 0xFF, 0xFB, 0x11, 0x3F, 0x8B, 0x00,
						(int) (t & 0xFF), (int) (t >> 8 & 0xFF), (int) (t >> 16 & 0xFF), (int) (t >> 24 & 0xFF)};
				System.arraycopy(head, 0, reply, 0, head.length);
				System.arraycopy(tag, 0, reply, 20, tag.length);
				remove(next);
			}
		} else {
			reply = new int[] {0xFF, 0xFF, 0xFB, 0x11, 0x3F, cmd, 0x00};
		}
		return frame(reply);
	}

	/** Appends the CRC, stuffs all but the 3-byte start and ends the frame with FE. */
	static byte[] frame(int[] payload) {
		int[] crc = crc16(payload, 0, payload.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < payload.length + 2; i++) {
			int v = i < payload.length ? payload[i] : crc[i - payload.length];
			if (i >= 3 && (v == 0xFE || v == 0xFD || v == 0xFB || v == 0xF8)) {
				out.write(0xF8);
				out.write(v == 0xFE ? 3 : v == 0xFD ? 2 : v == 0xFB ? 1 : 0);
			} else {
				out.write(v);
			}
		}
		out.write(0xFE);
		return out.toByteArray();
	}
}
