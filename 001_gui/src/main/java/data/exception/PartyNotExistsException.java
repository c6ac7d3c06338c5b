/*
 * Checked exception whose German message names the missing participant position and start number.
 */
package data.exception;

public class PartyNotExistsException extends Exception {

	public PartyNotExistsException(int teamNumber, int partyNumber) {
		// With partyNumber 2 and teamNumber 17 the message begins "2. Teilnehmer mit Startnummer
		// 17".
		super(partyNumber + ". Teilnehmer mit Startnummer " + teamNumber + " nicht vorhanden");
	}
}
