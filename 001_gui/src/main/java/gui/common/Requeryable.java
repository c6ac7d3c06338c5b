package gui.common;

import global.Parameter;

/**
 * Reruns its query with a Parameter set beforehand. requery() may throw any exception, so callers
 * must handle failures.
 */
public interface Requeryable
{
  /**
   * Diese Methode setzt den Parameter für eine Query.
   *
   * @param parameter
   */
  public void setParameter(Parameter parameter);

  /**
   * Diese Methode ist der Getter für die Parameter der internen Query.
   *
   */
  public Parameter getParameter();

  /**
   * Diese Methode führt ein requery eines Requeryable mit den definierten
   * Parametern durch.
   *
   */
  public void requery() throws Exception;
}
