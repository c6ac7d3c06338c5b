/*
 * Checked exception whose fixed German message reports an existing points entry.
 */
package data.exception;

public class MYPointExistsException extends Exception {

	public MYPointExistsException() {
		super("Dieser Punkteeintrag ist bereits vorhanden");
	}
}
