package de.obbevo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for null-tolerant equality, hash-code accumulation, string and object arrays, and
 * stream copying.
 */
public class CommonUtils
{

  /**
   * Vergleicht zwei beliebige Objekte. Akzeptiert auch <code>null</code>-Objekte.
   * 
   * @param obj1
   * @param obj2
   * 
   * @return true/false
   */
  public static boolean nullSafeEquals(Object obj1, Object obj2)
  {
    // 1. Objekte sind identisch
    if( obj1 == obj2 )
      return true;
    // 2. Mindestens ein Objekt ist null
    if( obj1 == null || obj2 == null )
      return false;
    // 3. Keines der Objekte ist null
    return obj1.equals(obj2);
  }


  //
  // HASHCODE HELPER METHODS
  //

  /** Eine Konstante zur Berechnung des HashCodes. */
  public static final int PRIME = 31;

  
  /**
   * Berechnet den Hash-Code.
   * 
   * @param hash
   * @param input
   * 
   * @return der berechnete Hash-Code
   */
  public static final int calcHashCode(int hash, boolean input)
  {
    // true counts as 1 and false as 0, so the results differ from Boolean.hashCode().
    return PRIME * hash + (input ? 1 : 0);
  }


  /**
   * Berechnet den Hash-Code.
   *
   * @param hash
   * @param input
   * 
   * @return der berechnete Hash-Code
   */
  public static final int calcHashCode(int hash, int input)
  {
    // Example: hash 1, input 5 gives 31*1+5 = 36. Overflow wraps silently in int arithmetic.
    return PRIME * hash + input;
  }


  /**
   * Berechnet den Hash-Code.
   *
   * @param hash
   * @param input
   * 
   * @return der berechnete Hash-Code
   */
  public static final int calcHashCode(int hash, long input)
  {
    final int bits32 = 32;
    // Folds the upper 32 bits into the lower ones. Example: input 1L<<32 gives 0x100000001, and
    // the cast keeps 1.
    return PRIME * hash + (int) (input ^ (input >>> bits32));
  }


  /**
   * Berechnet den Hash-Code.
   *
   * @param hash
   * @param input
   * 
   * @return der berechnete Hash-Code
   */
  public static final int calcHashCode(int hash, float input)
  {
    // floatToIntBits maps every NaN to one value, so all NaNs hash alike. 0.0f and -0.0f hash
    // differently.
    return calcHashCode(hash, Float.floatToIntBits(input));
  }


  /**
   * Berechnet den Hash-Code.
   *
   * @param hash
   * @param input
   * 
   * @return der berechnete Hash-Code
   */
  public static final int calcHashCode(int hash, double input)
  {
    return calcHashCode(hash, Double.doubleToLongBits(input));
  }


  /**
   * Berechnet den Hash-Code.
   *
   * @param hash
   * @param input
   * 
   * @return der berechnete Hash-Code
   */
  public static final int calcHashCode(int hash, Object input)
  {
    // A null input counts as 0, as in the primitive overloads, so the accumulated hash is kept.
    return PRIME * hash + (input == null ? 0 : input.hashCode());
  }

  
  /**
   * Fuegt einen String zu einem Array von Strings hinzu. Doubletten werden nicht mehr hinzugefuegt.
   * 
   * @param text Der hinzuzufuegende String.
   * @param values Das Array<String>, zu dem text hinzugefuegt werden soll. 
   *               Ist dieser Parameter <code>null</code>, wird automatisch ein entsprechendes Array erzeugt.
   *               
   * @return Das Array<String> mit dem zusaetzlichen String.
   */
  public static String[] addStringToArray(String text, String[] values)
  {
    // A null text is never reported as present, so it is appended on every call. If text is
    // already present, the same array instance is returned. Otherwise a new array one longer is
    // built, and the input is never modified; null values yields a one-element array.
    if (isStringInArray(text, values))
      return values;

    int length = 0;
    if (values != null)
      length = values.length;

    String[] newValues = new String[length+1];

    for (int i=0; i<length; i++)
      newValues[i] = values[i];
    newValues[length] = text;

    return newValues;
  }

  
  /**
   * Prueft, ob ein String in einem Array von Strings enthalten ist.
   * 
   * @param text Der zu suchende String.
   * @param values Das Array<String>, zu dem in dem text gesucht werden soll. 
   *               
   * @return [true/false] Ob der Text im Array enthalten ist.
   */
  public static boolean isStringInArray(String text, String[] values)
  {
    if (values == null)
      return false;
    if (values.length == 0)
      return false;
    // A null text gives false even when the array contains null.
    if (text == null)
      return false;

    for( String compare : values )
    {
      // text is non-null here, so this amounts to text.equals(compare).
      if (CommonUtils.nullSafeEquals(text, compare))
        return true;
    }
    
    return false;
  }

  
  /**
   * Prueft, ob ein Objekt in einem Array von Objekten enthalten ist.
   * 
   * @param o Das zu suchende Objekt.
   * @param values Das Array<Object>, zu dem in dem o gesucht werden soll. 
   *               
   * @return [true/false] Ob das Objekt im Array enthalten ist.
   */
  public static boolean isObjectInArray(Object o, Object[] values)
  {
    if (values == null)
      return false;
    if (values.length == 0)
      return false;
    if (o == null)
      return false;

    for( Object compare : values )
    {
      if (CommonUtils.nullSafeEquals(o, compare))
        return true;
    }
    
    return false;
  }

  
  /**
   * Prueft, ob zwei String-Arrays identisch sind.
   * 
   * @param array1
   * @param array2
   * 
   * @return Ob beide Arrays dieselben Werte enthalten.
   */
  public static boolean equalStringArray(String[] array1, String[] array2)
  {
    // Beide Referenzen sind identisch.
    if (array1 == array2)
      return true;
    
    // Mindestens das eine oder andere Array ist null, 
    if (array1 == null  || array2 == null)
      return false;
    // oder die Laengen unterscheiden sich
    if (array1.length != array2.length)
      return false;

    // Jeder String von Array1 ist in Array2
    for( String s : array1 )
    {
      // Checks set membership both ways with equal lengths, so order and repeat counts are
      // ignored: {"a","a","b"} equals {"a","b","b"}. Any null element makes the result false, even
      // against an equal copy.
      if (!isStringInArray(s, array2))
        return false;
    }
    // Jeder String von Array2 ist in Array1
    for( String s : array2 )
    {
      if (!isStringInArray(s, array1))
        return false;
    }

    // Die Laenge ist gleich und die Arrays enthalten jeweils selben String-Werte. 
    return true;
  }
  
  
  /**
   * Prueft, ob zwei Long-Arrays identisch sind.
   * 
   * @param array1
   * @param array2
   * 
   * @return Ob beide Arrays dieselben Werte enthalten.
   */
  public static boolean equalLongArray(Long[] array1, Long[] array2)
  {
    // Beide Referenzen sind identisch.
    if (array1 == array2)
      return true;
    
    // Mindestens das eine oder andere Array ist null, 
    if (array1 == null  || array2 == null)
      return false;
    // oder die Laengen unterscheiden sich
    if (array1.length != array2.length)
      return false;

    // Jeder Wert von Array1 ist in Array2
    for( Long l : array1 )
    {
      // Same rules as equalStringArray: order and repeats are ignored, and a null element gives
      // false.
      if (!isObjectInArray(l, array2))
        return false;
    }
    // Jeder Wert von Array2 ist in Array1
    for( Long l : array2 )
    {
      if (!isObjectInArray(l, array1))
        return false;
    }

    // Die Laenge ist gleich und die Arrays enthalten jeweils selben Werte. 
    return true;
  }
  
  
  /**
   * Prueft, ob zwei Object-Arrays identisch sind.
   * 
   * @param array1
   * @param array2
   * 
   * @return Ob beide Arrays dieselben Werte enthalten.
   */
  public static boolean equalArray(Object[] array1, Object[] array2)
  {
    // Beide Referenzen sind identisch.
    if (array1 == array2)
      return true;
    
    // Mindestens das eine oder andere Array ist null, 
    if (array1 == null || array2 == null)
      return false;
    // oder die Laengen unterscheiden sich
    if (array1.length != array2.length)
      return false;

    // Jedes Objekt von Array1 ist in Array2
    for( Object o : array1 )
    {
      // Same rules as equalStringArray, using equals() of the elements.
      if (!isObjectInArray(o, array2))
        return false;
    }
    // Jedes Objekt von Array2 ist in Array1
    for( Object o : array2 )
    {
      if (!isObjectInArray(o, array1))
        return false;
    }

    // Die Laenge ist gleich und die Arrays enthalten jeweils selben Werte. 
    return true;
  }

  
  // IO
  

  /**
   * Wandelt einen InputStream in einen OutputStream um
   * 
   * @param is Der einzulesende InputStream
   * 
   * @return Der gelesene Inhalt oder <code>null</code> bei Fehler bzw. fehlendem Stream
   */
  public static ByteArrayOutputStream inputStreamToOutputStream(InputStream is)
  {
    if( is == null )
    {
      return null;
    }
    try
    {
      // Reads to EOF but never closes is; the caller owns the stream. An IOException discards what
      // was already read and returns null.
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Initialisiere Puffer: 16 kB
      byte[] buffer = new byte[0x4000];

      int bytesRead = 0;

      // lese bis EOF
      while( (bytesRead = is.read(buffer)) > 0 )
      {
        os.write(buffer, 0, bytesRead);
      }

      return os;
    }
    catch( IOException e )
    {
      return null;
    }
  }
}
