package gui.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Blendet ein Fenster beim Schließen aus und gibt es frei; mit exitSystem wird das Programm
 * beendet.
 */
public class WindowClosingAdapter extends WindowAdapter {

	private boolean exitSystem;

	public WindowClosingAdapter(boolean exitSystem) {
		this.exitSystem = exitSystem;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		event.getWindow().setVisible(false);
		event.getWindow().dispose();
		if (exitSystem) {
			System.exit(0);
		}
	}
}
