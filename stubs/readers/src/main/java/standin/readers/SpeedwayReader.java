// Stand-in for a Speedway RFID reader (LLRP): a device this machine lacks. Delivers the tag reads fed to it.
package standin.readers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * Stand-in for a Speedway reader speaking a subset of LLRP (TCP, default port 5084). On connect
 * it sends READER_EVENT_NOTIFICATION (ReaderEventNotificationData with UTCTimestamp and
 * ConnectionAttemptEvent Success). GET_REPORT (60) is answered with RO_ACCESS_REPORT (61) holding
 * one TagReportData per fed read (EPC-96 for 12-byte EPCs, else EPCData; AntennaID;
 * FirstSeenTimestampUTC in microseconds). KEEPALIVE_ACK is taken silently, CLOSE_CONNECTION gets
 * CLOSE_CONNECTION_RESPONSE, any other message ERROR_MESSAGE.
 */
public class SpeedwayReader extends ReaderStandIn {

	private int messageId = 0;

	public static void main(String[] args) throws Exception {
		run(new SpeedwayReader(), 5084, args);
	}

	protected void serve(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());

		ByteArrayOutputStream event = new ByteArrayOutputStream();
		DataOutputStream e = new DataOutputStream(event);
		e.writeShort(128);
		e.writeShort(12);
		e.writeLong(now() * 1000);
		e.writeShort(256);
		e.writeShort(6);
		e.writeShort(0);
		send(out, 63, tlv(246, event.toByteArray()), 0);

		while (true) {
			int type = in.readUnsignedShort() & 0x3FF;
			int length = in.readInt();
			int id = in.readInt();
			in.readFully(new byte[length - 10]);
			if (type == 60) {
				List<TagRead> reads = peek(100);
				ByteArrayOutputStream report = new ByteArrayOutputStream();
				for (TagRead r : reads) {
					report.write(tagReport(r));
				}
				send(out, 61, report.toByteArray(), ++messageId);
				remove(reads);
			} else if (type == 14) {
				send(out, 4, status(0, ""), id);
				return;
			} else if (type != 72) {
				send(out, 100, status(108, "nicht unterstützt: " + type), id);
			}
		}
	}

	private byte[] tagReport(TagRead r) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(p);
		int[] epc = hexBytes(r.transponder);
		if (epc.length == 12) {
			d.writeByte(0x80 | 13);
			d.write(bytes(epc, 12));
		} else {
			d.writeShort(241);
			d.writeShort(6 + epc.length);
			d.writeShort(epc.length * 8);
			d.write(bytes(epc, epc.length));
		}
		d.writeByte(0x80 | 1);
		d.writeShort(r.antenna);
		d.writeByte(0x80 | 2);
		d.writeLong(r.time * 1000);
		return tlv(240, p.toByteArray());
	}

	private static byte[] status(int code, String text) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(p);
		byte[] t = text.getBytes("UTF-8");
		d.writeShort(code);
		d.writeShort(t.length);
		d.write(t);
		return tlv(287, p.toByteArray());
	}

	private static byte[] tlv(int type, byte[] value) throws IOException {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(p);
		d.writeShort(type);
		d.writeShort(4 + value.length);
		d.write(value);
		return p.toByteArray();
	}

	private static void send(DataOutputStream out, int type, byte[] body, int id) throws IOException {
		out.writeShort(0x0400 | type);
		out.writeInt(10 + body.length);
		out.writeInt(id);
		out.write(body);
		out.flush();
	}
}
