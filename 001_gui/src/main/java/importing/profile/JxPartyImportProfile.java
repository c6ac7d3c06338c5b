/*
 * Party import format whose key the register also falls back to when the configured profile key is
 * missing or unknown.
 */
package importing.profile;

/**
 * Teilnehmer-Import im Format des Teilnehmer-Exports (importing.JxPartyImporter).
 */
public class JxPartyImportProfile extends PartyImportProfile {
	public static final String KEY = "01_JEXA_PARTY_IMPORT_PROFILE";
	public static final String NAME = "JEXA Teilnehmer";

	public JxPartyImportProfile() {
		super(KEY, NAME);
	}
}
