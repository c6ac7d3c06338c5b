/*
 * Edits or creates a time-sum result definition, which is a set of selected team classes plus up
 * to three races. customize reads time_sum_result_def_id, or uses -1 without a parameter, and sets
 * the title. createForm then builds and requeries the class list and the three race combo boxes,
 * and fillFields loads an existing definition into them. handleSave copies the selection and race
 * IDs back into the definition object kept from fillFields, saves it, closes the dialog and
 * requeries the parent.
 */
package gui.dialog;

import data.TimeSumResultDefinition;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.RaceComboBox;
import gui.element.list.MXTeamClassList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Nvl;

public class TimeSumResultDefinitionEditor extends Editor {

	/**
	 * Zero or less means a new definition and selects the "Neue" title.
	 */
	private int definitionID;

	private MXTeamClassList teamClassList;
	private RaceComboBox raceComboBox1;
	private RaceComboBox raceComboBox2;
	private RaceComboBox raceComboBox3;
	
	/**
	 * Created by fillFields and filled and saved by handleSave.
	 */
	private TimeSumResultDefinition TimeSumResultDefinition;

	private JxButton saveButton;
	
	private final int labelWidth = 120;

	public TimeSumResultDefinitionEditor() {
		super();
	}

	public TimeSumResultDefinitionEditor(Requeryable parent) {
		super(parent);
	}

	public TimeSumResultDefinitionEditor(Requeryable parent, Parameter parameter) {
		super(parent, parameter);
	}

	@Override
	public void customize() {

		if (parameter == null) {
			definitionID = -1;
		} else {
			definitionID = parameter.getIntValue("time_sum_result_def_id");
		}

		setSize(270, 400);
		setLocation(150, 150);
		setResizable(false);

		if (definitionID <= 0) {
			setTitle("Neue Auswertungsdefintion");
		} else {
			setTitle("Auswertungsdefinition ändern");
		}

		createForm();
		fillFields();
	}

	@Override
	public void createForm() {

		setLayout(new BorderLayout());

		// Main Panel - Tabelle und Daten
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));

		// Team class list
		JPanel teamClassPanel = new JPanel();
		teamClassPanel.setLayout(new GridLayout(1, 1));
		teamClassPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		teamClassList = new MXTeamClassList();
		// The list only offers classes of the current event, read from globals when the form is
		// built.
		teamClassList.setParameter(Parameter.createSimple("event_id", globals.getCurrentEventID()));
		teamClassList.requery();
		teamClassPanel.add(teamClassList);
		teamClassPanel.add(new JScrollPane(teamClassList)); // damit die
															// Liste
															// scrollt
		mainPanel.add(teamClassPanel, BorderLayout.CENTER);
		
		// Race comboboxes
		JPanel racePanel = new JPanel();
		racePanel.setLayout(new VerticalLayout(5));
		
		JPanel racePanel1 = new JPanel();
		racePanel1.setLayout(new VerticalLayout(5));
		racePanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		raceComboBox1 = new RaceComboBox(false, true);
		// Only show races that are composed of no party pools
		raceComboBox1.setNoPartyPoolOnly();
		raceComboBox1.requery();
		LabeledComponent race1 = new LabeledComponent("1. Wertungslauf:", raceComboBox1, labelWidth);
		
		racePanel1.add(race1);

		JPanel racePanel2 = new JPanel();
		// Panels two and three share the first panel's layout and border objects, so a change to
		// racePanel1's border shows on all three.
		racePanel2.setLayout(racePanel1.getLayout());
		racePanel2.setBorder(racePanel1.getBorder());
		
		raceComboBox2 = new RaceComboBox(false, true);
		// Boxes two and three start at race ID -1, while box one keeps the RaceComboBox default.
		// fillFields also falls back to -1 for a slot without a race.
		raceComboBox2.setRaceID(-1);
		raceComboBox2.setNoPartyPoolOnly();
		raceComboBox2.requery();
		LabeledComponent race2 = new LabeledComponent("2. Wertungslauf:", raceComboBox2, labelWidth);
		
		racePanel2.add(race2);

		JPanel racePanel3 = new JPanel();
		racePanel3.setLayout(racePanel1.getLayout());
		racePanel3.setBorder(racePanel1.getBorder());

		raceComboBox3 = new RaceComboBox(false, true);
		raceComboBox3.setRaceID(-1);
		raceComboBox3.setNoPartyPoolOnly();
		raceComboBox3.requery();
		LabeledComponent race3 = new LabeledComponent("3. Wertungslauf:", raceComboBox3, labelWidth);
		
		racePanel3.add(race3);
		
		racePanel.add(racePanel1);
		racePanel.add(racePanel2);
		racePanel.add(racePanel3);
		
		// The race boxes sit east of the class list, which takes the remaining centre space.
		mainPanel.add(racePanel, BorderLayout.EAST);
				
		add(mainPanel, BorderLayout.CENTER);

		// Button Bereich
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());

		saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleOk();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});

		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void fillFields() {
		try {
			// The definition object is built for new IDs too, so handleSave always has one to
			// fill.
			TimeSumResultDefinition = new TimeSumResultDefinition(definitionID);
			if (definitionID > 0) {
				// Only an existing definition restores its selection and race slots. Nvl maps a
				// missing race ID to -1, so a definition with two races leaves box three at -1.
				teamClassList.setSelectedTeamClasses(TimeSumResultDefinition.getTeamClasses());
				
				raceComboBox1.setRaceID(Nvl.nvl(TimeSumResultDefinition.getRaceID1(), -1));
				raceComboBox2.setRaceID(Nvl.nvl(TimeSumResultDefinition.getRaceID2(), -1));
				raceComboBox3.setRaceID(Nvl.nvl(TimeSumResultDefinition.getRaceID3(), -1));
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			// A load error is logged and shown, and the dialog stays open.
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

	}

	@Override
	public void handleSave() {
		try {

			// At least one team class is required, but the three race boxes are not checked.
			if (teamClassList.getSelectedTeamClasses().size() == 0) {
				throw new Exception("Bitte eine Klasse wählen");
			}

			TimeSumResultDefinition.setTeamClasses(teamClassList.getSelectedTeamClasses());
			TimeSumResultDefinition.setRaceID1(raceComboBox1.getRaceId());
			TimeSumResultDefinition.setRaceID2(raceComboBox2.getRaceId());
			TimeSumResultDefinition.setRaceID3(raceComboBox3.getRaceId());

			// dispose and requeryParent run only if saveData returns. Otherwise the error is
			// logged with its stack trace and shown, and the dialog stays open.
			TimeSumResultDefinition.saveData();
			dispose();
			requeryParent();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Fehler beim Speichern der Definition: " + e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	@Override
	public void handleCancel() {
		// Closes without saving the definition.
		dispose();
	}
	
	@Override
	protected void setLogger() {
		// Assigns the base class's log field a logger named after this class.
		log = Logger.getLogger(this.getClass());
	}
}
