package importing;

/**
 * Importiert Teilnehmer im Format, das CCAPartyExportProfile schreibt (25 Spalten mit Kopfzeile):
 * Klasse, Lauf, StartNr, Box, AdW, Team, Sponsor, zweimal Transponder, Einschr (Mitgliedsnummer),
 * Nachname, Vorname, Geburtsdatum, Strasse, PLZ, Ort und zuletzt Fahrzeug-Marke und Fahrzeug-Typ
 * des ersten Teilnehmers. Die Zeile wird in das Format des JxPartyImporter umgesetzt und wie dort
 * importiert.
 */
public class CCAPartyImporter extends JxPartyImporter {

	private static final int CCA_COLUMN_COUNT = 25;

	@Override
	protected void importLine(String[] fields) throws Exception {
		checkColumnCount(fields, CCA_COLUMN_COUNT);

		String[] jx = new String[COLUMN_COUNT];
		java.util.Arrays.fill(jx, "");
		jx[1] = fields[1]; // Lauf
		jx[2] = fields[0]; // Klasse
		jx[3] = fields[2]; // StartNr
		jx[4] = fields[3]; // Box
		jx[6] = fields[5]; // Team
		jx[7] = fields[6]; // Sponsor
		for (int p = 0; p < 2; p++) {
			int c = 7 + p * 8;
			int j = PARTY_OFFSET + p * PARTY_COLUMNS;
			jx[j] = fields[c + 1];     // Einschr
			jx[j + 1] = fields[c];     // Transponder
			jx[j + 2] = fields[c + 2]; // Nachname
			jx[j + 3] = fields[c + 3]; // Vorname
			jx[j + 4] = fields[c + 4]; // Geburtsdatum
			jx[j + 5] = fields[c + 5]; // Strasse
			jx[j + 6] = fields[c + 6]; // PLZ
			jx[j + 7] = fields[c + 7]; // Ort
		}
		jx[PARTY_OFFSET + 9] = fields[23];  // Fahrzeug-Marke
		jx[PARTY_OFFSET + 10] = fields[24]; // Fahrzeug-Typ
		super.importLine(jx);
	}
}
