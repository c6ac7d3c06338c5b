/*
 * Exposes a menu entry's name and whether it is a separator, menu or item.
 */
package data.menu.common;

public interface MenuEntryModel
{
  public String getName();

  public boolean isSeparator();

  public boolean isMenu();

  public boolean isMenuItem();
}
