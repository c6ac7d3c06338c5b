package de.obbevo.job;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RestartableJobTest
{
    @Test
    public void startStopRestart() throws Exception
    {
        AtomicInteger runs = new AtomicInteger();
        RestartableJob job = new RestartableJob() {
            @Override
            public void execute()
            {
                runs.incrementAndGet();
            }
        };
        job.setInterval(20);
        assertTrue(job.start());
        Thread.sleep(200);
        assertTrue(job.isRunning());
        assertTrue(job.stop(2000));
        assertFalse(job.isRunning());
        int stopped = runs.get();
        assertTrue(stopped > 0);
        Thread.sleep(100);
        assertEquals(stopped, runs.get());

        assertTrue(job.restart());
        Thread.sleep(200);
        assertTrue(runs.get() > stopped);
        assertTrue(job.stop());
    }
}
