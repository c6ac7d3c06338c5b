/*
 * Checked exception whose fixed German message reports an existing start number.
 */
package data.exception;

public class TeamExistsException extends Exception {

	public TeamExistsException() {
		super("Diese Startnummer ist bereits vorhanden");
	}
}
