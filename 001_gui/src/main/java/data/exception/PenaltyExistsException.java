/*
 * Checked exception whose fixed German message reports an already assigned penalty type.
 */
package data.exception;

public class PenaltyExistsException extends Exception {

	public PenaltyExistsException() {
		super("Dieser Straftyp ist bereits zugeordnet");
	}
}
