/*
 * Builds Swing file-chooser filters: a directory-only filter and three filters on a shared
 * extension filter that also passes directories, so the user can still browse into folders.
 */
package util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter fuer die Dateiauswahl (FileField).
 */
public class FileFilterFactory
{
	public static FileFilter createDirectoryFilter()
	{
		return new FileFilter()
		{
			public boolean accept(File f)
			{
				return f.isDirectory();
			}

			public String getDescription()
			{
				return "Verzeichnisse";
			}
		};
	}

	public static FileFilter createExecutableFileFilter()
	{
		// With executable set, any file the process may execute passes even without one of these
		// extensions.
		return createExtensionFilter("Programme", true, "exe", "bat", "cmd", "sh");
	}

	public static FileFilter createImportFileFilter()
	{
		return createExtensionFilter("Import-Dateien (*.csv, *.txt)", false, "csv", "txt");
	}

	public static FileFilter createLogoFileFilter()
	{
		return createExtensionFilter("Bilder (*.jpg, *.png, *.gif)", false, "jpg", "jpeg", "png", "gif");
	}

	/**
	 * Verzeichnisse und Dateien mit einer der Endungen (gross/klein egal); executable laesst
	 * auch ausfuehrbare Dateien ohne Endung zu.
	 */
	private static FileFilter createExtensionFilter(final String description, final boolean executable, final String... extensions)
	{
		return new FileFilter()
		{
			public boolean accept(File f)
			{
				// Directories are accepted first so the chooser can descend into them.
				if (f.isDirectory() || (executable && f.canExecute()))
					return true;
				// The name is lower-cased and each extension gets a leading dot, so "LOGO.PNG"
				// matches "png" but "xpng" does not.
				String name = f.getName().toLowerCase();
				for (String extension : extensions)
				{
					if (name.endsWith("." + extension))
						return true;
				}
				return false;
			}

			public String getDescription()
			{
				return description;
			}
		};
	}
}
