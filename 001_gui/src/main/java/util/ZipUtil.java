/*
 * Packs a directory tree into a zip file and unpacks it again; entry names are paths relative to
 * the zipped folder, folders end in "/", and unzip rebuilds them below a destination folder.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Packt ein Verzeichnis in eine Zip-Datei und wieder aus. Die Eintraege sind relativ zum
 * Verzeichnis (wie bei H2-BACKUP TO).
 */
public class ZipUtil
{
	public static void zipFolder(File folder, File zipFile) throws IOException
	{
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try
		{
			// An empty prefix keeps the zipped folder itself out of the entry names.
			addFolder(zos, folder, "");
		}
		finally
		{
			zos.close();
		}
	}

	private static void addFolder(ZipOutputStream zos, File folder, String prefix) throws IOException
	{
		File[] files = folder.listFiles();
		// listFiles gives null when the path is not a directory or cannot be listed.
		if (files == null)
			throw new IOException(folder + " ist kein Verzeichnis.");
		for (File file : files)
		{
			if (file.isDirectory())
			{
				// An explicit directory entry keeps empty subfolders through a zip and unzip round
				// trip.
				zos.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
				zos.closeEntry();
				addFolder(zos, file, prefix + file.getName() + "/");
			}
			else
			{
				zos.putNextEntry(new ZipEntry(prefix + file.getName()));
				InputStream is = new FileInputStream(file);
				try
				{
					IOUtils.copy(is, zos);
				}
				finally
				{
					is.close();
				}
				zos.closeEntry();
			}
		}
	}

	public static void unzip(File zipFile, File destFolder) throws IOException
	{
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try
		{
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null)
			{
				File file = new File(destFolder, entry.getName());
				String destPath = destFolder.getCanonicalPath();
				String filePath = file.getCanonicalPath();
				// Canonical paths resolve ".." and links, so an entry such as "../x" landing
				// outside the destination stops the unzip with an exception; entries already
				// written stay.
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator))
					throw new IOException(entry.getName() + " liegt ausserhalb von " + destFolder + ".");
				if (entry.isDirectory())
				{
					FileUtils.forceMkdir(file);
				}
				else
				{
					// Parents are created because a file entry may come before, or without, its
					// directory entry.
					FileUtils.forceMkdir(file.getParentFile());
					OutputStream os = new FileOutputStream(file);
					try
					{
						// The copy stops at the end of the current entry, since ZipInputStream
						// reads one entry at a time.
						IOUtils.copy(zis, os);
					}
					finally
					{
						os.close();
					}
				}
			}
		}
		finally
		{
			zis.close();
		}
	}
}
