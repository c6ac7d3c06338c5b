/*
 * Creates numbered zip backups of a database directory under BACKUP_PATH and restores them. The
 * online backup(DBConnection) makes the database write its own backup with a BACKUP TO statement,
 * while backup(File) zips a directory directly; both record backupFile and dbDir. The restore
 * methods read those two fields, so backupFile must be set first by a backup call or
 * setBackupFile, and restore() also needs dbDir from an earlier call. restore(DBConnection) also
 * closes the connection and, if it was the active database, reopens the global one afterwards.
 */
package data.patch;

import database.DBConnection;

import global.Globals;

import gui.manager.DatabasePatchManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import de.obbevo.util.Format;
import util.ZipUtil;

import version.Version;

public class Backup {
	
	/**
	 * Relative to the working directory; both backup methods create it on demand.
	 */
	public static final String BACKUP_PATH = "./data_patch_backup";
	private static Logger log = Logger.getLogger(Backup.class);

	
	/**
	 * Set by either backup method or by setBackupFile, and read by both restore methods.
	 */
	private File backupFile;
	/**
	 * Directory the restore methods empty and unzip into; the connection-based methods derive it
	 * by cutting three characters off the database file name, e.g. ./data/X/db becomes ./data/X.
	 */
	private File dbDir;
	private Globals globals = Globals.getInstance();
	
	/**
	 * Turns the Version into text with String.valueOf and uses the string overload for the naming.
	 */
	private File detectNextFreeBackupFile(String dbName, Version dbVersion) {		
		return detectNextFreeBackupFile(dbName, String.valueOf(dbVersion));
	}
	
	/**
	 * Tries counters 0 to 999, left-padded with '0' through Format.lpad, and stops at the first
	 * name that does not exist yet. Dots in the version become underscores, so dbName race with
	 * version 1.2 gives ./data_patch_backup/race_1_2_000.zip, or _001 once that file exists.
	 */
	private File detectNextFreeBackupFile(String dbName, String dbVersion) {
		File file = null;
		for (int i = 0; i < 1000; i++) {
			String fileName = BACKUP_PATH + "/" + dbName + "_" + dbVersion.replace(".", "_") + "_" + Format.lpad(String.valueOf(i), '0', 3) + ".zip";
			file = new File(fileName);
			if (file.exists() == false)
				break;
		}
		return file;
	}
	
	/**
	 * Erstellt eine Datenbanksicherungsdatei.
	 * -> Erstellt das Sicherungsverzeichnis 
	 * -> Sucht die nächste freie nummerierte Sicherungsdatei 
	 * -> Führt den Backup-Befehl durch
	 * @param dbConn Quelldatenbank
	 * @return Sicherungsdatei
	 */
	public File backup(DBConnection dbConn) throws Exception {	
		File backupDir = new File(BACKUP_PATH);
		// mkdirs does nothing if the directory already exists; its result is ignored, so a failure
		// only shows up when the backup is written.
		backupDir.mkdirs();
		
		String dbFile = dbConn.getDBFileName();		
		dbDir = new File(dbFile.substring(0, dbFile.length()-3));
		
		backupFile = detectNextFreeBackupFile(dbConn.getDBName(), dbConn.getDBVersion());
		
		log.info("Sichere Datenbank in " + backupFile.getPath().replace("\\", "/"));
		
		// Hochkommas im Pfad fuer das SQL-Literal verdoppeln
		dbConn.exec("BACKUP TO '" + backupFile.getPath().replace("\\", "/").replace("'", "''") + "'");	
		
		return backupFile;
	}
	
	/**
	 * Erstellt eine Datenbanksicherungsdatei. Offline-Variante
	 * -> Erstellt das Sicherungsverzeichnis 
	 * -> Erstellt geforderte Sicherungsdatei
	 * @param dbDir Quelldatenbankdirectory
	 * @return Sicherungsdatei
	 */
	public File backup(File dbDir) throws Exception {	
		log.debug("backup called");
		if (dbDir.exists() == false)
			throw new IOException(dbDir + " ist nicht vorhanden.");
		if (dbDir.isDirectory() == false)
			throw new IOException(dbDir + " ist kein Verzeichnis.");
			
		File backupDir = new File(BACKUP_PATH);
		backupDir.mkdirs();
		
		// The fixed label MIG.01 gives names such as X_MIG_01_000.zip for a directory named X.
		backupFile = detectNextFreeBackupFile(dbDir.getName(), "MIG.01");
		
		log.debug("backupFile: " + backupFile.getPath());
		
		log.info("Sichere Datenbank in " + backupFile.getPath().replace("\\", "/"));
		
		ZipUtil.zipFolder(dbDir, backupFile);
		
		// Stored only after zipping succeeded, so the parameterless restore() unpacks into this
		// directory.
		this.dbDir = dbDir;
		return backupFile;
	}
	
	
	
	/**
	 * Cuts the last three underscore-separated segments off a backup file name. For
	 * race_1_2_000.zip, the underscores at 8, 6 and 4 move offset to 7, 5 and 3, and substring(0,
	 * 4) yields race. If the name has fewer than three underscores, fewer segments are removed,
	 * and a name with no underscore is returned whole.
	 */
	public static  String restoreDbDirFromBackupFileName(String backupFileName) {
		int offset = backupFileName.length();
		for (int i = 0; i < 3; i++)
			if (backupFileName.lastIndexOf("_", offset) != -1)
				offset = backupFileName.lastIndexOf("_", offset)-1;
		
		return backupFileName.substring(0, offset + 1);
	}
	
	/**
	 * Spielt die Sicherungsdatei in dbDir ein. War die Datenbank aktiv, wird anschließend die Datenbankverbindung wieder geöffnet.
	 * 
	 */
	public void restore(DBConnection dbConn) throws Exception {
		boolean reactivateDB = false;
		
		String  dbFile = dbConn.getDBFileName();
		dbDir = new File(dbFile.substring(0, dbFile.length()-3));
		
		log.info("Starte Wiederherstellung der Datenbank aus " + backupFile.getPath());
		
		if (backupFile.exists() == false)
			throw new FileNotFoundException("Die Backupdatei " + backupFile.getPath() + " ist nicht vorhanden.");
		
		log.debug("dbFile " + dbFile);
		
		// Compares against the application-wide connection from Globals; only when both name the
		// same file are the managers closed, the globals reset and the connection reopened at the
		// end.
		if (dbConn.getDBFileName().equals(globals.getDBConn().getDBFileName())) {
			//Datenbankfenster schließen
			log.debug("Datenbank ist aktiv, innere Fenster werden geschlossen.");
			globals.getMain().closeManagers(DatabasePatchManager.class);
			globals.resetMembers();
			reactivateDB = true;
		}
		
		//Verbindung schließen und Datenbankverzeichnis leeren 
		dbConn.closeConnection(true);
		// The connection is closed first, so the directory is emptied only after the database has
		// released it.
		FileUtils.cleanDirectory(dbDir);
		
		//Datenbank wiederherstellen
		log.debug("Entpacke Backupdatei" + backupFile.getPath());
		ZipUtil.unzip(backupFile, dbDir);
		
		//Aktive Datenbankverbindung wieder öffnen
		if (reactivateDB)
			globals.getDBConn().openConnection();
		
		log.info("Datenbankwiederherstellung abgeschlossen");
	}
	
	/**
	 * Spielt die Sicherungsdatei in dbDir ein, erstellt aber kein neues Verbindungsobjekt.
	 * Sicherungsdatei und dbDir sind bereits in diesem Backup-Objekt gesetzt.
	 * 
	 */
	public void restore() throws Exception {
		log.info("Starte Wiederherstellung der Datenbank aus " + backupFile.getPath());
		
		if (backupFile.exists() == false)
			throw new FileNotFoundException("Die Backupdatei " + backupFile.getPath() + " ist nicht vorhanden.");
		// Makes sure dbDir is a directory: a plain file in its place is deleted and a missing
		// directory is created. Each step is checked again, so a failure raises an IOException
		// before anything is unpacked.
		if (dbDir.exists() && dbDir.isFile())
			FileUtils.deleteQuietly(dbDir);
		if (dbDir.exists() && dbDir.isFile())
			throw new IOException(dbDir + " ist kein Verzeichnis und konnte auch nicht gelöscht werden.");
		if (dbDir.exists() == false)
			FileUtils.forceMkdir(dbDir);		

		if (dbDir.exists() == false)
			throw new IOException(dbDir + " ist nicht vorhanden und konnte nicht angelegt werden.");

		
		//Datenbankverzeichnis leeren 
		FileUtils.cleanDirectory(dbDir);
		
		//Datenbank wiederherstellen
		log.debug("Entpacke Backupdatei" + backupFile.getPath());
		ZipUtil.unzip(backupFile, dbDir);
		
		log.info("Datenbankwiederherstellung abgeschlossen");
	}

	public void setBackupFile(File backupFile) {
		this.backupFile = backupFile;
	}

	public File getBackupFile() {
		return backupFile;
	}
	
	

}
