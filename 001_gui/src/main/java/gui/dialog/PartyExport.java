/*
 * A dialog that exports participants of the chosen races to a CSV file. The race list is filled
 * and preselected with the current race. Two buttons select all rows or none. A combo box picks
 * one of two export profiles by key, and a text field holds the target path, prefilled with the
 * output directory. handleOk checks that a race is selected and asks before overwriting an
 * existing file. It then hands the selected race rows to the chosen profile, runs the CSVExporter
 * and closes the dialog. Every error is shown as a message and keeps the dialog open.
 */
package gui.dialog;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import exporting.CSVExporter;
import exporting.profile.CCAPartyExportProfile;
import exporting.profile.PartyExportProfile;

import global.Parameter;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.combobox.common.DefaultComboBox;
import gui.element.combobox.common.JxComboBox;
import gui.element.list.RaceSelectList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.VerticalLayout;

public class PartyExport extends JxDialog {
	// Komponenten des Formulars
	private JxButton OkButton             = new JxButton("Exportieren");
	/**
	 * Its selection model is the single source for the export. Both bulk buttons and
	 * getRaceSelection read or change it.
	 */
	private RaceSelectList raceSelectList;
	private JxComboBox ProfileComboBox;
	private JTextField FileNameInput;
	
	public PartyExport()  {
		super("Teilnehmer exportieren");
		setSize(424, 243);
		setResizable(false);
		setLocation(150, 150);
		createForm();
		setVisible(true);
		setFocus(FileNameInput);
	}
		
	public void createForm() {
		setLayout(new BorderLayout());
		
		// Hauptbereich
		
		// äußere Umrandung des MainPanel
		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new GridLayout(1, 1));
		MainPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createCompoundBorder(
								BorderFactory.createEmptyBorder(10, 5, 5, 5),
								BorderFactory.createEtchedBorder()
						),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)
				)
		);
		// Hauptbereich
		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(
				BorderFactory.createEmptyBorder(0, 0, 0, 0)
		);
		optionPanel.setLayout(new BorderLayout());
		
		// If building the race list fails, an error message is shown, but the main panel and the
		// button bar are still added.
		try {
			// Laufauswahl
			raceSelectList = new RaceSelectList();
			raceSelectList.requery();
			// Preselects the row whose race_id equals the current race.
			raceSelectList.setSelectedParameter(Parameter.createSimple("race_id", globals.getCurrentRaceID()));
			// Whenever the list gains focus, focus is passed straight on to the file name field,
			// so the keyboard cursor stays in the path input.
			raceSelectList.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					FileNameInput.requestFocusInWindow();
				}
				public void focusLost(FocusEvent e) {}
			});		
			optionPanel.add(raceSelectList, BorderLayout.WEST);
			// Swing lets a component have only one parent, so wrapping the list in the scroll pane
			// moves it out of the WEST slot. The scroller, added without a constraint, fills the
			// BorderLayout centre.
			JScrollPane RaceScroller = new JScrollPane(raceSelectList);
			optionPanel.add(RaceScroller);
	
			// rechtes Panel, das die Buttons enthält
			JPanel FileNamePanel = new JPanel();
			FileNamePanel.setLayout(new VerticalLayout());
			FileNamePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			
			// Button Alle Läufe auswählen	
			JPanel AllRacePanel = new JPanel();
			AllRacePanel.setLayout(new GridLayout(1, 1));
			AllRacePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			SmallButton AllRaceButton = new SmallButton("Alle Läufe auswählen");
			AllRaceButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent event) {
							chooseAllRaces();
						}
					}
			);
			AllRacePanel.add(AllRaceButton);
			FileNamePanel.add(AllRacePanel);
	
			// Button Alle Läufe abwählen
			JPanel NoRacePanel = new JPanel();
			NoRacePanel.setLayout(new GridLayout(1, 1));
			NoRacePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 13, 0));
			SmallButton NoRaceButton = new SmallButton("Alle Läufe abwählen");
			NoRaceButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent event) {
							chooseNoRace();
						}
					}
			);
			NoRacePanel.add(NoRaceButton);
			FileNamePanel.add(NoRacePanel);
			
			// Exportprofil
			JxComboBoxModel profilModel = new JxComboBoxModel();
			// These keys are compared literally in handleOk to pick the profile class. A changed
			// key must be changed there too.
			profilModel.addElement(new JxComboBoxModelValue("DRIVERS_CSV", "1-4 Fahrer, CSV (Standard)"));
			profilModel.addElement(new JxComboBoxModelValue("2_DRIVERS_CCA_CSV", "1/2 Fahrer, CSV (CCA/IGE)"));
			
			ProfileComboBox = new DefaultComboBox(profilModel);
			FileNamePanel.add(new JLabel("Export-Format"));			
			FileNamePanel.add(ProfileComboBox);
			
			// FileNamenInput-Feld am rechten Rand unten
			FileNameInput = new JTextField(globals.getOutputDirectory(), 30);
			FileNamePanel.add(new JLabel("Exportieren in Datei"));			
			FileNamePanel.add(FileNameInput);
			optionPanel.add(FileNamePanel, BorderLayout.EAST);
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, "Fehler in Laufauswahl: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

		MainPanel.add(optionPanel);
		add(MainPanel, BorderLayout.CENTER);
		
		// Button Panel
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());
		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		ButtonPanel.add(OkButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);

		OkButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					handleOk();
				}
			}
		);

		CancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent event) {
					handleCancel();
				}
			}
		);	

		add(ButtonPanel, BorderLayout.SOUTH);
	}
	
	private void chooseAllRaces() {
		ListSelectionModel model = raceSelectList.getSelectionModel();
		// Selects rows 0 through rowCount-1. For example, with 5 races the interval is 0..4.
		model.setSelectionInterval(0, raceSelectList.getModel().getRowCount() - 1);
		FileNameInput.requestFocusInWindow();
	}
	
	private void chooseNoRace() {
		ListSelectionModel model = raceSelectList.getSelectionModel();
		model.clearSelection();
		FileNameInput.requestFocusInWindow();
		
	}
	
	public void handleOk() {
		try {
			// An empty selection is raised as a plain Exception, so the general handler below
			// shows its text "Kein Lauf gewählt" as the message.
			if (raceSelectList.getSelectionModel().isSelectionEmpty()) {
				throw new Exception("Kein Lauf gewählt");
			}
			File file = new File(FileNameInput.getText());
			// Starts at 0, which equals JOptionPane.YES_OPTION, so a path with no existing file
			// exports without asking. For an existing file, OK returns 0 and the export goes
			// ahead, while Cancel returns 2 and the dialog simply stays open.
			int check = 0;
			if (file.exists() && file.isFile()) {
				check = JOptionPane.showConfirmDialog(this.getRootPane(), "Die Datei ist bereits vorhanden. Soll diese überschrieben werden?", "Achtung", JOptionPane.OK_CANCEL_OPTION);
			}
			if (check == JOptionPane.YES_OPTION) {
				CSVExporter exp = new CSVExporter();
				exp.setOutputFile(file);
				
				// Exportprofil auswerten
				if (ProfileComboBox.getSelectedItem().getValue().equals("DRIVERS_CSV")) {
					exp.setProfile(new PartyExportProfile(getRaceSelection()));
				} else if (ProfileComboBox.getSelectedItem().getValue().equals("2_DRIVERS_CCA_CSV")) {
					exp.setProfile(new CCAPartyExportProfile(getRaceSelection()));
				}
				exp.exportData();
				dispose();
			}
		}
		catch (FileNotFoundException e1) {
			logger.warn(e1.getMessage());
			JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei", "Fehler beim Exportieren der Teilnehmer", JOptionPane.ERROR_MESSAGE);			
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Exportieren der Teilnehmer", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Collects the column-0 value of each selected row, in row order. For example, with rows 0 and
	 * 2 selected out of 3, the Vector holds two values, first row 0's, then row 2's.
	 */
	private Vector getRaceSelection() {
		Vector v = new Vector();
		ListSelectionModel model = raceSelectList.getSelectionModel();
		for (int i = 0; i < raceSelectList.getRowCount(); i++) {
			if (model.isSelectedIndex(i)) 
				v.add(raceSelectList.getValueAt(i,0));
		}
		return v;
	}
	
	public void handleCancel() {
		dispose();
	}

	private void setSelection() {
		// Alle Rows des RaceSelects durchsuchen und entsprechende selektieren
		for (int i = 0; i < raceSelectList.getRowCount(); i++) {
			if (raceSelectList.getJxModel().getIntegerValueAt(i, "race_id").intValue() == globals.getCurrentRaceID())
				raceSelectList.addRowSelectionInterval(i, i);
		}
	}
}
