package de.obbevo.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.obbevo.data.TagEntryMBean;
import de.obbevo.jmx.JMXHelper;
import de.obbevo.main.Shutdown;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

/**
 * de.obbevo.main.Shutdown (003_obbevo) stops the running tag-buffer process over JMX, after a read
 * the way KathreinTerminal reads it. Runs with stubs/tagbuffer as working folder
 * (./conf/log4j.conf).
 */
public class TagBufferTest
{
    private static void append(File file, String text) throws IOException
    {
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(text);
        }
    }

    @Test
    public void readConfirmAndShutdownOverJmx() throws Exception
    {
        File input = File.createTempFile("tags", ".txt");
        input.deleteOnExit();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty(JMXHelper.PORT_PROPERTY_NAME, String.valueOf(port));
        try {
            TagBuffer job = new TagBuffer(input);
            JMXConnectorServer connectorServer = TagBuffer.start(job);

            JMXConnector connector = JMXConnectorFactory.connect(
                    new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"));
            TagBufferMBean tagBuffer = JMX.newMBeanProxy(connector.getMBeanServerConnection(),
                    new ObjectName("de.obbevo.job:type=TagBuffer"), TagBufferMBean.class, true);
            tagBuffer.setPortPower(1, 30);
            tagBuffer.setPortPower(2, 0);
            tagBuffer.setSupressSameInteval(20000);
            tagBuffer.setPeakRssiInterval(200);
            assertEquals(30, tagBuffer.getPortPower(1));
            assertEquals(20000, tagBuffer.getSupressSameInteval());

            long before = tagBuffer.getTime();
            append(input, "4711;2;-55.5\n");
            String guid = UUID.randomUUID().toString();
            List<TagEntryMBean> tags = tagBuffer.getNewTags(guid);
            for (int i = 0; tags.isEmpty() && i < 50; i++) {
                Thread.sleep(100);
                tags = tagBuffer.getNewTags(guid);
            }
            assertEquals(1, tags.size());
            TagEntryMBean tag = tags.get(0);
            assertEquals("4711", tag.getTransponderNumber());
            assertEquals(2, tag.getAntenna());
            assertEquals(-55.5, tag.getRssi(), 0.0);
            assertTrue(tag.getTime() >= before && tag.getTime() <= tagBuffer.getTime());

            tagBuffer.confirmRead(guid);
            assertTrue(tagBuffer.getNewTags(UUID.randomUUID().toString()).isEmpty());
            connector.close();

            Shutdown.main(new String[0]);
            assertFalse(job.isRunning());
            assertFalse(connectorServer.isActive());
        } finally {
            System.clearProperty(JMXHelper.PORT_PROPERTY_NAME);
        }
    }
}
