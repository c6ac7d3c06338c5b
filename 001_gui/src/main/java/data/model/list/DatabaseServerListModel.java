/*
 * Finds database servers on the local network by trying TCP connections to DBConnection.DB_PORT on
 * a range of hosts, one thread per host; each host that accepts becomes a row, added on the event
 * thread, while a blank placeholder row stands in until the first hit. createModelData first calls
 * interrupt, so results of an older scan are dropped.
 */
package data.model.list;

import database.DBConnection;

import global.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

import de.obbevo.util.Nvl;

@SuppressWarnings("serial")
public class DatabaseServerListModel extends DefaultTableModel
{
  public static final String COL_ID = "ID";
  public static final String COL_NAME = "Datenbank";
  public static final String COL_HOST = "Server";

  /**
   * Next row id; incremented under the model's lock because scanner threads assign ids
   * concurrently.
   */
  private int IDSequence = 0;
  private Logger logger = Logger.getLogger(getClass());
  /**
   * Scanners of the current scan; a result is only added while its scanner is still in this list.
   */
  private Vector<ServerScanner> scans = new Vector<ServerScanner>();
  private String hostMainPart;
  private Globals globals = Globals.getInstance();

  public DatabaseServerListModel()
  {
    super();
    initHostMainPart();
    addColumn(COL_ID);
    addColumn(COL_NAME);
    addColumn(COL_HOST);

    createModelData();
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false;
  }

  public void createModelData()
  {
    String host;

    try
    {
      interrupt();

      addNullRow();

      if (hostMainPart.equalsIgnoreCase("127.0.0"))
      {
        ServerScanner scan = new ServerScanner("127.0.0.1", DBConnection.DB_PORT);
        scans.add(scan);
        scans.get(scans.size() - 1).start();
        Thread.sleep(1);
      }
      else
      {
        for (int i = 0; i < 20; i++)
        {
          host = hostMainPart + "." + i;
          logger.debug("Host: " + host);
          ServerScanner scan = new ServerScanner(host, DBConnection.DB_PORT);
          scans.add(scan);
          scans.get(scans.size() - 1).start();
          Thread.sleep(1);
        }
      }
    }
    catch (Exception e)
    {
      logger.error(e.getMessage());
      e.printStackTrace();
    }
  }

  private void initHostMainPart()
  {
    try
    {
      // The NetworkHostMainPart config property wins; otherwise the local address minus its last
      // dotted part, or "127.0.0" if the local host cannot be resolved.
      hostMainPart = Nvl.nvl(
        globals.getConfig().getProperty("NetworkHostMainPart"),
        InetAddress.getLocalHost().getHostAddress().substring(
          0, InetAddress.getLocalHost().getHostAddress().lastIndexOf(".")));
    }
    catch (UnknownHostException e)
    {
      logger.error(e.getMessage());
      hostMainPart = Nvl.nvl(
        globals.getConfig().getProperty("NetworkHostMainPart"), "127.0.0");
    }
  }

  public void interrupt()
  {
    logger.debug("interrupt called");
    for (int i = scans.size() - 1; i >= 0; i--)
    {
      try
      {
        // Closing the socket is what ends a blocked connect, since Thread.interrupt does not stop
        // socket I/O; errors from already-closed sockets are ignored.
        scans.get(i).getSocket().close();
      }
      catch (Exception e)
      {
      }
      scans.get(i).interrupt();
      scans.remove(i);
    }
    logger.debug("interrupted");
  }

  public void addNullRow()
  {
    Vector<Object> v = new Vector<Object>();
    v.add("");
    v.add("");
    v.add("");
    addRow(v);
  }

  public void removeNullRow()
  {
    // Removes row 0 only if its first cell is empty, that is, while the placeholder still heads
    // the table.
    if (getValueAt(0, 0).equals(""))
    {
      removeRow(0);
    }
  }

  private class ServerScanner extends Thread
  {
    private int port;
    private String host;
    private Socket target = new Socket();

    public ServerScanner(String host, int port)
    {
      this.port = port;
      this.host = host;
    }

    @Override
    public void run()
    {
      try
      {
        // Connect has no timeout and blocks until it succeeds, fails, or interrupt closes the
        // socket.
        target.connect(new InetSocketAddress(host, port));
        // connect has already completed here, so the 100 ms read timeout does not limit
        // the connect.
        target.setSoTimeout(100);
        target.setKeepAlive(false);
        BufferedReader in = new BufferedReader(
          new InputStreamReader(target.getInputStream()));
        final Vector<Object> v = new Vector<Object>();
        synchronized (DatabaseServerListModel.this)
        {
          v.add("" + IDSequence++);
        }
        v.add("Jexa Server");
        v.add(host);
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            // Drops the result if interrupt removed this scanner before the event thread got here.
            if (!scans.contains(ServerScanner.this))
            {
              return;
            }
            DatabaseServerListModel.this.removeNullRow();
            DatabaseServerListModel.this.addRow(v);
          }
        });
        target.close();
      }
      catch (UnknownHostException ex)
      {
        // Caught ahead of IOException, its superclass, as Java requires; other IO failures such as
        // refused connections are only logged at debug level.
        System.out.println("Unkown Host " + host);
      }
      catch (IOException ex)
      {
        logger.debug(host + ":" + ex.getMessage());
      }
      finally
      {
        try
        {
          // Runs after a successful close too; closing a closed socket has no effect.
          target.close();
        }
        catch (Exception e)
        {
        }
      }

    }

    public Socket getSocket()
    {
      return target;
    }
  }
}
