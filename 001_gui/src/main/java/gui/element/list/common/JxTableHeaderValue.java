package gui.element.list.common;

/**
 * Kopfwert einer JxTable-Spalte: trägt den Spalten-Code, zeigt die Bezeichnung. equals ist auch
 * für einen String gleich dem Code wahr, damit Spalten über ihren Code gefunden werden.
 */
public class JxTableHeaderValue
{
  private String code;
  private String label;

  public JxTableHeaderValue(String code, String label)
  {
    this.code = code;
    this.label = label;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof JxTableHeaderValue)
    {
      return code != null && code.equals(((JxTableHeaderValue) other).code);
    }
    if (other instanceof String)
    {
      return other.equals(code);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return code == null ? 0 : code.hashCode();
  }

  @Override
  public String toString()
  {
    return label;
  }
}
