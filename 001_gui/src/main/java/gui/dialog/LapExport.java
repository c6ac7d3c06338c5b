/*
 * Dialog that exports the lap times of the current race to a CSV file. It proposes a path built
 * from the result output directory, a "Rundenzeiten/" subfolder and the race name. On OK it
 * creates any missing parent folders, then runs a CSVExporter with a LapExportProfile for the
 * current race ID and the milliseconds option. The dialog closes only when the export succeeds;
 * otherwise it shows an error and stays open.
 */
package gui.dialog;

import data.Race;

import exporting.CSVExporter;
import exporting.profile.LapExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Nvl;

/**
 * Dialog window for exporting lap times
 *
 */
@SuppressWarnings("serial")
public class LapExport extends JxDialog {

	/**
	 * Created at declaration so it exists before createForm adds it and attaches its listener.
	 */
	private JxButton OkButton = new JxButton("Exportieren");
	private JTextField FileNameInput;
	private LabeledCheckBox showMillisInput;
	
	public LapExport() {
		super("Rundenzeiten-Export (Lauf)");
		setSize(425, 200);
		setLocation(150,150);
		setResizable(false);
		createForm();
		setVisible(true);
		// Focus is requested only after the dialog has been made visible.
		setFocus(FileNameInput);
	}

	public void createForm() {

		setLayout(new BorderLayout(10, 10));

		// The main panel
		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new GridLayout(1, 1));
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory
				.createEtchedBorder()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// The panel with filename elements
		JPanel FileNamePanel = new JPanel();
		FileNamePanel.setLayout(new VerticalLayout(10));
		// Parts are joined as plain strings, e.g. output directory "out/" and race "Cup" give
		// "out/Rundenzeiten/Cup.csv".
		FileNameInput = new JTextField(globals.getResultOutputDirectory()+"Rundenzeiten/" + getFileNameProposal(), 30);
		FileNamePanel.add(new JLabel("Exportieren in Datei"));
		FileNamePanel.add(FileNameInput);
		showMillisInput = new LabeledCheckBox("Millisekunden bei Rundenzeiten: ", false, 200);
		FileNamePanel.add(showMillisInput);
		MainPanel.add(FileNamePanel);
		add(MainPanel, BorderLayout.CENTER);

		// The buttons
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());
		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		ButtonPanel.add(OkButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);
		OkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleOk();
			}
		});
		CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleCancel();
			}
		});
		add(ButtonPanel, BorderLayout.SOUTH);

	}

	/**
	 * Suggests a default filename
	 * or
	 * Vorschlag für ein Dateiname
	 * 
	 * @return
	 * 			Suggestion of the form <Race_name>.csv, or an empty string on error
	 * 			Vorschlag der Form <Veranstaltungs-Namen>.csv
	 */
	public String getFileNameProposal(){
		try {
			Race race = new Race(globals.getCurrentRaceID());
			// A null race name gives ".csv"; any failure, such as no current race, gives "", so
			// only the folder path is proposed.
			return Nvl.nvl(race.getRaceName(), "") + ".csv";
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Exports the lap times of the current race to the given csv-file
	 * or
	 * Rundenzeiten in die angegebene CSV-Datei exportieren
	 * 
	 * @see gui.dialog.common.JxDialog#handleOk()
	 */
	public void handleOk() {
		try {
			CSVExporter exp = new CSVExporter();
			// The apostrophe handling is taken from the global CleanApostrophe setting.
			exp.setCleanApostrophe(globals.getConfig().getBooleanProperty("CleanApostrophe"));
			// Create dir if necessary
			File exportFile = new File(FileNameInput.getText());
			File dir = exportFile.getParentFile();
			// getParentFile is null for a bare file name, which is written relative to the working
			// directory with no folder created.
			if(dir != null && !dir.exists())
				dir.mkdirs();
			exp.setOutputFile(exportFile);
			// The checkbox decides whether lap times include milliseconds.
			LapExportProfile profile = new LapExportProfile(globals.getCurrentRaceID(), showMillisInput.getCheckBox().isSelected());
			exp.setProfile(profile);
			exp.exportData();
			dispose();
		} catch (FileNotFoundException e1) {
			logger.warn(e1.getMessage());
			// Caught before the general Exception so that an unusable path gets a fixed, readable
			// message.
			JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei", "Fehler beim Exportieren der Rundenzeiten", JOptionPane.ERROR_MESSAGE);			
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Exportieren der Rundenzeiten", JOptionPane.ERROR_MESSAGE);			
		}
	}

	public void handleCancel() {
		// Closes without exporting.
		this.dispose();
	}

}
