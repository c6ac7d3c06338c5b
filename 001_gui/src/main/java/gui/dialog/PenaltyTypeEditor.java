/*
 * Swing dialog that edits a single penalty type as laps, seconds or an out flag. customize reads
 * the id from the parameter (-1 for a new record), then builds the form, fills it and focuses the
 * description. fillFields creates the PenaltyType object that handleSave later fills from the
 * inputs and saves, so it must run first. Listeners on the laps, seconds and flag inputs call
 * switchPenalty, which clears and disables the inputs of the other penalty kinds.
 */
package gui.dialog;

import data.PenaltyType;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.PenaltyTypeList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

/**
 * Dialog zur Bearbeitung von Straftypdaten
 */
public class PenaltyTypeEditor extends  Editor {

    // -------------------------------------- Feste Werte

    private final int labelWidth = 80;

    // -------------------------------------- Member-Variablen

    private LabeledTextField descriptionInput;
    /**
     * Laps, seconds and the out flag are alternatives; switchPenalty keeps their enabled and
     * selected states consistent.
     */
    private LabeledTextField lapInput;
    private LabeledTextField secondInput;

    private LabeledCheckBox outFlagInput;

    /**
     * ID der Strafart, wird entweder aus Parameter ermittelt
     * oder (bei Neuanlage) direkt auf -1 gesetzt.
     */
    private int penaltyTypeID;

    /**
     * Enthält ein Objekt der Strafart, wenn die
     * übergebene ID größer 0 ist, wird das Objekt
     * entsprechend gefüllt.
     */
    private PenaltyType penaltyType;

    /**
     * Speicher-Button
     */
    private JxButton saveButton;

    // -------------------------------------- Konstruktoren

    public PenaltyTypeEditor() {
    }

    public PenaltyTypeEditor(Requeryable parent) {
        super(parent);
    }

    /**
     * The parameter is read in customize under the key "penalty_type_id"; a dialog built without a
     * parameter edits a new penalty type.
     */
    public PenaltyTypeEditor(Requeryable parent, Parameter parameter) {
        super(parent, parameter);
    }

    // -------------------------------------- Öffentliche Methoden

    /**
     * Besonderheiten beim Erzeugen des Dialogs übernehmen
     */
    @Override
    public void customize() {
        // Parameter aufteilen
        if(parameter == null) {
            // The -1 marker also picks the title and, after saving, triggers selection of the new
            // record in a PenaltyTypeList parent.
            penaltyTypeID = -1;
        } else {
            penaltyTypeID = parameter.getIntValue("penalty_type_id");
        }

        // Groesse setzen
        setSize(340, 200);

        // Position setzen
        setLocation(150, 150);

        // Titel setzen
        if(penaltyTypeID == -1) {
            setTitle("Neuer Straftyp");
        } else {
            setTitle("Straftyp \u00e4ndern");
        }

        // Formular erzeugen
        createForm();

        // Felder befüllen
        fillFields();

        // Focus setzen
        setFocus(descriptionInput.getTextField());

    }

    /**
     * Formular erzeugen
     */
    @Override
    public void createForm() {
        // Layout setzen
        setLayout(new BorderLayout());

        // Hauptpanel erzeugen
        JPanel mainPanel = new JPanel();

        // Layout setzen
        mainPanel.setLayout(new VerticalLayout());

        // Rahmen erzeugen
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 5, 5, 5),
                        BorderFactory.createEtchedBorder()),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Bezeichnung erzeugen
        descriptionInput = new LabeledTextField("Bezeichnung", "", 20, labelWidth);

        // Bezeichnung dem Panel hinzufügen
        mainPanel.add(descriptionInput);

        // Runden erzeugen
        lapInput = new LabeledTextField("Runden", "", 5, labelWidth);
        // keyReleased is used so the text field already contains the typed character when
        // switchPenalty reads it; the other two key events are ignored.
        lapInput.getTextField().addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {
                switchPenalty();
            }
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {}

        });

        // Runden dem Panel hinzufügen
        mainPanel.add(lapInput);

        // Sekunden erzeugen
        secondInput = new LabeledTextField("Sekunden", "", 5, labelWidth);
        secondInput.getTextField().addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent e) {
                switchPenalty();
            }
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {}

        });

        // Sekunden-Daten dem Panel hinzufügen
        mainPanel.add(secondInput);

        // outFlag-Checkbox erzeugen
        outFlagInput = new LabeledCheckBox("AdW", false, labelWidth);
        // Only a left-button release on the checkbox re-evaluates the penalty fields.
        outFlagInput.getCheckBox().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                if(SwingUtilities.isLeftMouseButton(evt)) {
                    switchPenalty();
                }
            }
        });

        // outFlag-Checkbox dem Panel hinzufügen
        mainPanel.add(outFlagInput);

        // Panel dem Form hinzufügen
        add(mainPanel, BorderLayout.CENTER);

        // Button-Panel erzeugen
        JPanel buttonPanel = new DefaultButtonPanel();

        // Layout setzen
        buttonPanel.setLayout(new FlowLayout());

        // Button erzeugen
        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        // The help button stays disabled and gets no listener.
        helpButton.setEnabled(false);

        // Buttons dem Panel hinzufügen
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // Listener für den Speicher-Button setzen
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleSave();
            }
        });

        // Listener für den Abbrechen-Button setzen
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleCancel();
            }
        });

        // Button-Panel dem Form hinzufügen
        add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * Statische Felder befüllen
     */
    @Override
    protected void fillFields() {
        try {
            // Daten aus Datenbank holen
            penaltyType = new PenaltyType(penaltyTypeID);
            // A PenaltyType is constructed for every id, including -1, so handleSave always has an
            // object to fill; only a positive id copies stored values into the fields.
            if (penaltyTypeID > 0) {
                // Felder befüllen
                descriptionInput.getTextField().setText("" + penaltyType.getDescription());
                // Laps are shown through Format.formatDecimal, so they can be fractional, while
                // seconds are written as a plain integer string.
                lapInput.getTextField().setText(Format.formatDecimal(Double.valueOf(penaltyType.getLaps())));
                secondInput.getTextField().setText(penaltyType.getSeconds() + "");
                outFlagInput.getCheckBox().setSelected(penaltyType.getOutFlagBoolean());
            } else {
                // Felder leeren
                descriptionInput.getTextField().setText("");
                lapInput.getTextField().setText("");
                secondInput.getTextField().setText("");
                outFlagInput.getCheckBox().setSelected(false);
            }
            // Running switchPenalty after filling applies the loaded values to the enable states,
            // e.g. a stored laps value of 2 leaves seconds and the out flag disabled.
            switchPenalty();
        } catch (Exception e) {
            // Fehler ausgeben
            log.error(e.getMessage());
            // On failure the error is logged and shown, and the dialog stays open with whatever
            // fields were already set.
            JOptionPane.showMessageDialog(this, "Fehler bei Anzeige des Straftyps: " + e.getMessage(),
                    "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Eingaben übernehmen und Straftyp speichern
     */
    @Override
    public void handleSave() {
        // Order matters: inputs are copied and parsed first, saveData runs only if every parse
        // succeeded, then the dialog closes and the parent is requeried. For a new record shown in
        // a PenaltyTypeList, the id read from the object after saving is selected there.
        try {
            // Felder in Objekt uebernehmen
            penaltyType.setDescription(descriptionInput.getTextField().getText());
            try {
                // Nvl supplies "0" as fallback for the laps text; a parse failure is rethrown with
                // a field-specific message that the outer catch shows.
                penaltyType.setLaps(Format.parseDecimal(Nvl.nvl(lapInput.getTextField().getText(), "0")));
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("Ung\u00fcltige Zahl im Feld Runden");
            }
            try {
                // Seconds must parse as an int, so a decimal such as "1,5" is rejected with the
                // seconds message.
                penaltyType.setSeconds(Integer.parseInt(Nvl.nvl(secondInput.getTextField().getText(), "0")));
            } catch (Exception e) {
                throw new Exception("Ung\u00fcltige Zahl im Feld Sekunden");
            }
            penaltyType.setOutFlagBoolean(outFlagInput.getCheckBox().isSelected());
            // Daten speichern
            penaltyType.saveData();
            // Dialog schliessen
            dispose();
            // Uebergeordnetes Fenster aktualisieren
            requeryParent();
            // ggf. Strafart in uebergeordneter Liste
            // auswaehlen
            if(penaltyTypeID == -1 && parent instanceof PenaltyTypeList) {
                ((PenaltyTypeList)parent).setSelectedParameter(
                        Parameter.createSimple("penalty_type_id", penaltyType.getPenaltyTypeID()));
            }
        } catch(Exception e) {
            // Fehler ausgeben
            log.error(e.getMessage());
            // Every failure, including invalid numbers and save errors, lands here and leaves the
            // dialog open for correction.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Dialog schließen
     */
    @Override
    public void handleCancel() {
        // Closes without saving and without requerying the parent.
        dispose();
    }

    /**
     * Stellt die Strafe entsprechend ein
     */
    public void switchPenalty() {
        // Three checks run in order, each reading the current field states. A laps text other than
        // "0", e.g. "3", clears and disables seconds and unticks and disables the out flag;
        // otherwise both are re-enabled.
        if(!Nvl.nvl(lapInput.getTextField().getText(), "0").equals("0")) {
            // Sek Feld zurücksetzen und deaktivieren
            secondInput.getTextField().setText("");
            secondInput.getTextField().setEnabled(false);
            // adW rücksetzen und deaktivieren
            outFlagInput.getCheckBox().setSelected(false);
            outFlagInput.getCheckBox().setEnabled(false);
        } else {
            secondInput.getTextField().setEnabled(true);
            outFlagInput.getCheckBox().setEnabled(true);
        }
        // A seconds value other than "0" clears and disables laps and unticks and disables the
        // flag, but keeps seconds itself editable; repaint refreshes the laps component after the
        // change.
        if(!Nvl.nvl(secondInput.getTextField().getText(), "0").equals("0")) {
            // Runden-Feld zurücksetzen und deaktivieren
            lapInput.getTextField().setText("");
            lapInput.getTextField().setEnabled(false);
            lapInput.repaint();
            // adW rücksetzen und deaktivieren
            secondInput.getTextField().setEnabled(true);
            outFlagInput.getCheckBox().setSelected(false);
            outFlagInput.getCheckBox().setEnabled(false);
        } else {
            lapInput.getTextField().setEnabled(true);
            // With no seconds value the flag is enabled only while laps also counts as "0".
            outFlagInput.getCheckBox().setEnabled(Nvl.nvl(lapInput.getTextField().getText(), "0").equals("0"));
        }
        // The flag can only be enabled and ticked here when neither number is set. Ticking it
        // clears and disables both number fields, and the checkbox stays enabled so it can be
        // unticked; the next call then re-enables both fields through the else branches above.
        if(outFlagInput.getCheckBox().isEnabled() && outFlagInput.getCheckBox().isSelected()) {
            // deaktiviere Sek- und Runden- Feld
            lapInput.getTextField().setText("");
            lapInput.getTextField().setEnabled(false);
            secondInput.getTextField().setText("");
            secondInput.getTextField().setEnabled(false);
            outFlagInput.getCheckBox().setEnabled(true);
        }
    }

    // -------------------------------------- Interne Methoden

    @Override
    protected void setLogger() {
        // The logger is created per runtime class and used by the error paths in fillFields and
        // handleSave.
        log = Logger.getLogger(this.getClass());
    }
}
