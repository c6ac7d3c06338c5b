/*
 * Dialog that creates or edits an MX result definition: the team classes it covers, up to three
 * scoring races each with a points factor, and a point scheme. customize reads the definition ID
 * from the parameter (-1 when there is none). createForm then builds and loads the team class list
 * and the combo boxes. fillFields loads the MXResultDefinition and copies its values into those
 * controls, but only for an existing definition. handleSave validates the inputs in a fixed order
 * and stops at the first failure with a message. Otherwise it copies every value into the object
 * loaded by fillFields and saves it, and only after a successful save does the dialog close and
 * the parent get requeried.
 */
package gui.dialog;

import data.MXResultDefinition;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.MXPointTypeComboBox;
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

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class MXResultDefinitionEditor extends Editor {
    /**
     * Is -1 without a parameter. A value of 0 or less counts as a new definition, both for the
     * window title and in fillFields.
     */
    private int definitionID;

    private MXTeamClassList teamClassList;
    private RaceComboBox raceComboBox1;
    private RaceComboBox raceComboBox2;
    private RaceComboBox raceComboBox3;
    private MXPointTypeComboBox pointTypeComboBox;
    private LabeledTextField factorInput1;
    private LabeledTextField factorInput2;
    private LabeledTextField factorInput3;

    private MXResultDefinition mxResultDefinition;
    private JxButton saveButton;

    private final int labelWidth = 120;

    public MXResultDefinitionEditor() {
    }
    
    public MXResultDefinitionEditor(Requeryable parent) {
        super(parent);
    }
    
    public MXResultDefinitionEditor(Requeryable parent, Parameter parameter) {
        super(parent, parameter);
    }

    @Override
    public void customize() {
        if (parameter == null) {
            definitionID = -1;
        } else {
            definitionID = parameter.getIntValue("mx_result_def_id");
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
        this.setLayout(new BorderLayout());

        // Contains team class list and race panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));

        // team class list
        JPanel teamClassPanel = new JPanel();
        teamClassPanel.setLayout(new GridLayout(1,1));
        teamClassPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // The list is filled with the current event's team classes. setParameter must come before
        // requery so the query uses that event ID.
        teamClassList = new MXTeamClassList();
        teamClassList.setParameter(Parameter.createSimple("event_id", globals.getCurrentEventID()));
        teamClassList.requery();

        teamClassPanel.add(teamClassList);
        teamClassPanel.add(new JScrollPane(teamClassList));
        mainPanel.add(teamClassPanel, BorderLayout.CENTER);

        // Race panel
        JPanel racePanel = new JPanel();
        racePanel.setLayout(new VerticalLayout(5));

        JPanel racePanel1 = new JPanel();
        racePanel1.setLayout(new VerticalLayout(5));
        racePanel1.setBorder(
        BorderFactory.createCompoundBorder(
          BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 5, 5, 5),
            BorderFactory.createEtchedBorder()
          ),
          BorderFactory.createEmptyBorder(5, 5, 5, 5))
        );

        // Race 1
        raceComboBox1 = new RaceComboBox(false, true);
        // Each race box is configured first and requeried last, so the loaded entries reflect
        // setNoPartyPoolOnly.
        raceComboBox1.setNoPartyPoolOnly();
        raceComboBox1.requery();

        LabeledComponent race1 = new LabeledComponent("1. Wertungslauf:", raceComboBox1, labelWidth);
        racePanel1.add(race1);
        
        // Factor fields start at "1.0", the same value handleSave falls back to when the text is
        // null.
        factorInput1 = new LabeledTextField("Punktefaktor:", "1.0", 3, labelWidth);
        racePanel1.add(factorInput1);

        racePanel.add(racePanel1);

        // Race 2
        JPanel racePanel2 = new JPanel();
        // Race panels 2 and 3 reuse the layout and border instances of the first race panel
        // instead of building their own.
        racePanel2.setLayout(racePanel1.getLayout());
        racePanel2.setBorder(racePanel1.getBorder());

        raceComboBox2 = new RaceComboBox(false, true);
        // Races 2 and 3 start at -1, the same value fillFields uses for a missing race ID. Race 1
        // gets no such preset.
        raceComboBox2.setRaceID(-1);
        raceComboBox2.setNoPartyPoolOnly();
        raceComboBox2.requery();

        LabeledComponent race2 = new LabeledComponent("2. Wertungslauf:", raceComboBox2, labelWidth);
        racePanel2.add(race2);

        factorInput2 = new LabeledTextField("Punktefaktor:", "1.0", 3, labelWidth);
        racePanel2.add(factorInput2);

        racePanel.add(racePanel2);

        // Race 3
        JPanel racePanel3 = new JPanel();
        racePanel3.setLayout(racePanel1.getLayout());
        racePanel3.setBorder(racePanel1.getBorder());

        raceComboBox3 = new RaceComboBox(false, true);
        raceComboBox3.setRaceID(-1);
        raceComboBox3.setNoPartyPoolOnly();
        raceComboBox3.requery();

        LabeledComponent race3 = new LabeledComponent("3. Wertungslauf:", raceComboBox3, labelWidth);
        racePanel3.add(race3);

        factorInput3 = new LabeledTextField("Punktefaktor:", "1.0", 3, labelWidth);
        racePanel3.add(factorInput3);

        racePanel.add(racePanel3);

        // Point type panel
        JPanel pointTypePanel = new JPanel();

        pointTypePanel.setLayout(new VerticalLayout(0));
        pointTypePanel.setBorder(new JxTitledBorder("Punkteschema"));

        // If this box returns -1, handleSave refuses to save.
        pointTypeComboBox = new MXPointTypeComboBox();
        pointTypePanel.add(pointTypeComboBox);
        
        racePanel.add(pointTypePanel);

        mainPanel.add(racePanel, BorderLayout.EAST);

        // Add main panel
        this.add(mainPanel, BorderLayout.CENTER);

        // Button panel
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

    @Override
    protected void fillFields() {
        try {
            mxResultDefinition = new MXResultDefinition(definitionID);
            // For a new definition (ID 0 or less) the controls keep the defaults set in
            // createForm.
            if (definitionID > 0) {
                teamClassList.setSelectedTeamClasses(mxResultDefinition.getTeamClasses());
                // Nvl turns a null race ID into -1, so for a definition with fewer than three
                // races the unused boxes are set to -1.
                raceComboBox1.setRaceID(Nvl.nvl(mxResultDefinition.getRaceID1(), Integer.valueOf(-1)));
                raceComboBox2.setRaceID(Nvl.nvl(mxResultDefinition.getRaceID2(), Integer.valueOf(-1)));
                raceComboBox3.setRaceID(Nvl.nvl(mxResultDefinition.getRaceID3(), Integer.valueOf(-1)));
                // Factors are displayed via Format.formatDecimal. handleSave reads them back via
                // Format.parseDecimal.
                factorInput1.getTextField().setText(Format.formatDecimal(Double.valueOf(mxResultDefinition.getFactor1())));
                factorInput2.getTextField().setText(Format.formatDecimal(Double.valueOf(mxResultDefinition.getFactor2())));
                factorInput3.getTextField().setText(Format.formatDecimal(Double.valueOf(mxResultDefinition.getFactor3())));
                pointTypeComboBox.setMXPointTypeID(mxResultDefinition.getPointTypeID());
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(
                this, 
                e.getMessage(),
                "Fehler", 
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    @Override
    public void handleSave() {
        try {
            // Checks run in this order: at least one team class, each factor parses, each factor
            // is at most 99999.999, and a point scheme is chosen. The first failing check throws,
            // and the outer catch shows its message after the save error text.
            if (teamClassList.getSelectedTeamClasses().size() == 0) {
                throw new Exception("Bitte eine Klasse wählen");
            }
            // These defaults of 1 are always overwritten, because a parse failure throws instead
            // of falling through.
            double factor1 = 1;
            double factor2 = 1;
            double factor3 = 1;
            try {
                // Null text falls back to "1". The inner catch discards the parser's exception and
                // throws a message that names the race and the expected pattern of five integer
                // and three decimal digits.
                factor1 = Format.parseDecimal(Nvl.nvl(factorInput1.getTextField().getText(), "1"));
            } catch (Exception e) {
                throw new Exception("Bitte den Punktefaktor für den ersten Wertungslauf in Form "
                        + "00000,000 angeben");
            }

            try {
                factor2 = Format.parseDecimal(Nvl.nvl(factorInput2.getTextField().getText(), "1"));
            } catch (Exception e) {
                throw new Exception("Bitte den Punktefaktor für den zweiten Wertungslauf in Form "
                        + "00000,000 angeben");
            }
            
            try {
                factor3 = Format.parseDecimal(Nvl.nvl(factorInput3.getTextField().getText(), "1"));
            } catch (Exception e) {
                throw new Exception("Bitte den Punktefaktor für den dritten Wertungslauf in Form "
                        + "00000,000 angeben");
            }

            // The limit matches that pattern. A factor of 100000 exceeds 99999.999 and is
            // rejected, while 99999.999 itself passes because the test is strictly greater.
            if (factor1 > 99999.999) {
                throw new Exception("Der Punktefaktor für den ersten Wertungslauf darf maximal " +
                    "99999,999 betragen.");
            }
            
            if (factor2 > 99999.999) {
                throw new Exception("Der Punktefaktor für den zweiten Wertungslauf darf maximal " +
                    "99999,999 betragen.");
            }

            if (factor3 > 99999.999) {
                throw new Exception("Der Punktefaktor für den dritten Wertungslauf darf maximal " +
                    "99999,999 betragen.");
            }

            // Only -1 is rejected here. Other IDs of 0 or less pass this check but are skipped
            // when the ID is stored below.
            if (pointTypeComboBox.getMXPointTypeID() == -1) {
                throw new Exception("Bitte ein Punkteschema auswählen. Sollte noch kein "
                        + "Punkteshema vorhanden sein, können Sie dies in der MX "
                        + "Auswertungsansicht erstellen.");
            }

            mxResultDefinition.setTeamClasses(teamClassList.getSelectedTeamClasses());
            // Race IDs are stored exactly as the boxes return them, including -1 for an unused
            // race.
            mxResultDefinition.setRaceID1(raceComboBox1.getRaceId());
            mxResultDefinition.setRaceID2(raceComboBox2.getRaceId());
            mxResultDefinition.setRaceID3(raceComboBox3.getRaceId());
            mxResultDefinition.setFactor1(factor1);
            mxResultDefinition.setFactor2(factor2);
            mxResultDefinition.setFactor3(factor3);
            // For IDs of 0 or less, the object's existing point type ID is left unchanged.
            if (pointTypeComboBox.getMXPointTypeID() > 0) {
                mxResultDefinition.setPointTypeID(pointTypeComboBox.getMXPointTypeID());
            }

            mxResultDefinition.saveData();

            // Close and requery happen only after saveData returns. On any exception the dialog
            // stays open with the user's input.
            dispose();
            requeryParent();
        } catch (Exception e) {
            // The exception is passed along with its message, so log4j records the stack trace as
            // well.
            log.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(
                this, 
                "Fehler beim Speichern der Definition: " + e.getMessage(),
                "Fehler", 
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    @Override
    public void handleCancel() {
        dispose();
    }

    @Override
    protected void setLogger() {
        log = Logger.getLogger(getClass());
    }
}
