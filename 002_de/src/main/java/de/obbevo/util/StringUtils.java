package de.obbevo.util;

import java.io.UnsupportedEncodingException;

/**
 * Stellt einige nuetzliche Stringmanipulationen zur Verfuegung
 */
public class StringUtils
{

  /**
   * Schneidet einen String auf die angegebene Anzahl an Zeichen zurueck.
   * Wenn ein String ueber <code>maxLength</code> hinausgeht, wird nur bis dahin
   * geschnitten.
   * 
   * @param text
   * @param maxLength
   * @return der ggf. gekuerzte String
   */
  public static String cut(String text, int maxLength)
  {
    // Fehlerbehandlung
    if (text == null)
      return null;

    // A negative maxLength makes substring throw.
    if (text.length() > maxLength)
      return text.substring(0, maxLength);
    else
      return text;
  }

  
  /**
   * Ersetzt alle 0x0 Zeichen durch Leerzeichen.
   * 
   * @param text
   * @return bereinigter String.
   */
  public static String cleanup0x0(String text)
  {
    // Returns "" for null, unlike cut(), which returns null.
    if (text == null)
      return "";

    // Replacement keeps the length, since each NUL becomes exactly one space.
    return text.replace("\0", " ");
  }


  /**
   * Prueft, ob ein String leer ist.
   * 
   * @param value
   * @return Ob der String leer ist.
   */
  public static boolean isBlank(String value)
  {
    if( value == null )
      return true;
    // trim() removes only characters up to U+0020, so a non-breaking space counts as content.
    if( value.trim().length() == 0 )
      return true;

    return false;
  }


  /**
   * Prueft, ob ein String null oder "" ist (ohne trim).
   * 
   * @param value
   * @return Ob der String leer ist.
   */
  public static boolean isEmpty(String value)
  {
    return value == null || value.length() == 0;
  }


  /**
   * Schneidet einen String auf eine maximal erlaubte Byteanzahl zurueck.
   * 
   * Ein String wird grundsaetzlich auf die angegebenen Byte-Positionen zurueckgeschnitten.
   * Sind nicht genuegend Bytes vorhanden, bleibt der String unangetastet.
   * 
   * Die zu nutzende Anzahl an Byte wird bestimmt in dem die Anzahl Bytes dem
   * Standard-Zeichensatz entsprechend ermittelt wird.
   * 
   * Hinweis: Eine Logik, die bereits auf dem Stringarray (char[]) arbeitet funktioniert
   *          nicht immer, da je nach verwendetem Zeichensatz Laenge und Anzahl der Zeichen 
   *          in einem String nicht gleich ist.
   * 
   * @param text      der zu kuerzende String
   * @param maxBytes  die maximale Anzahl an Bytes entsprechend dem Standard-Zeichensatz
   * 
   * @return der ggf. gekuerzte String
   */
  public static String cutBytes(String text, int maxBytes)
  {
    // A null text throws NullPointerException. Each char is encoded on its own in the default
    // charset, so the two halves of a surrogate pair are counted separately. Copying stops at the
    // first char that does not fit; with UTF-8, "aä" and maxBytes 2 gives "a".
    StringBuilder ret = new StringBuilder();  // Flexiblere Zeichenfolge
    // So lange wir noch Zeichen haben bzw.
    // die Anzahl der Bytes noch nicht erreicht wurde
    for( int i = 0; i<text.length() && maxBytes >= 0; i++ )
    {
      // Subtrahiere die Bytes, die das jetzige Zeichen belegt
      maxBytes -= text.substring(i, i+1).getBytes().length;
      // Wuerde die negative Grenze ueberschritten werden?
      if( maxBytes >= 0 )
        // noch nicht: also haenge das jetzige Zeichen an 
        ret.append(text.charAt(i));
    }
    return ret.toString();
  }
  

  /**
   * Laengenbeschraenkung. Passt sich an die maximal moegliche Zeichenlaenge mit UTF-8 an
   * @param word Das zu kuerzende Wort
   * @param dbLimit   maximal moegliche Laenge in Bytes
   * @return Das (ggf. gekuerzte) Wort
   * @throws UnsupportedEncodingException 
   */
  public static String cutWord(String word, int dbLimit) throws UnsupportedEncodingException
  {
    // One UTF-16 char needs at least 1 and at most 4 UTF-8 bytes. More than dbLimit chars can
    // never fit, so the first cut is always safe. At most dbLimit/4 chars always fit, so encoding
    // is skipped there.
    final double MAX_UTF8_CHAR_LENGTH = 4d;

    // in jedem Fall kuerzen falls voraussichtlich zu lang
    if( word.length() > dbLimit )
    {
      // The loop drops at least ceil(residual/4) chars from the end, since no char frees more than
      // 4 bytes, and repeats while bytes remain over. Example: dbLimit 10 and "ääääää" (12 bytes)
      // gives residual 2; one "ä" is dropped, leaving 10 bytes.
      word = word.substring(0, dbLimit);
    }
    // im Zweifelsfall genau zaehlen
    if( word.length() > (dbLimit/MAX_UTF8_CHAR_LENGTH) )
    {
      // Zu beruecksichtigende Rest-Anzahl an Bytes
      int residual = word.getBytes("UTF-8").length - dbLimit;
      // Zu viel?
      if( residual > 0 )
      {
        // Temporaere Restgroesse
        int tempResidual = residual;
        // Beginne am Ende des Strings
        int end = word.length();
        // Solange bis "residual" abgearbeitet wurde.
        while( tempResidual > 0 )
        {
          // Bestimme mindestens zu entfernende Anzahl an Stellen
          int start = end - (int) Math.ceil(tempResidual/MAX_UTF8_CHAR_LENGTH);
          // Ziehe die Bytes dieser Stellen von tempResidual ab...
          tempResidual -= word.substring(start, end).getBytes("UTF-8").length;
          // ... und starte ggf. vom neuen Ende
          end = start;
        }
        // Zum Schluss schneide beim neuen Ende ab
        word = word.substring(0, end);
      }
    }
    return word;
  }


  /**
   * Wandelt einen Wahrheitswert in ein Flag um.
   * 
   * @param bool Der Wahrheitswert.
   * 
   * @return Y, wenn <code>true</code> bzw. N wenn <code>false</code>.
   */
  public static String toFlag(boolean bool)
  {
    if (bool)
      return "Y";
    return "N";
  }
  

  
  /**
   * Wandelt ein Flag in einen Wahrheitswert um.
   * 
   * @param flag Das Flag.
   * @param valueTrue Der als <code>true</code> geltende Wert.
   * @param nullable Ob ein leerer String als <code>null</code> umgewandelt werden darf.
   * 
   * @return Wahrheitswert.
   */
  public static Boolean toBoolean(String flag, String valueTrue, boolean nullable)
  {
    if (isBlank(flag) && nullable)
      return null;
      
    // Reached with a null flag only when nullable is false, where this throws
    // NullPointerException.
    if( flag.equalsIgnoreCase(valueTrue))
      return true;
    return false;
  }
  
  
  /**
   * Wandelt einen Text in einen booleschen-Wahrheitswert um.
   * Jeder andere nicht leere Text als "Y" liefert <code>false</code>.
   * 
   * @param flag Das Flag.
   * 
   * @return Ob das Flag "Y" ist.
   */
  public static Boolean toBoolean(String flag)
  {
    // Compared ignoring case, so "y" is also true. Blank or null gives null.
    return toBoolean(flag, "Y", true);
  }
  

  /**
   * Testmethode
   * @param args
   */
  public static void main(String[] args)
  {
  
  
  }

}
