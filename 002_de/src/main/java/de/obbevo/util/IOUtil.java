package de.obbevo.util;

import java.io.Closeable;

/**
 * Hilfsmethoden fuer Ein-/Ausgabe.
 */
public class IOUtil
{

  /**
   * Schliesst einen Stream, der auch null sein darf; Fehler werden verschluckt.
   * @param closeable der zu schliessende Stream
   */
  public static void closeQuietly(Closeable closeable)
  {
    if( closeable == null )
      return;
    try
    {
      closeable.close();
    }
    catch( Exception e )
    {
      // bewusst ignoriert
    }
  }

}
