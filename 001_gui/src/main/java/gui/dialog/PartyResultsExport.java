/*
 * A dialog that exports an individual result ("Einzelauswertung") for one race to a CSV file. The
 * constructor stores the race, team classes, result mode and team number range, then builds a form
 * whose only input is the target path. That path is proposed as the result output directory, plus
 * "Einzel/", plus a name built from the classes. On OK, missing parent directories are created and
 * a PartyResultExportProfile is built from the stored values with the classes joined by TeamClass.
 * The export then runs and the dialog closes; errors show a message and leave it open.
 */
package gui.dialog;

import data.TeamClass;

import exporting.CSVExporter;
import exporting.profile.PartyResultExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Nvl;

public class PartyResultsExport extends JxDialog {
	// Komponenten des Formulars
	private JxButton OkButton = new JxButton("Exportieren");
	private JTextField FileNameInput;
	// Variable
	private int raceID;
	/**
	 * Replaced by the constructor argument; the empty list only stands until then.
	 */
	private ArrayList<String> teamClasses = new ArrayList<String>();
	private String resultMode = "";
	/**
	 * The team number range is passed on unchanged to the export profile.
	 */
	private int teamNumberFrom;
	private int teamNumberTo;
	
	public PartyResultsExport(int raceID, ArrayList<String> teamClasses, String resultMode, int teamNumberFrom, int teamNumberTo)  {
		super("Einzelauswertung exportieren");
		this.raceID = raceID;
		this.teamClasses = teamClasses;
		this.resultMode = resultMode;
		this.teamNumberFrom = teamNumberFrom;
		this.teamNumberTo = teamNumberTo;
		setSize(425, 160);
		setLocation(150, 150);
		setResizable(false);
		createForm();
		setVisible(true);
		setFocus(FileNameInput);
	}
		
	public void createForm() {
		setLayout(new BorderLayout(10, 10));
		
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
		
		// Eingabefeld für den Dateinamen
		JPanel FileNamePanel = new JPanel();
		FileNamePanel.setLayout(new VerticalLayout(10));
		// The proposal is computed from teamClasses, so the constructor must assign the fields
		// before calling createForm.
		FileNameInput = new JTextField(globals.getResultOutputDirectory() + "Einzel/" + getFileNameProposal(), 30);
		FileNamePanel.add(new JLabel("Exportieren in Datei"));			
		FileNamePanel.add(FileNameInput);
		MainPanel.add(FileNamePanel);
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
	
	/**
	 * Joins the class names with "_" and appends ".csv" after the last one. For example, ["A",
	 * "B"] gives "A_B.csv". An empty list gives an empty string, so the field then holds only the
	 * directory plus "Einzel/".
	 */
	public String getFileNameProposal() {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < teamClasses.size(); i++) {
			if (i > 0)
				sb.append("_");
			sb.append(teamClasses.get(i));
			if (i == (teamClasses.size() - 1))
				sb.append(".csv");
		}
		return Nvl.nvl(sb.toString(), "");
	}
		
	public void handleOk() {
		try { 
			CSVExporter exp = new CSVExporter();
			File exportFile = new File(FileNameInput.getText());
			// getParentFile is null for a bare file name; only a named, absent directory is
			// created, including any missing parents.
			File dir = exportFile.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			exp.setOutputFile(exportFile);
			// The class list is passed in the string form produced by
			// TeamClass.convertArrayToString rather than as the list itself.
			PartyResultExportProfile profile = new PartyResultExportProfile(raceID, TeamClass.convertArrayToString(teamClasses), resultMode, teamNumberFrom, teamNumberTo);
			exp.setProfile(profile);
			exp.exportData();
			dispose();

		}
		catch (FileNotFoundException e1) {
			// A FileNotFoundException from setting up or writing the file is reported as an
			// invalid export file. Any other error shows its own message.
			logger.warn(e1.getMessage());
			JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei", "Fehler beim Exportieren der Einzelauswertung", JOptionPane.ERROR_MESSAGE);			
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Exportieren der Einzelauswertung", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void handleCancel() {
		dispose();
	}
}
