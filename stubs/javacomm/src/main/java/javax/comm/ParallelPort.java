package javax.comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the javax.comm parallel port: what is sent to the port is appended to a file.
 */
public class ParallelPort extends CommPort {

	private final CommPortIdentifier identifier;
	private final String fileName;
	private OutputStream out;

	ParallelPort(CommPortIdentifier identifier, String fileName) {
		this.identifier = identifier;
		this.fileName = fileName;
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		if (out == null) {
			out = new FileOutputStream(fileName, true);
		}
		return out;
	}

	public synchronized void close() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// Port schliessen
		}
		out = null;
		identifier.release();
	}
}
