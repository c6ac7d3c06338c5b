/*
 * A dialog that creates or edits one participant ("Teilnehmer") record. customize reads the record
 * ID from the passed parameter, sizes and titles the window, then builds the form and calls
 * fillFields, which is empty here. A PartyPanel holds the input fields and receives the save
 * button. On save the panel's data is written into its party object and stored, the dialog closes,
 * every TeamList in the main window is requeried, and the saved row is selected in the parent
 * list.
 */
package gui.dialog;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.PartyPanel;
import gui.element.button.JxButton;
import gui.element.list.PartyList;
import gui.element.list.TeamList;
import gui.element.list.common.JxTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class PartyEditor extends Editor {
	// Komponenten des Formulars
	private JxButton saveButton;
	// Variablen
	private int partyID;
	/**
	 * Created in createForm and read again in handleSave, so createForm must run before any save.
	 */
	private PartyPanel partyPanel;
	
	public PartyEditor() {
		super();
	}
	
	public PartyEditor(final Requeryable parent) {
		super(parent);
	}
	
	public PartyEditor(Requeryable parent, Parameter parameter) {
		super(parent, parameter);
	}
	
	public void customize() {
		// ID des Teilnehmers feststellen
		if (parameter == null) {
			// -1 marks a record that does not exist yet; handleSave later compares against exactly
			// this value.
			partyID = -1;
		} else {
			partyID = parameter.getIntValue("party_id");
		}
		
		setSize(395, 365);
		setLocation(150, 150);
		// Any ID of 0 or less gets the "new participant" title, not just -1.
		if (partyID <= 0) // Wenn ID noch nicht gesetzt ist, neuer Teilnehmer
			setTitle("Neuer Teilnehmer");
		else
			// Wenn ID gesetzt ist, ist es ein bestehender Teilnehmer
			setTitle("Teilnehmer ändern");
		
		createForm();
		fillFields();
	}
	
	public void createForm() {
		setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());
		
		// äußerer Rand des Panels
		mainPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createCompoundBorder(
								BorderFactory.createEmptyBorder(10, 5, 5, 5),
								BorderFactory.createEtchedBorder()
						),
						BorderFactory.createEmptyBorder(10, 10, 10, 10)
				)
		);
		
		// Created before the panel because PartyPanel receives this button in its constructor.
		saveButton = new JxButton("Speichern");
		
		// Teilnehmerdaten Panel
		partyPanel = new PartyPanel(saveButton, partyID, 0);
		mainPanel.add(partyPanel);
		
		add(mainPanel);
		
		// Button Panel
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleSave();
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	protected void fillFields() {
	}
	
	public void handleSave() {
		// PartyID merken fuer Vergleich
		int partyIDTemp = partyID;
		try {
			// Party aktualisieren
			partyPanel.transferToParty();
			// A team ID of -1 means no team is set yet; the team is then taken from the parent's
			// "team_id" parameter. Without a parent the value stays -1.
			if (parent != null && partyPanel.getParty().getTeamID() == -1)
				partyPanel.getParty().setTeamID(parent.getParameter().getIntValue("team_id"));
			partyPanel.getParty().saveData();
			
			// neue ID des Teilnehmers übernehmen
			partyID = partyPanel.getParty().getPartyID();
			
			// Formular schließen
			dispose();
			
			// alle relevanten Listen aktualisieren und Datensatz selektieren
			requeryLists();
			// Only a record that started as new (-1) is selected again through PartyList, using
			// the ID that the save produced.
			if (partyIDTemp == -1 && parent instanceof PartyList)
				((PartyList) parent).setSelectedParameter(Parameter.createSimple("party_id", partyID));
		}
		catch (Exception e) {
			// Any failure leaves the dialog open with an error message. If saveData throws,
			// partyID keeps its old value, because it is only reassigned after a successful save.
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Teilnehmers: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}	
	
	/**
	 * Walks every table the main window reports and requeries only the TeamList instances. It then
	 * selects the saved party_id in the parent, but only if the parent is itself a table.
	 */
	private void requeryLists() {
		//Liste aller möglichen JTables holen
		Vector<JxTable> jxTables = globals.getMain().getJxTables();
		// alle Teamlisten aktualisieren
		for (int i = 0; i < jxTables.size(); i++) {
			if (jxTables.get(i) instanceof TeamList)
				jxTables.get(i).requery();
		}
		// Datensatz in der Parent-Liste selektieren
		if (parent instanceof JxTable)
			((JxTable) parent).setSelectedParameter(Parameter.createSimple("party_id", partyID));
	}
	
	public void handleCancel() {
		dispose();
	}
	
	protected void setLogger() {log = Logger.getLogger(this.getClass());}
}
