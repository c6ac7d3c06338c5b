package de.obbevo.config;

import de.obbevo.util.Nvl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Wrappt den Zugriff auf die Datei mit den Konfigurationsdaten.
 */
public class Config extends Properties
{
  // Attribute
  private String path = "";


  /**
   * Konstruktor.
   * 
   * @param path Der Dateipfad der zu ladenden Datei.
   */
  public Config(String path)
  {
    // A null path is stored as an empty string, so construction never fails; load() then fails
    // with the wrapped exception instead.
    if (path == null)
      this.path = "";
    else
      this.path = path;
  }


  /**
   * Laedt die Daten aus der durch <code>path</code> bestimmten Properties-Datei.
   * 
   * @throws Exception wenn die Datei nicht geladen werden konnte
   */
  public void load() throws Exception
  {
    InputStream is = null;

    try
    {
      // Cleared before the file is opened, so a failed load leaves this object empty rather than
      // holding the previous contents.
      clear();

      is = new FileInputStream( path );

      load(is);
    }
    catch (Exception e)
    {
      // Every failure, including a malformed file, is reported with this same message, which names
      // only the path.
      throw new Exception("Konnte die Konfigurationsdatei nicht laden \""+path+"\". Bitte überprüfen Sie, ob diese vorhanden ist.");
    }
    finally
    {
      // If opening failed, is is still null; the resulting exception from close() is swallowed
      // here.
      try { is.close(); } catch (Exception e2) {}
    }
  }

  public boolean getBooleanProperty(String key)
  {
    // A missing or empty key becomes "false". Any text other than "true" in any letter case also
    // yields false.
    return Boolean.parseBoolean( Nvl.nvl( getProperty(key), "false" ) );
  }

  public long getLongProperty(String key)
  {
    // Returns -1 for a missing or empty key.
    return getLongProperty(key, -1);
  }

  public long getLongProperty(String key, long defaultValue)
  {
    // The default only covers a missing or empty value. Text that is not a number throws
    // NumberFormatException.
    return Long.parseLong( Nvl.nvl( getProperty(key), String.valueOf(defaultValue) ) );
  }

  public int getIntegerProperty(String key)
  {
    return getIntegerProperty(key, -1);
  }

  public int getIntegerProperty(String key, int defaultValue)
  {
    return Integer.parseInt( Nvl.nvl( getProperty(key), String.valueOf(defaultValue) ) );
  }


  
  
  /**
   * Vergleicht <code>this</code> mit einem anderen Objekt <code>object</code>.
   */
  @Override
  public synchronized boolean equals(Object object)
  {
    return super.equals(object);
  }

  /**
   * Berechnet den Hashcode.
   */
  @Override
  public synchronized int hashCode()
  {
    return super.hashCode();
  }
  
}
