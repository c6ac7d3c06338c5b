/*
 * Edits the data of one participant (Party) in a vertical stack of labeled inputs. The panel
 * either loads the participant by ID or wraps a Party it is given, and fills the inputs from it.
 * transferToParty writes trimmed values back into the same object; TeamEditor calls it before it
 * saves. If the participant cannot be loaded, party stays null, the inputs stay empty and
 * transferToParty throws.
 */
package gui.element;

import data.Party;

import gui.element.button.JxButton;
import gui.element.combobox.CountryComboBox;
import gui.util.DateVerifier;

import java.awt.GridLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Eingaben für die Daten eines Teilnehmers (Party). Die Eingaben werden erst mit transferToParty()
 * in den Teilnehmer übernommen.
 */
public class PartyPanel extends JPanel {

	private static final int LABEL_WIDTH = 95;

	/**
	 * Kept as a transient instance field so that logging also works in the constructor, which may
	 * report loading errors.
	 */
	protected transient Logger logger = Logger.getLogger(PartyPanel.class);

	/**
	 * This is the object TeamEditor saves. It is null only if loading fails in the ID constructor.
	 */
	private Party party;

	private LabeledTextField firstNameInput;
	private LabeledTextField lastNameInput;
	private LabeledDateField dateOfBirthInput;
	private LabeledTextField streetInput;
	private LabeledTextField postalCodeInput;
	private LabeledTextField cityInput;
	private CountryComboBox countryComboBox;
	private LabeledTextField memberNumberInput;
	private LabeledTextField vehicleBrandInput;
	private LabeledTextField vehicleModelInput;

	/**
	 * Lädt den Teilnehmer partyID (-1 oder 0: neuer Teilnehmer). Eine partyNumber größer 0 ersetzt
	 * die Teilnehmernummer.
	 */
	public PartyPanel(JxButton saveButton, int partyID, int partyNumber) {
		// If loading fails, the error is shown and the panel is still built, so the tab appears.
		// The problem then surfaces later, when transferToParty throws.
		try {
			party = new Party(partyID);
			// TeamEditor passes the tab position here, for example 3 for the empty tab after two
			// participants; 0 or less keeps the loaded number.
			if (partyNumber > 0) {
				party.setPartyNumber(partyNumber);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Fehler beim Laden des Teilnehmers: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		// The inputs must exist before fillFields copies the participant's values into them.
		createForm(saveButton);
		fillFields();
	}

	public PartyPanel(JxButton saveButton, Party party) {
		this.party = party;
		createForm(saveButton);
		fillFields();
	}

	private void createForm(JxButton saveButton) {
		setLayout(new VerticalLayout());

		firstNameInput = new LabeledTextField("Vorname:", "", 20, LABEL_WIDTH);
		add(firstNameInput);

		lastNameInput = new LabeledTextField("Nachname:", "", 20, LABEL_WIDTH);
		add(lastNameInput);

		dateOfBirthInput = new LabeledDateField("Geburtsdatum:", null, 7, LABEL_WIDTH);
		// Das Geburtsdatum ist optional, ein eingetragenes muss aber gültig sein.
		dateOfBirthInput.setInputVerifier(new DateVerifier(LabeledDateField.DATE_PATTERN, saveButton, false, false));
		add(dateOfBirthInput);

		streetInput = new LabeledTextField("Straße:", "", 20, LABEL_WIDTH);
		add(streetInput);

		postalCodeInput = new LabeledTextField("PLZ:", "", 6, LABEL_WIDTH);
		add(postalCodeInput);

		cityInput = new LabeledTextField("Ort:", "", 20, LABEL_WIDTH);
		add(cityInput);

		countryComboBox = new CountryComboBox();
		LabeledComponent countryInput = new LabeledComponent("Land:", countryComboBox, LABEL_WIDTH);
		// A one-cell grid stretches the combo box over the whole input width, which the default
		// flow layout would not do.
		countryInput.getInputPanel().setLayout(new GridLayout(1, 1));
		add(countryInput);

		memberNumberInput = new LabeledTextField("Mitgliedsnr.:", "", 10, LABEL_WIDTH);
		add(memberNumberInput);

		vehicleBrandInput = new LabeledTextField("Fahrzeugmarke:", "", 20, LABEL_WIDTH);
		add(vehicleBrandInput);

		vehicleModelInput = new LabeledTextField("Fahrzeugtyp:", "", 20, LABEL_WIDTH);
		add(vehicleModelInput);
	}

	private void fillFields() {
		// Leaves the inputs empty when the participant could not be loaded.
		if (party == null) return;
		firstNameInput.setText(party.getFirstName());
		lastNameInput.setText(party.getLastName());
		dateOfBirthInput.setDate(party.getDateOfBirth());
		streetInput.setText(party.getStreet());
		postalCodeInput.setText(party.getPostalCode());
		cityInput.setText(party.getCity());
		countryComboBox.setValue(party.getCountryCode());
		memberNumberInput.setText(party.getMemberNumber());
		vehicleBrandInput.setText(party.getVehicleBrand());
		vehicleModelInput.setText(party.getVehicleModel());
	}

	/**
	 * Übernimmt die Eingaben in den Teilnehmer.
	 * 
	 * @throws Exception wenn das Geburtsdatum nicht dem Format dd.MM.yyyy entspricht oder der
	 *             Teilnehmer nicht geladen werden konnte
	 */
	public void transferToParty() throws Exception {
		// An exception here aborts TeamEditor's save and triggers its rollback.
		if (party == null) {
			throw new Exception("Der Teilnehmer konnte nicht geladen werden.");
		}
		// The names are stored trimmed, so TeamEditor's check for blank names also treats input
		// that is only spaces as empty.
		party.setFirstName(firstNameInput.getText().trim());
		party.setLastName(lastNameInput.getText().trim());
		// The date text comes from LabeledDateField, which already trims it; Party parses it and
		// throws on a wrong format.
		party.setDateOfBirth(dateOfBirthInput.getText());
		party.setStreet(streetInput.getText().trim());
		party.setPostalCode(postalCodeInput.getText().trim());
		party.setCity(cityInput.getText().trim());
		party.setCountryCode(countryComboBox.getValue());
		party.setMemberNumber(memberNumberInput.getText().trim());
		party.setVehicleBrand(vehicleBrandInput.getText().trim());
		party.setVehicleModel(vehicleModelInput.getText().trim());
	}

	public Party getParty() {
		return party;
	}

	/**
	 * TeamEditor reads these two fields to build the tab titles.
	 */
	public LabeledTextField getFirstNameInput() {
		return firstNameInput;
	}

	public LabeledTextField getLastNameInput() {
		return lastNameInput;
	}
}
