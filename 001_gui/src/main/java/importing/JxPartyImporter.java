package importing;

import data.Party;
import data.Race;
import data.Team;
import data.Transponder;

import java.sql.Timestamp;

/**
 * Importiert Teilnehmer im Format, das PartyExportProfile schreibt (54 Spalten mit Kopfzeile):
 * EINGANG, LAUF, KLASSE, START_NR, BOX, ADW, TEAM, SPONSOR, PUNKTE, viermal MITGLIED_NR,
 * TRANSPONDER (durch Komma getrennt), NACHNAME, VORNAME, GEB_DATUM, STRASSE, PLZ, ORT, LAND,
 * FAHRZEUG_MARKE, FAHRZEUG_TYP und GRUPPE. Je Zeile wird im Lauf mit dieser Nummer der aktuellen
 * Veranstaltung ein Team mit seinen Teilnehmern und deren Transpondern angelegt. EINGANG, ADW und
 * PUNKTE werden nicht importiert.
 */
public class JxPartyImporter extends Importer {

	protected static final int COLUMN_COUNT = 54;

	protected static final int PARTY_COUNT = 4;

	protected static final int PARTY_OFFSET = 9;

	protected static final int PARTY_COLUMNS = 11;

	protected boolean hasHeader() {
		return true;
	}

	protected void importLine(String[] fields) throws Exception {
		checkColumnCount(fields, COLUMN_COUNT);
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
		}

		// Lauf der aktuellen Veranstaltung
		int raceNumber = parseInt(fields[1], "LAUF");
		Race race = new Race(String.valueOf(raceNumber));
		if (race.getRaceID() <= 0) {
			throw new Exception("Lauf " + raceNumber + " existiert in der aktuellen Veranstaltung nicht.");
		}

		// Team
		Team team = new Team();
		team.setRaceID(race.getRaceID());
		team.setTeamNumber(parseInt(fields[3], "START_NR"));
		team.setTeamClass(fields[2]);
		team.setBoxNumber(fields[4].isEmpty() ? Team.NO_BOX : parseInt(fields[4], "BOX"));
		team.setTeamName(fields[6]);
		team.setSponsor(fields[7]);
		team.setGroup(fields[53]);
		// eine doppelte Startnummer im Lauf wirft TeamExistsException
		team.saveData(false);

		// Teilnehmer in der Reihenfolge der Datei
		int partyNumber = 0;
		for (int p = 0; p < PARTY_COUNT; p++) {
			int c = PARTY_OFFSET + p * PARTY_COLUMNS;
			if (isEmpty(fields, c, c + PARTY_COLUMNS)) {
				continue;
			}
			partyNumber++;
			Party party = new Party();
			party.setTeamID(team.getTeamID());
			party.setPartyNumber(partyNumber);
			party.setMemberNumber(fields[c]);
			party.setLastName(fields[c + 2]);
			party.setFirstName(fields[c + 3]);
			setDateOfBirth(party, fields[c + 4]);
			party.setStreet(fields[c + 5]);
			party.setPostalCode(fields[c + 6]);
			party.setCity(fields[c + 7]);
			party.setCountryCode(fields[c + 8]);
			party.setVehicleBrand(fields[c + 9]);
			party.setVehicleModel(fields[c + 10]);
			party.saveData(false);

			// Transponder, durch Komma getrennt
			for (String number : fields[c + 1].split(",")) {
				if (number.trim().isEmpty()) {
					continue;
				}
				Transponder transponder = new Transponder();
				transponder.setPartyID(party.getPartyID());
				transponder.setRaceID(race.getRaceID());
				transponder.setTransponderNumber(number.trim());
				transponder.saveData(false);
			}
		}
	}

	/**
	 * true, wenn alle Felder von from bis ausschliesslich to leer sind.
	 */
	protected boolean isEmpty(String[] fields, int from, int to) {
		for (int i = from; i < to; i++) {
			if (!fields[i].isEmpty()) {
				return false;
			}
		}
		return true;
	}

	protected int parseInt(String value, String column) throws Exception {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new Exception("\"" + column + "\" muss eine Zahl sein: " + value);
		}
	}

	/**
	 * Das Geburtsdatum kommt als dd.MM.yyyy oder so, wie der Export einen Zeitstempel schreibt
	 * (yyyy-MM-dd HH:mm:ss.S).
	 */
	protected void setDateOfBirth(Party party, String value) throws Exception {
		if (value.isEmpty()) {
			party.setDateOfBirth((Timestamp) null);
		} else if (value.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			party.setDateOfBirth(Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value));
		} else {
			party.setDateOfBirth(value);
		}
	}
}
