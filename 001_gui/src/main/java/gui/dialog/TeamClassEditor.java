/*
 * Swing dialog that creates or edits one team class. customize takes code and event from the
 * parameter, sizes and titles the dialog, builds the form, loads a TeamClass into the fields and
 * focuses the first editable input. Capacity, age and laps are each a checkbox with from/to fields
 * that can be edited only while it is checked. handleSave validates, copies every input into the
 * TeamClass, saves it, closes the dialog, requeries the parent and, for a TeamClassList, reselects
 * the saved class.
 */
package gui.dialog;

import data.TeamClass;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.TeamClassList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Nvl;

/**
 * Dialog zum Anlegen und Aendern einer Klasse. Der Parameter "pk" ist class_code-event_id, wie
 * TeamClassList ihn liefert; ohne Parameter wird eine Klasse in der aktuellen Veranstaltung
 * angelegt. Der Code gehoert zum Schluessel und ist bei einer bestehenden Klasse nicht aenderbar.
 */
public class TeamClassEditor extends Editor {

	/**
	 * Shared label width passed to every labeled input so their input columns line up.
	 */
	private final int labelWidth = 110;

	private LabeledTextField classCodeInput;
	private LabeledTextField classNameInput;
	private LabeledTextField descriptionInput;

	private LabeledCheckBox capacityEnabledInput;
	private LabeledTextField capacityFromInput;
	private LabeledTextField capacityToInput;

	private LabeledCheckBox ageEnabledInput;
	private LabeledTextField ageFromInput;
	private LabeledTextField ageToInput;

	private LabeledCheckBox lapsEnabledInput;
	private LabeledTextField lapsFromInput;
	private LabeledTextField lapsToInput;

	/**
	 * Empty for a new class; this decides the title, the focus and whether the code field can be
	 * edited.
	 */
	private String classCode;
	private int eventID;
	/**
	 * Loaded in fillFields and reused by handleSave, which writes the inputs back into this same
	 * object.
	 */
	private TeamClass teamClass;

	public TeamClassEditor() {
		super();
	}

	public TeamClassEditor(Requeryable parent) {
		super(parent);
	}

	public TeamClassEditor(Requeryable parent, Parameter parameter) {
		super(parent, parameter);
	}

	@Override
	public void customize() {
		// pk = class_code-event_id, der Code kann selbst ein "-" enthalten
		String pk = parameter == null ? null : parameter.getStringValue("pk");
		// Splitting at the last hyphen keeps hyphens inside the code: "A-1-7" gives code "A-1" and
		// event 7. A pk without any hyphen is treated like a missing parameter, so a new class is
		// created; a non-numeric suffix makes parseInt throw.
		if (pk == null || pk.lastIndexOf('-') < 0) {
			classCode = "";
			eventID = globals.getCurrentEventID();
		} else {
			classCode = pk.substring(0, pk.lastIndexOf('-'));
			eventID = Integer.parseInt(pk.substring(pk.lastIndexOf('-') + 1));
		}

		setSize(360, 440);
		setLocation(150, 150);
		if (classCode.isEmpty())
			setTitle("Neue Klasse");
		else
			setTitle("Klasse ändern");

		// fillFields writes into inputs that createForm creates, so this order is required; the
		// focus is set only after both.
		createForm();
		fillFields();
		if (classCode.isEmpty())
			setFocus(classCodeInput.getTextField());
		else
			setFocus(classNameInput.getTextField());
	}

	@Override
	public void createForm() {
		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 5, 5, 5),
						BorderFactory.createEtchedBorder()),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		classCodeInput = new LabeledTextField("Klasse:", "", 5, labelWidth);
		mainPanel.add(classCodeInput);
		classNameInput = new LabeledTextField("Name:", "", 20, labelWidth);
		mainPanel.add(classNameInput);
		descriptionInput = new LabeledTextField("Beschreibung:", "", 20, labelWidth);
		mainPanel.add(descriptionInput);

		capacityEnabledInput = new LabeledCheckBox("Hubraum:", false, labelWidth);
		capacityFromInput = new LabeledTextField("von:", "", 5, labelWidth);
		capacityToInput = new LabeledTextField("bis:", "", 5, labelWidth);
		mainPanel.add(createRangePanel(capacityEnabledInput, capacityFromInput, capacityToInput));

		ageEnabledInput = new LabeledCheckBox("Alter:", false, labelWidth);
		ageFromInput = new LabeledTextField("von:", "", 5, labelWidth);
		ageToInput = new LabeledTextField("bis:", "", 5, labelWidth);
		mainPanel.add(createRangePanel(ageEnabledInput, ageFromInput, ageToInput));

		lapsEnabledInput = new LabeledCheckBox("Runden:", false, labelWidth);
		lapsFromInput = new LabeledTextField("von:", "", 5, labelWidth);
		lapsToInput = new LabeledTextField("bis:", "", 5, labelWidth);
		mainPanel.add(createRangePanel(lapsEnabledInput, lapsFromInput, lapsToInput));

		add(mainPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		JxButton saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		// The help button stays disabled and has no listener.
		helpButton.setEnabled(false);
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleSave();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleCancel();
			}
		});
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Schalter mit von/bis darunter; von/bis sind nur bei gesetztem Schalter eingebbar.
	 */
	private JPanel createRangePanel(final LabeledCheckBox enabledInput, final LabeledTextField fromInput,
			final LabeledTextField toInput) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(3, 1));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		panel.add(enabledInput);
		panel.add(fromInput);
		panel.add(toInput);
		// Toggles from/to only on user clicks; fillFields sets the initial state through setRange.
		enabledInput.getCheckBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fromInput.getTextField().setEnabled(enabledInput.getCheckBox().isSelected());
				toInput.getTextField().setEnabled(enabledInput.getCheckBox().isSelected());
			}
		});
		return panel;
	}

	/**
	 * Sets the enabled state of from/to explicitly, because setSelected on the checkbox does not
	 * fire its action listener.
	 */
	private void setRange(LabeledCheckBox enabledInput, boolean enabled, LabeledTextField fromInput, String from,
			LabeledTextField toInput, String to) {
		enabledInput.getCheckBox().setSelected(enabled);
		fromInput.getTextField().setText(from);
		toInput.getTextField().setText(to);
		fromInput.getTextField().setEnabled(enabled);
		toInput.getTextField().setEnabled(enabled);
	}

	@Override
	protected void fillFields() {
		try {
			// Any exception while loading or filling is logged and shown in a dialog; inputs
			// filled before it keep their values.
			teamClass = new TeamClass(classCode, eventID);
			classCodeInput.getTextField().setText(classCode);
			// Der Code ist Teil des Schluessels
			classCodeInput.getTextField().setEditable(classCode.isEmpty());
			// Nvl turns a null name or description into empty text for the field.
			classNameInput.getTextField().setText(Nvl.nvl(teamClass.getClassName(), ""));
			descriptionInput.getTextField().setText(Nvl.nvl(teamClass.getDescription(), ""));
			setRange(capacityEnabledInput, teamClass.isCapacityEnabled(), capacityFromInput,
					teamClass.getCapacityFromString(), capacityToInput, teamClass.getCapacityToString());
			setRange(ageEnabledInput, teamClass.isAgeEnabled(), ageFromInput,
					teamClass.getAgeFromString(), ageToInput, teamClass.getAgeToString());
			setRange(lapsEnabledInput, teamClass.isLapsEnabled(), lapsFromInput,
					teamClass.getLapsFromString(), lapsToInput, teamClass.getLapsToString());
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, "Fehler bei Anzeige der Klasse: " + e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	private boolean checkForm() {
		// The checks run left to right and stop at the first failure. Only the code is mandatory;
		// each from/to must pass the integer check, followed by checkFieldGreaterEvenInt on the
		// pair. The checks run even when a range checkbox is cleared.
		return checkFieldMandatory(classCodeInput)
				&& checkFieldInteger(capacityFromInput) && checkFieldInteger(capacityToInput)
				&& checkFieldGreaterEvenInt(capacityFromInput, capacityToInput)
				&& checkFieldInteger(ageFromInput) && checkFieldInteger(ageToInput)
				&& checkFieldGreaterEvenInt(ageFromInput, ageToInput)
				&& checkFieldInteger(lapsFromInput) && checkFieldInteger(lapsToInput)
				&& checkFieldGreaterEvenInt(lapsFromInput, lapsToInput);
	}

	/**
	 * Speichert die Klasse; eine neue Klasse mit vorhandenem Code wirft TeamClassExistsException.
	 */
	@Override
	public void handleSave() {
		if (!checkForm())
			return;
		try {
			// The code is copied only for a new class, in line with the field being read-only for
			// existing ones.
			if (teamClass.isNew())
				teamClass.setClassCode(classCodeInput.getTextField().getText());
			teamClass.setClassName(classNameInput.getTextField().getText());
			teamClass.setDescription(descriptionInput.getTextField().getText());
			teamClass.setCapacityEnabled(capacityEnabledInput.getCheckBox().isSelected());
			// From/to texts are stored whatever the checkbox says, so a disabled range keeps its
			// values.
			teamClass.setCapacityFrom(capacityFromInput.getTextField().getText());
			teamClass.setCapacityTo(capacityToInput.getTextField().getText());
			teamClass.setAgeEnabled(ageEnabledInput.getCheckBox().isSelected());
			teamClass.setAgeFrom(ageFromInput.getTextField().getText());
			teamClass.setAgeTo(ageToInput.getTextField().getText());
			teamClass.setLapsEnabled(lapsEnabledInput.getCheckBox().isSelected());
			teamClass.setLapsFrom(lapsFromInput.getTextField().getText());
			teamClass.setLapsTo(lapsToInput.getTextField().getText());
			teamClass.saveData();
			// Closes first, then requeries; the selection key uses the same code-event format that
			// customize parses, so the refreshed list can locate the saved class.
			dispose();
			requeryParent();
			if (parent instanceof TeamClassList)
				((TeamClassList) parent).setSelectedParameter(
						Parameter.createSimple("pk", teamClass.getClassCode() + "-" + teamClass.getEventID()));
		} catch (Exception e) {
			// On any failure, including from saveData, the dialog stays open with the entered
			// values so they can be corrected.
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleCancel() {
		// Closes without writing anything; changes made in the inputs are discarded.
		dispose();
	}

	@Override
	protected void setLogger() {
		// Sets the inherited log field that the error handlers above write to.
		log = Logger.getLogger(this.getClass());
	}
}
