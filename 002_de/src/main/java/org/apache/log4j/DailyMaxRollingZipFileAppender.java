/*
 * Extends the daily rolling file appender so that each rolled-over log is compressed into a zip
 * archive and the uncompressed copy is removed. rollOver works out the backup name, lets the
 * superclass roll, zips that backup and then deletes the oldest zip, whose name dateBeforeZip
 * derives from the max backup index.
 */
package org.apache.log4j;

import de.obbevo.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Diese Klasse wird verwendet, um ueber die Hintertuer
 * den RollingCalendar fuer Backup-Dateinamen abzugreifen. 
 */
public class DailyMaxRollingZipFileAppender extends DailyMaxRollingFileAppender {

   /**
    * Constructor.
    */
   public DailyMaxRollingZipFileAppender() {
      super();
   }

   /**
    * Constructor.
    */
   public DailyMaxRollingZipFileAppender(Layout layout, String filename, String datePattern) throws IOException {

      super(layout, filename, datePattern);

   }

   /**
    * Rollover the log file.
    */
   @Override
   public void rollOver() throws IOException {

      File currentLogfile = new File(fileName);
      // The backup name is the log name plus the file's last-modified time in the superclass date
      // format, computed before super.rollOver() while the current file is still in place.
      String newFileName = fileName + sdf.format(new Date(currentLogfile.lastModified()));

      super.rollOver();

      File oldLogfile = new File(newFileName);
      File zipLogfile = new File(newFileName + ".zip");

      // If the superclass produced no file under that name, nothing is zipped or deleted, and that
      // includes the oldest backup.
      if (!oldLogfile.exists()) {
         return;
      }

      FileInputStream logfileInputStream = null;
      FileOutputStream fileOutputStream = null;
      ZipOutputStream zipfileOutputStream = null;
      try {

         logfileInputStream = new FileInputStream(oldLogfile);
         // The whole log is read into one buffer sized from the file length, so the zip holds a
         // single entry with that content.
         byte[] oldLogfileContent = new byte[(int) oldLogfile.length()];
         logfileInputStream.read(oldLogfileContent);

         fileOutputStream = new FileOutputStream(zipLogfile);
         zipfileOutputStream = new ZipOutputStream(fileOutputStream);
         // The entry is named with the backup path exactly as built from fileName, not just the
         // bare file name.
         zipfileOutputStream.putNextEntry(new ZipEntry(newFileName));
         zipfileOutputStream.write(oldLogfileContent, 0, oldLogfileContent.length);
         zipfileOutputStream.closeEntry();
         zipfileOutputStream.close();

      } finally {

         // Closing in finally releases the handles even when zipping throws; the zip stream is
         // closed before its underlying file stream.
         IOUtil.closeQuietly(logfileInputStream);
         IOUtil.closeQuietly(zipfileOutputStream);
         IOUtil.closeQuietly(fileOutputStream);

      } // try


      // Reached only when zipping threw nothing, so the plain backup is removed only after its zip
      // has been written.
      oldLogfile.delete();

      // Das Aelteste Log muss geloescht werden
      if (getMaxBackupIndex() > 0) {
         File file = new File(fileName + dateBeforeZip());
         if (file.exists()) {
            file.delete();
         }
      }

   }

   private String dateBeforeZip() {

      // With no date pattern the suffix is just '.zip', so pruning targets fileName plus '.zip'.
      String dataAnte = "";
      if (getDatePattern() != null) {
         SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getDatePattern());
         // The past moment comes from rpc, using the current time and the max backup index, and is
         // formatted with the same pattern as the backup names so that the result follows the
         // naming used in rollOver.
         dataAnte = simpleDateFormat.format(new Date(rpc.getPastCheckMillis(new Date(), getMaxBackupIndex())));
      }

      return dataAnte + ".zip";

   }

} // class
