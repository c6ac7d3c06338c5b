/*
 * Checks that a Manager window takes its default bounds on first display, stores moved bounds
 * under keys built from its class name in the positions file, restores them on the next instance,
 * and falls back to the defaults after the positions config is reset. keepFile and restoreFile
 * save and put back the positions file around each test, so stored bounds do not carry over
 * between runs. flushEvents drains the Swing event queue, so work queued there has run before an
 * assertion reads its effect.
 */
package gui.manager.common;

import static org.junit.Assert.assertEquals;

import config.Config;

import global.Globals;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Window bounds are kept per manager class in ./cfg/positions.cfg, and "Positionen zurücksetzen"
 * brings back the defaults.
 */
public class ManagerTest {

	@SuppressWarnings("serial")
	public static class TestManager extends Manager {
		String filter;

		public TestManager() {
			super("Test");
			// These are the bounds the test expects both on the first display and after the reset:
			// Rectangle(10, 20, 300, 200).
			defaultPosX = 10;
			defaultPosY = 20;
			defaultWidth = 300;
			defaultHeight = 200;
		}

		public void createForm() {
			setPosition();
		}

		@EventTopicSubscriber(topic = "MANAGER_TEST")
		public void onEvent(String topic, String event) {
			filter = event;
		}
	}

	private final File file = new File(Globals.POSITIONS_PATH);
	private byte[] saved;

	@Before
	public void keepFile() throws Exception {
		// A null snapshot means no file existed before the test, so restoreFile deletes the file
		// the test wrote instead of writing bytes back.
		saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	@After
	public void restoreFile() throws Exception {
		if (saved != null) Files.write(file.toPath(), saved);
		else file.delete();
	}

	private static void flushEvents() throws Exception {
		// invokeAndWait with an empty Runnable returns only after every event queued before it has
		// been handled, because the event queue is first in, first out.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void boundsAreStoredPerClassAndReset() throws Exception {
		Config positions = Globals.getInstance().getPositions();
		String key = TestManager.class.getName();

		TestManager manager = new TestManager();
		manager.createForm();
		assertEquals(new Rectangle(10, 20, 300, 200), manager.getBounds());

		manager.setBounds(40, 50, 310, 210);
		flushEvents();
		manager.dispose();
		// A new Config is read from the path instead of the shared instance, so the assertion
		// checks what is in the file after dispose, under the key class name plus ".x".
		assertEquals("40", new Config(Globals.POSITIONS_PATH).getProperty(key + ".x"));

		TestManager again = new TestManager();
		again.createForm();
		assertEquals(new Rectangle(40, 50, 310, 210), again.getBounds());
		flushEvents();

		// Fenster -> Positionen zurücksetzen
		positions.resetProperties();
		// setPosition is called again on the open window; after resetProperties it must give back
		// the default bounds.
		again.setPosition();
		assertEquals(new Rectangle(10, 20, 300, 200), again.getBounds());

		// the constructor registers the subscriber methods
		EventBus.publish("MANAGER_TEST", "5");
		// The flush comes before reading filter because the assertion depends on the published
		// event having been delivered to the subscriber.
		flushEvents();
		assertEquals("5", again.filter);
	}
}
