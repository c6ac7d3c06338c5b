/*
 * Shows a dialog that edits one team and the participants belonging to it, and saves them together
 * in a single database transaction. customize reads the team ID, loads the Team and sets the
 * title. It then calls createForm, which builds the team fields, one PartyPanel tab per
 * participant plus one empty tab, and the buttons, and fillFields, which fills the team fields. On
 * save, handleSave validates the form and writes the team first, then each participant that has a
 * name or an ID, then commits. If any step throws, it rolls back and restores the IDs that were
 * held before the attempt.
 */
package gui.dialog;

import data.Box;
import data.Party;
import data.Team;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.PartyPanel;
import gui.element.button.JxButton;
import gui.element.list.TeamList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import projet.util.TabbedPane.JMyTabbedPane;

import de.obbevo.util.Nvl;

/**
 * Dialog zum Anlegen und Aendern eines Teams mit seinen Teilnehmern: oben die Teamdaten, darunter
 * ein Tab je Teilnehmer und ein leerer Tab fuer einen weiteren. Die ID kommt aus dem Parameter
 * "team_id", ohne Parameter wird ein neues Team angelegt.
 *
 * Editor ruft customize() im Konstruktor auf, bevor Feldinitialisierer von Unterklassen laufen;
 * die Felder haben daher keine Initialisierer.
 */
public class TeamEditor extends Editor {

	/**
	 * Loaded from teamID in customize and written from the input fields in handleSave, which also
	 * resets its ID if the save fails.
	 */
	protected Team team;

	/**
	 * Set to -1 when no parameter is given; any value of 0 or less is treated as a new team by the
	 * title and by fillFields.
	 */
	protected int teamID;

	protected JPanel teamPanel;

	/**
	 * Kept in tab order: entry i belongs to tab i, and the last entry is always the empty panel
	 * for an additional participant.
	 */
	protected ArrayList<PartyPanel> partyPanels;

	protected int labelWidth;

	protected JMyTabbedPane partyTab;

	/**
	 * Created at the start of createForm because every PartyPanel receives it for the date
	 * verifier of its birth date field.
	 */
	protected JxButton saveButton;

	protected LabeledTextField teamNumberInput;

	protected LabeledTextField teamClassInput;

	protected LabeledTextField boxInput;

	protected LabeledTextField teamnameInput;

	protected LabeledTextField sponsorInput;

	protected LabeledTextField groupInput;

	public TeamEditor() {
		super();
	}

	public TeamEditor(Requeryable parent) {
		super(parent);
	}

	public TeamEditor(Requeryable parent, Parameter parameter) {
		super(parent, parameter);
	}

	@Override
	public void customize() {
		// per default wird ein neues Team erzeugt
		if (parameter == null)
			teamID = -1;
		else
			teamID = parameter.getIntValue("team_id");
		// If loading fails, the error is shown and the dialog is still built, with team left as it
		// was.
		try {
			team = new Team(teamID);
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, "Fehler beim Laden des Teams: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		setSize(380, 565);
		setLocation(150, 150);
		// Any ID of 0 or less, including the default -1, counts as a new team here.
		if (teamID <= 0)
			setTitle("Neues Team");
		else
			setTitle("Team ändern");

		// These fields must be assigned here and before createForm, because createForm and
		// createPartyPane use them and the class declares no initializers for them.
		teamPanel = new JPanel();
		partyPanels = new ArrayList<PartyPanel>();
		labelWidth = 95;
		createForm();
		fillFields();
		setFocus(teamNumberInput.getTextField());
	}

	/**
	 * Fuegt die Teamfelder an teamPanel an (Unterklassen koennen vorher eigene Zeilen einfuegen)
	 * und baut darunter die Teilnehmer-Tabs auf.
	 */
	@Override
	public void createForm() {
		setLayout(new BorderLayout());
		saveButton = new JxButton("Speichern");

		teamPanel.setLayout(new VerticalLayout(2));
		teamPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		teamNumberInput = new LabeledTextField("Start-Nr.:", "", 5, labelWidth);
		teamPanel.add(teamNumberInput);
		teamClassInput = new LabeledTextField("Klasse:", "", 5, labelWidth);
		teamPanel.add(teamClassInput);
		boxInput = new LabeledTextField(Box.getBoxFieldName() + ":", "", 5, labelWidth);
		teamPanel.add(boxInput);
		teamnameInput = new LabeledTextField("Team:", "", 20, labelWidth);
		teamPanel.add(teamnameInput);
		sponsorInput = new LabeledTextField("Sponsor:", "", 20, labelWidth);
		teamPanel.add(sponsorInput);
		groupInput = new LabeledTextField("Gruppe:", "", 10, labelWidth);
		teamPanel.add(groupInput);
		add(teamPanel, BorderLayout.NORTH);

		JPanel partyPanel = new JPanel();
		partyPanel.setLayout(new BorderLayout());
		partyPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// A failure while loading participants leaves the middle area without tabs, but the team
		// fields and buttons are still built.
		try {
			partyPanel.add(createPartyPane(), BorderLayout.CENTER);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler beim Laden der Teilnehmer: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		add(partyPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		// The help button is shown but never enabled, and no listener is attached to it.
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

	/**
	 * Teamdaten eines bestehenden Teams, fuer ein neues die naechste Startnummer des Laufs.
	 */
	@Override
	protected void fillFields() {
		try {
			// An existing team shows its stored values. A new team gets the next start number from
			// Team, box "0" and otherwise empty fields.
			if (teamID > 0) {
				teamNumberInput.getTextField().setText("" + team.getTeamNumber());
				teamClassInput.getTextField().setText(team.getTeamClass());
				boxInput.getTextField().setText("" + team.getBoxNumber());
				teamnameInput.getTextField().setText(team.getTeamName());
				sponsorInput.getTextField().setText(team.getSponsor());
				groupInput.getTextField().setText(team.getGroup());
			} else {
				teamNumberInput.getTextField().setText("" + team.getNextTeamNumber());
				teamClassInput.getTextField().setText("");
				boxInput.getTextField().setText("0");
				teamnameInput.getTextField().setText("");
				sponsorInput.getTextField().setText("");
				groupInput.getTextField().setText("");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in der Anzeige des Teams", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Ein PartyPanel je Teilnehmer des Teams.
	 */
	protected void queryParties() throws Exception {
		// Each panel wraps a Party object from the team, so transferToParty later writes the input
		// directly into those same objects.
		for (Party party : team.getParties())
			partyPanels.add(new PartyPanel(saveButton, party));
	}

	/**
	 * Ein Tab je Teilnehmer und ein leerer Tab fuer einen weiteren Teilnehmer.
	 */
	protected JMyTabbedPane createPartyPane() throws Exception {
		// queryParties must run first, because the tab titles are read from the name fields that
		// the panels have already filled.
		queryParties();
		partyTab = new JMyTabbedPane(true);
		int i;
		// Example: first name "anna" and last name "Berg" give "A. Berg"; only "Berg" gives
		// "Berg"; with no names, the second participant gets "Teilnehmer 2".
		for (i = 1; i <= partyPanels.size(); i++) {
			// "A. Berg", nur "Berg" oder "Teilnehmer 1"
			String fn = Nvl.nvl(partyPanels.get(i - 1).getFirstNameInput().getTextField().getText(), "").trim();
			String ln = Nvl.nvl(partyPanels.get(i - 1).getLastNameInput().getTextField().getText(), "").trim();
			String title;
			if (!fn.isEmpty() && !ln.isEmpty())
				title = fn.substring(0, 1).toUpperCase() + ". " + ln;
			else if (!ln.isEmpty())
				title = ln;
			else
				title = "Teilnehmer " + i;
			partyTab.addTab(title, partyPanels.get(i - 1));
		}
		// After the loop, i equals the number of participants plus one. With two participants, the
		// empty panel gets participant number 3, index 2 and the tab "Teilnehmer 3".
		partyPanels.add(new PartyPanel(saveButton, 0, i));
		partyTab.addTab("Teilnehmer " + i, partyPanels.get(i - 1));
		return partyTab;
	}

	/**
	 * Start-Nr. ist Pflicht und eine Zahl, Box eine Zahl.
	 */
	public boolean checkForm() {
		// The checks short-circuit, so the integer check on the start number runs only after the
		// mandatory check has passed.
		return checkFieldMandatory(teamNumberInput)
				&& checkFieldInteger(teamNumberInput, 1, null)
				&& checkFieldInteger(boxInput);
	}

	/**
	 * Speichert das Team und die Teilnehmer, deren Tab einen Namen hat oder die schon gespeichert
	 * sind, in einer Transaktion.
	 */
	@Override
	public void handleSave() {
		if (!checkForm())
			return;
		// Snapshot taken before anything is saved, so that the catch block can put back the IDs
		// that saveData may have assigned during a failed attempt.
		int teamIDBefore = team.getTeamID();
		// Indices match partyPanels; a panel without a Party leaves 0 at its index.
		int[] partyIDsBefore = new int[partyPanels.size()];
		for (int i = 0; i < partyPanels.size(); i++)
			if (partyPanels.get(i).getParty() != null)
				partyIDsBefore[i] = partyPanels.get(i).getParty().getPartyID();
		try {
			team.setTeamNumber(Integer.parseInt(teamNumberInput.getTextField().getText().trim()));
			team.setTeamClass(teamClassInput.getTextField().getText().trim());
			String box = boxInput.getTextField().getText().trim();
			// An empty box field is stored as Team.NO_BOX instead of being parsed.
			team.setBoxNumber(box.isEmpty() ? Team.NO_BOX : Integer.parseInt(box));
			team.setTeamName(teamnameInput.getTextField().getText());
			team.setSponsor(sponsorInput.getTextField().getText());
			team.setGroup(groupInput.getTextField().getText());
			// The team is saved before any participant, so a new team already has the ID that the
			// participants are linked to below.
			team.saveData(false);

			for (int i = 0; i < partyPanels.size(); i++) {
				PartyPanel panel = partyPanels.get(i);
				panel.transferToParty();
				Party party = panel.getParty();
				// Participants are skipped only when they are new and both names are blank after
				// trimming, so an untouched empty tab is not stored.
				if (party.getPartyID() > 0
						|| !Nvl.nvl(party.getFirstName(), "").trim().isEmpty()
						|| !Nvl.nvl(party.getLastName(), "").trim().isEmpty()) {
					party.setTeamID(team.getTeamID());
					party.saveData(false);
				}
			}
			// Nothing is committed until the team and all participants have been written.
			globals.getDBConn().commit();

			dispose();
			requeryParent();
			// For a newly created team, a TeamList parent selects the new row by its team_id.
			if (teamIDBefore <= 0 && parent instanceof TeamList)
				((TeamList) parent).setSelectedParameter(Parameter.createSimple("team_id", team.getTeamID()));
		} catch (Exception e) {
			// nichts halb speichern; neue IDs wieder zuruecksetzen
			globals.getDBConn().rollback();
			// After the rollback, the in-memory objects must not keep IDs that no longer exist in
			// the database, or a second save would be treated as an update.
			team.setTeamID(teamIDBefore);
			// Only participants that were new before the attempt are reset, to their earlier value
			// of 0 or less; existing IDs stay as they are.
			for (int i = 0; i < partyPanels.size(); i++)
				if (partyIDsBefore[i] <= 0 && partyPanels.get(i).getParty() != null)
					partyPanels.get(i).getParty().setPartyID(partyIDsBefore[i]);
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Teams: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleCancel() {
		dispose();
	}

	@Override
	protected void setLogger() {
		log = Logger.getLogger(this.getClass());
	}
}
