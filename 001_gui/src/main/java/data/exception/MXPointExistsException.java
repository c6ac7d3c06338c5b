/*
 * Checked exception whose fixed German message reports an existing points entry.
 */
package data.exception;

public class MXPointExistsException extends Exception {

	public MXPointExistsException() {
		super("Dieser Punkteeintrag ist bereits vorhanden");
	}
}
