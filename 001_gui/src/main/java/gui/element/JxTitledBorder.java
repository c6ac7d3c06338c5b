package gui.element;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * Rahmen mit Titel, wie er für Gruppen von Eingaben verwendet wird.
 */
public class JxTitledBorder extends TitledBorder {

	public JxTitledBorder(String title) {
		super(BorderFactory.createEtchedBorder(), title);
	}
}
