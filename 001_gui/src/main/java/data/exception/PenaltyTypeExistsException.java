/*
 * Checked exception whose fixed German message reports an existing penalty type.
 */
package data.exception;

public class PenaltyTypeExistsException extends Exception {

	public PenaltyTypeExistsException() {
		super("Dieser Straftyp ist bereits vorhanden");
	}
}
