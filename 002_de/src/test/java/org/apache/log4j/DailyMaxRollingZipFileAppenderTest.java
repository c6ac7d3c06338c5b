/*
 * Rolls over a log whose file is dated one minute back, with a minute-based pattern and at most
 * two backups. It checks that the backup is zipped with the old content, that an older zip is
 * deleted and that new messages go to a fresh log file.
 */
package org.apache.log4j;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import org.junit.Test;

public class DailyMaxRollingZipFileAppenderTest
{
  @Test
  public void rollOverZipsTheBackupAndDropsTheOldest() throws Exception
  {
    File dir = Files.createTempDirectory("log").toFile();
    String log = new File(dir, "app.log").getPath();
    String pattern = "'.'yyyy-MM-dd-HH-mm";
    Files.write(new File(log).toPath(), "erste Zeile\n".getBytes());
    // Backdating the file by a minute gives the backup a suffix that differs from the current
    // minute's name.
    new File(log).setLastModified(System.currentTimeMillis() - 60000L);
    DailyMaxRollingZipFileAppender appender = new DailyMaxRollingZipFileAppender(new SimpleLayout(), log, pattern);
    appender.setMaxBackupIndex(2);
    Logger logger = Logger.getLogger("rolltest");
    logger.addAppender(appender);

    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    // A one-byte zip named for two minutes ago is placed beside the log, and the test expects the
    // rollover to remove it.
    File oldest = new File(log + sdf.format(new Date(System.currentTimeMillis() - 2 * 60000L)) + ".zip");
    Files.write(oldest.toPath(), new byte[] { 1 });
    // The test expects the rolled file under the name built from the log's last-modified time.
    String backup = log + sdf.format(new Date(new File(log).lastModified()));

    appender.rollOver();
    logger.info("zweite Zeile");
    appender.close();

    assertFalse(new File(backup).exists());
    try (ZipFile zip = new ZipFile(backup + ".zip"))
    {
      // The zip entry is looked up by the full backup path and must contain the first line.
      assertTrue(new String(zip.getInputStream(zip.getEntry(backup)).readAllBytes()).contains("erste Zeile"));
    }
    assertFalse(oldest.exists());
    assertTrue(new String(Files.readAllBytes(new File(log).toPath())).contains("zweite Zeile"));
  }
}
