/*
 * Shows a dialog for managing databases in three tabs: local database files, server databases, and
 * databases found on the network through a chosen network adapter. The New, Open, Delete and Copy
 * buttons delegate to dbList, which points to the file or server list of the selected tab and
 * starts at the list matching the current connection's database mode. The adapter combobox saves
 * its value to the config and requeries the network list, whose model is interrupted when the
 * dialog is disposed. createForm must run before the button handlers or checkOldDatabaseFiles,
 * because it creates the lists and sets dbList.
 */
package gui.manager;

import data.model.list.DatabaseListModel;
import data.model.list.DatabaseServerListModel;

import database.DBConnection;

import gui.element.button.JxButton;
import gui.element.combobox.NetworkAdapterComboBox;
import gui.element.list.DatabaseList;
import gui.element.list.DatabaseServerList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import projet.util.TabbedPane.JMyTabbedPane;

/**
 * Manager zum handling von lokalen Datenbanken
 * 
 */
public class DatabaseManager extends Manager {
	
	public static final String ACTION						= "DatabaseManager";
	/**
	 * The tab titles also serve as keys in the tab change listener, so each title must stay
	 * distinct.
	 */
	private static final String FILE_TAB_TITLE 				= "Datenbanken"; 	
	private static final String SERVER_TAB_TITLE 			= "Server";
	private static final String NETWORK_TAB_TITLE 			= "Netzwerk";
	private JMyTabbedPane dbTypeTab;
	/**
	 * Target of the New, Open, Delete and Copy handlers; it is only ever assigned dbFileList or
	 * dbServerList, so while the network tab is shown it still points to the last file or server
	 * list.
	 */
	private DatabaseList dbList;
	private DatabaseList dbFileList;
	private DatabaseList dbServerList;
	/**
	 * Network databases use a separate list type, whose model is stopped through interrupt() in
	 * dispose.
	 */
	private DatabaseServerList dbNetworkList;
	private NetworkAdapterComboBox networkAdapterComboBox;
	
	
	/**
	 * Only the title and sizes are set here, so the default position and size are in place before
	 * createForm calls setPosition().
	 */
	public DatabaseManager() {
		super("Datenbank verwalten");
		this.setMinimumSize(new Dimension(400,200));
		
		// set default size of the dialog
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 400;
		defaultHeight = 530;
	}
	
	/**
	 * Formular zusammenbauen. Layout und Elemente erzeugen, hinzufuegen
	 * und Eventhandler anmelden.
	 */
	public void createForm() {
		
		// set position of the dialog
		setPosition();
		
		this.setLayout(new GridLayout(1,1));
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new BorderLayout());
		
		dbTypeTab = new JMyTabbedPane(true);
		
		// The order of addTab fixes the indices used below: file tab 0, server tab 1, network tab
		// 2.
		dbTypeTab.addTab(FILE_TAB_TITLE, getFilelListPanel());
		dbTypeTab.addTab(SERVER_TAB_TITLE, getServerListPanel());
		dbTypeTab.addTab(NETWORK_TAB_TITLE, getNetworkListPanel());
		dbTypeTab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	// The selected tab's title decides the list; the network tab matches neither
            	// branch and leaves dbList unchanged.
            	if (DatabaseManager.this.dbTypeTab.getTitleAt(DatabaseManager.this.dbTypeTab.getSelectedIndex()).equals(FILE_TAB_TITLE)){
            		dbList = dbFileList;
            	} else if (DatabaseManager.this.dbTypeTab.getTitleAt(DatabaseManager.this.dbTypeTab.getSelectedIndex()).equals(SERVER_TAB_TITLE)){
            		dbList = dbServerList;
             	}
            }
        });
		// select Dialog for current Database: Server (0) or File (1)
		if (globals.getDBConn().getDBMode() == DBConnection.FILE_MODE){
			// File mode selects index 0 and server mode index 1; any other mode leaves the
			// selection as it is and dbList unset.
			dbTypeTab.setSelectedIndex(0);
			// dbList is assigned directly, so this does not depend on the change listener firing;
			// index 0 is already selected once the first tab is added.
			dbList = dbFileList;
		} else if (globals.getDBConn().getDBMode() == DBConnection.SERVER_MODE){
			dbTypeTab.setSelectedIndex(1);
			dbList = dbServerList;
		}
		mainPanel.add(dbTypeTab, BorderLayout.CENTER);


		// Hilfe (disabled), Abbrechen, Neu, Oeffnen, Loeschen und Kopieren Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, -4));
		
	    JxButton helpButton = new JxButton("Hilfe");
	    helpButton.setEnabled(false);
	    buttonPanel.add(helpButton);
	    
	    JxButton cancelButton = new JxButton("Abbrechen");
	    cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
	    });
	    buttonPanel.add(cancelButton);
	    
	    JxButton newButton = new JxButton("Neu");
	    newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleNew();
			}
	    });
	    buttonPanel.add(newButton);
	    
	    JxButton openButton = new JxButton("Öffnen");
	    openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleOpen();
			}
	    });
	    buttonPanel.add(openButton);
	    
	    JxButton deleteButton = new JxButton("Löschen");
	    deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleDelete();
			}
	    });
	    buttonPanel.add(deleteButton);
	    
	    JxButton copyButton = new JxButton("Kopieren");
	    copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCopy();
			}
	    });
	    buttonPanel.add(copyButton);
	    
	    
	    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	    
	    this.add(mainPanel);
		this.setVisible(true);
	}

	private JPanel getFilelListPanel(){
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new GridLayout(1,1));
		// Each DatabaseList is created for one connection mode and requeried at once, so it is
		// filled before its tab is first shown.
		dbFileList = new DatabaseList(DBConnection.FILE_MODE);
		dbFileList.requery();
		dbListPanel.add(dbFileList);
		// Creating the JScrollPane moves the list out of dbListPanel, because a Swing component
		// has only one parent, so the panel ends up holding just the scroll pane.
		dbListPanel.add(new JScrollPane(dbFileList));
		return dbListPanel;
	}

	private JPanel getServerListPanel(){
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new GridLayout(1,1));
		dbServerList = new DatabaseList(DBConnection.SERVER_MODE);
		dbServerList.requery();
		dbListPanel.add(dbServerList);		
		dbListPanel.add(new JScrollPane(dbServerList));
		return dbListPanel;
	}

	private JPanel getNetworkListPanel(){
		// The list is created before the combobox listener is registered, so the listener's
		// requery finds the field set.
		dbNetworkList = new DatabaseServerList();
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new BorderLayout());
		
		// panel for the combobox for selecting the network adapter
		JPanel adapterListPanel = new JPanel();
		// panel with label and combobox
		adapterListPanel.setLayout(new BorderLayout());
		adapterListPanel.add(new JLabel("Netzwerkkarte wählen"), BorderLayout.NORTH);
		networkAdapterComboBox = new NetworkAdapterComboBox();
		networkAdapterComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					// A NullPointerException in any step, such as from a null selected item, is
					// caught and ignored; steps already done are not undone.
					String value = networkAdapterComboBox.getSelectedItem().getValue();
					// The adapter value is written and saved before requery, so the network list
					// reloads only after the config holds the new value.
					globals.getConfig().setProperty("NetworkHostMainPart", value);
					globals.getConfig().saveConfig();
					dbNetworkList.requery();
				} catch (NullPointerException e2){
					
				}
			}
		});
		adapterListPanel.add(networkAdapterComboBox, BorderLayout.SOUTH);
		dbListPanel.add(adapterListPanel,BorderLayout.NORTH);

		// panel for network databases
		dbListPanel.add(dbNetworkList,BorderLayout.CENTER);
		// This second CENTER add replaces dbNetworkList in the BorderLayout's center slot with its
		// scroll pane.
		dbListPanel.add(new JScrollPane(dbNetworkList), BorderLayout.CENTER);
		
		return dbListPanel;
	}
	
	/**
	 * Handles Open Button. Oeffne die gewaehlte Datenbank
	 */
	public void handleOpen() {
		// The no-argument form passes false, and both forms end in dbList.handleOpen().
		handleOpen(false);
	}
	
	public void handleOpen(boolean noConfirm) {
		dbList.handleOpen();
	}
	
	/** 
	 * Handles Cancel Button. Schliesse diesen dialog ohne weitere Veraenderungen
	 */
	public void handleCancel() {
		dispose();
	}

	/**
	 * Handles Delete Button. Loesche eine lokale Datenbank vom Computer
	 */
	public void handleDelete() {
		dbList.handleDelete();
	}

	/**
	 * Handles New Button. Erzeuge eine lokale Datenbank auf dem Computer
	 */
	public void handleNew() {
		dbList.createDatabase();
	}

	public void handleCopy() {
		dbList.copyDatabase();
	}

	
	/**
	 * Fenster ordentlich schliessen
	 */
	public void dispose(){
		// The cast to DatabaseServerListModel and interrupt() stop the network list's model; any
		// exception here is swallowed so super.dispose() still closes the window.
		try {
			((DatabaseServerListModel)dbNetworkList.getModel()).interrupt();
		} catch (Exception e2){
			// dbNetworkList not created
		}
		super.dispose();
	}
	
	/**
	 * überprüfe ob es noch alte Datenbankenfiles gibt.
	 */
	public void checkOldDatabaseFiles(){
		// The hint appears only when the active list's model is a DatabaseListModel reporting old
		// databases; with a null model or one of another type nothing is shown.
		if (dbList.getJxModel() != null){
			if ((dbList.getJxModel() instanceof DatabaseListModel) && (((DatabaseListModel)dbList.getJxModel()).isOldDatabasesFound())) {
				JOptionPane.showMessageDialog(this, "Es wurden Datenbanken im alten Datenbank-Format gefunden.\nMigrieren Sie diese Datenbankdateien über \"Menü->Datei->Datenbank patchen\".", "Achtung", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}
