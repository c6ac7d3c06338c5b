/*
 * Signals a reply whose checksum or end marker did not match.
 */
package data.terminal;

import java.io.IOException;

public class CRCException extends IOException {
	public CRCException() {
		super("CRC Checksum failed.");
	}
}
