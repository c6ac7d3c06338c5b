/*
 * Builds the administration dialog for events, races, boxes, teams, participants and transponders
 * in two columns. The left column stacks the event list, the race list and a row with the box list
 * plus search, import and export buttons. The right column stacks the team list, the participant
 * list and the transponder list. Lists are chained with addDependency: the race list gets boxes
 * and teams, the team list gets participants, and the participant list gets transponders. Each
 * list is built in its own try block, so a failure is logged and shown in an error dialog while
 * the rest of the form is still built. At the end the event and race lists are requeried and the
 * globally current event and race are preselected, with the race list filtered by the event id.
 */
package gui.manager;

import data.model.list.common.ListTableModel;

import global.Globals;
import global.Parameter;

import gui.Layout;
import gui.dialog.DefaultImport;
import gui.dialog.PartyExport;
import gui.element.button.JxButton;
import gui.element.combobox.PartyImportProfileComboBox;
import gui.element.list.BoxList;
import gui.element.list.EventList;
import gui.element.list.ListNavigator;
import gui.element.list.PartyList;
import gui.element.list.RaceList;
import gui.element.list.TeamList;
import gui.element.list.TransponderList;
import gui.manager.common.Manager;
import gui.util.PercentLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Administrations Fenster fuer Veranstaltungen, Rennen, Boxen, Teams und Teilnehmer
 *
 */
public class EventManager extends Manager {

	public static final String ACTION					= "EventManager";
	/**
	 * The list fields stay null until createForm builds them and remain null if their constructor
	 * throws; the import listener and dispose reach them through these fields.
	 */
	private EventList eventList							= null;
	private RaceList raceList							= null;
	private TeamList teamList							= null;
	private BoxList boxList								= null;
	private PartyList partyList							= null;

	/**
	 * Konstruktor.
	 */
	public EventManager () {
		// Only the title and sizes are set here; the components are built in createForm.
		super("Veranstaltungen");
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
		// set position of the dialog
		setPosition();
		
		// create main panel
		JPanel MainPanel = new JPanel();
		// Two equal columns, with SetupPanel on the left and teamPanel on the right, both added at
		// the end of createForm.
		MainPanel.setLayout(new GridLayout(1,2));
		MainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// create setup panel ( select and manage events and races)
		JPanel SetupPanel = new JPanel();
		// The makeVertical weights for this column are 30 for events, 60 for races and 10 for the
		// box row, adding up to 100.
		PercentLayout pl = new PercentLayout();
		SetupPanel.setLayout(pl);
		SetupPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		
			
		JPanel eventListPanel = new JPanel();
		eventListPanel.setLayout(new GridLayout(1,1));
		eventListPanel.setBorder(Layout.createListBorder());
		
		// If EventList cannot be built, eventList stays null and the requery at the end is skipped
		// through its null check.
		try {
			eventList = new EventList();
			eventListPanel.add(eventList);
			eventListPanel.add(new JScrollPane(eventList));
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
		GridBagConstraints gbc = pl.makeVertical(30.0);
		pl.setConstraints(eventListPanel, gbc);
        SetupPanel.add(eventListPanel);

        
        JPanel raceListPanel = new JPanel();
        raceListPanel.setLayout(new GridLayout(1,1));
		raceListPanel.setBorder(Layout.createListBorder());
		
		try {
			// The box and team lists below call raceList.addDependency inside their own try
			// blocks, so if raceList is null they fail there and are reported by those catch
			// blocks.
			raceList = new RaceList();
			raceListPanel.add(raceList);
			raceListPanel.add(new JScrollPane(raceList));
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
		gbc = pl.makeVertical(60.0);
		pl.setConstraints(raceListPanel, gbc);
        SetupPanel.add(raceListPanel);
        
         // BoxMixedPanel: Box List and import/export buttons
        JPanel BoxMixedPanel = new JPanel();
        BoxMixedPanel.setLayout(new GridLayout(1,2));
        
        JPanel BoxPanel = new JPanel();
		BoxPanel.setLayout(new GridLayout(1,1));
		BoxPanel.setBorder(Layout.createListBorder());
		
        try {
			boxList = new BoxList();
			BoxPanel.add(boxList);
			BoxPanel.add(new JScrollPane(boxList));
			raceList.addDependency(boxList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
		BoxMixedPanel.add(BoxPanel);

        
		// import and export buttons
		JPanel ButtonPanel = new JPanel();
		ButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 4, 0));
		ButtonPanel.setLayout(new BorderLayout());
		
		 JPanel IOButtonPanel = new JPanel();
		 // Two equal rows hold the search panel above the participant import and export panel.
		 IOButtonPanel.setLayout(new GridLayout(2,1,0,10));
		 
		 JPanel SearchButtonPanel = new JPanel();
		 // Two rows for one button give the search button the same height as each of the two
		 // participant buttons below.
		 SearchButtonPanel.setLayout(new GridLayout(2,1,0,2));

		 JxButton SearchButton = new JxButton("Suche");
		 SearchButton.addActionListener(new ActionListener(){
	        	public void actionPerformed(ActionEvent event) {
	        		globals.getMainMenu().openSearchManager();
	        	}
	        }); 
		 SearchButtonPanel.add(SearchButton);
		 
		 IOButtonPanel.add(SearchButtonPanel);
		 
		 JPanel PartyButtonPanel = new JPanel();
		 PartyButtonPanel.setLayout(new GridLayout(2,1,0,2));
		 

         JxButton PartyImportButton = new JxButton("Teilnehmer importieren");
         PartyImportButton.addActionListener(new ActionListener(){
 	        	public void actionPerformed(ActionEvent ev) {
 	        		// teamList and boxList are requeried right after the DefaultImport constructor
 	        		// returns; boxList is requeried only if it was built.
 	        		new DefaultImport(new PartyImportProfileComboBox(),"Teilnehmer importieren");
 	        		teamList.requery(); // reload Team and Boxen list
 	        		if(boxList != null){
 	        			boxList.requery();
 	        		}
 	        	}
 	     }); 
         PartyButtonPanel.add(PartyImportButton);
         
         
         JxButton PartyExportButton = new JxButton("Teilnehmer exportieren");
         PartyExportButton.addActionListener(new ActionListener(){
         	public void actionPerformed(ActionEvent ev) {
        		new PartyExport();
         	}
         }); 
         PartyButtonPanel.add(PartyExportButton);
         // This runs once while the form is built, not on each import.
         globals.getPartyImportProfileRegister().setActiveProfile();

         IOButtonPanel.add(PartyButtonPanel);

         

    
         ButtonPanel.add(IOButtonPanel, BorderLayout.NORTH);
         

         // close and help button
         JPanel MainButtonPanel = new JPanel();
         MainButtonPanel.setLayout(new GridLayout(1,2,10,0));
         MainButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
         JxButton HelpButton = new JxButton("Hilfe");
         HelpButton.setEnabled(false);
         // The button is disabled, so this listener, which only logs, does not run while it stays
         // disabled.
         HelpButton.addActionListener(new ActionListener(){
         	public void actionPerformed(ActionEvent ev) {
         		logger.debug("Hilfe");
         	}
         });
         MainButtonPanel.add(HelpButton);
         
         JxButton CloseButton = new JxButton("Schließen");
         CloseButton.addActionListener(new ActionListener(){
         	public void actionPerformed(ActionEvent ev) {
         		close();
         	}
         });
         MainButtonPanel.add(CloseButton);
         
         ButtonPanel.add(MainButtonPanel, BorderLayout.SOUTH);
         


         BoxMixedPanel.add(ButtonPanel);
		
         
        gbc = pl.makeVertical(10.0);
		pl.setConstraints(BoxMixedPanel, gbc);
        SetupPanel.add(BoxMixedPanel);
        
		JPanel teamPanel = new JPanel();
		teamPanel.setBorder(Layout.createListBorder());
		// The right column gets a fresh PercentLayout with weights 70 for teams, 20 for
		// participants and 10 for transponders.
		pl = new PercentLayout();
		teamPanel.setLayout(pl);

		JPanel teamListPanel = new JPanel();
		teamListPanel.setLayout(new BorderLayout());
		teamListPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		
		try {
			// TeamList is given the navigator, addScrollPane is called after the list exists, and
			// the navigator, not teamList, is added to the panel.
			ListNavigator listNavigator = new ListNavigator();
			teamList = new TeamList(listNavigator);
            listNavigator.addScrollPane();			
            teamListPanel.add(listNavigator);
			
			raceList.addDependency(teamList);			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
		
		gbc = pl.makeVertical(70.0);
		pl.setConstraints(teamListPanel, gbc);
        teamPanel.add(teamListPanel);

        JPanel partyPanel = new JPanel();
        partyPanel.setLayout(new GridLayout(1,1));

        try {
        	partyList = new PartyList();
			partyPanel.add(partyList);
			partyPanel.add(new JScrollPane(partyList));
			// partyList becomes a dependent of teamList, and transponderList below becomes a
			// dependent of partyList, extending the chain that starts at raceList.
			teamList.addDependency(partyList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
		gbc = pl.makeVertical(20.0);
		pl.setConstraints(partyPanel, gbc);
        teamPanel.add(partyPanel);
        

		JPanel transponderPanel = new JPanel();
        transponderPanel.setLayout(new GridLayout(1,2));

        String[] tRow1 = {"0000"};
        ListTableModel tm = new ListTableModel();
        tm.addColumn("Transponder");
        tm.addRow(tRow1);

        try {
        	TransponderList transponderList = new TransponderList();
        	transponderPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        	transponderPanel.add(transponderList);        	
			transponderPanel.add(new JScrollPane(transponderList));
			partyList.addDependency(transponderList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		// The empty panel fills the second cell of the 1x2 grid, so the transponder list takes
		// only the left half of the row.
		transponderPanel.add(new JPanel());
		
		gbc = pl.makeVertical(10.0);
		pl.setConstraints(transponderPanel, gbc);
		teamPanel.add(transponderPanel);

		
		// Listen aktualisieren
		// select current Event and current Race
		Parameter eventSelectedParameter = Parameter.createSimple("event_id", globals.getCurrentEventID());
		if (eventList != null) {
			// Requery comes before selection so that the row to select is loaded.
			eventList.requery();
			eventList.setSelectedParameter(eventSelectedParameter);
		}

		Parameter raceSelectedParameter = Parameter.createSimple("race_id", globals.getCurrentRaceID());
		if (raceList != null) {
			// setParameter must come before requery so the races are loaded for the current event;
			// the race selection follows the requery.
			raceList.setParameter(eventSelectedParameter); // set parameter event_id for requery
			raceList.requery();
			raceList.setSelectedParameter(raceSelectedParameter);
		}

		MainPanel.add(SetupPanel);
		MainPanel.add(teamPanel);
        this.add(MainPanel);
		// The dialog is shown only after both columns are added.
		this.setVisible(true);

	}
	
	/**
	 * Methode um das Fenster zu schliessen
	 */
	public void close(){
		   // The window is hidden before dispose() releases it.
		   setVisible(false);
           dispose();
	}



	/**
	 * @param globals the globals to set
	 */
	public void setGlobals(Globals globals) {
		this.globals = globals;
	}


	/**
	 * The list references are cleared before the window is released.
	 */
	public void dispose(){
		boxList = null;
		partyList = null;
		teamList = null;
		raceList = null;
		eventList = null;
		super.dispose();
	}
}
