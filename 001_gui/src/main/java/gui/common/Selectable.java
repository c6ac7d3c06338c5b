package gui.common;

import global.Parameter;

/**
 * Adds a selection parameter on top of the query parameter of Requeryable.
 */
public interface Selectable extends Requeryable
{
  /**
   * Diese Methode setzt den Parameter zum Selektieren.
   *
   * @param sel
   */
  public void setSelectedParameter(Parameter sel);

  /**
   * Diese Methode liefert den Parameter zum Selektieren.
   *
   */
  public Parameter getSelectedParameter();
}
