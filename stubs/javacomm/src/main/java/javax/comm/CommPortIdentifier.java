package javax.comm;

import java.util.Collections;
import java.util.Enumeration;

/**
 * Stand-in for the Java Communications API port identifier (javax.comm), which no registry serves.
 * The parallel port is a device: this stand-in offers one parallel port "LPT1" whose output goes
 * to a file (system property javax.comm.lpt1.file, default ./LPT1.out).
 */
public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	private static final CommPortIdentifier LPT1 = new CommPortIdentifier("LPT1", PORT_PARALLEL);

	private final String name;
	private final int portType;
	private String owner;

	private CommPortIdentifier(String name, int portType) {
		this.name = name;
		this.portType = portType;
	}

	public static Enumeration getPortIdentifiers() {
		return Collections.enumeration(Collections.singletonList(LPT1));
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return portType;
	}

	/**
	 * Opens the port for the given owner; a port that is still open elsewhere is in use.
	 */
	public synchronized CommPort open(String appName, int timeout) throws PortInUseException {
		if (owner != null) {
			throw new PortInUseException(owner);
		}
		owner = appName;
		return new ParallelPort(this, System.getProperty("javax.comm.lpt1.file", "./LPT1.out"));
	}

	synchronized void release() {
		owner = null;
	}
}
