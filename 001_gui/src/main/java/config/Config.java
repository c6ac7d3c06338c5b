package config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import de.obbevo.util.IOUtil;

/**
 * Konfigurationsdatei des Programms (Properties-Datei), die schon beim Erzeugen geladen wird.
 * Aufgebaut auf de.obbevo.config.Config; speichert zurueck in dieselbe Datei.
 */
public class Config extends de.obbevo.config.Config
{
	private Logger logger = Logger.getLogger(getClass());

	private String path;

	/**
	 * Laedt die Datei; fehlt sie, wird eine Exception geworfen.
	 */
	public Config(String path) throws Exception
	{
		this(path, false);
	}

	/**
	 * @param optional true: eine fehlende Datei ergibt eine leere Konfiguration, die beim
	 *                 Speichern angelegt wird.
	 */
	public Config(String path, boolean optional) throws Exception
	{
		super(path);
		this.path = path;
		if (!optional || new File(path).exists())
			load();
	}

	public Config(File file) throws Exception
	{
		this(file.getPath());
	}

	public boolean getBooleanProperty(String key, boolean defaultValue)
	{
		String value = getProperty(key);
		if (value == null || value.equals(""))
			return defaultValue;
		return Boolean.parseBoolean(value);
	}

	public void setBooleanProperty(String key, boolean value)
	{
		setProperty(key, String.valueOf(value));
	}

	public Properties getProperties()
	{
		return this;
	}

	/**
	 * Loescht alle Eintraege und speichert die leere Datei.
	 */
	public void resetProperties()
	{
		clear();
		saveConfig();
	}

	/**
	 * Schreibt die Eintraege in die Datei zurueck, aus der sie geladen wurden.
	 */
	public void saveConfig()
	{
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(path);
			store(os, null);
		}
		catch (Exception e)
		{
			logger.error("Konnte die Konfigurationsdatei nicht speichern \"" + path + "\": " + e.getMessage());
		}
		finally
		{
			IOUtil.closeQuietly(os);
		}
	}
}
