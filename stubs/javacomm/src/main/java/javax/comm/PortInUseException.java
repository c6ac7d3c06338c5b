package javax.comm;

/**
 * Stand-in for javax.comm.PortInUseException: the port is owned by another application.
 */
public class PortInUseException extends Exception {

	public String currentOwner;

	public PortInUseException(String currentOwner) {
		super("Port in use by " + currentOwner);
		this.currentOwner = currentOwner;
	}
}
