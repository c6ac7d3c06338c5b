/*
 * Lets the user pick an event and some of its races, then writes result files for every team class
 * of each selected race: Tageswertung CSV and PDF and Einzelwertung CSV and PDF, each switched on
 * by its own checkbox. createForm builds the dialog and registers the race list as a dependency of
 * the event combo box. handleExport resets the progress fields, computes the expected total and
 * creates a DefaultProgress with this object. run does the export, raising processedCount per file
 * and setting isFinished at the end, while a true isCancelled (set through setCancelled) stops
 * further files.
 */
package gui.manager;

import data.Event;
import data.Laps;
import data.Race;
import data.model.list.RaceTeamClassListModel;

import exporting.CSVExporter;
import exporting.profile.CSVExportProfile;
import exporting.profile.FastestLapResultExportProfile;
import exporting.profile.MixedResultExportProfile;
import exporting.profile.PartyResultExportProfile;
import exporting.profile.RaceResultExportProfile;
import exporting.report.FastestLapResultReport;
import exporting.report.MixedResultReport;
import exporting.report.PartyResultReport;
import exporting.report.RaceResultReport;

import global.Parameter;

import gui.dialog.DefaultProgress;
import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.LabeledCheckBox;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.combobox.EventComboBox;
import gui.element.list.BulkExportRaceSelectList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.VerticalLayout;

public class BulkResultExportManager extends Manager implements DefaultProgress.Progressable {
  public static final String ACTION = "BulkResultExportManager";
  private final int LABEL_WIDTH = 100; 
  /**
   * Created anew in each run and loaded again for each race; transient, so Java serialization of
   * this dialog skips it.
   */
  private transient Laps laps;
  
  private LabeledComponent eventChooser;
  private EventComboBox eventComboBox;  
  private BulkExportRaceSelectList raceSelectList;  
  /**
   * The four flags are read by calcOverAllCount and again by run for every team class, so the
   * total and the files actually written both follow the checkbox states.
   */
  private LabeledCheckBox resultCsvFlagInput;
  private LabeledCheckBox resultPdfFlagInput;
  private LabeledCheckBox partyResultCsvFlagInput;
  private LabeledCheckBox partyResultPdfFlagInput;

  // Progress
  private DefaultProgress progress;
  /**
   * Progress state exposed through the getters below; handleExport resets all four before each
   * export.
   */
  private int overAllCount   = 0;
  private int processedCount = 0;
  private boolean isFinished  = false;
  private boolean isCancelled = false;
  

  
  /**
   * Only sets the title, position and sizes; the components are built later in createForm, so
   * fields such as raceSelectList stay null until it has run.
   */
  public BulkResultExportManager(){
    super("Sammelexport der Auswertungen");    
    setMinimumSize(new Dimension(284,365));
    defaultPosX   = 40;
    defaultPosY   = 80;
    defaultWidth  = 284;
    defaultHeight = 365;

  }
  
  /**
   * create the manager form
   */
  @Override
  public void createForm(){
    setPosition();
    // eingabe formular
    setPosition();
    JPanel mainPanel = new JPanel();    
    mainPanel.setLayout(new BorderLayout(0, 0));

    JPanel formPanel = new JPanel();
    formPanel.setLayout(new BorderLayout(5, 5));
    formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // Panel für Event Auswahl
    JPanel eventSelectPanel = new JPanel();
    eventSelectPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    eventSelectPanel.setLayout(new GridLayout(1,1));  
    eventComboBox    = new EventComboBox();    
    eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 90);
    eventSelectPanel.add(eventChooser);
    
    // add the event panel
    formPanel.add(eventSelectPanel, BorderLayout.NORTH);

    // Panel für Laufauswahl
    JPanel raceSelectPanel = new JPanel();
    raceSelectPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    raceSelectPanel.setLayout(new BorderLayout());      
    try {
      raceSelectList = new BulkExportRaceSelectList();
      raceSelectPanel.add(raceSelectList, BorderLayout.CENTER);
      raceSelectPanel.add(new JScrollPane(raceSelectList));
    } catch(Exception e){ 
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, "Fehler in Laufauswahl: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
    formPanel.add(raceSelectPanel, BorderLayout.WEST);
    
    // select current event, link the race list to it and select current race
    Parameter eventSelectedParameter = Parameter.createSimple("event_id", globals.getCurrentEventID());
    eventComboBox.setSelectedParameter(eventSelectedParameter);  
    eventComboBox.addDependency(raceSelectList);
    eventComboBox.requery();
    raceSelectList.setSelectedParameter(Parameter.createSimple("race_id", globals.getCurrentRaceID()));
    
    JPanel optionPanel = new JPanel();
    optionPanel.setLayout(new VerticalLayout(10));
    
    SmallButton allRaceButton = new SmallButton("Alle L\u00e4ufe ausw\u00e4hlen");
    allRaceButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){ chooseAllRaces(); }
    });
    optionPanel.add(allRaceButton);
    
    SmallButton noRaceButton = new SmallButton("Alle L\u00e4ufe abw\u00e4hlen");
    noRaceButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){ chooseNoRace(); }
    });
    optionPanel.add(noRaceButton);
    
    JPanel resultPanel = new JPanel();
    resultPanel.setLayout(new VerticalLayout(5));
    resultPanel.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, -2, 0, -2),
                new JxTitledBorder("Tageswertung")
            ),
            BorderFactory.createEmptyBorder(0, 10, 0, 10)
        )
    );        

    // All four flags start unchecked, so an export with nothing checked writes no file and reports
    // 0 files.
    resultCsvFlagInput = new LabeledCheckBox("Export als CSV", false, LABEL_WIDTH);
    resultPanel.add(resultCsvFlagInput);
    resultPdfFlagInput = new LabeledCheckBox("Export als PDF", false, LABEL_WIDTH);
    resultPanel.add(resultPdfFlagInput);
    optionPanel.add(resultPanel);
    
    JPanel partyResultPanel = new JPanel();
    partyResultPanel.setLayout(new VerticalLayout(5));
    partyResultPanel.setBorder(
        BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, -2, 0, -2),
                new JxTitledBorder("Einzelwertung")
            ),
            BorderFactory.createEmptyBorder(0, 10, 0, 10)
        )
    );        

    partyResultCsvFlagInput = new LabeledCheckBox("Export als CSV", false, LABEL_WIDTH);
    partyResultPanel.add(partyResultCsvFlagInput);
    partyResultPdfFlagInput = new LabeledCheckBox("Export als PDF", false, LABEL_WIDTH);
    partyResultPanel.add(partyResultPdfFlagInput);
    optionPanel.add(partyResultPanel);
    
    
    
    formPanel.add(optionPanel, BorderLayout.CENTER);
    
    // button panel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));    
    
    // help button
    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);
    // export button
    JxButton exportButton = new JxButton("Exportieren");
    exportButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){ handleExport(); }
    });
    buttonPanel.add(exportButton);    
    // close button
    JxButton closeButton = new JxButton("Schlie\u00dfen");
    closeButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){ handleCancel(); }
    });
    buttonPanel.add(closeButton);
    // add button panel
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    
    mainPanel.add(formPanel);
    add(mainPanel);
    setVisible(true);    
  }

  /**
   * handle cancel button
   */
  public void handleCancel(){
    dispose();
  }
  
  /**
   * handle export button
   */
  public void handleExport() {    
    // init progress bar
    overAllCount   = 0;
    // Counters and flags are reset here, before the total is computed and the progress dialog is
    // created, so values from an earlier export do not carry into this one; overAllCount is also
    // reset inside calcOverAllCount.
    processedCount = 0;
    isFinished     = false;
    isCancelled    = false;

    // calc over all count
    calcOverAllCount();
    
    // show progress
    progress = new DefaultProgress(this);
  }
  
  /**
   * Counts the files run() is expected to write, for the progress total. Each team class adds one
   * for each checked Tageswertung flag and for a checked Einzelwertung PDF flag. It adds one for a
   * checked Einzelwertung CSV flag only when the race's default result mode is "RACE". Example:
   * two races with three classes each, both Tageswertung flags checked and party CSV checked, the
   * first race in RACE mode and the second in MIXED mode: 2*3*2 + 3 = 15. On an exception the
   * count keeps the value reached so far, and the error is only logged.
   */
  private void calcOverAllCount() {
    try {      
      int selectedRows[] = raceSelectList.getSelectedRows();
      overAllCount       = 0;
      for(int r=0; r<selectedRows.length; r++) {
        // Each race and its team-class list are loaded from the database again, in the same way as
        // in run, so the count follows the current rows.
        Race race = new Race(raceSelectList.getIntegerValueAt(selectedRows[r], "race_id"));
        RaceTeamClassListModel teamClassListModel = new RaceTeamClassListModel(globals.getDBConn());
        teamClassListModel.setParameter(Parameter.createSimple("race_id", race.getRaceID()));
        teamClassListModel.requery();
        for(int c=0; c<teamClassListModel.getRowCount(); c++) {
          if(resultCsvFlagInput.getCheckBox().isSelected()) {
            overAllCount++;
          } 
          if(resultPdfFlagInput.getCheckBox().isSelected()){
            overAllCount++;
          }
          if(partyResultCsvFlagInput.getCheckBox().isSelected()
              && race.getDefaultResultMode().equals("RACE")) {
            overAllCount++;
          } 
          if(partyResultPdfFlagInput.getCheckBox().isSelected()) {
            overAllCount++;
          }
        }
      }
    } catch(Exception e){
      e.printStackTrace();
      logger.error(e.getMessage());
    }
  }

  /**
   * excecute export
   */
  public void run() {
    // Walks the selected races in list order and, for each team class row, writes up to four files
    // in a fixed order: Tageswertung CSV, Tageswertung PDF, Einzelwertung CSV, Einzelwertung PDF.
    // Any exception stops all remaining files and shows its message, and isFinished is still set
    // in the finally block.
    try {
      laps               = new Laps("FINAL");
      // The event is taken from the combo box as it is at run time, and its export path is the
      // base of every file; the paths below are built by plain string concatenation, so files land
      // inside that directory only when the path ends with a separator.
      Event event        = new Event(eventComboBox.getEventID());      
      int fileCount      = 0;
      
      // process all races
      int selectedRows[] = raceSelectList.getSelectedRows();
      // The race loop itself does not test isCancelled; after a cancel the remaining races are
      // still loaded, but the class loop and each flag test keep any further file from being
      // written.
      for(int r=0; r<selectedRows.length; r++) {
        Race race = new Race(raceSelectList.getIntegerValueAt(selectedRows[r], "race_id"));
        RaceTeamClassListModel teamClassListModel = new RaceTeamClassListModel(globals.getDBConn());
        teamClassListModel.setParameter(Parameter.createSimple("race_id", race.getRaceID()));
        teamClassListModel.requery();
        
        // Loaded before the class loop, so the lap data belongs to the race whose files follow.
        laps.fillLaps(race.getRaceID());
        
        // process all team classes
        for(int c=0; c<teamClassListModel.getRowCount() && !isCancelled; c++) {
          // export csv file
          if(resultCsvFlagInput.getCheckBox().isSelected() && !isCancelled) {
            // create export directory if it does not exists
            File dir = new File(event.getExportPath());
            if(!dir.exists()) {
              dir.mkdirs();
            }
                        
            // export csv
            CSVExporter exp = new CSVExporter();
            // set output file
            exp.setOutputFile(new File(event.getExportPath()+teamClassListModel.getValueAt(c, "team_class")+".csv"));
            // set profile
            CSVExportProfile profile = null;
            
            // The race's default result mode picks the profile: FASTEST_LAP and MIXED have their
            // own, and any other value falls back to the race-result profile. The team class is
            // wrapped in single quotes, e.g. A becomes 'A'.
            if(race.getDefaultResultMode().equals("FASTEST_LAP")) {  
              profile = new FastestLapResultExportProfile(race.getRaceID(), "'" + (String)teamClassListModel.getValueAt(c, 0) + "'");
            } else if(race.getDefaultResultMode().equals("MIXED")) {  
              profile = new MixedResultExportProfile(race.getRaceID(), "'" + (String)teamClassListModel.getValueAt(c, 0) + "'");
            } else {
              profile = new RaceResultExportProfile(race.getRaceID(), "'" + (String)teamClassListModel.getValueAt(c, 0) + "'");
            }
            // Whether a header row is written comes from the ResultExportHeader config property.
            profile.setExportHeader(globals.getConfig().getBooleanProperty("ResultExportHeader"));
            exp.setProfile(profile);
            // exec export
            exp.exportData();
            fileCount++;
            // processedCount mirrors fileCount after each written file, so it moves toward the
            // total from calcOverAllCount one file at a time.
            processedCount = fileCount;
          }
          
          // export pdf file
          if(resultPdfFlagInput.getCheckBox().isSelected() && !teamClassListModel.getValueAt(c, 0).equals("") && !isCancelled) {            
            // set parameter
            Parameter parameter = new Parameter();
            // The report is produced just by constructing it with these parameters and the output
            // file name; no method is called on the created object.
            parameter.put("report_no_view", true);
            parameter.put("race_id", race.getRaceID());
            parameter.put("team_classes", "'" + (String)teamClassListModel.getValueAt(c, 0) + "'");
            // create export directory if it does not exists
            File dir = new File(event.getExportPath()+"PDF/");
            if(!dir.exists()) {
              dir.mkdirs();
            }
            // export pdf
            if(race.getDefaultResultMode().equals("FASTEST_LAP")) {            
              new FastestLapResultReport(parameter, event.getExportPath()+"PDF/"+teamClassListModel.getValueAt(c, 0)+".pdf");
            } else if(race.getDefaultResultMode().equals("MIXED")) {            
              new MixedResultReport(parameter, event.getExportPath()+"PDF/"+teamClassListModel.getValueAt(c, 0)+".pdf");
            } else {
              new RaceResultReport(parameter, event.getExportPath()+"PDF/"+teamClassListModel.getValueAt(c, 0)+".pdf");
            }
            fileCount++;
            processedCount = fileCount;
          }
          
          // export party csv file
          if(partyResultCsvFlagInput.getCheckBox().isSelected() && !teamClassListModel.getValueAt(c, 0).equals("") && !isCancelled) {
            // the party result mode is only in race mode available
            if(race.getDefaultResultMode().equals("RACE")) {
              // create export directory if it does not exists
              File dir = new File(event.getExportPath()+"Einzel/");
              if(!dir.exists()) {
                dir.mkdirs();
              }
              
              // export csv
              CSVExporter exp = new CSVExporter();
              // set output file
              exp.setOutputFile(new File(event.getExportPath()+"Einzel/"+teamClassListModel.getValueAt(c, 0)+".csv"));
              // set profile
              PartyResultExportProfile profile = new PartyResultExportProfile(race.getRaceID(), "'" + (String)teamClassListModel.getValueAt(c, 0) + "'", race.getDefaultResultMode(), 0, 9999);
              exp.setProfile(profile);
              // exec export
              exp.exportData();
              fileCount++;
              processedCount = fileCount;
            }
          }
          
          // export party pdf file
          if(partyResultPdfFlagInput.getCheckBox().isSelected() && !teamClassListModel.getValueAt(c, 0).equals("") && !isCancelled) {
            // set parameter
            Parameter parameter = new Parameter();
            parameter.put("report_no_view", true);
            parameter.put("race_id", race.getRaceID());
            parameter.put("team_classes", "'" + (String)teamClassListModel.getValueAt(c, 0) + "'");
            parameter.put("result_mode", race.getDefaultResultMode());
            parameter.put("team_number_from", 0);
            parameter.put("team_number_to", 9999);
            // create export directory if it does not exists
            File dir = new File(event.getExportPath()+"PDF/Einzel/");
            if(!dir.exists()) {
              dir.mkdirs();
            }
            // export pdf
            new PartyResultReport(parameter, event.getExportPath()+"PDF/Einzel/"+teamClassListModel.getValueAt(c, 0)+".pdf");
            fileCount++;
            processedCount = fileCount;
          }
        }
      }
      
      // show result message
      if(isCancelled) {
        JOptionPane.showMessageDialog(this, "Export abgebrochen.\n"+fileCount+" Dateien geschrieben.", "Fertig", JOptionPane.INFORMATION_MESSAGE);
      } else {  
        JOptionPane.showMessageDialog(this, "Export abgeschlossen.\n"+fileCount+" Dateien geschrieben.", "Fertig", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch(Exception ex){
      ex.printStackTrace();
      logger.error(ex.getMessage());
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Fehler beim Export", JOptionPane.ERROR_MESSAGE);
    } finally {
      isFinished = true;
    }
  }
  
  public void setOverAllCount(int overAllCount){
    this.overAllCount = overAllCount;
  }

  public int getOverAllCount(){
    return overAllCount;
  }

  public int getProcessedCount(){
    return processedCount;
  }

  public boolean isCancelled(){
    return isCancelled;
  }
  
  /**
   * run reads this flag before each file, so a file already being written is finished before the
   * export stops.
   */
  public void setCancelled( boolean isCancelled){
    this.isCancelled = isCancelled;
  }
  
  /**
   * isFinished becomes true only in run's finally block, after the modal result or error message
   * has been closed.
   */
  public boolean isFinished(){
    return isFinished;
  }
  
  // set all races in list
  private void chooseAllRaces() {
    // Selects every row from index 0 to the last index of the list model.
    ListSelectionModel model = raceSelectList.getSelectionModel();
    model.setSelectionInterval(0, raceSelectList.getModel().getRowCount()-1);
  }

  // set no race in list
  private void chooseNoRace() {
    // After clearing, an export loops over no races and writes no files.
    ListSelectionModel model = raceSelectList.getSelectionModel();
    model.clearSelection();

  }
  
}
