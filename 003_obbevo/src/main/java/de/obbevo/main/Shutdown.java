package de.obbevo.main;

import de.obbevo.jmx.JMXHelper;
import de.obbevo.job.Restartable;
import de.obbevo.job.RestartableJob;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * <p>
 * Diese Klasse behinhalt die MBean zum Shutdown der JVM. Die Klasse kann keine
 * Restartable stoppen oder starten, allerdings kann diese auf Shuthdown-Fehler
 * pruefen, wenn diese {@link de.obbevo.job.Registerable}-Objekte sind. D.h. wenn Prozesse
 * implementiert sind und diese per {@link JMXHelper}-register und
 * unregister-Methode am MBeanServer registriert bzw. wieder entfernt werden.
 * Vor dem registrieren muss die Methode
 * {@link #registerShutDownHook(Shutdown, JMXConnectorServer)} bzw.
 * {@link #registerShutDownHook(Shutdown)} aufgerufen werden, damit der
 * Shutdownhook auf dieses Objekt gelegt wird und die {@code shutdown()}-Methode
 * ablaeuft, wenn das Herunterfahren eingeleitet wurde
 * </p>
 * 
 * 
 */
public class Shutdown implements ShutdownMBean
{

    /**
     * Pfad zur Logdatei
     */
    public static final String LOG_PATH = "./conf/log4j.conf";

    /**
     * Allgemeiner Logger fuer Logausgaben
     */
    protected final static Logger logger = Logger.getLogger(Shutdown.class);

    /**
     * Die registrierte MBean namen dieser Klasse
     */
    public static final String OBJECT_NAME = Shutdown.class.getPackage().getName() + ":type="
            + Shutdown.class.getSimpleName();

    /**
     * Hauptprozess, der ggf. gestoppt wird
     */
    private Restartable mainProcess;

    /**
     * der JMX-Connectorserver, der gestoppt werden soll (wenn gewollt)
     */
    protected JMXConnectorServer connectorServer;

    /**
     * Default-Konstruktor fuer den Aufruf ueber das Main
     */
    public Shutdown() {
    }

    /**
     * Konstruktur, falls ein Hauptprozess mitgestoppt werden sol
     */
    public Shutdown(Restartable mainProcess)
    {
        this.mainProcess = mainProcess;
    }

    /**
     * @param connectorServer
     *            the connectorServer to set
     */
    public void setConnectorServer(JMXConnectorServer connectorServer)
    {
        this.connectorServer = connectorServer;
    }

    /**
     * @return the connectorServer
     */
    public JMXConnectorServer getConnectorServer()
    {
        return connectorServer;
    }

    /**
     * Stoppt alle Restartable-Objekte, die am MBeanServer registriert sind
     */
    @Override
    public void shutdown()
    {
        MBeanServer mbServer = ManagementFactory.getPlatformMBeanServer();
        boolean success = true;
        logger.debug("Prozesse werden gestoppt...");

        // Stoppen–unterbrechen der laufenden Prozesse
        try {
            // Ermitteln nach der Stop-Methode
            Set<ObjectInstance> mBeans = mbServer.queryMBeans(null, null);
            ArrayList<ObjectName> stoppableObjectNames = new ArrayList<ObjectName>();
            ArrayList<ObjectName> interruptableObjectNames = new ArrayList<ObjectName>();
            for (ObjectInstance mBean : mBeans) {
                logger.trace("ObjectName: " + mBean.getObjectName());
                if (JMXHelper.methodExists(mBean.getObjectName(), "stop")) {
                    stoppableObjectNames.add(mBean.getObjectName());
                } else if (JMXHelper.methodExists(mBean.getObjectName(), "interrupt")) {
                    interruptableObjectNames.add(mBean.getObjectName());
                }
            }

            // herunterfahren der Prozesse
            Object stopCall;
            for (ObjectName objectName : stoppableObjectNames) {
                stopCall = mbServer.invoke(objectName, "stop", null, null);
                if (stopCall instanceof Boolean && ((Boolean) stopCall).booleanValue()) {
                    logger.info("Stoppen des Prozesses " + objectName.getCanonicalName() + " erfolgreich.");
                } else {
                    logger.info("Stoppen des Prozesses " + objectName.getCanonicalName() + " NICHT erfolgreich.");
                    success = false;
                }
            }
            for (ObjectName objectName : interruptableObjectNames) {
                try {
                    mbServer.invoke(objectName, "interrupt", null, null);
                } catch (InstanceNotFoundException inf) {
                    // wenn die Instanz nicht mehr da ist, ist sie schon
                    // abgebrochen worden, daher kann nichts mehr geloggt werden
                }
                logger.info("Unterbrechen des Prozesses " + objectName.getCanonicalName() + " erfolgreich.");
            }

        } catch (Exception e) {
            logger.error("Fehler beim Stoppen der Prozesse", e);
            success = false;
        }

        // MainProcess herunterfahren
        if (success) {
            if (mainProcess != null) {
                success = getMainProcess().stop();
            }
            if (success) {
                // JMXServer Stoppen, damit der Prozess beendet werden kann
                if (connectorServer != null) {
                    try {
                        logger.info("Stoppe JMXConnectorServer...");
                        connectorServer.stop();
                    } catch (IOException ioe) {
                        logger.error("Fehler beim Stoppen des JMXConnectorServer", ioe);
                    }
                }

                logger.info("Hauptprozess gestoppt.");
            }
        } else {
            logger.info("Es konnten nicht alle Prozesse gestoppt werden.");
        }

    }

    /**
     * Startet die Remote-Shutdown-Abfrage
     * 
     * @throws Exception
     */
    private static void remoteShutdown() throws Exception {
        logger.debug("remoteShutdown() called");
        logger.debug("Herunterfahren der Applikation wird eingeleitet...");

        int port = JMXHelper.readPort();
        logger.info("Port:" + port);
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
        JMXConnector jmxc = JMXConnectorFactory.connect(url, null);
        try {
            MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();

            logger.debug("ObjectName: [" + OBJECT_NAME + "]");
            ObjectName mbeanName = new ObjectName(OBJECT_NAME);

            // Get MBean proxy instance that will be used to make calls to registered
            // MBean
            ShutdownMBean mbeanProxy = JMX.newMBeanProxy(mbsc, mbeanName, ShutdownMBean.class, true);

            // Invoke operations/attributes exposed by the MBean
            logger.debug("Executing shutdown()...");
            mbeanProxy.shutdown();

            logger.info("Applikation wurde heruntergefahren.");
            System.out.println("Applikation wurde heruntergefahren.");
        } finally {
            try {
                jmxc.close();
            } catch (IOException ioe) {
                logger.debug("Fehler beim Schliessen der JMX-Verbindung", ioe);
            }
        }
    }

    /**
     * 
     * @param args
     */
    public static void main(String[] args) {
        PropertyConfigurator.configureAndWatch(LOG_PATH, 60000L);
        try {
            remoteShutdown();
        } catch (Exception e) {
            System.out
                    .println("Beim Herunterfahren der Applikation sind Fehler aufgetreten. Pr\u00fcfen Sie die Logdatei \""
                            + LOG_PATH + "\".");
            logger.error(e);
        }
    }

    @Override
    public String getObjectName()
    {
        return OBJECT_NAME;
    }

    /**
     * Registriert den Objektname fuer dieses Object auf dem PlatformMBeanServer
     * und setzt es als Shutdownhook
     * 
     * @param shutdown
     *            {@link Shutdown}
     * @param connectorServer
     *            JMXConnectorServer
     * @return Shutdown
     * @throws InstanceAlreadyExistsException
     * @throws MalformedObjectNameException
     * @throws NotCompliantMBeanException
     * @throws MBeanRegistrationException
     */
    public static Shutdown registerShutDownHook(Shutdown shutdown, JMXConnectorServer connectorServer)
            throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException,
            MalformedObjectNameException
    {
        shutdown.setConnectorServer(connectorServer);
        registerShutDownHook(shutdown);
        return shutdown;
    }

    /**
     * Registriert den Objektname fuer dieses Object auf dem PlatformMBeanServer
     * und setzt es als Shutdownhook
     * 
     * @param shutdown
     *            {@link Shutdown}
     */
    public static void registerShutDownHook(final Shutdown shutdown) throws InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException
    {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        mbs.registerMBean(shutdown, new ObjectName(OBJECT_NAME));

        // herunterfahren, wenn die VM den Prozess ordnungsgemaess beendet bzw. der
        // Hook aktiviert wird
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            @Override
            public void run()
            {
                try {
                    shutdown.shutdown();
                } catch (Exception e) {
                    logger.error("Fehler beim Herunterfahren", e);
                }
            }
        });
    }

    /**
     * @return the mainProcess
     */
    public Restartable getMainProcess()
    {
        return mainProcess;
    }

    /**
     * @param mainProcess
     *            the mainProcess to set
     */
    public void setMainProcess(RestartableJob mainProcess)
    {
        this.mainProcess = mainProcess;
    }

    /**
     * @return the cID
     */
    @Override
    public String getCID()
    {
        return System.getProperty(JMXHelper.CID_PROPERTY_NAME, "");
    }

    @Override
    public String getName()
    {
        return getClass().getName();
    }

}
