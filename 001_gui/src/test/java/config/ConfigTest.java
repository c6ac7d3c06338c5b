/*
 * Tests Config: values are read when the object is built, unknown keys give defaults, saveConfig
 * writes changes back, and a missing file is accepted only when the second constructor argument is
 * true.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's settings are read when the Config is built, written back by saveConfig, and
 * missing keys give the defaults the callers test for.
 */
public class ConfigTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadSaveAndDefaults() throws Exception
	{
		File file = folder.newFile("jexa.cfg");
		FileWriter writer = new FileWriter(file);
		writer.write("lastDBMode=1\nshowHelp=true\n");
		writer.close();

		// "lastDBMode" reads as 1; a missing integer gives -1, a missing boolean the passed
		// default, a missing string null.
		Config config = new Config(file);
		assertEquals(1, config.getIntegerProperty("lastDBMode"));
		assertTrue(config.getBooleanProperty("showHelp"));
		assertEquals(-1, config.getIntegerProperty("ManualBookingTabPos"));
		assertTrue(config.getBooleanProperty("showVehicleOnReport", true));
		assertNull(config.getProperty("lastDBFile"));

		config.setBooleanProperty("showHelp", false);
		config.setProperty("lastDBFile", "./data/test/db");
		config.saveConfig();
		// A new Config from the path shows the values came from the file, not from memory.
		Config reread = new Config(file.getPath());
		assertFalse(reread.getBooleanProperty("showHelp", true));
		assertEquals("./data/test/db", reread.getProperties().getProperty("lastDBFile"));
	}

	@Test
	public void optionalFileIsCreatedAndReset() throws Exception
	{
		String path = new File(folder.getRoot(), "positions.cfg").getPath();
		try
		{
			// Without the optional flag a missing file throws.
			new Config(path);
			fail();
		}
		catch (Exception e)
		{
		}
		// With true the missing file is accepted and saveConfig then creates it.
		Config positions = new Config(path, true);
		positions.setProperty("EventManager.x", "10");
		positions.saveConfig();
		assertEquals("10", new Config(path, true).getProperty("EventManager.x"));
		// resetProperties also empties the file, as the reread without the flag shows.
		positions.resetProperties();
		assertTrue(new Config(path).isEmpty());
	}
}
