/*
 * Checks JxMath time and deficit texts and a minute addition on a Timestamp. It also checks a zip
 * and unzip round trip of a nested folder through ZipUtil and FileUtil. Finally it checks that a
 * new Licence reports invalid, unlimited, no id and no profiles, and throws when profile data is
 * requested. TemporaryFolder gives each test a folder that is removed afterwards.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Timestamp;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Time texts printed by reports and exports, the deficit rule, the backup zip round trip and the
 * licence stand-in that always refuses.
 */
public class UtilTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void timesAndDeficits()
	{
		// 3723004 ms is 1 h, 2 min, 3 s and 4 ms, written with a comma before the milliseconds.
		assertEquals("01:02:03,004", JxMath.convertMillisToTime(3723004));
		// 90000000 ms is 25 h: the hours do not wrap at 24, and false drops the millisecond part.
		assertEquals("25:00:00", JxMath.convertMillisToTime(90000000, false));
		// With equal laps, 10 and 10, the deficit is the time difference: 601500 minus 600000
		// gives 1500 ms.
		assertEquals("+00:00:01,500", JxMath.calcDeficit(10, 601500, 10, 600000, false));
		// With fewer laps, the deficit is given in laps: 10 minus 9 gives "+1 Rnd.", even though
		// the time is lower.
		assertEquals("+1 Rnd.", JxMath.calcDeficit(9, 500000, 10, 600000, true));
		// Lap counts may be fractional: 10 minus 9.5 gives 0.5, written with a decimal comma.
		assertEquals("+0,5 Rnd.", JxMath.calcDeficit(9.5, 700000, 10, 600000, false));
		// The milliseconds part of .123 must survive the five-minute addition.
		assertEquals(Timestamp.valueOf("2024-06-01 10:05:00.123"),
				JxMath.DateAddMinute(Timestamp.valueOf("2024-06-01 10:00:00.123"), 5));
	}

	@Test
	public void zipFolderRoundTrip() throws Exception
	{
		File dbDir = folder.newFolder("race");
		FileUtils.writeStringToFile(new File(dbDir, "db.mv.db"), "data", "UTF-8");
		FileUtils.writeStringToFile(new File(dbDir, "idx/a.txt"), "index", "UTF-8");
		File zip = new File(folder.getRoot(), "race_1_19_0_000.zip");
		ZipUtil.zipFolder(dbDir, zip);
		// The source folder is deleted before unzipping, so the checked contents, including the
		// nested idx file, can only come from the archive.
		FileUtil.deleteFolderRecursive(dbDir);
		assertFalse(dbDir.exists());
		ZipUtil.unzip(zip, dbDir);
		assertEquals("data", FileUtils.readFileToString(new File(dbDir, "db.mv.db"), "UTF-8"));
		assertEquals("index", FileUtils.readFileToString(new File(dbDir, "idx/a.txt"), "UTF-8"));
	}

	@Test
	public void licenceAlwaysRefuses()
	{
		Licence licence = new Licence();
		assertFalse(licence.isValid());
		assertFalse(licence.isLimited());
		assertNull(licence.getId());
		assertTrue(licence.getPublicExportProfiles().isEmpty());
		try
		{
			// Any exception counts as a refusal here, and reaching fail means none was thrown.
			licence.getPublicExportProfileData(1);
			fail();
		}
		catch (Exception e)
		{
		}
	}
}
