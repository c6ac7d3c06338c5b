package de.obbevo.util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Ermoeglicht einen Test auf NULL, damit evtl. Exceptions umgangen werden.
 */
public class Nvl
{

  /**
   * Wenn value null oder leer ist, so wird defaultValue zurueckgegeben.
   * @param value der zu pruefende String
   * @param defaultValue der Default
   * @return Null-freier String
   */
  public static String nvl(String value, String defaultValue)
  {
    // Only this overload treats "" like null; whitespace such as " " is returned as it is. A call
    // with two null literals does not compile, because the overloads are ambiguous.
    if( value == null )
      return defaultValue;
    else
    if( value.equals("") )
      return defaultValue;
    return value;
  }

  /**
   * Wenn value == null, so wird defaultValue zurueckgegeben.
   * @param value das Datum, das geprueft werden soll
   * @param defaultValue der Default
   * @return Null-freies Datum
   */
  public static Date nvl(Date value, Date defaultValue)
  {
    // This and the remaining overloads only replace null.
    if( value == null )
      return defaultValue;
    return value;
  }

  /**
   * Wenn value == null, so wird defaultValue zurueckgegeben.
   * @param value der Integer, der geprueft werden soll
   * @param defaultValue der Default
   * @return Null-freier Integer
   */
  public static Integer nvl(Integer value, Integer defaultValue)
  {
    if( value == null )
      return defaultValue;
    return value;
  }
  
  /**
   * Wenn value == null, so wird defaultValue zurueckgegeben.
   * @param value der Long, der geprueft werden soll
   * @param defaultValue der Default
   * @return Null-freier Long
   */
  public static Long nvl(Long value, Long defaultValue)
  {
    if( value == null )
      return defaultValue;
    return value;
  }

  /**
   * Wenn value == null, so wird defaultValue zurueckgegeben.
   * @param value der BigDecimal, der geprueft werden soll
   * @param defaultValue der Default
   * @return Null-freier BigDecimal
   */
  public static BigDecimal nvl(BigDecimal value, BigDecimal defaultValue)
  {
    if( value == null )
      return defaultValue;
    return value;
  }
}
