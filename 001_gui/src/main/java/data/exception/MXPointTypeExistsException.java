/*
 * Checked exception whose fixed German message reports an existing points scheme.
 */
package data.exception;

public class MXPointTypeExistsException extends Exception {

	public MXPointTypeExistsException() {
		super("Dieses Punkteschema ist bereits vorhanden");
	}
}
