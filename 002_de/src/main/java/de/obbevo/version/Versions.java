/*
 * Logs the name and version data of each class path entry ending in .jar through log4j. main loads
 * a log4j configuration and sends output to the logger named stdoutLogger, while logAllVersions
 * uses the class logger; both lead into one private scan. The scan opens each jar's manifest and
 * logs the Implementation version of each named section. If no section has one, it falls back to
 * the main attributes, and otherwise it logs that nothing was found.
 */
package de.obbevo.version;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Versions {

   private static Logger log = Logger.getLogger(Versions.class);

   /**
    * Looked up by name, so where its output goes depends wholly on the log4j configuration loaded
    * in main.
    */
   private static Logger stdout = Logger.getLogger("stdoutLogger");

   public static void main(String[] args) throws Exception {

      // args[0] must be the path of a log4j properties file; without an argument this line throws
      // before anything is logged.
      PropertyConfigurator.configure(args[0]);
      logAllVersionsOnStdout();

   }

   public static void logAllVersions() {
      logAllVersions(log);
   }

   public static void logAllVersionsOnStdout() {
      logAllVersions(stdout);
   }

   /**
    * Results go only to aLogger, so the same scan serves both public entry points.
    */
   private static void logAllVersions(Logger aLogger) {

      try {

         String classPath = System.getProperty("java.class.path");
         String pathSeparator = System.getProperty("path.separator");
         String fileSeparator = System.getProperty("file.separator");

         // Splitting on the platform path separator, for example ':' on Unix, turns
         // 'lib/a.jar:classes' into two entries, and only the first passes the .jar check below.
         StringTokenizer strTok = new StringTokenizer(classPath, pathSeparator);
         while (strTok.hasMoreTokens()) {

            String actTok = strTok.nextToken();

            if (actTok.endsWith(".jar")) {

               // With '/' as separator, 'lib/a.jar' gives 'a.jar'; with no separator lastIndexOf
               // returns -1, so the whole entry is kept.
               String theJarItself = actTok.substring(actTok.lastIndexOf(fileSeparator) + 1);
               aLogger.info(theJarItself);

               JarFile jarFile = null;
               try {

                  jarFile = new JarFile(actTok);

                  Manifest mf = jarFile.getManifest();

                  if (mf == null) {

                     aLogger.info("Keine Manifest gefunden");

                  } else {

                     Map m = mf.getEntries();
                     // Only named sections count here; a manifest holding just main attributes
                     // ends in this message, and the main-attribute fallback below is never
                     // reached.
                     if (m.size() == 0) {

                        aLogger.info("Keine Versionsinfos im Manifest");

                     } else {

                        // Manifest in Summary enthaelt mehrere Version-Ifnos
                        // fuer verschiedene Packages.
                        // Gibt es einen relevanten Key,
                        // wird er pro Versionsinfo einmal gelogged.
                        Iterator it = m.entrySet().iterator();
                        boolean versionFound = false;
                        while (it.hasNext()) {

                           Map.Entry entry = (Map.Entry) it.next();
                           String key = (String) entry.getKey();

                           // Each key comes from the section map, so its attributes exist; title
                           // may still be null and is then printed as 'null'.
                           Attributes attrs = mf.getAttributes(key);

                           String title = attrs.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
                           String version = attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

                           if (version != null) {
                              aLogger.info(title + ": " + version);
                              versionFound = true;
                           }

                        }

                        // Gibt es keinen relevanten Key,
                        // wird er einmalig fuer die Jar geloggt.
                        if (!versionFound) {

                           // Checked only when no section carried Implementation-Version;
                           // Specification-Title stands in for a missing Implementation-Title, but
                           // a version is still required to log anything.
                           Attributes attrs = mf.getMainAttributes();

                           String title = attrs.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
                           if (title == null) {
                              title = attrs.getValue(Attributes.Name.SPECIFICATION_TITLE);
                           }

                           String version = attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

                           if (version != null) {

                              aLogger.info("Versionsinfo: " + title + ":" + version);
                              versionFound = true;

                           }

                        }

                        // Es ist ueberhaupt keine Versionsinfo zu finden.
                        if (!versionFound) {
                           aLogger.info("Keine Versionsinformationen gefunden");
                        }

                     } // if

                  } // if

               } catch (IOException ioe) {
                  // Logged and skipped so that one unreadable jar does not stop the scan of the
                  // others.
                  aLogger.error(ioe.getMessage(), ioe);
               } finally {

                  if (jarFile != null) {
                     jarFile.close();
                  }

               } // try

            }// if

         } // while

      } catch (IOException ioe) {
         // Unreadable jars are logged inside the loop. Only a failure while closing a jar reaches
         // here and ends the scan of the remaining class path entries.
         aLogger.error(ioe.getMessage(), ioe);
      }

   }

} // class
