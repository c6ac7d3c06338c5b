/*
 * Imports three booking lines through BookingImporter and checks the results: the TERM line goes
 * to the terminal bookings view, the MAN line goes to the manual bookings view, and the unknown
 * XYZ type counts as one error. All bookings are then exported with BookingExportProfile and the
 * file is imported again. The second run must report no errors and add no rows, so the bookings
 * view still counts two. count runs a count(*) over whatever view text it is given.
 */
package importing;

import static org.junit.Assert.assertEquals;

import data.Event;
import data.model.list.ImportErrorListModel;

import exporting.CSVExporter;
import exporting.profile.BookingExportProfile;

import global.Globals;

import java.io.File;
import java.sql.ResultSet;

import org.junit.Test;

import testutil.TestDb;

/**
 * Bookings in the export format become terminal and manual bookings; unknown types are errors and
 * bookings that exist already are skipped, so importing an export again adds nothing.
 */
public class BookingImportTest
{
	private int count(String view) throws Exception
	{
		// The argument is joined into the SQL text, so callers pass a view name that may be
		// followed by a where clause.
		ResultSet rs = Globals.getInstance().getDBConn().execResultSet("select count(*) from " + view);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void importAndReimportExport() throws Exception
	{
		TestDb.open();
		new Event().saveData();
		ImportErrorListModel errors = new ImportErrorListModel();
		File file = PartyImportTest.write(
				"1;5;TERM;01.06.2024 10:02:00,000;A;000101;1-1;N;",
				"2;6;MAN;01.06.2024 10:03:00,500;I;7;;Y;",
				"3;7;XYZ;01.06.2024 10:04:00,000;A;7;;N;");
		// This reuses PartyImportTest's write and run helpers, so it relies on the same polling
		// until processed reaches max.
		Importer importer = PartyImportTest.run(new BookingImporter(), file, errors);
		assertEquals(2, importer.getOkCount());
		assertEquals(1, importer.getErrorCount());
		assertEquals(1, count("term_bookings where token = '000101' and address = '1-1'"));
		assertEquals(1, count("man_bookings where token = '7' and status = 'I' and start_flag = 'Y'"));

		File exported = File.createTempFile("bookings", ".csv");
		exported.deleteOnExit();
		CSVExporter exporter = new CSVExporter();
		exporter.setOutputFile(exported);
		exporter.setProfile(new BookingExportProfile());
		exporter.exportData();
		importer = PartyImportTest.run(new BookingImporter(), exported, errors);
		assertEquals(0, importer.getErrorCount());
		// Two rows means both exported bookings were skipped as already present on the second
		// import.
		assertEquals(2, count("bookings"));
	}
}
