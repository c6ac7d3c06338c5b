package gui.element;

import static org.junit.Assert.assertEquals;

import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * Ein Verzeichnisfeld (z.B. der Exportpfad der Veranstaltung) liefert den Pfad mit Trenner, denn
 * die Exporte haengen Unterordner und Dateinamen direkt an.
 */
public class FileFieldTest {

	@Test
	public void directoryEndsWithSeparator() {
		assertEquals("./Ergebnisse/", new FileField(null, "./Ergebnisse", 10, JFileChooser.DIRECTORIES_ONLY, null).getFileName());
		assertEquals("./Ergebnisse/", new FileField(null, "./Ergebnisse/", 10, JFileChooser.DIRECTORIES_ONLY, null).getFileName());
		assertEquals("", new FileField(null, "", 10, JFileChooser.DIRECTORIES_ONLY, null).getFileName());
		assertEquals("./images/logo.jpg", new FileField(null, "./images/logo.jpg", 10, JFileChooser.FILES_ONLY, null).getFileName());
	}
}
