package gui.common;

/**
 * <h1>Closeable</h1>
 * Generic interface that indicates that this component can be closed.
 */
public interface Closeable
{
  /**
   * Closes this component.
   */
  public void close();
}
