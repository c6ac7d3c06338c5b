package de.obbevo.util;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Diverse Funktionen zur Formatierung von Datumswerten
 * und Datentypen.
 * Die Literale fuer die Datumswerte folgen dem Standard
 * der Java-Klasse java.text.SimpleDateFormat
 * 
 * @see java.text.SimpleDateFormat
 */
public class Format {
  /**
   * Patterns use SimpleDateFormat syntax and are applied with the default locale and time zone.
   */
  public static final String DEFAULT_DATE_FORMAT     = "dd.MM.yyyy";
  public static final String DEFAULT_TIME_FORMAT     = "HH:mm:ss";
  public static final String DEFAULT_DATETIME_FORMAT = DEFAULT_DATE_FORMAT + " " + DEFAULT_TIME_FORMAT;

  /**
   * Formatiert ein Datum nach dem angegebenen Muster.
   * @param d Datum
   * @param format Format-Literal
   * @return Datum formatiert
   */
  public static String format( Date d, String format ) {
    try {
      // A new formatter is built on every call because SimpleDateFormat is not thread-safe. A null
      // date or an invalid pattern yields null instead of an exception.
      return new SimpleDateFormat( format ).format( d );
    } catch ( Exception e ) {
      return null;
    }
  }

  /**
   * Formatiert ein Datum nach dem Standard-Muster (dd.MM.yyyy).
   * @param d Datum
   * @return Datum formatiert
   */
  public static String formatDate( Date d ) {
    return format( d, DEFAULT_DATE_FORMAT );
  }

  /**
   * Formatiert einen Zeitpunkt nach dem Standard-Muster (HH:mm:ss).
   * @param d Zeitpunkt
   * @return Zeitpunkt formatiert
   */
  public static String formatTime( Date d ) {
    return format( d, DEFAULT_TIME_FORMAT );
  }

  /**
   * Formatiert ein Datum und einen Zeitpunkt nach dem Standard-Muster
   * (dd.MM.yyyy HH:mm:ss).
   * @param d Datum und Zeitpunkt
   * @return Datum und Zeitpunkt formatiert
   */
  public static String formatDateTime( Date d ) {
    return format( d, DEFAULT_DATETIME_FORMAT );
  }

  /**
   * Interpretiert Text als Datum unter Verwendung der angegeben Literale.
   * Konnte mit keinem Literal geparst werden, wird eine Exception geworfen.
   * Ist der Parameter text leer ("") bzw. null, wird null zurueckgegeben.
   * @param text Zeichenkette
   * @param format Literale fuer das Format im SimpleDateFormat-Syntax
   * @return Datum
   * @throws ParseException Kein passendes Muster fuer den Text gefunden
   * @see SimpleDateFormat
   */
  public static Date parseDate( String text, String [] format )
    throws ParseException
  {
    // Null or "" returns null. Whitespace-only text is not empty, so it is parsed and fails.
    if ( !Nvl.nvl( text, "" ).equals( "" ) ) {
      SimpleDateFormat sdf;

      // A null format array throws NullPointerException outside the try. The first pattern that
      // parses wins, and parse(String) may use only a prefix while lenient parsing is on by
      // default. So "dd.MM.yyyy" accepts "01.02.2020 10:00" and drops the time; list longer
      // patterns first.
      for ( int f=0; f<format.length; f++ ) {
        try {
          sdf = new SimpleDateFormat( format[f] );
          return sdf.parse( text );
        } catch ( Exception e ) {
          // naechstes Literal versuchen
        }
      }
      // The error offset is always 0.
      throw new ParseException( "Zeichenkette \"" + text + "\" entspricht keinem der angegeben Literale.", 0 );
    }
    return null;

  }

  /**
   * Interpretiert Text als Datum unter Verwendung des angegeben Literals.
   * Konnte das Literal nicht geparst werden, wird eine Exception geworfen.
   * Ist der Parameter text leer ("") bzw. null, wird null zurueckgegeben.
   * @param text Zeichenkette
   * @param format Literal fuer das Format im SimpleDateFormat-Syntax
   * @return Datum
   * @throws ParseException Kein passendes Muster fuer den Text gefunden
   * @see SimpleDateFormat
   */
  public static Date parseDate( String text, String format )
    throws ParseException
  {
    if ( !Nvl.nvl( text, "" ).equals( "" ) ) {
      SimpleDateFormat sdf;

      sdf = new SimpleDateFormat( format );
      // Lenient by default: "32.01.2020" with "dd.MM.yyyy" yields 01.02.2020.
      return sdf.parse( text );
    }
    return null;

  }

  /**
   * Parst eine Zeichenkette im Standardliteral (dd.MM.yyyy HH:mm:ss) nach
   * einem Datum.
   * @see parseDate()
   */
  public static Date parseDateTime( String text )
    throws ParseException
  {
    return parseDate( text, DEFAULT_DATETIME_FORMAT );
  }

  /**
   * Interpretiert Text als Datum unter Verwendung des angegeben Literals.
   * Konnte das Literal nicht geparst werden, wird stattdessen null zurueckgegeben.
   * Ist der Parameter text leer ("") bzw. null, wird null zurueckgegeben.
   * @param text Zeichenkette
   * @param format Literal fuer das Format im SimpleDateFormat-Syntax
   * @return Datum oder null
   * @see SimpleDateFormat
   */
  public static Date parseDateNoException( String text, String format ) {
    Date result;
    try {
      if ( Nvl.nvl( text, "" ).equals( "" ) ) {
        result = null;
      } else {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat( format );
        // Only ParseException is caught; an invalid or null pattern still throws to the caller.
        result = sdf.parse( text );
      }
    } catch ( ParseException pe ) {
      result = null;
    }
    return result;
  }

  /**
   * Parst einen String nach einem boolean-Wert.
   * Zulaessige Zeichenfolgen sind: "true", "1", "-1", Groß-/Kleinschreibung
   * wird dabei ignoriert. Jeder andere Wert, auch null oder ein leerer String,
   * liefert false.
   *
   * @param text Zeichenkette mit dem boolean-Wert
   * @return der Wahrheitswert als boolean
   */
  public static boolean parseBoolean( String text ) {
    boolean result;


    // Trimmed first, so " 1 " counts as true.
    text = Nvl.nvl( text, "" ).trim();

    if ( text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("1") ||
         text.equalsIgnoreCase("-1")) {
      result = true;
    } else {
      result = false;
    }

    return result;
  }

  /**
   * Formatiert einen Zeitpunkt mit Millisekunden (HH:mm:ss,SSS).
   * @param d Zeitpunkt
   * @return Zeitpunkt formatiert
   */
  public static String formatLongTime( Date d ) {
    return format( d, DEFAULT_TIME_FORMAT + ",SSS" );
  }

  /**
   * Formatiert einen Timestamp nach dem angegebenen Muster; null ergibt "".
   * @param t Timestamp
   * @param format Format-Literal
   * @return Timestamp formatiert
   */
  public static String formatTimestamp( Timestamp t, String format ) {
    if ( t == null ) {
      return "";
    }
    return format( t, format );
  }

  /**
   * Formatiert eine Dezimalzahl mit Dezimalkomma (hoechstens drei Nachkommastellen);
   * null ergibt "".
   * @param d Dezimalzahl
   * @return Dezimalzahl formatiert
   */
  public static String formatDecimal( Double d ) {
    if ( d == null ) {
      return "";
    }
    return new DecimalFormat( "0.###", new DecimalFormatSymbols( Locale.GERMAN ) ).format( d );
  }

  /**
   * Interpretiert Text mit Dezimalkomma (oder -punkt) als Dezimalzahl.
   * @param text Zeichenkette
   * @return Dezimalzahl
   * @throws NumberFormatException keine gueltige Zahl
   */
  public static double parseDecimal( String text ) {
    return Double.parseDouble( text.trim().replace( ',', '.' ) );
  }

  /**
   * Interpretiert den Text eines H2-Timestamps (yyyy-MM-dd HH:mm:ss.S) bzw.
   * eines H2-Datums (yyyy-MM-dd) als Datum.
   * Ist der Parameter text leer ("") bzw. null, wird null zurueckgegeben.
   * @param text Zeichenkette
   * @return Datum
   * @throws ParseException Text ist kein H2-Datum
   */
  public static Date parseH2Date( String text )
    throws ParseException
  {
    try {
      return Timestamp.valueOf( Nvl.nvl( text, "" ).trim() );
    } catch ( IllegalArgumentException e ) {
      return parseDate( text, new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" } );
    }
  }

 /**
  * Fuellt einen String von links auf eine Standardlaenge auf.
  *
  * @param text Der zu fuellende String
  * @param fillup Das Zeichen, mit dem gefuellt werden soll
  * @param targetlength Die Soll-Laenge des zurueckgegebenen String
  * @return der gefuellte String
  */
 public static String lpad( String text, char fillup, int targetlength ) {
    String result = "";
    int fillcount, x;

    if ( text == null ) {
        text = "";
    }

    // Example: lpad("7", '0', 3) gives "007". Text longer than targetlength makes fillcount
    // negative, and the text is returned unchanged, not cut.
    fillcount = targetlength - text.length();
    for ( x = 0; x < fillcount; x++ ) {
        result += fillup;
    }

    result = result + text;
    return result;
 }

 /**
  * Fuellt einen String von rechts auf eine Standardlaenge auf.
  *
  * @param text Der zu fuellende String
  * @param fillup Das Zeichen, mit dem gefuellt werden soll
  * @param targetlength Die Soll-Laenge des zurueckgegebenen String
  * @return der gefuellte String
  */
 public static String rpad( String text, char fillup, int targetlength ) {
    String result = "";
    int fillcount, x;

    if ( text == null ) {
        text = "";
    }

    // As in lpad, longer text is returned unchanged.
    fillcount = targetlength - text.length();
    result = text;
    for ( x = 0; x < fillcount; x++ ) {
        result += fillup;
    }

    return result;
 }

 /**
  * Verkuerzt einen String auf eine Standardlaenge.
  * @param text Der zu verkuerzende String
  * @param targetlength Die Soll-Laenge des zurueckgegebenen String
  * @return der verkuerzte String
  */
 public static String shorten( String text, int targetlength ) {
    String s;

    if ( text == null ) {
      s = null;
    } else {
      // A negative targetlength makes substring throw, even for an empty string.
      if( text.length() > targetlength ){
        s = text.substring( 0, targetlength );
      } else {
        s = text;
      }
    }

    return s;
 }
}
