/*
 * Keeps the global settings instance and a file named by the caller inside the remote
 * configuration directory.
 */
package exporting;

import global.Globals;

import java.io.File;

public class DBExporter {

	public static final String iniFilePath = "./cfg/remote/";
	
  protected Globals globals;
  private File iniFile;
	
	public DBExporter(String iniFile) {
		globals = Globals.getInstance();
		this.iniFile = new File(DBExporter.iniFilePath + iniFile);
	}
	
}
