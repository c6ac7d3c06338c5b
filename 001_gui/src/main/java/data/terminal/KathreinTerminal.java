/*
 * Reads transponder tags from a reader reached over JMX and adapts it to the Terminal interface.
 * The constructor loads host, port, timeout, gate and start flag with readConfig, and
 * openConnection loads them again. openConnection then connects through connectWithTimeout, gets a
 * TagBuffer MBean proxy and pushes antenna power and interval settings to it. readDateTime records
 * the offset between the system and reader clocks, and readNewBookings adds that offset to each
 * tag time, so it should run after readDateTime.
 */
package data.terminal;

import config.Config;

import de.obbevo.data.TagEntryMBean;
import de.obbevo.job.TagBufferMBean;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.JMX;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import de.obbevo.util.Nvl;

public class KathreinTerminal extends Terminal
{
  public static final String CONFIG_FILE_A = "./cfg/terminal/kathrein/A.cfg";
  public static final String CONFIG_FILE_B = "./cfg/terminal/kathrein/B.cfg";
  
  private String configFile;
  
  private String host = "192.168.0.1";
  private int port = 18100;
  private int timeout = 10000;
  
  private String startFlag = "N";
  private String gate = "A";
  
  /**
   * Milliseconds added to reader timestamps to get system time; set by readDateTime and 0 until
   * then.
   */
  private long timeDiff = 0;
  
  private JMXConnector connector = null;
  /**
   * Proxy built by connectWithTimeout; every reader call goes through it, so it is null until a
   * connection has been opened.
   */
  private TagBufferMBean tagBuffer;
  
  public KathreinTerminal(String configFile)
  {
    this.configFile = configFile;
    readConfig();
  }
  
  @Override
  public void openConnection()
    throws IOException
  {
    // Reread on each open so edits to the config file take effect on reconnect.
    readConfig();

    try
    {
      Map<String, Object> env = new HashMap<String, Object>();
      env.put("com.sun.management.jmxremote.authenticate", "false");
      env.put("com.sun.management.jmxremote.ssl", "false");
      
      JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
      connector = connectWithTimeout(url, this.timeout, TimeUnit.MILLISECONDS);

      try
      {
        // Ports 1 to 4: a port whose AntennaFlagN is Y (any case) gets AntennaPowerN, default 0,
        // and every other port gets 0. A failure here is only logged, unlike a failure in the two
        // interval calls below, which ends as IOException.
        for(int p = 1; p <= 4; p++)
        {
          if("Y".equalsIgnoreCase(config.getProperty("AntennaFlag" + p, "N")))
            tagBuffer.setPortPower(p, config.getIntegerProperty("AntennaPower" + p, 0));
          else
            tagBuffer.setPortPower(p, 0);
        }
      }
      catch(Exception e)
      {
        logger.warn("Fehler beim Setzen der Kathrein-Antennen-Konfiguration", e);
      }
      
      tagBuffer.setSupressSameInteval(config.getLongProperty("SupressSameInteval", 20000));
      tagBuffer.setPeakRssiInterval(config.getLongProperty("PeakRssiInterval", 200));
      
      logger.debug("Verbindung hergestellt");
    }
    catch (TimeoutException e)
    {
      throw new IOException("Timeout");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Connects on a separate thread so a hung connect blocks the caller for at most timeout. Besides
   * returning the connector, it stores it in connector and builds the tagBuffer proxy for the
   * MBean de.obbevo.job:type=TagBuffer. If building that proxy fails, the exception is dropped and
   * tagBuffer keeps its previous value.
   */
  JMXConnector connectWithTimeout(final JMXServiceURL url, long timeout, TimeUnit unit)
    throws InterruptedException, ExecutionException, TimeoutException
  {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    final Future<JMXConnector> future = executor.submit(new Callable<JMXConnector>() {
        @Override
        public JMXConnector call() throws IOException {
            return JMXConnectorFactory.connect(url);
        }});
    // This blocks for at most the given timeout. A connect that takes longer raises
    // TimeoutException, which openConnection turns into IOException("Timeout"). The executor's
    // thread then closes the connector of a connect that still completes, and ends.
    try
    {
      connector = future.get(timeout, unit);
    }
    catch (TimeoutException e)
    {
      executor.execute(new Runnable() {
          @Override
          public void run() {
            try
            {
              future.get().close();
            }
            catch (Exception ex)
            {
            }
          }});
      throw e;
    }
    finally
    {
      executor.shutdown();
    }
    
    try
    {
      tagBuffer = JMX.newMBeanProxy(connector.getMBeanServerConnection(), new ObjectName("de.obbevo.job:type=TagBuffer"), TagBufferMBean.class, true);
    }
    catch (IOException | MalformedObjectNameException e)
    {
    }
    // The future has already completed here, so this returns the same connector without waiting.
    return future.get(timeout, unit);
  }

  @Override
  public void closeConnection()
  {
    try
    {
      // Does nothing if no connection was made; connector is not cleared, so a later call closes
      // the same connector again.
      if(connector != null)
        connector.close();
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }

  @Override
  public void writeDateTime(long datetime)
    throws IOException
  {
    //not supported by this terminal
  }

  @Override
  public long readDateTime()
  {
    // Example: a system time of 1000000 and a reader time of 999000 give a timeDiff of 1000. The
    // value returned is the system clock, not the reader clock.
    long systemTime = new Date().getTime();
    long readerTime = tagBuffer.getTime();
    timeDiff = systemTime - readerTime;
    return systemTime;
  }

  @Override
  public Vector<Booking> readNewBookings()
    throws IOException
  {
    Vector<Booking> bookings = new Vector<Booking>();
    
    // A fresh guid links this fetch to the confirmRead call below; if converting a tag throws,
    // confirmRead is not reached.
    String guid = UUID.randomUUID().toString();
    List<TagEntryMBean> tags = tagBuffer.getNewTags(guid);
    for(TagEntryMBean tagEntry : tags)
    {
      logBooking(timeDiff + tagEntry.getTime(), tagEntry.getTransponderNumber());
      // Only transponder, time and antenna come from the reader; gate and start flag come from the
      // config.
      Booking booking = new Booking(tagEntry.getTransponderNumber(), timeDiff + tagEntry.getTime(), gate, tagEntry.getAntenna(), startFlag);
      bookings.add(booking);
    }
    tagBuffer.confirmRead(guid);
    
    return bookings;
  }

  /**
   * Always 1, whatever sensor number is asked for.
   */
  @Override
  public int getSensorStatus(int sensorNumber)
  {
    //n.a.
    return 1;
  }
  
  /**
   * Each key falls back to the field's current value, so a reread keeps earlier values for missing
   * keys, except StartFlag, which resets to N. A non-numeric Port or Timeout throws; the exception
   * is logged and every later field is left unchanged.
   */
  private void readConfig()
  {
    try
    {
      config = new Config(this.configFile);

      host = Nvl.nvl(config.getProperty("Host"), host);
      logger.debug("Host: "+host);
      port = Integer.parseInt(Nvl.nvl(config.getProperty("Port"), ""+port));
      logger.debug("Port: "+port);
      timeout = Integer.parseInt(Nvl.nvl(config.getProperty("Timeout"), ""+timeout));
      logger.debug("Timeout: "+timeout);
      
      gate = Nvl.nvl(config.getProperty("Gate"), gate);
      logger.debug("Gate: "+gate);
      
      startFlag = Nvl.nvl(config.getProperty("StartFlag"), "N");
    }
    catch(Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }

  public void setConfigFile(String configFile)
  {
    this.configFile = configFile;
  }

  public String getConfigFile()
  {
    return configFile;
  }

  @Override
  public int[] buildCRC(int[] data)
  {
    return new int[0];
  }

  @Override
  public int[] sendCommand(int[] cmd)
    throws IOException
  {
    return new int[0];
  }

  @Override
  public int[] readResponse()
    throws IOException
  {
    return new int[0];
  }

  public static void main(String[] args)
  {
    DOMConfigurator.configureAndWatch("./cfg/log4j.xml", 60 * 1000);
    Logger.getRootLogger().setLevel(Level.DEBUG);
    
    KathreinTerminal t = null;
    try
    {
      t = new KathreinTerminal(CONFIG_FILE_B);
      t.openConnection();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      t.closeConnection();
    }
  }
}
