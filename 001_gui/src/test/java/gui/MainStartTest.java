/*
 * Two GUI tests, skipped without a display. The first starts the program through Main.main on a
 * daemon thread while a second daemon thread records and confirms every modal dialog, then waits
 * for the main window. It then uses Datenbank -> Öffnen to reopen the same database in server
 * mode, and Datenbank -> Beenden under a security manager that turns System.exit into an exception
 * carrying the status. The second removes the PDFViewer setting, runs the viewer check on the
 * event thread and records the title of the first dialog it shows before disposing it, then
 * restores the setting.
 */
package gui;

import static org.junit.Assert.*;

import database.DBConnection;

import global.Globals;

import gui.dialog.PDFViewChooser;
import gui.element.list.DatabaseList;
import gui.manager.DatabaseManager;
import gui.manager.EventManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Startet das Programm wie gui.Main.main im Arbeitsordner (target/work), oeffnet die Datenbank ueber
 * Datenbank -> Öffnen im Reiter Server im Servermodus und beendet es ueber Datenbank -> Beenden.
 */
public class MainStartTest
{
  /**
   * Thrown by the installed security manager instead of exiting and carries the exit status for
   * the assertion; it extends SecurityException, the type checkExit declares.
   */
  static class ExitTrap extends SecurityException
  {
    final int status;

    ExitTrap(int status)
    {
      this.status = status;
    }
  }

  /**
   * Depth-first search in component order that checks each child before its descendants and
   * returns the first match of the type, or null.
   */
  @SuppressWarnings("unchecked")
  static <T extends Component> T find(Container c, Class<T> type)
  {
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child))
        return (T) child;
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  @Test
  public void startOpensLastDatabaseAndEventManagerSwitchesToServerModeAndExitEndsWithZero() throws Exception
  {
    // Skips rather than fails when no display is available.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    // The database ./data/race/db must already exist in the working folder; the connection checks
    // below expect the program to open it at start.
    assertTrue(new File("./data/race/db.mv.db").exists());

    // Meldungen (Lizenzhinweis) und Rückfragen wie ein Benutzer mit OK bestätigen
    List<String> notices = new ArrayList<String>();
    // Polls every 100 ms; for each showing modal dialog it records the title and clicks the first
    // JButton found, on the event thread. A dialog still showing at the next poll is recorded
    // again, so titles can repeat.
    Thread clicker = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted())
      {
        for (Window w : Window.getWindows())
        {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
          {
            notices.add(((JDialog) w).getTitle());
            SwingUtilities.invokeLater(() -> find(w, JButton.class).doClick());
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    // A daemon thread cannot keep the JVM alive; it is interrupted once the database is reopened.
    clicker.setDaemon(true);
    clicker.start();

    // Der Konstruktor von Main laeuft nach dem Start in der Uhr-Schleife weiter
    Globals globals = Globals.getInstance();
    Thread start = new Thread(() -> Main.main(new String[0]));
    start.setDaemon(true);
    start.start();
    // Waits up to 600 × 100 ms, about 60 s, until the main window is set and visible.
    for (int i = 0; i < 600 && !(globals.getMain() != null && globals.getMain().isVisible()); i++)
      Thread.sleep(100);

    // The licence notice must have shown with this title, as the program spells it, and been
    // confirmed by the clicker.
    assertTrue(notices.contains("Registerungsfehler"));
    assertTrue(globals.getDBConn().isConnected());
    assertEquals("./data/race/db", globals.getDBConn().getDBFileName());
    assertTrue(globals.getMain().isVisible());
    assertTrue(globals.getMain().existsInternalFrame(EventManager.class));

    JMenu file = globals.getMain().getJMenuBar().getMenu(0);
    assertEquals("Datenbank", file.getText());

    // Datenbank -> Öffnen, Reiter Server: die Datenbank im Servermodus öffnen
    assertEquals("Öffnen", file.getItem(1).getText());
    // invokeAndWait returns only after the event thread has handled the click, so the manager
    // frame can be searched next.
    SwingUtilities.invokeAndWait(() -> file.getItem(1).doClick());
    DatabaseManager manager = find(globals.getMain().getDesktopPane(), DatabaseManager.class);
    JTabbedPane tabs = find(manager, JTabbedPane.class);
    SwingUtilities.invokeAndWait(() -> {
      // Index 1 is the Server tab; the row whose path matches the start database is selected and
      // handleOpen is called, all in one event-thread task, so no other event runs in between.
      tabs.setSelectedIndex(1);
      DatabaseList list = find((Container) tabs.getComponentAt(1), DatabaseList.class);
      for (int row = 0; row < list.getRowCount(); row++)
        if ("./data/race/db".equals(list.getStringValueAt(row, "path")))
          list.setSelectedRow(row);
      manager.handleOpen();
    });
    // From here on, modal dialogs are no longer confirmed automatically.
    clicker.interrupt();
    assertEquals(DBConnection.SERVER_MODE, globals.getDBConn().getDBMode());
    assertTrue(globals.getDBConn().isConnected());
    assertEquals("Jexa - race (Servermodus)", globals.getMain().getTitle());
    JMenuItem exit = file.getItem(file.getItemCount() - 1);
    assertEquals("Beenden", exit.getText());

    // Allows every permission except exit, which becomes an ExitTrap.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission perm)
      {
      }

      @Override
      public void checkExit(int status)
      {
        throw new ExitTrap(status);
      }
    });
    try
    {
      // The click runs inside invokeAndWait, so the ExitTrap from System.exit reaches the test
      // wrapped in InvocationTargetException; reaching fail means exit was never called.
      SwingUtilities.invokeAndWait(() -> exit.doClick());
      fail("Beenden hat das Programm nicht beendet");
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      assertTrue(e.getCause() instanceof ExitTrap);
      assertEquals(0, ((ExitTrap) e.getCause()).status);
    }
    finally
    {
      // Removed in finally so later tests run without the trap.
      System.setSecurityManager(null);
    }
    // The trap aborts everything after the exit call, so these checks show that the connection was
    // closed and the window hidden before it.
    assertTrue(globals.getDBConn().getConn().isClosed());
    assertFalse(globals.getMain().isVisible());
  }

  @Test
  public void missingPdfViewerOpensChooser() throws Exception
  {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    Globals globals = Globals.getInstance();
    // Saved so the finally block can put it back.
    String viewer = globals.getConfig().getProperty("PDFViewer");
    globals.getConfig().remove("PDFViewer");
    List<String> titles = new ArrayList<String>();
    // Records only the first showing dialog's title and queues its dispose on the event thread; a
    // modal dialog runs its own event loop, so the queued dispose runs while checkExecutable still
    // waits. The loop ends once a title is stored or on interrupt.
    Thread closer = new Thread(() -> {
      while (titles.isEmpty())
      {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && titles.isEmpty())
          {
            titles.add(((JDialog) w).getTitle());
            SwingUtilities.invokeLater(() -> w.dispose());
          }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    closer.setDaemon(true);
    closer.start();
    try
    {
      SwingUtilities.invokeAndWait(() -> PDFViewChooser.checkExecutable(globals));
    }
    finally
    {
      closer.interrupt();
      globals.getConfig().setProperty("PDFViewer", viewer);
    }
    // Exactly one dialog, the viewer chooser, must have shown.
    assertEquals("[PDF Viewer wählen]", titles.toString());
  }
}
