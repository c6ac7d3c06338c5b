package javax.comm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the javax.comm port base class: an open port with an output stream.
 */
public abstract class CommPort {

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close();
}
