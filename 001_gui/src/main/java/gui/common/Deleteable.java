package gui.common;

/**
 * <h1>Deleteable</h1>
 * Generic interface for elements that can be deleted.
 */
public interface Deleteable
{
  /**
   * This method handles the deletion of this element.
   */
  public void handleDelete();
}
