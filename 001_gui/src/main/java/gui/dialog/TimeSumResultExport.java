/*
 * Shows a dialog that asks for a target path and writes the time-sum evaluation of one definition
 * to a CSV file. The constructor loads the TimeSumResultDefinition before createForm runs, because
 * createForm prefills the path field from getFileNameProposal, which reads that definition's team
 * classes. The export button runs handleOk. handleOk gives the typed path and a
 * TimeSumResultExportProfile built from the same definition to a CSVExporter. The dialog closes
 * only after the export returns; any failure leaves it open with an error message.
 */
package gui.dialog;

import data.TimeSumResultDefinition;

import exporting.CSVExporter;
import exporting.profile.TimeSumResultExportProfile;

import global.Parameter;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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
 *
 * Erzeugen einer CSV Datei für TimeSum Auswertungen
 *
 */

public class TimeSumResultExport extends JxDialog {
    
    /**
     * Export button; its listener runs handleOk. Cancel only disposes, and help stays disabled.
     */
    protected JxButton      okButton;
    /**
     * Path field, prefilled with the result output directory plus "Gesamt/" and the proposed file
     * name. handleOk reads its text verbatim as the export path.
     */
    protected JTextField    fileNameInput;
    /**
     * Loaded once in the constructor. Both the file name proposal and the export profile read from
     * it.
     */
    protected TimeSumResultDefinition timeSumResultDefinition;
    
    /**
     * Creates a new TimeSumResultExport editor
     * @param parameter the caller's parameter (must contain time_sum_result_def_id)
     */
    public TimeSumResultExport(Parameter parameter) throws Exception {
        // Delegates with isVisible true, so the dialog shows as soon as it is built.
        this(parameter, true);
    }
    
    /**
     * Details of TimeSumResultExport editor
     */
    public TimeSumResultExport(Parameter parameter, boolean isVisible) throws Exception {
        super("TimeSum Auswertung exportieren");
        // Must run before createForm, because the file name proposal that createForm requests
        // reads this definition.
        this.timeSumResultDefinition = new TimeSumResultDefinition(parameter.getIntValue("time_sum_result_def_id"));
        
        setSize(425, 160);
        setLocation(150, 150);
        setResizable(false);
        createForm();
        setVisible(isVisible);
        setFocus(fileNameInput);
    }
    
    public void createForm() {
        setLayout(new BorderLayout(10,10));
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(1,1));
        mainPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(10,5,5,5),
                    BorderFactory.createEtchedBorder()
                ),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
            )
        );
        
        JPanel fileNamePanel = new JPanel();
        fileNamePanel.setLayout(new VerticalLayout(10));
        // The parts are simply concatenated, with no separator added after the output directory.
        // With team classes A and B the field reads the directory followed by Gesamt/A_B.csv.
        fileNameInput = new JTextField(globals.getResultOutputDirectory() + "Gesamt/" +
                getFileNameProposal(), 30);
        fileNamePanel.add(new JLabel("Exportieren in Datei"));
        fileNamePanel.add(fileNameInput);
        mainPanel.add(fileNamePanel);
        
        add(mainPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());
        okButton = new JxButton("Exportieren");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                handleOk();
            }
        });
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
				handleCancel();
            }
        });
        
        add(buttonPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Liefert den Vorschlag für den Ablageort (ohne Pfad)
     * für die Ergebnisdatei.
     * @return String mit "Klasse1_Klasse2_Klasse3.csv"
     */
    public String getFileNameProposal() {
        ArrayList<String> teamClasses;
        // A failed lookup is treated like a definition without team classes, so the dialog still
        // opens with only the directory prefilled.
        try {
            teamClasses = timeSumResultDefinition.getTeamClasses();
        } catch (Exception e) {
            teamClasses = new ArrayList<String>();
        }
        StringBuilder sb = new StringBuilder("");
        // Names are joined with underscores, and ".csv" is appended only after the last one.
        // ["A","B","C"] gives "A_B_C.csv" and ["A"] gives "A.csv". An empty list leaves the
        // builder empty, with no extension.
        for (int i=0; i<teamClasses.size(); i++) {
            if (i > 0) {
                sb.append("_");
            }
            sb.append(teamClasses.get(i));
            if (i == teamClasses.size()-1) {
                sb.append(".csv");
            }
        }
        return Nvl.nvl(sb.toString(), "");
    }
    
    /**
     * Exports to the path currently in the text field. Missing parent directories are created
     * first. A bare file name has no parent, so nothing is created and the path resolves against
     * the working directory.
     */
    public void handleOk() {
        try {
            CSVExporter exp = new CSVExporter();
            // The apostrophe-cleaning flag is read from the global config on every export, so a
            // config change applies without reopening the dialog.
            exp.setCleanApostrophe(globals.getConfig().getBooleanProperty("CleanApostrophe"));
            File exportFile = new File(fileNameInput.getText());
            File dir = exportFile.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            exp.setOutputFile(exportFile);
            TimeSumResultExportProfile profile = new TimeSumResultExportProfile(timeSumResultDefinition);
            exp.setProfile(profile);
            exp.exportData();
            
            // Reached only when exportData returned normally, so any failure keeps the dialog open
            // with the typed path for another try.
            dispose();
        } catch (FileNotFoundException e1) {
            // A FileNotFoundException gets a fixed message about an invalid export file; every
            // other exception shows its own message.
            logger.warn(e1.getMessage());
            JOptionPane.showMessageDialog(this,
                "Keine gültige Exportdatei",
                "Fehler beim Exportieren der Auswertung",
                JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                e.getMessage(),
                "Fehler beim Exportieren der Auswertung",
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Closes without exporting, so no file or directory is created.
     */
    public void handleCancel() {
        this.dispose();
    }
}
