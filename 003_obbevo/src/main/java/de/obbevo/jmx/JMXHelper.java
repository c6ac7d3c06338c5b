package de.obbevo.jmx;

import de.obbevo.config.Config;
import de.obbevo.job.Registerable;
import de.obbevo.job.RegisteredRestartable;
import de.obbevo.util.StringUtils;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

/**
 * Klasse Diese Klasse bietet hilfreiche statische Methoden fuer das Starten,
 * Registieren und Deregistriuern von MBeans an
 * 
 * 
 */

public class JMXHelper
{

    public static final int DEFAULT_PORT = 8000;

    public static final String PORT_PROPERTY_NAME = "de.obbevo.jmxremote.port";

    public static final String CID_PROPERTY_NAME = "de.obbevo.jmxremote.cid";

    private static Logger logger = Logger.getLogger(JMXHelper.class);

    /**
     * 
     * Liest den JMX-Port aus dem Jvm-Parameter oder aus der Prozesseigenen
     * Konfigurationsdatei
     * 
     * @return Port
     */
    public static int readPort() throws Exception {
        // kommt der Port aus der VM-Config
        String portString = System.getProperty(PORT_PROPERTY_NAME);
        int port = DEFAULT_PORT;
        if (!StringUtils.isBlank(portString)) {
            port = Integer.parseInt(portString);
        } else {
            // wenn nicht, dann aus der Konfigdattei
            Config processConfig = new Config ("./conf/process.conf");
            processConfig.load();
            port = processConfig.getIntegerProperty(PORT_PROPERTY_NAME, DEFAULT_PORT);
        }
        return port;
    }

    /**
     * Startet unter dem Beachtung des definierten Ports einen JMXConnectorServer
     * damit Remote-Zugriffe stattfinden koennen und gibt diesen Server zurueck
     * 
     * @return JMXConnectorServer
     */
    public static JMXConnectorServer createJMXConnectionServer() throws Exception
    {
        int port = readPort();
        // Host fuer die Bindung ermitteln und als Property setzen, damit diese
        // z.B. bei VM-Parameter -Dcom.sun.management.config.file=xyz.conf,so wird
        // eine Verbindung von externen Rechnern fehlschlagen
        System.setProperty("java.rmi.server.hostname", InetAddress.getLocalHost().getHostName());
        LocateRegistry.createRegistry(port);
        Map<String, Object> env = new HashMap<String, Object>();
        // Authentifizierung abschalten
        env.put("com.sun.management.jmxremote.authenticate", "false");
        // SSL beim Aufbau der Verbindung nicht verwenden
        env.put("com.sun.management.jmxremote.ssl", "false");
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
        MBeanServer mbServer = ManagementFactory.getPlatformMBeanServer();
        JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(url, env, mbServer);
        return cs;
    }

    /**
     * Startet unter dem Beachtung des definierten Ports einen JMXConnectorServer
     * damit Remote-Zugriffe stattfinden koennen und gibt diesen Server zurueck
     * 
     * @return JMXConnectorServer
     */
    public static JMXConnectorServer createAndStartJMXConnectionServer() throws Exception
    {
        JMXConnectorServer cs = createJMXConnectionServer();
        cs.start();
        return cs;
    }

    /**
     * Ermittelt fuer ein ObjectName, ob eine Methode publish ist
     * 
     * @param objectName
     *            ObjectName
     * @param methodName
     *            Methode
     * @return boolean
     */
    public static boolean methodExists(ObjectName objectName, String methodName)
    {
        boolean exists = false;
        try {
            MBeanServer mbServer = ManagementFactory.getPlatformMBeanServer();
            // Aufruf der Methode getMBeanInfo des MBeanServers
            MBeanInfo mbInfo = mbServer.getMBeanInfo(objectName);
            // Initialisierung des MBeanOperationInfo-Arrays
            MBeanOperationInfo[] mbOperationinfos = mbInfo.getOperations();
            for (int i = 0; i < mbOperationinfos.length; i++) {
                logger.debug("operation[" + i + "]: " + mbOperationinfos[i].getName());
                if (mbOperationinfos[i].getName().equals(methodName)) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            logger.error("Fehler in methodExists() fuer ObjectName=" + objectName + ", methodName=" + methodName, e);
            return false;
        }
        return exists;
    }

    /**
     * Registriert ein {@link Registerable}-Objekt auf den PlatformMBeanServer
     * 
     * @param registerable
     */
    public static void register(Registerable registerable)
    {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName(registerable.getObjectName());
            if (!mbs.isRegistered(objectName)) {
                mbs.registerMBean(registerable, objectName);
            }
        } catch (Exception e) {
            if (registerable != null) {
                logger.error("Fehler beim Registrieren von " + registerable.getName(), e);
            } else {
                logger.error("Fehler beim Registrieren", e);
            }
        }

    }

    /**
     * Deregistriert ein {@link Registerable}-Objekt vom PlatformMBeanServer
     * 
     * @param registerable
     */
    public static void unregister(Registerable registerable)
    {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName objectName = new ObjectName(registerable.getObjectName());
            if (mbs.isRegistered(objectName)) {
                mbs.unregisterMBean(objectName);
            }
        } catch (Exception e) {
            if (registerable != null) {
                logger.error("Fehler beim Deregistrieren von " + registerable.getName(), e);
            } else {
                logger.error("Fehler beim Deregistrieren", e);
            }
        }

    }

    /**
     * Registriert den Job, startet ihn und liefert true, wenn erfolgreich
     * 
     * @param registeredRestartable
     *            {@link RegisteredRestartable}
     * @return boolean
     */
    public static boolean registerAndStartJob(RegisteredRestartable registeredRestartable)
            throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException,
            MalformedObjectNameException
    {
        boolean success = false;
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            mbs.registerMBean(registeredRestartable, new ObjectName(registeredRestartable.getObjectName()));
            success = registeredRestartable.start();
        } catch (Exception e) {
            if (registeredRestartable != null) {
                logger.error("Fehler beim Registrieren von Job " + registeredRestartable.getObjectName(), e);
            } else {
                logger.error("Fehler beim Registrieren von Job", e);
            }
        }
        return success;
    }

}
