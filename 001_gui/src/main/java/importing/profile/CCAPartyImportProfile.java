/*
 * Party import format registered under a fixed key and display name; everything else is inherited
 * from PartyImportProfile.
 */
package importing.profile;

/**
 * Teilnehmer-Import im CCA-Format (importing.CCAPartyImporter).
 */
public class CCAPartyImportProfile extends PartyImportProfile {
	/**
	 * Register lookup key, also the value activateProfile writes to "ActivePartyImportProfile".
	 */
	public static final String KEY = "02_CCA_PARTY_IMPORT_PROFILE";
	public static final String NAME = "CCA Teilnehmer";

	public CCAPartyImportProfile() {
		super(KEY, NAME);
	}
}
