/*
 * Maps three-character codes, an "=" followed by two uppercase hex digits, to one-character
 * strings, and builds the full table once per instance. The constructor fills it through
 * initValues(); after that, callers look codes up with the inherited Hashtable get(). Because the
 * class extends the raw Hashtable, lookups are synchronized and the table stays mutable after
 * construction. Any code that was never entered returns null, for example a lowercase "=2a" or a
 * code below "=20".
 */
package de.obbevo.util;

import java.util.Hashtable;

/**
 * Implementation einer Tabelle, die Codes der Form "=XX" den entsprechenden Zeichen zuordnet
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ASCIITable extends Hashtable
{

  // Each new instance fills its own table, so instances share no state and changes made to one
  // table do not affect another.
  public ASCIITable()
  {
    initValues();
  }
  
  // Lookups are exact String matches, so callers must pass the hex letters in uppercase. Each key
  // is entered only once, so no later put overwrites an earlier one.
  private void initValues()
  {
    // The entries from "=20" through "=7E" form one unbroken run, and each maps to a one-character
    // string.
    put("=20", " ");
    put("=21", "!");
    put("=22", "\"");
    put("=23", "#");
    put("=24", "$");
    put("=25", "%");
    put("=26", "&");
    put("=27", "'");
    put("=28", "(");
    put("=29", ")");
    put("=2A", "*");
    put("=2B", "+");
    put("=2C", ",");
    put("=2D", "-");
    put("=2E", ".");
    put("=2F", "/");
    put("=30", "0");
    put("=31", "1");
    put("=32", "2");
    put("=33", "3");
    put("=34", "4");
    put("=35", "5");
    put("=36", "6");
    put("=37", "7");
    put("=38", "8");
    put("=39", "9");
    put("=3A", ":");
    put("=3B", ";");
    put("=3C", "<");
    put("=3D", "=");
    put("=3E", ">");
    put("=3F", "?");
    put("=40", "@");
    put("=41", "A");
    put("=42", "B");
    put("=43", "C");
    put("=44", "D");
    put("=45", "E");
    put("=46", "F");
    put("=47", "G");
    put("=48", "H");
    put("=49", "I");
    put("=4A", "J");
    put("=4B", "K");
    put("=4C", "L");
    put("=4D", "M");
    put("=4E", "N");
    put("=4F", "O");
    put("=50", "P");
    put("=51", "Q");
    put("=52", "R");
    put("=53", "S");
    put("=54", "T");
    put("=55", "U");
    put("=56", "V");
    put("=57", "W");
    put("=58", "X");
    put("=59", "Y");
    put("=5A", "Z");
    put("=5B", "[");
    put("=5C", "\\"); // Backslash
    put("=5D", "]");
    put("=5E", "^");
    put("=5F", "_");
    put("=60", "`");
    put("=61", "a");
    put("=62", "b");
    put("=63", "c");
    put("=64", "d");
    put("=65", "e");
    put("=66", "f");
    put("=67", "g");
    put("=68", "h");
    put("=69", "i");
    put("=6A", "j");
    put("=6B", "k");
    put("=6C", "l");
    put("=6D", "m");
    put("=6E", "n");
    put("=6F", "o");
    put("=70", "p");
    put("=71", "q");
    put("=72", "r");
    put("=73", "s");
    put("=74", "t");
    put("=75", "u");
    put("=76", "v");
    put("=77", "w");
    put("=78", "x");
    put("=79", "y");
    put("=7A", "z");
    put("=7B", "{");
    put("=7C", "|");
    put("=7D", "}");
    put("=7E", "~");
    // From here on the run has gaps: "=81", "=8D", "=8E", "=8F", "=90" and "=9D" are not entered,
    // so get() returns null for them.
    put("=80", "€");
    put("=82", "‚");
    put("=83", "ƒ");
    put("=84", "„");
    put("=85", "…");
    put("=86", "†");
    put("=87", "‡");
    put("=88", "ˆ");
    put("=89", "‰");
    put("=8A", "Š");
    put("=8B", "‹");
    put("=8C", "Œ");
    put("=91", "‘");
    put("=92", "’");
    put("=93", "“");
    put("=94", "”");
    put("=95", "•");
    put("=96", "–");
    put("=97", "—");
    put("=98", "˜");
    put("=99", "™");
    put("=9A", "š");
    put("=9B", "›");
    put("=9C", "œ");
    put("=9E", "ž");
    put("=9F", "Ÿ");
    // "=A0" maps to an empty string, so get() returns "" here, which is distinct from the null
    // returned for an unknown code.
    put("=A0", "");
    // From "=A1" through "=FF", every code is entered, each with a one-character value.
    put("=A1", "¡");
    put("=A2", "¢");
    put("=A3", "£");
    put("=A4", "¤");
    put("=A5", "¥");
    put("=A6", "¦");
    put("=A7", "§");
    put("=A8", "¨");
    put("=A9", "©");
    put("=AA", "ª");
    put("=AB", "«");
    put("=AC", "¬");
    // This value is written as a Unicode escape rather than a literal character, but it is still a
    // single character.
    put("=AD", "\u00ad");
    put("=AE", "®");
    put("=AF", "¯");
    put("=B0", "°");
    put("=B1", "±");
    put("=B2", "²");
    put("=B3", "³");
    put("=B4", "´");
    put("=B5", "µ");
    put("=B6", "¶");
    put("=B7", "·");
    put("=B8", "¸");
    put("=B9", "¹");
    put("=BA", "º");
    put("=BB", "»");
    put("=BC", "¼");
    put("=BD", "½");
    put("=BE", "¾");
    put("=BF", "¿");
    put("=C0", "À");
    put("=C1", "Á");
    put("=C2", "Â");
    put("=C3", "Ã");
    put("=C4", "Ä");
    put("=C5", "Å");
    put("=C6", "Æ");
    put("=C7", "Ç");
    put("=C8", "È");
    put("=C9", "É");
    put("=CA", "Ê");
    put("=CB", "Ë");
    put("=CC", "Ì");
    put("=CD", "Í");
    put("=CE", "Î");
    put("=CF", "Ï");
    put("=D0", "Ð");
    put("=D1", "Ñ");
    put("=D2", "Ò");
    put("=D3", "Ó");
    put("=D4", "Ô");
    put("=D5", "Õ");
    put("=D6", "Ö");
    put("=D7", "×");
    put("=D8", "Ø");
    put("=D9", "Ù");
    put("=DA", "Ú");
    put("=DB", "Û");
    put("=DC", "Ü");
    put("=DD", "Ý");
    put("=DE", "Þ");
    put("=DF", "ß");
    put("=E0", "à");
    put("=E1", "á");
    put("=E2", "â");
    put("=E3", "ã");
    put("=E4", "ä");
    put("=E5", "å");
    put("=E6", "æ");
    put("=E7", "ç");
    put("=E8", "è");
    put("=E9", "é");
    put("=EA", "ê");
    put("=EB", "ë");
    put("=EC", "ì");
    put("=ED", "í");
    put("=EE", "î");
    put("=EF", "ï");
    put("=F0", "ð");
    put("=F1", "ñ");
    put("=F2", "ò");
    put("=F3", "ó");
    put("=F4", "ô");
    put("=F5", "õ");
    put("=F6", "ö");
    put("=F7", "÷");
    put("=F8", "ø");
    put("=F9", "ù");
    put("=FA", "ú");
    put("=FB", "û");
    put("=FC", "ü");
    put("=FD", "ý");
    put("=FE", "þ");
    put("=FF", "ÿ");
  }
}
