/*
 * Checked exception whose fixed German message reports an already existing box.
 */
package data.exception;

public class BoxExistsException extends Exception {

	public BoxExistsException() {
		super("Diese Box ist bereits vorhanden");
	}
}
