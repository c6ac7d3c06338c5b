/*
 * Builds and runs a Swing dialog that creates a new race or edits an existing one. customize reads
 * the optional parameter to decide which case applies, createForm lays out the inputs and wires
 * their listeners, and fillFields loads either the stored race or default values into them. The
 * helpers switchLapProfile, handleAutoFinish and handleBulkExportEnabled enable or disable
 * dependent controls whenever a choice changes, and fillFields reruns them after loading. Saving
 * runs checkForm first, then copies every field into the shared Race object and rejects an end
 * before the start or an overlap with another race. Only then does it store the race, close the
 * dialog and notify the event bus and the parent.
 */
package gui.dialog;

import data.Race;
import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledComponent;
import gui.element.LabeledDateField;
import gui.element.LabeledTextField;
import gui.element.LabeledTimeField;
import gui.element.button.JxButton;
import gui.element.combobox.LabeledComboBox;
import gui.element.combobox.ResultModeComboBox;
import gui.element.list.RaceList;
import gui.util.DateVerifier;
import gui.util.EndDateVerifier;
import gui.util.IntegerVerifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.jdesktop.swingx.VerticalLayout;

public class RaceEditor extends Editor
{

    /**
     * Id of the race being edited, or -1 when the dialog creates a new race; set in customize and
     * read by fillFields and handleSave.
     */
    private int raceID;

    /**
     * Loaded in fillFields, then filled from the form and saved in handleSave, so fillFields must
     * run before any save.
     */
    private Race race;

    /**
     * Created before the inputs because the integer and time verifiers receive it in their
     * constructors.
     */
    private JxButton saveButton;

    private LabeledTextField raceNumberInput;

    private LabeledDateField startDateInput;

    private LabeledDateField endDateInput;

    private LabeledTimeField startTimeInput;

    private LabeledTimeField endTimeInput;

    private LabeledTimeField durationInput;

    private LabeledTimeField roundMinimumInput;

    private LabeledComboBox lapProfileInput;

    private ResultModeComboBox defaultResultModeComboBox;

    private LabeledComponent defaultResultModeChooser;

    private LabeledComboBox autoFinishModeComboBox;

    private LabeledComboBox autoFinishLapOffsetComboBox;

    private LabeledComboBox disableLapAfterMinutesComboBox;

    private LabeledCheckBox partyPoolCheckBox;

    private LabeledCheckBox bulkExportCheckBox;

    private LabeledCheckBox firstLapStartCheckBox;

    private LabeledTextField raceNameInput;

    /**
     * One label width shared by every labeled row so the labels line up in the vertical layout.
     */
    private final int labelWidth = 115;

    public RaceEditor()
    {
    }

    public RaceEditor(Requeryable parent)
    {
        super(parent);
    }

    /**
     * The parameter's race_id selects the race to edit; without a parameter, customize treats the
     * dialog as creating a race.
     */
    public RaceEditor(Requeryable parent, Parameter parameter)
    {
        super(parent, parameter);
    }

    public void customize()
    {
        // A missing parameter means a new race, marked by the id -1, which also selects the title
        // below.
        if(null == parameter)
        {
            raceID = -1;
        }
        else
        {
            raceID = parameter.getIntValue("race_id");
        }

        setSize(350, 465);
        setLocation(150, 150);

        if(raceID == -1)
        {
            setTitle("Neuer Lauf");
        }
        else
        {
            setTitle("Lauf ändern");
        }

        // createForm must run before fillFields, because fillFields writes into the components
        // that createForm creates; focus goes to the race number field last.
        createForm();
        fillFields();
        setFocus(raceNumberInput.getTextField());
    }

    public void createForm()
    {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        // Outer empty border, an etched frame, then inner padding, nested so the padding sits
        // inside the frame.
        mainPanel.setBorder(BorderFactory.createCompoundBorder( BorderFactory
            .createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 5, 5, 5),
                BorderFactory.createEtchedBorder()),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        saveButton = new JxButton("Speichern");

        // Two-column race number input whose verifier is given the save button.
        raceNumberInput = new LabeledTextField("Lauf:", "", 2, labelWidth);
        raceNumberInput.getTextField().setInputVerifier(new IntegerVerifier(saveButton));
        mainPanel.add(raceNumberInput);

        raceNameInput = new LabeledTextField("Name (Druck):", "", 17, labelWidth);
        mainPanel.add(raceNameInput);

        startDateInput = new LabeledDateField("Startdatum:", null, 6, labelWidth);
        mainPanel.add(startDateInput);

        startTimeInput = new LabeledTimeField("Startzeit:", "", 6, labelWidth);
        mainPanel.add(startTimeInput);

        endDateInput = new LabeledDateField("Enddatum:", null, 6, labelWidth);
        mainPanel.add(endDateInput);

        endTimeInput = new LabeledTimeField("Endzeit:", "", 6, labelWidth);
        endTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss", saveButton));
        mainPanel.add(endTimeInput);

        roundMinimumInput = new LabeledTimeField("Minimum/Runde:", "", 6, labelWidth);
        roundMinimumInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss", saveButton));
        mainPanel.add(roundMinimumInput);

        JxComboBoxModel lapProfileModel = new JxComboBoxModel();
        lapProfileModel.addElement(new JxComboBoxModelValue("LAP", "Runden"));
        lapProfileModel.addElement(new JxComboBoxModelValue("START_FINISH", "Start-Ziel"));
        lapProfileInput = new LabeledComboBox("Rundenprofil:", lapProfileModel, labelWidth);
        // Changing the lap profile can force the finish mode to NONE and lock it; see
        // switchLapProfile.
        lapProfileInput.getComboBox().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                switchLapProfile();
            }
        });
        mainPanel.add(lapProfileInput);

        defaultResultModeComboBox = new ResultModeComboBox();
        // Whether the mixed result mode is offered depends on the MixedResultModeEnabled config
        // flag.
        defaultResultModeComboBox.setMixedModeEnabled(globals.getConfig().getBooleanProperty("MixedResultModeEnabled"));
        // Fixes the width at 194 pixels and keeps the combo's own preferred height.
        defaultResultModeComboBox.setPreferredSize(new Dimension(194, defaultResultModeComboBox.getPreferredSize().height));
        defaultResultModeChooser = new LabeledComponent("Wertungsmodus:", defaultResultModeComboBox, labelWidth);
        mainPanel.add(defaultResultModeChooser);

        JxComboBoxModel autoFinishModel = new JxComboBoxModel();
        autoFinishModel.addElement(new JxComboBoxModelValue("NONE", "Ohne"));
        autoFinishModel.addElement(new JxComboBoxModelValue("LEADER", "Führender nach Fahrzeit"));
        autoFinishModel.addElement(new JxComboBoxModelValue("TIME", "Strikt nach Fahrzeit"));
        autoFinishModeComboBox = new LabeledComboBox("Ziel Modus:", autoFinishModel, labelWidth);
        // Every change of finish mode recomputes which duration and lap options are editable.
        autoFinishModeComboBox.getComboBox().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleAutoFinish();
            }
        });
        mainPanel.add(autoFinishModeComboBox);

        durationInput = new LabeledTimeField("Nach Fahrzeit:", "", 6, labelWidth);
        mainPanel.add(durationInput);

        // Option values are numeric strings that handleSave parses with Integer.parseInt, so any
        // new entry needs a parseable value.
        JxComboBoxModel autoFinishLapOffsetModel = new JxComboBoxModel();
        autoFinishLapOffsetModel.addElement(new JxComboBoxModelValue("0", "Sofort"));
        autoFinishLapOffsetModel.addElement(new JxComboBoxModelValue("1", "+1 Runde"));
        autoFinishLapOffsetModel.addElement(new JxComboBoxModelValue("2", "+2 Runden"));
        autoFinishLapOffsetComboBox = new LabeledComboBox("Abwinken:", autoFinishLapOffsetModel, labelWidth);
        mainPanel.add(autoFinishLapOffsetComboBox);

        JxComboBoxModel disableLapAfterMinutesModel = new JxComboBoxModel();
        // The value -1 is paired with the unlimited label and 5 with the five-minute label; both
        // are parsed to int on save.
        disableLapAfterMinutesModel.addElement(new JxComboBoxModelValue("-1", "Unbegrenzt bis Ende des Laufs"));
        disableLapAfterMinutesModel.addElement(new JxComboBoxModelValue("5", "Bis 5 Minuten nach Führenden"));
        disableLapAfterMinutesComboBox = new LabeledComboBox("Runden werten:", disableLapAfterMinutesModel, labelWidth);
        disableLapAfterMinutesComboBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        mainPanel.add(disableLapAfterMinutesComboBox);

        partyPoolCheckBox = new LabeledCheckBox("Teilnehmer-Pool:", false, labelWidth);
        // Toggling the party pool immediately updates whether bulk export can be chosen.
        partyPoolCheckBox.getCheckBox().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent)
            {
                handleBulkExportEnabled();
            }
        });
        mainPanel.add(partyPoolCheckBox);

        bulkExportCheckBox = new LabeledCheckBox("Sammelexport:", true, labelWidth);
        mainPanel.add(bulkExportCheckBox);

        firstLapStartCheckBox = new LabeledCheckBox("Fliegende Runde:", false, labelWidth);
        mainPanel.add(firstLapStartCheckBox);

        // Each of the four date and time inputs gets a verifier built over the same four fields.
        // They differ only in the pattern and the final flag, which is true for the start date
        // alone.
        startDateInput.setInputVerifier(new EndDateVerifier(
            startDateInput.getDateField(),
            startTimeInput.getTextField(),
            endDateInput.getDateField(),
            endTimeInput.getTextField(),
            "dd.MM.yyyy",
            true));

        startTimeInput.getTextField().setInputVerifier(new EndDateVerifier(
            startDateInput.getDateField(),
            startTimeInput.getTextField(),
            endDateInput.getDateField(),
            endTimeInput.getTextField(),
            "HH:mm:ss",
            false));

        endDateInput.setInputVerifier(new EndDateVerifier(
            startDateInput.getDateField(),
            startTimeInput.getTextField(),
            endDateInput.getDateField(),
            endTimeInput.getTextField(),
            "dd.MM.yyyy",
            false));

        endTimeInput.getTextField().setInputVerifier(new EndDateVerifier(
            startDateInput.getDateField(),
            startTimeInput.getTextField(),
            endDateInput.getDateField(),
            endTimeInput.getTextField(),
            "HH:mm:ss",
            false));

        add(mainPanel);

        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());

        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // The save goes ahead only when checkForm accepts the form.
                if(checkForm())
                {
                    handleSave();
                }
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleCancel();
            }
        });

        add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void fillFields()
    {
        try
        {
            // Built with -1 for a new race; in that case the only value read from it is
            // getNextRaceNumber.
            race = new Race(raceID);

            if(raceID > 0)
            {
                raceNumberInput.getTextField().setText("" + race.getRaceNumber());
                raceNameInput.getTextField().setText(race.getRaceName());
                startDateInput.setDate(race.getStartDate());
                startTimeInput.getTextField().setText(race.getStartTimeDsp());
                endDateInput.setDate(race.getEndDate());
                endTimeInput.getTextField().setText(race.getEndTimeDsp());
                roundMinimumInput.getTextField().setText(race.getRoundMinimum());
                lapProfileInput.getComboBox().setSelectedItem(race.getLapProfile());
                defaultResultModeComboBox.setValue(race.getDefaultResultMode());
                autoFinishModeComboBox.getComboBox().setSelectedItem(race.getAutoFinishMode());
                // Offset and minutes are ints on the race, but the combo values are strings, so
                // they are converted with String.valueOf before selection.
                autoFinishLapOffsetComboBox.getComboBox().setSelectedItem(String.valueOf(race.getAutoFinishLapOffset()));
                disableLapAfterMinutesComboBox.getComboBox().setSelectedItem(String.valueOf(race.getDisableLapAfterMinutes()));
                durationInput.getTextField().setText(race.getDurationString());
                partyPoolCheckBox.getCheckBox().setSelected(race.isPartyPool());
                bulkExportCheckBox.getCheckBox().setSelected(race.isBulkExport());
                firstLapStartCheckBox.getCheckBox().setSelected(race.isFirstLapStart());
            }
            else
            {
                // Defaults for a new race: the number from getNextRaceNumber, today as both start
                // and end date, 10:00:00 to 12:20:00, a one-minute lap minimum, a two-hour
                // duration and bulk export on.
                raceNumberInput.getTextField().setText("" + race.getNextRaceNumber());
                startDateInput.setDate(new Date());
                startTimeInput.getTextField().setText("10:00:00");  // Default Startzeit 10:00
                endDateInput.setDate(new Date());
                endTimeInput.getTextField().setText("12:20:00"); // Default Endzeit 12:20 Uhr
                roundMinimumInput.getTextField().setText("00:01:00");
                lapProfileInput.getComboBox().setSelectedItem("LAP");
                defaultResultModeComboBox.setValue("RACE");
                autoFinishModeComboBox.getComboBox().setSelectedItem("NONE");
                autoFinishLapOffsetComboBox.getComboBox().setSelectedItem("0");
                disableLapAfterMinutesComboBox.getComboBox().setSelectedItem("-1");
                durationInput.getTextField().setText("02:00:00");
                partyPoolCheckBox.getCheckBox().setSelected(false);
                bulkExportCheckBox.getCheckBox().setSelected(true);
                firstLapStartCheckBox.getCheckBox().setSelected(false);
            }

            // Order matters: switchLapProfile may reset the finish mode to NONE, and
            // handleAutoFinish then disables the inputs that depend on it; the party pool check
            // runs last.
            switchLapProfile();
            handleAutoFinish();
            handleBulkExportEnabled();
        }
        catch(Exception e)
        {
            // A failure is logged and shown, and the dialog stays open with whatever fields were
            // already filled.
            log.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Befüllen der " + "Laufdaten: "
                                                + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }

    }

    public boolean checkForm()
    {
        // Each check runs only if all earlier ones passed, so checking stops at the first failing
        // field.
        boolean isOk = true;
        if(isOk)
        {
            isOk = checkFieldMandatory(startDateInput);
        }
        if(isOk)
        {
            isOk = checkFieldMandatory(startTimeInput);
        }
        if(isOk)
        {
            isOk = checkFieldMandatory(endDateInput);
        }
        if(isOk)
        {
            isOk = checkFieldMandatory(endTimeInput);
        }
        if(isOk)
        {
            // The race number is checked last as an integer, with 0 and null passed as its limits.
            isOk = checkFieldInteger(raceNumberInput, 0, null);
        }

        return isOk;
    }

    public void handleSave()
    {
        try
        {
            // parseInt relies on checkForm having accepted the number; a parse failure still lands
            // in the catch below.
            race.setRaceNumber(Integer.parseInt(raceNumberInput.getTextField().getText()));
            // Date and time text are joined with a single space, giving the dd.MM.yyyy and
            // HH:mm:ss patterns the verifiers use, in that order.
            race.setStartDate(startDateInput.getText() + " " + startTimeInput.getTextField().getText());
            race.setEndDate(endDateInput.getText() + " " + endTimeInput.getTextField().getText());
            // An end earlier than the start throws, so nothing is stored and the error dialog
            // shows the message; equal start and end times pass.
            if(race.getEndDate().getTime() < race.getStartDate().getTime())
            {
                throw new Exception("Enddatum muss nach Startdatum liegen");
            }
            race.setRoundMinimum(roundMinimumInput.getTextField().getText());
            // getValue returns the stored key, such as START_FINISH, not the label shown in the
            // combo.
            race.setLapProfile(lapProfileInput.getComboBox().getSelectedItem().getValue());
            race.setDefaultResultMode(defaultResultModeComboBox.getValue());
            race.setRaceName(raceNameInput.getTextField().getText());
            race.setAutoFinishMode(autoFinishModeComboBox.getComboBox().getSelectedItem().getValue());
            race.setAutoFinishLapOffset(Integer.parseInt(autoFinishLapOffsetComboBox.getComboBox().getSelectedItem().getValue()));
            race.setDisableLapAfterMinutes(Integer.parseInt(disableLapAfterMinutesComboBox.getComboBox().getSelectedItem().getValue()));
            race.setDurationString(durationInput.getTextField().getText());
            race.setPartyPool(partyPoolCheckBox.getCheckBox().isSelected());
            race.setBulkExport(bulkExportCheckBox.getCheckBox().isSelected());
            race.setFirstLapStart(firstLapStartCheckBox.getCheckBox().isSelected());

            // A nonzero result stops the save and is reported as the race that overlaps; zero
            // means no conflict.
            int ovelap = race.isRaceOverlap();
            if(ovelap != 0)
            {
                throw new Exception("Laufüberschneidung mit Lauf " + ovelap);
            }

            // Saving comes last, after all validation, so a rejected form never reaches storage.
            race.saveData();
            dispose();
            // The event carries the editor's raceID, which stays -1 for a new race, while the
            // current race id below is taken from the saved Race.
            EventBus.publish("RACE_UPDATED", raceID);
            Globals.getInstance().setCurrentRaceID(race.getRaceID());
            requeryParent();
            // Only a newly created race opened from a RaceList gets its new row selected, through
            // a race_id parameter.
            if(raceID == -1 && parent instanceof RaceList)
            {
                ((RaceList) parent).setSelectedParameter(Parameter.createSimple("race_id", race.getRaceID()));
            }
        }
        catch(Exception e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
            // Any failure, including the end-date and overlap checks above, keeps the dialog open
            // so the user can correct the input.
            JOptionPane.showMessageDialog(this,
                "Fehler beim Anlegen des Laufs: " + e.getMessage(),
                "Fehler", JOptionPane.ERROR_MESSAGE);
        }

    }

    public void handleCancel()
    {
        this.dispose();
    }

    private void switchLapProfile()
    {
        // The START_FINISH profile allows no automatic finish, so the mode is reset to NONE and
        // locked. Any other profile only unlocks the combo and keeps the current choice.
        if(lapProfileInput.getComboBox().getSelectedItem().getValue().equals("START_FINISH"))
        {
            autoFinishModeComboBox.getComboBox().setSelectedItem("NONE");
            autoFinishModeComboBox.getComboBox().setEnabled(false);
        }
        else
        {
            autoFinishModeComboBox.getComboBox().setEnabled(true);
        }
    }

    private void handleAutoFinish()
    {
        // Duration and lap cutoff apply to both LEADER and TIME. For example, TIME enables both of
        // them, while the lap offset, which applies to LEADER only, is disabled and reset to 0.
        boolean enable = autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("LEADER") ||
                         autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("TIME");
        durationInput.getTextField().setEditable(enable);
        durationInput.getTextField().setEnabled(enable);
        disableLapAfterMinutesComboBox.getComboBox().setEnabled(enable);

        enable = autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("LEADER");
        autoFinishLapOffsetComboBox.getComboBox().setEnabled(enable);
        // Any mode other than LEADER forces the offset back to 0, so a stale offset is never saved
        // with a mode that ignores it.
        if(!autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("LEADER"))
        {
            autoFinishLapOffsetComboBox.getComboBox().setSelectedItem("0");
        }
    }

    @Override
    protected void setLogger()
    {
        // The logger is created for the runtime class, so log output carries this editor's class
        // name.
        log = Logger.getLogger(getClass());
    }

    protected void handleBulkExportEnabled()
    {
        // A party pool rules out bulk export: checking it disables and clears that box. Unchecking
        // it only re-enables the box, which stays unchecked until the user changes it.
        bulkExportCheckBox.getCheckBox().setEnabled(!partyPoolCheckBox.getCheckBox().isSelected());
        if(partyPoolCheckBox.getCheckBox().isSelected())
        {
            bulkExportCheckBox.getCheckBox().setSelected(false);
        }
    }

}
