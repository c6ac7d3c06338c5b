/*
 * Shows a window that lists plugins: the constructor sets the title, minimum size and default
 * geometry, and createForm builds a padded panel around a scrolling plugin list, loads its rows
 * and makes the window visible. If building the list fails, the error is logged and shown in a
 * dialog, and the window still opens without a list.
 */
package gui.manager;

import gui.element.list.PluginList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PluginManager extends Manager
{
	public static final String ACTION = "DatabaseManager";

	private PluginList pluginList;

	/**
	 * Konstruktor
	 *
	 */
	public PluginManager() {
		super("Plugins verwalten");

		setMinimumSize(new Dimension(400,200));
		defaultPosX		= 30;
		defaultPosY		= 60;
		defaultWidth	= 400;
		defaultHeight	= 530;
	}

	/**
	 * Erzeugt die Maske
	 *
	 * @see gui.manager.common.Manager#createForm()
	 */
	public void createForm() {
		// Places the window using the default geometry set in the constructor, before any content
		// is added.
		setPosition();

		// Layout
		setLayout(new GridLayout(1,1));

		// Panel für Maske
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		mainPanel.setLayout(new BorderLayout());

		// Panel für Pluginliste
		JPanel pluginListPanel = new JPanel();
		pluginListPanel.setLayout(new GridLayout(1,1));
		pluginListPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

		// A failure here is caught so that createForm still completes and shows the window.
		try {

			pluginList = new PluginList();
			pluginListPanel.add(pluginList);
			pluginListPanel.add(new JScrollPane(pluginList));

		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this,"Fehler in Pluginliste: " + e.getMessage(),
					"Fehler",JOptionPane.ERROR_MESSAGE);
		}

		mainPanel.add(pluginListPanel,BorderLayout.CENTER);

		// Panel zusammensetzen
		add(mainPanel);
		// pluginList stays null when its constructor threw, so requery only runs on a list that
		// was actually built.
		if (pluginList != null) {
			pluginList.requery();
		}

		setVisible(true);
	}

}
