/*
 * Shows one race, loaded by id, and lets the user set its end date and time, or stamp its start
 * with the current clock, then validates and saves it. customize picks the race id, builds the
 * form with createForm and only then calls fillFields, because fillFields writes into the fields
 * that createForm creates. The Starten button fills the start fields from the current time without
 * saving anything. handleSave checks that all four date and time fields are filled, writes them
 * into the shared race object and rejects an end before the start or an overlapping race. It then
 * saves, closes the dialog and requeries the parent.
 */
package gui.dialog;

import data.Race;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledDateField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.util.DateVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

/**
 * Dialogfenster für Neus Starten bzw. Stoppen Eines Rennens
 *
 */
public class RaceStartEditor extends Editor
{
  /**
   * Loaded by fillFields and updated by handleSave, so handleSave depends on fillFields having run
   * first.
   */
  private Race race;
  private int raceID;

  private LabeledDateField startDateInput;
  private LabeledDateField endDateInput;
  private LabeledTextField startTimeInput;
  private LabeledTextField endTimeInput;
  private LabeledTextField raceNumberInput;

  private JxButton saveButton;

  private final int labelWidth = 70;

  /**
   * Konstruktor
   */
  public RaceStartEditor(){
    super();
  }

  /**
   * Konstruktor
   *
   * @param parent
   */
  public RaceStartEditor(Requeryable parent){
    super(parent);
  }

  /**
   * Konstruktor
   *
   * @param parent
   * @param parameter
   */
  public RaceStartEditor(Requeryable parent, Parameter parameter){
    super(parent, parameter);
  }

  /**
   * customize
   */
  @Override
  public void customize(){
    // Without a parameter the id falls back to -1, and that value is still passed to new Race in
    // fillFields.
    if (parameter == null)
      raceID = -1;
    else
      raceID = parameter.getIntValue("race_id");

    setSize(270, 230);
    setLocation(150, 150);
    setTitle("Lauf starten");
    createForm();
    fillFields();

    // Focus goes to the race number field even though that field is read-only.
    setFocus(raceNumberInput.getTextField());
  }

  /**
   * createForm
   */
  @Override
  public void createForm(){
    JPanel mainPanel;
    JPanel buttonPanel;

    setLayout(new BorderLayout());

    mainPanel = new JPanel();
    mainPanel.setLayout(new VerticalLayout());
    mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    // Laufnummer
    raceNumberInput = new LabeledTextField("Lauf:", "", 2, labelWidth);
    // Race number, start date and start time are read-only, so the user can change the start only
    // through handleStart; only the end fields can be typed into.
    raceNumberInput.getTextField().setEditable(false);
    mainPanel.add(raceNumberInput);

    // Startdatum
    JPanel startDatePanel = new JPanel();
    startDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
    startDatePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));
    startDateInput = new LabeledDateField("Startdatum:", null, 6, labelWidth);
    startDateInput.setEditable(false);
    startDatePanel.add(startDateInput);
    mainPanel.add(startDatePanel);

    // Startzeit
    JPanel startTimePanel = new JPanel();
    startTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
    startTimePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));
    startTimeInput = new LabeledTextField("Startzeit:", "", 6, labelWidth);
    startTimeInput.getTextField().setEditable(false);
    startTimePanel.add(startTimeInput);
    mainPanel.add(startTimePanel);

    // Enddatum
    JPanel endDatePanel = new JPanel();
    endDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
    endDatePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));
    endDateInput = new LabeledDateField("Enddatum:", null, 6, labelWidth);
    endDatePanel.add(endDateInput);
    mainPanel.add(endDatePanel);

    // Endzeit
    JPanel endTimePanel = new JPanel();
    endTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
    endTimePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));
    // The save button is created here, before the end-time field, because the DateVerifier built
    // for that field is handed this button and would otherwise receive null.
    saveButton = new JxButton("Speichern");
    endTimeInput = new LabeledTextField("Endzeit:", "", 6, labelWidth);
    // The verifier is given the pattern HH:mm:ss, the same format handleStart writes into the
    // start time field.
    endTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss", saveButton));
    endTimePanel.add(endTimeInput);
    mainPanel.add(endTimePanel);

    add(mainPanel);

    buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());

    JxButton cancelButton = new JxButton("Abbrechen");
    JxButton startButton = new JxButton("Starten");
    startButton.setToolTipText("Setzt das Startzeit des Laufs auf die aktuelle Uhrzeit");
    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);

    buttonPanel.add(startButton);
    buttonPanel.add(saveButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);

    saveButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent ev){
        handleSave();
      }
    });

    startButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent ev){
        handleStart();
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
   * fillFields
   */
  @Override
  protected void fillFields(){
    try{
      race = new Race(raceID);

      // Prefixing "" turns the race number into text for the field.
      raceNumberInput.getTextField().setText("" + race.getRaceNumber());
      startDateInput.setDate(race.getStartDate());
      startTimeInput.getTextField().setText(race.getStartTimeDsp());
      endDateInput.setDate(race.getEndDate());
      endTimeInput.getTextField().setText(race.getEndTimeDsp());
    }
    catch(Exception e){
      // A load failure is logged and shown, but the dialog stays open with whatever fields were
      // already filled.
      log.error(e.getMessage()); e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * handleSave
   */
  @Override
  public void handleSave(){
    try{
      // Check
      if (Nvl.nvl(startDateInput.getText(), "").isEmpty())
        throw new Exception("Startdatum muss angegeben werden");
      if (Nvl.nvl(startTimeInput.getTextField().getText(), "").isEmpty())
        throw new Exception("Startzeit muss angegeben werden");
      if (Nvl.nvl(endDateInput.getText(), "").isEmpty())
        throw new Exception("Enddatum muss angegeben werden");
      if (Nvl.nvl(endTimeInput.getTextField().getText(), "").isEmpty())
        throw new Exception("Endzeit muss angegeben werden");

      // Date and time are joined with a single space, for example "<date text> 10:00:00", and
      // handed to the race as one string.
      race.setStartDate(startDateInput.getText() + " " + startTimeInput.getTextField().getText());
      race.setEndDate(endDateInput.getText() + " " + endTimeInput.getTextField().getText());

      // Compares milliseconds, so an end equal to the start passes; only a strictly earlier end is
      // rejected. If this or a later check fails, the race object in memory already holds the new
      // dates, but saveData has not been called.
      if (race.getEndDate().getTime() < race.getStartDate().getTime())
        throw new Exception("Enddatum muss nach Startdatum liegen");

      // Any non-zero result aborts the save and is reported in the message as "Lauf" followed by
      // that value.
      int overlap = race.isRaceOverlap();
      if (overlap != 0)
        throw new Exception("Laufüberschneidung mit Lauf " + overlap);

      race.saveData();

      // The dialog is closed before the parent is requeried, and neither happens when any check
      // above throws.
      dispose();
      requeryParent();
    }
    catch(Exception e){
      log.error(e.getMessage()); e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Laufs: "+ e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * handleStart
   */
  public void handleStart(){
    // A single Date supplies both fields, so the date part and the HH:mm:ss time part come from
    // the same instant.
    Date startDate = new Date();
    startDateInput.setDate(startDate);
    startTimeInput.getTextField().setText(Format.format(startDate, "HH:mm:ss"));
  }

  /**
   * handleCancel
   */
  @Override
  public void handleCancel(){
    dispose();
  }

  @Override
  protected void setLogger(){
    // Sets the log field that fillFields and handleSave write errors to.
    log = Logger.getLogger(this.getClass());
  }
}
