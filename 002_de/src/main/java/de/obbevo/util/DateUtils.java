package de.obbevo.util;

import java.util.Date;

/**
 * Utility-Klasse fuer Zeitberechnungen.
 */
public class DateUtils
{
  private static final double d1000 = 1000d;

  /**
   * Liefert die aktuellen Millisekunden seit dem 01.01.1970.
   */
  public static Long getCurrentMillis()
  {
    return new Date().getTime();
  }

  /**
   * Konvertiert eine Date-Objekt in einen Unix Date Time Zeitstempel.
   *
   * @param date das Date
   * @return der Unix Date Time Zeitstempel
   */
  public static Long convertToUnixDateTime(Date date)
  {
    if (date == null)
      return null;
    // Floors the result, so times before 1970 round to the earlier second: -1500 ms gives -2,
    // where integer division would give -1.
    return (long) Math.floor(date.getTime() / d1000);
  }


  /**
   * Konvertiert einen Unix Date Time Zeitstempel in ein Date-Objekt.
   *
   * @param unixDate der Unix Date Time Zeitstempel
   * @return das Date-Objekt
   */
  public static Date convertFromUnixDateTime(Long unixDate)
  {
    if (unixDate == null)
      return null;
    // Values beyond about ±9.2e15 seconds overflow silently in the multiplication.
    return new Date(unixDate * 1000L);
  }
}
