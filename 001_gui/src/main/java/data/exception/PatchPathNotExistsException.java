/*
 * Checked exception whose fixed German message reports a missing patch path.
 */
package data.exception;

public class PatchPathNotExistsException extends Exception {

	public PatchPathNotExistsException() {
		super("Es existriert kein Patch-Pfad zur aktuellen Version");
	}
}
