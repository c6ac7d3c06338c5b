/*
 * Base type for exporters: subclasses write in exportData to the file that callers set first, and
 * directories are refused with an exception.
 */
package exporting;

import java.io.File;

public abstract class Exporter {

	public abstract void exportData() throws Exception;
	
	
	private File OutputFile;
	
	public void setOutputFile(File outputFile) throws Exception  {
		if (outputFile.isDirectory()) throw new Exception("Bitte geben Sie eine gültige Datei für den Export an!");
		this.OutputFile = outputFile;
	}
	
	public File getOutputFile() {
		return this.OutputFile;
	}
	
}
