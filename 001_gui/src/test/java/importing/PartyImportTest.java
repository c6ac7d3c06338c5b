/*
 * Each test starts from a fresh database holding one event and a race numbered 1. It feeds CSV
 * lines to JxPartyImporter or CCAPartyImporter through run, which starts the import thread and
 * polls until the processed count reaches the maximum or the importer finishes. jxLine builds one
 * 54-field line with fixed team data and packs the flattened parties in from field 9; ANNA and BOB
 * are two 11-field parties. checkTeam finds the team by a transponder and checks its fields and
 * both parties. In the round trips, the imported race is exported, the database is rebuilt, the
 * export is imported, and the same team is expected.
 */
package importing;

import static org.junit.Assert.assertEquals;

import data.Event;
import data.Party;
import data.Race;
import data.Team;
import data.model.list.ImportErrorListModel;

import exporting.CSVExporter;
import exporting.profile.CCAPartyExportProfile;
import exporting.profile.CSVExportProfile;
import exporting.profile.PartyExportProfile;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import testutil.TestDb;

/**
 * Participants files of both formats are imported into the race of the current event, with their
 * parties and transponders; bad and duplicate lines go to the error list; what the export writes
 * is read back unchanged.
 */
public class PartyImportTest
{
	private Race race;
	private ImportErrorListModel errors;

	@Before
	public void setUp() throws Exception
	{
		// Each test gets its own database here. The round-trip tests call newDatabase again
		// partway through, so the export is imported into an empty race.
		newDatabase();
	}

	private void newDatabase() throws Exception
	{
		TestDb.open();
		Event event = new Event();
		event.setTitle("Test");
		event.saveData();
		race = new Race();
		race.setRaceNumber(1);
		race.setStartDate("01.06.2024 10:00:00");
		race.setEndDate("01.06.2024 12:00:00");
		// The race is saved with number 1, which every accepted jxLine must name; the line for
		// race 9 is one of the expected errors.
		race.saveData();
		// The error list is replaced together with the database, so errors from an earlier import
		// are not counted by the next run.
		errors = new ImportErrorListModel();
	}

	/** one Jx line: race, class, number, box, team, sponsor, then up to four parties of 11 fields */
	static String jxLine(String race, String teamClass, String number, String... parties)
	{
		// Layout: indices 1 to 7 hold race, class, number, box, an empty field and team and
		// sponsor names; 9 to 52 hold four parties of 11 fields; 53 holds the group, which
		// checkTeam reads back as G1.
		String[] f = new String[54];
		Arrays.fill(f, "");
		f[1] = race; f[2] = teamClass; f[3] = number; f[4] = "3"; f[6] = "Team A"; f[7] = "Sponsor";
		// Parties arrive flattened, so concat(ANNA, BOB) puts Anna in fields 9 to 19 and Bob in
		// fields 20 to 30.
		System.arraycopy(parties, 0, f, 9, parties.length);
		f[53] = "G1";
		// Joining 54 fields gives 53 separators, and the appended one ends the line with a
		// semicolon.
		return String.join(";", f) + ";";
	}

	/**
	 * The second field lists two transponders separated by a comma, and checkTeam expects two
	 * transponder records for Anna; her birth date uses the dd.MM.yyyy form.
	 */
	static final String[] ANNA = { "M1", "000101,000102", "Berg", "Anna", "01.05.1980", "Weg 1", "12345", "Ort", "DE", "KTM", "SX" };
	/**
	 * Bob's birth date uses timestamp text, so both date forms are covered; his single transponder
	 * 000103 is the one checkTeam searches by.
	 */
	static final String[] BOB = { "", "000103", "Kurz", "Bob", "1981-02-03 00:00:00.0", "", "", "", "AT", "", "" };

	static String[] concat(String[] a, String[] b)
	{
		// copyOf pads the array with nulls, and arraycopy then fills that tail with b.
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static File write(String... lines) throws Exception
	{
		File file = File.createTempFile("import", ".csv");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		for (String line : lines)
			w.write(line + "\n");
		w.close();
		return file;
	}

	/** runs the import as DefaultImportProgress does and cancels once processed reaches max */
	static Importer run(Importer importer, File file, ImportErrorListModel errors) throws Exception
	{
		importer.setErrorLog(errors);
		importer.setInputFile(file);
		importer.importDataThread();
		// A 20-second deadline keeps a stalled import from hanging the test, with the counts
		// polled every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (importer.getProcessedCount() < importer.getMaxCount() && !importer.isFinished()
				&& System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Cancelling happens whether the loop ended by count, by finish or by timeout; the counts
		// asserted afterwards are the ones reached by then.
		importer.setCancelled(true);
		return importer;
	}

	private File export(CSVExportProfile profile) throws Exception
	{
		File file = File.createTempFile("export", ".csv");
		file.deleteOnExit();
		CSVExporter exporter = new CSVExporter();
		exporter.setOutputFile(file);
		exporter.setProfile(profile);
		exporter.exportData();
		return file;
	}

	private Vector<Integer> races()
	{
		// This wraps the single race ID in the Vector form the export profiles take.
		return new Vector<Integer>(Arrays.asList(race.getRaceID()));
	}

	/** the team of the line above, found by the second party's transponder */
	private void checkTeam(boolean withAll) throws Exception
	{
		// Finding the team by Bob's transponder shows the second party was linked to the same team
		// as the first.
		Team team = new Team("000103", race.getRaceID());
		assertEquals(7, team.getTeamNumber());
		assertEquals("A", team.getTeamClass());
		assertEquals(3, team.getBoxNumber());
		assertEquals("Team A", team.getTeamName());
		assertEquals(2, team.getParties().size());
		Party anna = team.getParties().get(0);
		assertEquals("Berg", anna.getLastName());
		assertEquals("Anna", anna.getFirstName());
		assertEquals(Timestamp.valueOf("1980-05-01 00:00:00"), anna.getDateOfBirth());
		assertEquals("M1", anna.getMemberNumber());
		assertEquals("KTM", anna.getVehicleBrand());
		assertEquals(2, anna.queryTransponders().size());
		// The lookup by Anna's first transponder must give the same team ID as the lookup by
		// Bob's.
		assertEquals(team.getTeamID(), new Team("000101", race.getRaceID()).getTeamID());
		Party bob = team.getParties().get(1);
		assertEquals("Kurz", bob.getLastName());
		assertEquals(Timestamp.valueOf("1981-02-03 00:00:00"), bob.getDateOfBirth());
		// Group and country are checked only when withAll is set; the CCA round trip passes false.
		if (withAll)
		{
			assertEquals("G1", team.getGroup());
			assertEquals("DE", anna.getCountryCode());
		}
	}

	@Test
	public void jxImportWithErrorsAndRoundTrip() throws Exception
	{
		// The header line is not counted, so the six lines give a max count of 5: one good line
		// and four failing lines.
		File file = write("EINGANG;LAUF;...",
				jxLine("1", "A", "7", concat(ANNA, BOB)),
				jxLine("1", "A", "7", "", "000104"),     // Startnummer doppelt
				jxLine("9", "A", "8"),                   // Lauf fehlt
				jxLine("1", "A", "x"),                   // keine Zahl
				"1;A;9;");                               // zu wenige Spalten
		Importer importer = run(new JxPartyImporter(), file, errors);
		assertEquals(5, importer.getMaxCount());
		assertEquals(1, importer.getOkCount());
		assertEquals(4, importer.getErrorCount());
		// The first error row holds "3" in column 1, which matches the duplicate line's place in
		// the file when the header counts as 1.
		assertEquals("3", errors.getValueAt(0, 1));
		assertEquals(4, errors.getRowCount());
		checkTeam(true);

		// The race is exported with PartyExportProfile and read back into a fresh database, and it
		// must give the same team, including group and country.
		File exported = export(new PartyExportProfile(races()));
		newDatabase();
		importer = run(new JxPartyImporter(), exported, errors);
		assertEquals(1, importer.getOkCount());
		assertEquals(0, importer.getErrorCount());
		checkTeam(true);
	}

	@Test
	public void ccaRoundTrip() throws Exception
	{
		// The CCA file is built by importing a Jx line first and then exporting it through
		// CCAPartyExportProfile.
		run(new JxPartyImporter(), write("header", jxLine("1", "A", "7", concat(ANNA, BOB))), errors);
		File exported = export(new CCAPartyExportProfile(races()));
		newDatabase();
		Importer importer = run(new CCAPartyImporter(), exported, errors);
		assertEquals(1, importer.getOkCount());
		assertEquals(0, importer.getErrorCount());
		checkTeam(false);
		// ein Jx-File ist kein CCA-File
		importer = run(new CCAPartyImporter(), write("header", jxLine("1", "A", "8")), errors);
		assertEquals(1, importer.getErrorCount());
	}
}
