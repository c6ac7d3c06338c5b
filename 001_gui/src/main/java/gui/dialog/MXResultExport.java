/*
 * Dialog that exports the results of one MX result definition to a CSV file. The constructor loads
 * the definition from the parameter's "mx_result_def_id" before calling createForm. This order
 * matters because createForm fills the file field with a proposed path built from that
 * definition's team classes. handleOk sets up a CSVExporter with the apostrophe setting from the
 * configuration, creates any missing directories for the chosen file, attaches an
 * MXResultExportProfile for the definition and runs the export. The dialog closes only when the
 * export succeeds.
 */
package gui.dialog;

import data.MXResultDefinition;

import exporting.CSVExporter;
import exporting.profile.MXResultExportProfile;

import global.Parameter;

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

public class MXResultExport extends JxDialog {
    protected JxButton okButton;

    protected JTextField fileNameInput;

    protected MXResultDefinition mxResultDefinition;

    public MXResultExport(Parameter parameter) throws Exception {
        this(parameter, true);
    }

    /**
     * With isVisible false the dialog is built but not shown. Focus is still requested on the file
     * field afterwards.
     */
    public MXResultExport(Parameter paramater, boolean isVisible) throws Exception {
        super("MX Auswertung exportieren");

        // Must happen before createForm, because getFileNameProposal, called from createForm,
        // reads this object.
        mxResultDefinition = new MXResultDefinition(paramater.getIntValue("mx_result_def_id"));

        setSize(425, 160);
        setLocation(150, 150);
        setResizable(false);

        createForm();

        setVisible(isVisible);

        setFocus(fileNameInput);
    }

    public void createForm() {
        this.setLayout(new BorderLayout(10, 10));
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(1, 1));
        mainPanel.setBorder(
        BorderFactory.createCompoundBorder(
          BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 5, 5, 5),
            BorderFactory.createEtchedBorder()
          ),
          BorderFactory.createEmptyBorder(5, 5, 5, 5))
        );

        JPanel fileNamePanel = new JPanel();
        fileNamePanel.setLayout(new VerticalLayout(10));
        
        // The proposed path is the configured result output directory, then "Gesamt/", then the
        // class-based name. The directory value is joined as is, with no separator added in front
        // of "Gesamt/".
        fileNameInput = new JTextField(
                globals.getResultOutputDirectory() + "Gesamt/" + this.getFileNameProposal(), 30);
        fileNamePanel.add(new JLabel("Exportieren in Datei"));
        fileNamePanel.add(fileNameInput);

        mainPanel.add(fileNamePanel);
        
        this.add(mainPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());
        okButton = new JxButton("Exportieren");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        okButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              handleOk();
          }
        });
        
        cancelButton.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              handleCancel();
          }
        });

        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Joins the definition's team classes with "_" and appends ".csv" after the last one, so ["A",
     * "B"] gives "A_B.csv". If the classes can't be read or there are none, the result is empty
     * and the proposed path ends at the "Gesamt/" folder.
     */
    public String getFileNameProposal() {
        ArrayList<String> teamClasses;

        try {
            teamClasses = mxResultDefinition.getTeamClasses();
        } catch (Exception e) {
            teamClasses = new ArrayList<String>();
        }
        
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < teamClasses.size(); i++) {
            if (i > 0) {
                sb.append("_");
            }
            sb.append(teamClasses.get(i));
            // ".csv" is appended inside the loop, so it is added only when there is at least one
            // class.
            if (i == teamClasses.size() - 1) {
                sb.append(".csv");
            }
        }

        return Nvl.nvl(sb.toString(), "");
    }

    @Override
    public void handleOk() {
        try {
            CSVExporter exp = new CSVExporter();
            // The CleanApostrophe configuration flag is handed to the exporter before any data is
            // written.
            exp.setCleanApostrophe(globals.getConfig().getBooleanProperty("CleanApostrophe"));

            // The path is read from the field as typed, so the user may replace the proposal.
            File exportFile = new File(fileNameInput.getText());

            // create result output dir if not present
            File dir = exportFile.getParentFile();
            // getParentFile returns null for a bare file name, and in that case no directories are
            // created.
            if (dir != null && !dir.exists()) {
                dir.mkdirs(); // Create also all non existend parent dirs
            }

            exp.setOutputFile(exportFile);

            MXResultExportProfile profile = new MXResultExportProfile(mxResultDefinition);
            exp.setProfile(profile);

            exp.exportData();

            dispose();
        } catch (FileNotFoundException e) {
            logger.warn(e.getMessage());
            JOptionPane.showMessageDialog(this, 
                "Keine gültige Exportdatei",
                "Fehler beim Exportieren der MX Auswertung",
                JOptionPane.ERROR_MESSAGE
            );
        } catch (Exception e) {
            // Any other failure shows the exception's own message and leaves the dialog open for
            // another attempt.
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, 
                e.getMessage(),
                "Fehler beim Exportieren der MX Auswertung",
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    @Override
    public void handleCancel() {
        dispose();
    }
}
