/*
 * Exercises RestartableJob in three ways. The first test starts, stops, restarts and stops again
 * with a 20 ms interval, counting executions. The second restarts while execute is still sleeping.
 * The third has JMXHelper register a job as an MBean and start it, refuse a second job under the
 * same name, and unregister it.
 */
package de.obbevo.job;

import static org.junit.Assert.*;

import de.obbevo.jmx.JMXHelper;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ObjectName;

import org.junit.Test;

public class RestartableJobTest
{
    @Test
    public void startStopRestart() throws Exception
    {
        // An AtomicInteger is used because execute runs on the job's thread while the test reads
        // the count.
        AtomicInteger runs = new AtomicInteger();
        RestartableJob job = new RestartableJob() {
            @Override
            public void execute()
            {
                runs.incrementAndGet();
            }
        };
        // With 20 ms between runs, the 200 ms sleeps allow several executions.
        job.setInterval(20);
        assertTrue(job.start());
        Thread.sleep(200);
        assertTrue(job.isRunning());
        // The 2000 ms is the timeout, and true means the job stopped within it.
        assertTrue(job.stop(2000));
        assertFalse(job.isRunning());
        int stopped = runs.get();
        assertTrue(stopped > 0);
        Thread.sleep(100);
        // An unchanged count 100 ms later shows that no execution ran after stop returned.
        assertEquals(stopped, runs.get());

        assertTrue(job.restart());
        Thread.sleep(200);
        assertTrue(runs.get() > stopped);
        assertTrue(job.stop());
    }

    @Test
    public void restartWaitsForTheOldThread() throws Exception
    {
        RestartableJob job = new RestartableJob() {
            @Override
            public void execute()
            {
                // The 1000 ms sleep makes sure the restart at 100 ms arrives while execute is
                // still busy.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // finishes its work before it returns
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        assertTrue(job.start());
        Thread.sleep(100);
        // After the restart returns and 300 ms pass, the job must report running.
        assertTrue(job.restart());
        Thread.sleep(300);
        assertTrue(job.isRunning());
        assertTrue(job.stop());
    }

    /**
     * Under the JMX standard MBean rule, the interface name is the class name plus "MBean", so
     * Probe can be registered through ProbeMBean.
     */
    public interface ProbeMBean extends RegisteredRestartable
    {
    }

    public static class Probe extends RestartableJob implements ProbeMBean
    {
        public void execute()
        {
        }

        public String getObjectName()
        {
            // The name is fixed, so a second Probe collides with the first one registered.
            return "de.obbevo.job:type=Probe";
        }

        public String getName()
        {
            return "Probe";
        }

        public String getCID()
        {
            return "";
        }
    }

    @Test
    public void registerAndStartJob() throws Exception
    {
        Probe probe = new Probe();
        ObjectName name = new ObjectName(probe.getObjectName());
        assertTrue(JMXHelper.registerAndStartJob(probe));
        assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
        // This checks that the stop operation is exposed through the MBean server under the
        // registered name.
        assertTrue(JMXHelper.methodExists(name, "stop"));
        // a second registration under the same name fails and starts nothing
        assertFalse(JMXHelper.registerAndStartJob(new Probe()));
        assertTrue(probe.stop());
        JMXHelper.unregister(probe);
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
    }
}
