package gui.manager;

import static org.junit.Assert.assertTrue;

import gui.Main;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.help.HelpSet;
import javax.help.Map;

import org.junit.Test;

/**
 * Hilfe -> Inhalt: die Hilfe (helpset.hs auf dem Klassenpfad) fuehrt die Kennung "intro", mit der
 * HelpManager startet, auf eine lesbare Seite.
 */
public class HelpManagerTest {

	@Test
	public void introPageResolves() throws Exception {
		ClassLoader cl = Main.class.getClassLoader();
		HelpSet helpSet = new HelpSet(cl, HelpSet.findHelpSet(cl, "helpset.hs"));
		URL intro = helpSet.getCombinedMap().getURLFromID(Map.ID.create(HelpManager.ID_INTRO, helpSet));
		try (InputStream in = intro.openStream(); Scanner page = new Scanner(in, "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("Zeitnahme"));
		}
	}
}
