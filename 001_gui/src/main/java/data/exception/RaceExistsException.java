/*
 * Checked exception whose fixed German message reports an existing race.
 */
package data.exception;

public class RaceExistsException extends Exception {

	public RaceExistsException() {
		super("Dieser Lauf ist bereits vorhanden");
	}
}
