/*
 * Checked exception whose fixed German message reports an existing class.
 */
package data.exception;

public class TeamClassExistsException extends Exception {

	public TeamClassExistsException() {
		super("Diese Klasse ist bereits vorhanden");
	}
}
