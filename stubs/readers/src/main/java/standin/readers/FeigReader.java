// Stand-in for a Feig RFID reader: a device this machine lacks. Delivers the tag reads fed to it.
package standin.readers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for a Feig reader in buffered read mode (TCP, default port 10001). Requests: LEN FF CMD
 * [data] CRC-low CRC-high, LEN counting the whole frame; a frame with a wrong CRC gets no reply.
 * Replies: 02 LEN-high LEN-low 00 CMD STATUS [data] CRC-low CRC-high (CRC-16, poly 0x8408, start
 * 0xFFFF). Commands: 88 clock, 87 set clock, 22 read buffer (up to 100 records of 29 bytes: EPC
 * at 7-18, hour 19, minute 20, seconds*1000+ms 21-22, century 23, year 24, month 25, day 26,
 * antenna bit 28; status 92 when empty), 32 clears what 22 delivered.
 */
public class FeigReader extends ReaderStandIn {

	private List<TagRead> delivered = new ArrayList<TagRead>();

	public static void main(String[] args) throws Exception {
		run(new FeigReader(), 10001, args);
	}

	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		while (true) {
			int len = in.read();
			if (len < 0) {
				return;
			}
			int[] req = new int[Math.max(len, 3)];
			req[0] = len;
			for (int i = 1; i < len; i++) {
				req[i] = in.readUnsignedByte();
			}
			int[] crc = crc16(req, 0, len - 2);
			if (len < 5 || crc[0] != req[len - 2] || crc[1] != req[len - 1]) {
				log("Rahmen mit falscher CRC verworfen");
				continue;
			}
			out.write(handle(req));
			out.flush();
		}
	}

	private byte[] handle(int[] req) {
		int cmd = req[2];
		Calendar cal = Calendar.getInstance();
		if (cmd == 0x88) {
			cal.setTimeInMillis(now());
			return reply(cmd, 0x00, new int[] {cal.get(Calendar.YEAR) / 100, cal.get(Calendar.YEAR) % 100,
					cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), 0x00,
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), sm(cal) >> 8, sm(cal) & 0xFF});
		}
		if (cmd == 0x87) {
			cal.clear();
			cal.set(req[3] * 100 + req[4], req[5] - 1, req[6], req[8], req[9], 0);
			cal.set(Calendar.MILLISECOND, req[10] * 256 + req[11]);
			clockOffset = cal.getTimeInMillis() - System.currentTimeMillis();
			log("Uhr gestellt");
		} else if (cmd == 0x22) {
			delivered = peek(100);
			if (delivered.isEmpty()) {
				return reply(cmd, 0x92, new int[] {0x71, 0x00, 0x00});
			}
			int[] data = new int[3 + 29 * delivered.size()];
			data[0] = 0x71;
			data[2] = delivered.size();
			for (int n = 0; n < delivered.size(); n++) {
				TagRead r = delivered.get(n);
				int o = 3 + 29 * n;
				cal.setTimeInMillis(r.time);
				int[] epc = hexBytes(r.transponder);
				data[o + 1] = 29;
				data[o + 2] = 0x84;
				data[o + 6] = 12;
				for (int i = 0; i < 12; i++) {
					data[o + 18 - i] = i < epc.length ? epc[epc.length - 1 - i] : 0;
				}
				data[o + 19] = cal.get(Calendar.HOUR_OF_DAY);
				data[o + 20] = cal.get(Calendar.MINUTE);
				data[o + 21] = sm(cal) >> 8;
				data[o + 22] = sm(cal) & 0xFF;
				data[o + 23] = cal.get(Calendar.YEAR) / 100;
				data[o + 24] = cal.get(Calendar.YEAR) % 100;
				data[o + 25] = cal.get(Calendar.MONTH) + 1;
				data[o + 26] = cal.get(Calendar.DATE);
				data[o + 28] = 1 << (r.antenna - 1);
			}
			return reply(cmd, 0x00, data);
		} else if (cmd == 0x32) {
			remove(delivered);
			delivered = new ArrayList<TagRead>();
		}
		return reply(cmd, 0x00, new int[0]);
	}

	private static int sm(Calendar cal) {
		return cal.get(Calendar.SECOND) * 1000 + cal.get(Calendar.MILLISECOND);
	}

	static byte[] reply(int cmd, int status, int[] data) {
		int[] f = new int[8 + data.length];
		f[0] = 0x02;
		f[1] = f.length >> 8;
		f[2] = f.length & 0xFF;
		f[4] = cmd;
		f[5] = status;
		System.arraycopy(data, 0, f, 6, data.length);
		int[] crc = crc16(f, 0, f.length - 2);
		f[f.length - 2] = crc[0];
		f[f.length - 1] = crc[1];
		return bytes(f, f.length);
	}
}
