/*
 * Applies one versioned database patch. applyPatch opens the connection if needed, can write a
 * backup through Backup, runs patch.sql and then views.sql from the version's directory, and
 * commits. Script files that are absent are skipped.
 */
package data.patch;

import database.DBConnection;

import java.io.File;

import org.apache.log4j.Logger;

public class Patch {
	
	public static final String PATCH_PATH = "./patches";

	
	private String version;
	private String preVersion;
	private DBConnection dbConn;
	private Logger logger = Logger.getLogger(getClass());
	private File backupFile;
	
	
	public Patch(String version, String preVersion) throws Exception {
		this.version = version;
		this.preVersion = preVersion;
		
	}
	
	/**
	 * The backup is taken before any script runs, so getBackupFile holds the state from before the
	 * patch.
	 */
	public void applyPatch(DBConnection dbConn, boolean doBackup) throws Exception {
		this.dbConn = dbConn;
		if (this.dbConn.isConnected() == false)
			this.dbConn.openConnection();
		
		//Sichern
		if (doBackup)
			backupFile = new Backup().backup(dbConn);
				
		String dirName = getDirectoryName();
		System.out.println("dirName: " + dirName);
		this.applyPatchFile(new File(dirName + "/patch.sql"));
		this.applyPatchFile(new File(dirName + "/views.sql"));					
		dbConn.commit();

		
	}
	
	/**
	 * A missing file is skipped with only the log line, so a version directory can hold just one
	 * of the two scripts.
	 */
	private void applyPatchFile(File file) throws Exception {
		logger.info("Verarbeite Patchdatei" + file.getPath());
		if (file.exists()) 
			dbConn.exec("RUNSCRIPT FROM '" + file.getPath() + "'");
		
	}
	
	/**
	 * Maps version 2.1.0 to ./patches/V2_1_0; if that directory does not exist and the version
	 * ends in .0, the trailing .0 is dropped, giving ./patches/V2_1.
	 */
	public String getDirectoryName() {
		String dirName = PATCH_PATH + "/V" + version.replace(".", "_");
		File dir = new File(dirName);

		if ((dir.exists() == false) & version.endsWith(".0"))
			dirName = PATCH_PATH + "/V" + version.substring(0, version.length()-2).replace(".", "_");
		
		return dirName;
	}

	public String getVersion() {
		return version;
	}

	public String getPreVersion() {
		return preVersion;
	}

	public File getBackupFile() {
		return backupFile;
	}

	public void setBackupFile(File backupFile) {
		this.backupFile = backupFile;
	}

	public DBConnection getDbConn() {
		return dbConn;
	}

	
	

}
