// Stand-in for a Siemens RF670R RFID reader: a device this machine lacks. Delivers the tag reads fed to it.
package standin.readers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for a Siemens RF670R reader speaking XML over TCP (default port 2103 here). Every
 * message is a &lt;frame&gt;. Commands &lt;cmd&gt;&lt;id&gt;n&lt;/id&gt;&lt;name&gt;...&lt;/cmd&gt;
 * get &lt;reply&gt;&lt;id&gt;n&lt;/id&gt;&lt;resultCode&gt;0&lt;/resultCode&gt;&lt;name&gt;...
 * (getTime answers utcTime, setTime sets the clock, other names are acknowledged). Fed reads go
 * out as &lt;report&gt;&lt;id/&gt;&lt;ter&gt; with utcTime, UID and antenna; fed alarms as
 * &lt;alarm&gt;&lt;id/&gt;&lt;text/&gt;.
 */
public class SiemensReader extends ReaderStandIn {

	private int reportId = 0;

	public static void main(String[] args) throws Exception {
		run(new SiemensReader(), 2103, args);
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(t));
	}

	protected void serve(final Socket socket) throws IOException {
		final OutputStream out = socket.getOutputStream();
		Thread reports = new Thread(new Runnable() {
			public void run() {
				try {
					while (!socket.isClosed()) {
						List<TagRead> reads = peek(100);
						for (TagRead r : reads) {
							send(out, "<report><id>" + (++reportId) + "</id><ter><utcTime>" + time(r.time)
									+ "</utcTime><UID>" + r.transponder + "</UID><antenna>" + r.antenna + "</antenna></ter></report>");
						}
						remove(reads);
						String alarm;
						while ((alarm = pollAlarm()) != null) {
							send(out, "<alarm><id>" + (++reportId) + "</id><text>" + alarm.replace("&", "&amp;").replace("<", "&lt;") + "</text></alarm>");
						}
						Thread.sleep(50);
					}
				} catch (Exception e) {
					// connection gone
				}
			}
		}, "SiemensReader-reports");
		reports.setDaemon(true);
		reports.start();

		InputStream in = socket.getInputStream();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			frame.write(b);
			if (b == '>' && frame.toString("UTF-8").endsWith("</frame>")) {
				handle(out, frame.toByteArray());
				frame.reset();
			}
		}
	}

	private void handle(OutputStream out, byte[] xml) throws IOException {
		Element cmd;
		try {
			cmd = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml)).getDocumentElement().getElementsByTagName("cmd").item(0);
		} catch (Exception e) {
			log("Ungültige Nachricht: " + new String(xml, "UTF-8"));
			return;
		}
		String id = cmd.getElementsByTagName("id").item(0).getTextContent().trim();
		String name = null;
		Element body = null;
		for (Node n = cmd.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && !"id".equals(n.getNodeName())) {
				body = (Element) n;
				name = n.getNodeName();
			}
		}
		String result = "";
		if ("getTime".equals(name)) {
			result = "<getTime><utcTime>" + time(now()) + "</utcTime></getTime>";
		} else if ("setTime".equals(name)) {
			try {
				String t = body.getElementsByTagName("utcTime").item(0).getTextContent().trim();
				clockOffset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(t).getTime() - System.currentTimeMillis();
				log("Uhr gestellt: " + t);
			} catch (Exception e) {
				send(out, "<reply><id>" + id + "</id><resultCode>1</resultCode></reply>");
				return;
			}
			result = "<setTime/>";
		} else if (name != null) {
			// Any other command name gets resultCode 0 and an empty element of the same name, and
			// nothing else happens in this stub, whereas the real reader carries the command out.
			result = "<" + name + "/>";
		}
		send(out, "<reply><id>" + id + "</id><resultCode>0</resultCode>" + result + "</reply>");
	}

	private synchronized void send(OutputStream out, String msg) throws IOException {
		out.write(("<frame>" + msg + "</frame>").getBytes("UTF-8"));
		out.flush();
	}
}
