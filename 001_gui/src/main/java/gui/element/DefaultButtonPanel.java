package gui.element;

import javax.swing.JPanel;

/**
 * Panel für die Schaltflächen am unteren Rand der Dialoge und Manager.
 */
public class DefaultButtonPanel extends JPanel {

	public DefaultButtonPanel() {
		super();
	}
}
