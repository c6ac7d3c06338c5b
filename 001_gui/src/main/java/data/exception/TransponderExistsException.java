/*
 * Checked exception whose fixed German message reports a transponder already assigned in this
 * race.
 */
package data.exception;

public class TransponderExistsException extends Exception {

	public TransponderExistsException() {
		super("Dieser Transponder wurde in diesem Lauf bereits zugeordnet");
	}
}
