package gui.manager.common;

import config.Config;

import global.Globals;

import gui.common.GuiUtils;
import gui.manager.JxInternalFrame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;

/**
 * Basis der Fenster im Desktop. Lage und Größe werden je Klasse in den Positionen
 * (./cfg/positions.cfg) gespeichert; ohne gespeicherte Werte gelten die Vorgaben der Unterklasse.
 */
@SuppressWarnings("serial")
public abstract class Manager extends JxInternalFrame
{
  protected Globals globals = Globals.getInstance();
  protected Logger logger = Logger.getLogger(getClass());

  protected int defaultPosX = 0;
  protected int defaultPosY = 0;
  protected int defaultWidth = 400;
  protected int defaultHeight = 300;

  /** true, sobald setPosition die Lage gesetzt hat; vorher wird nichts gespeichert. */
  private boolean positioned = false;

  public Manager(String title)
  {
    super(title, true, true);
    // registriert die @EventTopicSubscriber-Methoden der Unterklassen
    AnnotationProcessor.process(this);
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentMoved(ComponentEvent e)
      {
        storePosition();
      }

      @Override
      public void componentResized(ComponentEvent e)
      {
        storePosition();
      }
    });
  }

  public abstract void createForm();

  /**
   * Setzt Lage und Größe aus den gespeicherten Positionen dieser Klasse oder aus den Vorgaben.
   */
  public void setPosition()
  {
    int x = defaultPosX;
    int y = defaultPosY;
    int width = defaultWidth;
    int height = defaultHeight;
    Config positions = globals.getPositions();
    if (positions != null)
    {
      x = getStoredValue(positions, "x", x);
      y = getStoredValue(positions, "y", y);
      width = getStoredValue(positions, "width", width);
      height = getStoredValue(positions, "height", height);
    }
    positioned = false;
    setBounds(x, y, width, height);
    positioned = true;
  }

  private int getStoredValue(Config positions, String name, int defaultValue)
  {
    return positions.getIntegerProperty(getPositionKey(name), defaultValue);
  }

  private String getPositionKey(String name)
  {
    return getClass().getName() + "." + name;
  }

  /**
   * Merkt sich die aktuelle Lage und Größe dieser Klasse; in die Datei geschrieben wird beim
   * Schließen.
   */
  private void storePosition()
  {
    Config positions = globals.getPositions();
    if (!positioned || positions == null || isIcon() || isMaximum())
    {
      return;
    }
    positions.setProperty(getPositionKey("x"), String.valueOf(getX()));
    positions.setProperty(getPositionKey("y"), String.valueOf(getY()));
    positions.setProperty(getPositionKey("width"), String.valueOf(getWidth()));
    positions.setProperty(getPositionKey("height"), String.valueOf(getHeight()));
  }

  /**
   * Speichert die Lage und schließt alle Closeables im Fenster.
   */
  @Override
  public void dispose()
  {
    storePosition();
    positioned = false;
    if (globals.getPositions() != null)
    {
      globals.getPositions().saveConfig();
    }
    super.dispose();
    GuiUtils.closeAllCloseables(this);
  }
}
