/*
 * Variant of the team editor that moves a team into another race. It adds a race selector to the
 * inherited form and recalculates the proposed team number whenever the selected race or the team
 * class changes. Saving assigns the chosen race to the team before the inherited save runs. It
 * then makes that race the current one, reselects the team in a TeamList parent and resets the
 * last bookings.
 */
package gui.dialog;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.element.LabeledComponent;
import gui.element.combobox.RaceComboBox;
import gui.element.list.TeamList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;

/**
 * Teamdetails zum Verschieben eines Teilnehmers in einen anderen Lauf.
 *
 */
public class MoveRaceTeamEditor extends TeamEditor {

	/**
	 * Combobox der Rennen.
	 */
	protected RaceComboBox raceComboBox;
	/**
	 * Labelled wrapper of raceComboBox, placed in teamPanel.
	 */
	private LabeledComponent raceInput;

	public MoveRaceTeamEditor() {
		super();
	}

	public MoveRaceTeamEditor(Requeryable parent)  {
		super(parent);
	}

	public MoveRaceTeamEditor(Requeryable parent, Parameter parameter) {
		super(parent, parameter);
	}

	/**
	 * Initialisiert Grössen, Titel und den Fokus.
	 */
	@Override
	public void customize() {
		// Runs the inherited setup first, then overrides its size and title and moves the focus to
		// the class input.
		super.customize();
		setSize(380, 565);
		setLocation(150, 150);
		setTitle("Teilnehmer verschieben");
		setFocus(teamClassInput.getTextField());
	}

	/**
	 * Nimmt die Anpassungen der Teamdetails vor.
	 * Fuegt die Auswahl des neuen Laufs ein.
	 */
	@Override
	public void createForm() {
		raceComboBox = new RaceComboBox(false);
		raceComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The selected item's value is parsed as the race ID, and the next number for
					// that race and the current class code replaces the team number.
					int raceID = Integer.parseInt(raceComboBox.getSelectedItem().getValue());
					String teamClassCode = teamClassInput.getText();
					teamNumberInput.getTextField().setText(String.valueOf(team.getNextTeamNumber(raceID, teamClassCode)));
				}
	   			catch(NullPointerException npe) {
	   				// kein Lauf ausgewaehlt
	   			}
			}
		});
		raceInput = new LabeledComponent("Neuer Lauf", raceComboBox, labelWidth);
		// Added to teamPanel before super.createForm runs, which builds the inherited inputs that
		// the listeners here read.
		teamPanel.add(raceInput);

		super.createForm();
		// Each key release in the class input recomputes the proposed number, so it follows the
		// class code as it is typed.
		teamClassInput.getTextField().addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent keyEvent) {
			}

			public void keyReleased(KeyEvent kevt) {
				// ignore enter and tab
	   			if (!(kevt.getKeyCode() == KeyEvent.VK_ENTER) && !(kevt.getKeyCode() == KeyEvent.VK_TAB)) {
	   				try {
	   					int raceID = Integer.parseInt(raceComboBox.getSelectedItem().getValue());
	   					String teamClassCode = teamClassInput.getText();
	   					teamNumberInput.getTextField().setText(String.valueOf(team.getNextTeamNumber(raceID, teamClassCode)));
	   				}
	   				catch(NullPointerException npe) {
	   					// kein Lauf ausgewaehlt
	   				}
	   			}
			}

			public void keyTyped(KeyEvent keyEvent) {
			}
		});
	}

	/**
	 * Speichert das Team und das Rennen, wohin das Team verschoben werden soll.
	 */
	@Override
	public void handleSave() {
		// An invalid form stops here without touching the team.
		if (!checkForm()) return;
		try {
			// The race has to be set before super.handleSave so that the saved team already
			// belongs to the new race.
			team.setRaceID(raceComboBox.getRaceId());
			super.handleSave();
			Globals globals = Globals.getInstance();
			// Makes the target race the current one for the rest of the application.
			globals.setCurrentRaceID(raceComboBox.getRaceId());
			if (parent!= null) {
				if (parent instanceof TeamList) {
					TeamList teamList = (TeamList)parent;
					teamList.setSelectedParameter(Parameter.createSimple("team_id", team.getTeamID()));
				}
			}
			// Called last, once the team is saved and the current race has been switched.
			globals.resetAllLastBookings(true, true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Fehler beim Speichern des Teams: " + e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
}
