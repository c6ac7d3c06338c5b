/*
 * Checked exception that carries a fixed German message string.
 */
package data.exception;

public class EventExistsException extends Exception {

	public EventExistsException() {
		super("Diese Box ist bereits vorhanden");
	}
}
