package de.obbevo.job;

import de.obbevo.data.TagEntry;
import de.obbevo.data.TagEntryMBean;
import de.obbevo.jmx.JMXHelper;
import de.obbevo.main.Shutdown;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.remote.JMXConnectorServer;

import org.apache.log4j.PropertyConfigurator;

/**
 * <p>
 * Platzhalter (stand-in) fuer den Kathrein-Leser mit seiner Antenne: dieser
 * Prozess bietet den Tag-Puffer des Lesers als MBean
 * {@code de.obbevo.job:type=TagBuffer} per JMX an, so wie ihn
 * KathreinTerminal abfragt. Es gibt keine Antenne: die Tags kommen aus einer
 * Eingabedatei auf diesem Rechner, an die Zeilen
 * {@code transponder;antenne;rssi} angehaengt werden (Antenne und RSSI
 * optional). Der Job liest neu angehaengte, vollstaendige Zeilen in jedem
 * Intervall.
 * </p>
 * <p>
 * Jeder Eintrag bekommt die Uhrzeit des Lesers ({@link #getTime()}) und bleibt
 * offen, bis ein Abholer ihn mit {@link #confirmRead(String)} unter der
 * Kennung bestaetigt, unter der er ihn mit {@link #getNewTags(String)} bekommen
 * hat; unbestaetigte Eintraege werden erneut ausgeliefert. Derselbe
 * Transponder wird innerhalb von SupressSameInteval ms nach seinem letzten
 * angenommenen Eintrag unterdrueckt.
 * </p>
 */
public class TagBuffer extends RestartableJob implements TagBufferMBean
{
    public static final String OBJECT_NAME = "de.obbevo.job:type=TagBuffer";

    /**
     * Eingabedatei, wenn beim Start keine angegeben ist
     */
    public static final String DEFAULT_INPUT = "./tags.txt";

    private final File input;

    /**
     * Bis hierher (Bytes) ist die Eingabedatei gelesen
     */
    private long offset;

    private final List<TagEntry> pending = new ArrayList<TagEntry>();

    private final Map<String, List<TagEntry>> handedOut = new HashMap<String, List<TagEntry>>();

    private final Map<String, Long> lastAccepted = new HashMap<String, Long>();

    private long supressSameInteval = 20000L;

    private long peakRssiInterval = 200L;

    private final int[] portPower = new int[4];

    /**
     * Liest nur Zeilen, die nach dem Anlegen angehaengt werden.
     */
    public TagBuffer(File input)
    {
        this.input = input;
        this.offset = input.length();
        setInterval(200L);
    }

    /**
     * Liest die neu angehaengten, vollstaendigen Zeilen der Eingabedatei
     */
    @Override
    public void execute()
    {
        if (input.length() < offset) {
            // Datei wurde geleert oder ersetzt
            offset = 0;
        }
        if (input.length() == offset) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(input, "r")) {
            byte[] data = new byte[(int) (raf.length() - offset)];
            raf.seek(offset);
            raf.readFully(data);
            int end = new String(data, StandardCharsets.ISO_8859_1).lastIndexOf('\n') + 1;
            offset += end;
            for (String line : new String(data, 0, end, StandardCharsets.UTF_8).split("\r?\n")) {
                addLine(line);
            }
        } catch (IOException ioe) {
            logger.error("Fehler beim Lesen von " + input, ioe);
        }
    }

    private void addLine(String line)
    {
        String[] fields = line.split(";");
        if (fields[0].trim().isEmpty()) {
            return;
        }
        try {
            short antenna = fields.length > 1 ? Short.parseShort(fields[1].trim()) : 1;
            Double rssi = fields.length > 2 ? Double.valueOf(fields[2].trim()) : null;
            add(fields[0].trim(), antenna, rssi, getTime());
        } catch (NumberFormatException nfe) {
            logger.warn("Zeile ignoriert: " + line);
        }
    }

    /**
     * Nimmt eine Lesung an, wenn derselbe Transponder nicht innerhalb des
     * Unterdrueckungsintervalls schon angenommen wurde.
     * 
     * @return boolean angenommen
     */
    synchronized boolean add(String transponderNumber, short antenna, Double rssi, long time)
    {
        Long last = lastAccepted.get(transponderNumber);
        if (last != null && time - last < supressSameInteval) {
            logger.debug("Unterdrueckt: " + transponderNumber);
            return false;
        }
        lastAccepted.put(transponderNumber, time);
        TagEntry entry = new TagEntry();
        entry.setTransponderNumber(transponderNumber);
        entry.setAntenna(antenna);
        entry.setRssi(rssi);
        entry.setTime(time);
        pending.add(entry);
        logger.info("Tag " + transponderNumber + " Antenne " + antenna + " Zeit " + time);
        return true;
    }

    @Override
    public long getTime()
    {
        return System.currentTimeMillis();
    }

    @Override
    public synchronized List<TagEntryMBean> getNewTags(String readerId)
    {
        handedOut.put(readerId, new ArrayList<TagEntry>(pending));
        return new ArrayList<TagEntryMBean>(pending);
    }

    @Override
    public synchronized void confirmRead(String readerId)
    {
        List<TagEntry> read = handedOut.remove(readerId);
        if (read != null) {
            pending.removeAll(read);
        }
    }

    @Override
    public synchronized long getSupressSameInteval()
    {
        return supressSameInteval;
    }

    @Override
    public synchronized void setSupressSameInteval(long interval)
    {
        supressSameInteval = interval;
    }

    @Override
    public long getPeakRssiInterval()
    {
        return peakRssiInterval;
    }

    @Override
    public void setPeakRssiInterval(long interval)
    {
        peakRssiInterval = interval;
    }

    /**
     * @param port
     *            Antennen-Port 1 bis 4
     */
    @Override
    public void setPortPower(int port, int power)
    {
        portPower[port - 1] = power;
    }

    @Override
    public int getPortPower(int port)
    {
        return portPower[port - 1];
    }

    @Override
    public String getVersion()
    {
        return "Platzhalter";
    }

    @Override
    public String getObjectName()
    {
        return OBJECT_NAME;
    }

    @Override
    public String getName()
    {
        return getClass().getName();
    }

    @Override
    public String getCID()
    {
        return System.getProperty(JMXHelper.CID_PROPERTY_NAME, "");
    }

    /**
     * Startet den JMX-Server (Port aus -Dde.obbevo.jmxremote.port oder
     * ./conf/process.conf), registriert Shutdown und startet den Job.
     * 
     * @return JMXConnectorServer
     */
    public static JMXConnectorServer start(TagBuffer tagBuffer) throws Exception
    {
        JMXConnectorServer connectorServer = JMXHelper.createAndStartJMXConnectionServer();
        Shutdown.registerShutDownHook(new Shutdown(tagBuffer), connectorServer);
        JMXHelper.registerAndStartJob(tagBuffer);
        return connectorServer;
    }

    /**
     * @param args
     *            [0] Eingabedatei (Standard ./tags.txt)
     */
    public static void main(String[] args) throws Exception
    {
        PropertyConfigurator.configureAndWatch(Shutdown.LOG_PATH, 60000L);
        File input = new File(args.length > 0 ? args[0] : DEFAULT_INPUT);
        input.createNewFile();
        JMXConnectorServer connectorServer = start(new TagBuffer(input));
        System.out.println("Tag-Puffer laeuft, Eingabe: " + input.getAbsolutePath());
        // bis Shutdown den JMX-Server gestoppt hat
        while (connectorServer.isActive()) {
            Thread.sleep(500L);
        }
        System.exit(0);
    }
}
