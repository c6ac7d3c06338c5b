package gui.common;

import java.awt.Component;
import java.awt.Container;

/**
 * Diese Klasse stellt gemeinsam genutzte GUI-Funktionalitäten zur Verfügung.
 *
 */
public class GuiUtils
{
  /**
   * Diese Methode rekursive alle Componenten und Container in einem
   * bestimmten Container finden und deren close-Method aufrufen, wenn diese
   * das Interface Closable implementieren.
   * 
   * @param container
   */
  public static void closeAllCloseables(Container container)
  {
    // Closes depth-first: every child container is handled before the container itself, so a
    // Closeable parent runs close() after all Closeables below it. A null container is ignored.
    if(container != null)
    {
      Component[] childComponents = container.getComponents();
      for(int c=0;c < childComponents.length;c++)
      {
        Component component = childComponents[c];
        // falls Komponente ein Container ist, muss selbst nach
        // Kind-Komponenten gesucht werden, da Closable nicht implizit
        // vererbt wird!
        if(component instanceof Container)
        {
          // Only Container children are visited. A plain Component that implements Closeable is
          // not closed.
          closeAllCloseables((Container)component);
        }
      }
      if(container instanceof Closeable)
      {
        ((Closeable)container).close();
      }
    }
  }
}
