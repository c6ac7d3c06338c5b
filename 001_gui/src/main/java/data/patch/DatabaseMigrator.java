/*
 * Converts a file database from the old H2 file format to the current one. It exports the database
 * as an SQL script with the bundled H2 1.2 jar and imports that script with the current h2.jar,
 * each run as a separate java process. migrate first zips the database directory through Backup
 * and keeps that Backup in a field, so startMigrationWizard or main can call restore() on it after
 * a failure. startMigrationWizard wraps migrate in Swing dialogs, reads the new version over a
 * fresh connection, then calls the two overridable hooks and publishes DATABASE_MIGRATED on the
 * EventBus.
 */
package data.patch;

import data.Database;

import database.DBConnection;

import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.bushe.swing.event.EventBus;

import util.ShellUtil;

public class DatabaseMigrator {
	
	private Logger log = Logger.getLogger(getClass());
	
	public static final String BACKUP_PATH = "./data_migration_backup";
		
	
	/**
	 * Null until migrate reaches the backup step; null means there is no backup to restore.
	 */
	protected Backup backup;
	
	/**
	 * Rejects folders that hold both formats or no old-format file, so an already migrated folder
	 * is not processed again.
	 */
	public void migrate(String dbFileName) throws Exception {
		log.debug("dbFileName: " + dbFileName);
		
		//Nur migrieren, wenn alte Version vorhanden und keine neue
		File oldFileVersionFile = Database.getOldFileVersionFile(dbFileName);
		File newFileVersionFile = Database.getNewFileVersionFile(dbFileName);
		if (oldFileVersionFile.exists() && oldFileVersionFile.isFile() && newFileVersionFile.exists() && newFileVersionFile.isFile())
			throw new Exception("Datenbankordner enthält Datenbankdateien im neuen und alten Dateiformat");
		if ((oldFileVersionFile.exists() && oldFileVersionFile.isFile()) == false)
			throw new Exception("Datenbankordner enthält keine gültige Datenbankdatei im alten Dateiformat");
		
		if ((newFileVersionFile.exists() && newFileVersionFile.isFile()) == false) {
			dbFileName = dbFileName.replace("\\", "/");
			
			String dbPathName = dbFileName;
			// For a name ending in /db, the directory is the name without that suffix, e.g.
			// ./data/Beispielrennen 2000/db gives ./data/Beispielrennen 2000.
			if (dbFileName.endsWith("/db"))
				dbPathName = dbPathName.substring(0, dbPathName.length()-3);
			File dbDir = new File(dbPathName);
			
			log.debug("dbPathName: " + dbPathName);
			
			// Drops the ./data/ prefix and flattens slashes, e.g. ./data/Beispielrennen 2000/db
			// becomes ./temp/Beispielrennen 2000_db.sql. Any old dump is deleted first, so the
			// existence check below sees only this run's output.
			String dumpFileName = "./temp/" + dbFileName.replaceAll("\\.\\/data\\/", "").replace('/','_') + ".sql"; 
			log.debug("sqlFileName: " + dumpFileName);
			File dumpFile = new File(dumpFileName);
			FileUtils.deleteQuietly(dumpFile);
			
			String command;
			String out = "";
				
			try {
				backup = new Backup();
				// The backup is taken before anything changes, because the directory is emptied
				// right after the export.
				backup.backup(dbDir);		
				
				// Export mit der alten H2-Version als SQL-Skript
				command = "java -cp ./lib/h2-1.2/h2-1.2.127.jar org.h2.tools.Script -url \"jdbc:h2:file:" + dbFileName + "\" -user jexa -password jexa -script \"" + dumpFileName + "\"";		
				log.debug(command);
				out = ShellUtil.executeCommand(command);
				log.debug(out);
				
				// Emptying the directory lets the import create a fresh database in the new
				// format; from here on the original data exists only in the backup and the dump.
				FileUtils.cleanDirectory(dbDir);
				
				// Checked after cleaning, so a failed export leaves an empty directory that only
				// the backup can refill.
				if (dumpFile.exists() == false)
					throw new IOException("No Thumb File has been created.");
					
				// Import mit der aktuellen H2-Version
				command = "java -cp ./lib/h2.jar org.h2.tools.RunScript -url \"jdbc:h2:file:" + dbFileName + ";IFEXISTS=FALSE\" -user jexa -password jexa -script \"" + dumpFileName + "\"";
				log.debug(command);
				out = ShellUtil.executeCommand(command);
				log.debug(out);
			} finally {
				// The dump is deleted whether the export and import succeeded or not.
				FileUtils.deleteQuietly(dumpFile);
			}
		}
	}
	
	public void startMigrationWizard(JComponent component, String dbFileName) {
		Logger logger = Logger.getLogger(DatabaseMigrator.class);
		String msg = "Diese Datenbank muss auf das aktuelle Dateiformat migriert werden.\nDazu wird eine Datenbanksicherung erstellt. Möchten Sie fortfahren?";
		
		// Only OK starts the migration; cancelling leaves the database untouched.
		if (JOptionPane.showConfirmDialog(component, msg, "Achtung", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			boolean migrationSuccess = false;
			DBConnection dbConn;
			try {
				migrate(dbFileName);
				migrationSuccess = true;
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				e.printStackTrace();
				JOptionPane.showMessageDialog(component, "Die Datenbankdatei-Migration war nicht erfolgreich:\n" + e.getMessage() + "\n\nDie Sicherung wird jetzt eingespielt.", "Fehler", JOptionPane.ERROR_MESSAGE);
				// Restores from the Backup kept by migrate; if migrate failed before creating it,
				// the critical dialog is shown instead.
				try {
					if (backup == null)
						throw new Exception("Sicherungsobjekt ist leer.");
					backup.restore();
				} catch (Exception e1) {		
					JOptionPane.showMessageDialog(component, "Die Sicherung konnte nicht eingespielt werden:\n" + e1.getMessage() + "\n\nSie müssen die Datenbank manuell wiederherstellen.\nDie Sicherung befindet sich unter " + (backup != null ? backup.getBackupFile() : null), "Kritischer Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
			if (migrationSuccess) {
				try {
					// Opening the migrated file with the current driver also serves as a check;
					// the finally block closes the connection even if reading the version fails.
					dbConn = new DBConnection();
					dbConn.setDBMode(DBConnection.FILE_MODE);
					dbConn.setDBFile(dbFileName);
					dbConn.openConnection();
					String dbVersion;
					try {
						dbVersion = dbConn.getDBVersion().toString();
					} finally {
						dbConn.closeConnection(true);
					}
					beforeMigrationSuccessMessage(dbVersion);
					JOptionPane.showMessageDialog(component, "Die Datenbankdatei-Migration war erfolgreich.\nDatenbank-Objekt-Version ist " + dbVersion + ".", "Erfolgreich", JOptionPane.INFORMATION_MESSAGE);
					afterMigrationSuccess(dbVersion);
					// The payload is the database file name, so subscribers can tell which
					// database was migrated.
					EventBus.publish("DATABASE_MIGRATED", dbFileName);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(component, "Die Datenbankversion konnte nach der Migration nicht gelesen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Hook for subclasses, called before the success dialog; it does nothing here.
	 */
	public void beforeMigrationSuccessMessage(String dbVersion) {
		// nothing by default
	}
	
	/**
	 * Hook called after the modal success dialog has been closed.
	 */
	public void afterMigrationSuccess(String dbVersion) {
		// nothing by default
	}
	
	
	public Backup getBackup() {
		return backup;
	}

	/**
	 * Standalone run against a sample database. It reloads the log4j XML configuration every 60000
	 * ms and restores the backup if migration throws.
	 */
	public static void main(String[] args) {
		
		DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60000);
		Logger.getRootLogger().setLevel(Level.INFO);

		
		DatabaseMigrator	databaseMigrator = new DatabaseMigrator();
		
		try {
			databaseMigrator.migrate("./data/Beispielrennen 2000/db");
		} catch (Exception e) {			
			e.printStackTrace();
			if (databaseMigrator.getBackup() != null)
				try {
					databaseMigrator.getBackup().restore();
				} catch (Exception f) {					
					System.out.println("Backup could not be restored!");
					f.printStackTrace();
				}
			else
				System.out.println("Backup Object ist empty!");
		}
		
	}

}
