/*
 * Checks that Config reads typed values from a key=value file: an integer, TRUE read as true, -1
 * for a missing integer key, and the given default for a long key with an empty value. Loading a
 * file that does not exist must throw, with the path in the message.
 */
package de.obbevo.config;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigTest
{
  @Test
  public void loadsTypedValuesAndDefaults() throws Exception
  {
    File f = File.createTempFile("cfg", ".conf");
    f.deleteOnExit();
    Files.write(f.toPath(), "port=18100\nflag=TRUE\nempty=\n".getBytes());
    Config config = new Config(f.getPath());
    config.load();
    assertEquals(18100, config.getIntegerProperty("port"));
    assertTrue(config.getBooleanProperty("flag"));
    assertEquals(-1, config.getIntegerProperty("missing"));
    // The key exists but is empty, and the caller's default of 7 is returned instead of an error.
    assertEquals(7L, config.getLongProperty("empty", 7));
  }

  @Test
  public void missingFileNamesThePath()
  {
    try
    {
      new Config("/nonexistent/process.conf").load();
      fail();
    }
    catch (Exception e)
    {
      // Only the path text is checked, not the exception type.
      assertTrue(e.getMessage().contains("/nonexistent/process.conf"));
    }
  }
}
