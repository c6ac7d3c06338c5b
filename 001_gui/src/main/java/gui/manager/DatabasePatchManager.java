package gui.manager;

import gui.element.button.JxButton;
import gui.element.list.DatabasePatchList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Manager zum migrieren/patchen von Datenbanken
 * 
 */
public class DatabasePatchManager extends Manager {
	
	public static final String ACTION						= "DatabasePatchManager";
	private DatabasePatchList dbFileList;
	
	
	public DatabasePatchManager() {
		// The window title comes from the super constructor; the defaults below are in place
		// before createForm calls setPosition.
		super("Datenbank patchen");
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
		
		mainPanel.add(getFilelListPanel(), BorderLayout.CENTER);

		// Hilfe (disabled), Abbrechen und Patchen Buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		// A right inset of -4 against the 5 px FlowLayout gap leaves the rightmost button 1 px
		// from the edge.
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
	    
	    
	    JxButton patchButton = new JxButton("Patchen");
	    patchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handelPatchOrMigration();
			}
	    });
	    buttonPanel.add(patchButton);

	    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	    
	    this.add(mainPanel);
		this.setVisible(true);
	}

	private JPanel getFilelListPanel(){
		JPanel dbListPanel = new JPanel();
		dbListPanel.setLayout(new GridLayout(1,1));
		dbFileList = new DatabasePatchList();
		dbListPanel.add(dbFileList);
		dbListPanel.add(new JScrollPane(dbFileList));
		dbFileList.requery();
		return dbListPanel;
	}

	
	/** 
	 * Handles Cancel Button. Schliesse diesen dialog ohne weitere Veraenderungen
	 */
	public void handleCancel() {
		dispose();
	}

	/**
	 * Migriert die gewaehlte Datenbank, wenn ihre Version "Mig!" ist, sonst wird sie gepatcht.
	 */
	public void handelPatchOrMigration() {
		// Without a selected row nothing happens; a null "version" value makes the call
		// below throw.
		int selectedRow = dbFileList.getSelectedRow();
		if (selectedRow < 0) {
			return;
		}
		String dbVersion = (String)dbFileList.getValueAt(selectedRow, "version");
		// The check ignores case, so "mig!" also leads to migration; every other version is
		// patched.
		if (dbVersion.equalsIgnoreCase("Mig!")){
			dbFileList.handleMigration();
		} else {
			dbFileList.handlePatch();
		}
	}
	
	/**
	 * Fenster ordentlich schliessen
	 */
	public void dispose(){
		super.dispose();
	}
	
}
