/*
 * Lets the user export a race's results for a list of team classes into a CSV file at a path they
 * can edit. The constructor stores the race id, classes and result mode, builds the form and shows
 * the dialog. The suggested path is the configured result output directory followed by
 * getFileNameProposal. handleOk configures a CSVExporter, creates missing parent directories,
 * picks an export profile from the result mode and exports. On success the dialog closes; on
 * failure it stays open and shows the error.
 */
package gui.dialog;

import data.TeamClass;

import exporting.CSVExporter;
import exporting.profile.FastestLapResultExportProfile;
import exporting.profile.MixedResultExportProfile;
import exporting.profile.RaceResultExportProfile;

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

/**
 * ResultExport
 *
 */
public class ResultExport extends JxDialog
{
	private JxButton okButton = new JxButton("Exportieren");
	private JTextField fileNameInput;
	private int raceId = -1;
	/**
	 * This empty list is replaced by the constructor argument, so the list passed in is the one
	 * that is used.
	 */
	private ArrayList<String> teamClasses = new ArrayList<String>();
	/**
	 * Compared against "FASTEST_LAP" and "MIXED" in handleOk; any other value selects the
	 * race-result profile.
	 */
	private String resultMode;

	/**
	 * Konstruktor
	 * @param raceId
	 * @param teamClasses
	 * @param resultMode
	 */
	public ResultExport(int raceId, ArrayList<String> teamClasses, String resultMode){
		super("Auswertung exportieren");

		this.raceId = raceId;
		this.resultMode = resultMode;
		this.teamClasses = teamClasses;

		setSize(425, 160);
		setLocation(150, 150);
		setResizable(false);

		createForm();
		// The dialog is made visible before the focus is set on the file name field.
		setVisible(true);

		setFocus(fileNameInput);
	}

	/**
	 * createForm
	 */
	public void createForm(){
		JPanel mainPanel;
		JPanel buttonPanel;

		// MainPanel
		setLayout(new BorderLayout(10, 10));
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 1));
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		JPanel fileNamePanel = new JPanel();
		fileNamePanel.setLayout(new VerticalLayout(10));

		// Prefilled from the output directory plus the proposed file name; the user may overwrite
		// the whole path.
		fileNameInput = new JTextField(globals.getResultOutputDirectory() + getFileNameProposal(), 30);
		fileNamePanel.add(new JLabel("Exportieren in Datei"));
		fileNamePanel.add(fileNameInput);

		mainPanel.add(fileNamePanel);
		add(mainPanel, BorderLayout.CENTER);

		buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());

		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		//Ereignisse definieren
		okButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ev){
				handleOk();
			}
		});
		cancelButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ev){
				handleCancel();
			}
		});

		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * getFileNameProposal Generiert einen Dateinamen fuer die Ausgabedatei
	 * @return
	 */
	public String getFileNameProposal(){
		// Joins the class names with "_" and appends ".csv" after the last one, so ["A","B"] gives
		// "A_B.csv". An empty list gives "", with no extension.
		StringBuffer sb = new StringBuffer("");

		for (int i = 0; i < teamClasses.size(); i++){
			if (i > 0) sb.append("_");
			sb.append(teamClasses.get(i));
			if (i == teamClasses.size() - 1) sb.append(".csv");
		}

		return Nvl.nvl(sb.toString(), "");
	}

	/**
	 * handleOk
	 */
	@Override
	public void handleOk(){
		try{
			CSVExporter exp = new CSVExporter();
			// Whether apostrophes are cleaned comes from the boolean config property
			// CleanApostrophe.
			exp.setCleanApostrophe(globals.getConfig().getBooleanProperty("CleanApostrophe"));

			File exportFile = new File(fileNameInput.getText());
			// Only a path with a parent directory gets directories created; a bare file name has a
			// null parent and is passed to the exporter unchanged.
			File dir = exportFile.getParentFile();
			if (dir != null && !dir.exists()){
				dir.mkdirs();
			}

			exp.setOutputFile(exportFile);

    if (resultMode.equals("FASTEST_LAP")){
      // Each profile gets the same race id and the class list converted to one string by
      // TeamClass.convertArrayToString.
      FastestLapResultExportProfile profile = new FastestLapResultExportProfile(raceId, TeamClass.convertArrayToString(teamClasses));
      exp.setProfile(profile);
    }
    else if (resultMode.equals("MIXED")){
      MixedResultExportProfile profile = new MixedResultExportProfile(raceId, TeamClass.convertArrayToString(teamClasses));
      exp.setProfile(profile);
    }
    else{
      RaceResultExportProfile profile = new RaceResultExportProfile(raceId, TeamClass.convertArrayToString(teamClasses));
      exp.setProfile(profile);
    }

			exp.exportData();

			// Reached only after exportData returns without throwing.
			dispose();
		}
		catch(FileNotFoundException fileException){
			logger.warn(fileException.getMessage());
			JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei", "Fehler beim Exportieren der Auswertung", JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception e){
			logger.error(e.getMessage()); e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Exportieren der Auswertung", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * handleCancel
	 */
	@Override
	public void handleCancel(){
		dispose();
	}

}
