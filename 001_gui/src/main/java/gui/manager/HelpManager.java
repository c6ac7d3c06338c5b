package gui.manager;

import gui.Main;
import gui.manager.common.Manager;

import java.awt.Dimension;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JOptionPane;

/**
 * Ruft den Hilfe-Viewer auf.
 *
 */
public class HelpManager extends Manager {

	/**
	 * Map ID the help viewer shows first.
	 */
	public static final String ID_INTRO = "intro";
	
	public HelpManager() {
		super("Hilfe");
		logger.debug("HelpManager");
		this.globals = globals;
		this.setMinimumSize(new Dimension(725,430));
		
		// set default size of the dialog
		defaultPosX = 20;
		defaultPosY = 50;
		defaultWidth = 790;
		defaultHeight = 600;
	}
	
	/**
	 * Formular zusammenbauen. Layout und Elemente erzeugen, hinzufuegen
	 * und Eventhandler anmelden.
	 */
	public void createForm() {
		logger.debug("starting createForm");

		JHelp helpViewer = null;
		
		try{
			// load the help set through the application's class loader
			ClassLoader cl = Main.class.getClassLoader();
			URL url = HelpSet.findHelpSet(cl, "helpset.hs");
			helpViewer = new JHelp(new HelpSet(cl, url));
			// ID_INTRO has to be a map ID in helpset.hs.
			helpViewer.setCurrentID(ID_INTRO);
		} catch (Exception e) {
			logger.error("Hilfe konnte nicht geöffnet werden.", e);
			JOptionPane.showMessageDialog(this,"Die Hilfe konnte nicht geöffnet werden..","Hilfe",JOptionPane.INFORMATION_MESSAGE);
		}
		
		// If loading fails, the window still opens, but without a viewer.
		if (helpViewer != null) {
			add(helpViewer);
		}
		setPosition();
		setVisible(true);

	}
	

      
}
