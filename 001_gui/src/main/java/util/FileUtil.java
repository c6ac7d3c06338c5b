package util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Dateifunktionen.
 */
public class FileUtil
{
	/**
	 * Loescht ein Verzeichnis samt Inhalt.
	 */
	public static void deleteFolderRecursive(File folder) throws IOException
	{
		FileUtils.deleteDirectory(folder);
	}
}
