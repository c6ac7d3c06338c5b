/*
 * Runs a plausibility check window for one race with two tabs: a general PlausiList and a
 * MissingLapList of missing laps. The race box is linked as a dependency only to the list on the
 * visible tab. Switching tabs moves that link and requeries the newly shown list with the current
 * race ID. The manager is also its own Runnable: the thread created in the constructor starts at
 * the end of createForm and requeries both lists every 30 seconds until dispose clears doRun and
 * interrupts it.
 */
package gui.manager;

import data.Laps;

import gui.element.LabeledComponent;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.MissingLapList;
import gui.element.list.PlausiList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import projet.util.TabbedPane.JMyTabbedPane;

public class PlausiManager extends Manager implements Runnable {

  public static final String ACTION = "PlausiManager";

  private RaceComboBox raceComboBox;
  private EventComboBox eventComboBox;
  private LabeledComponent eventChooser;
  private LabeledComponent raceChooser;
  private PlausiList plausiList;
  private MissingLapList missingLapList;

  private transient Thread thread;
  /**
   * Loop flag for run. dispose sets it to false, and the loop sees that after its current sleep
   * ends or is interrupted.
   */
  private boolean doRun = true;

  private JMyTabbedPane plausiTab;
  private JPanel commonPanel;
  private JPanel missingLapPanel;

  public PlausiManager() {
    super("Plausibilitätsprüfung");
    setMinimumSize(new Dimension(400, 200));
    defaultPosX = 30;
    defaultPosY = 60;
    defaultWidth = 400;
    defaultHeight = 600;

    // The thread is only created here; it is started at the end of createForm, once both lists
    // exist.
    thread = new Thread(this);
    thread.setName("PlausiRefresh");
  }

  public void createForm() {

    setPosition();

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(10, 10));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(5, 0));

    eventComboBox = new EventComboBox();
    eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 120);
    topPanel.add(eventChooser, BorderLayout.CENTER);

    raceComboBox = new RaceComboBox();

    eventComboBox.addDependency(raceComboBox);

    raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
    topPanel.add(raceChooser, BorderLayout.EAST);

    mainPanel.add(topPanel, BorderLayout.NORTH);

    JPanel centerPanel = new JPanel();
    centerPanel.setLayout(new GridLayout(1, 1));

    plausiTab = new JMyTabbedPane(true);

    // Both panels are built before the change listener and the initial binding below, since those
    // use plausiList and missingLapList.
    commonPanel = buildCommonPanel();
    missingLapPanel = buildMissingLapPanel();

    plausiTab.addTab("Allgemein", commonPanel);
    plausiTab.addTab("Vermisste Runden",missingLapPanel);

    plausiTab.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent changeEvent) {
        if(plausiTab.getSelectedComponent()==commonPanel){
          raceComboBox.addDependency(plausiList);
          raceComboBox.removeDependency(missingLapList);
          plausiList.setRaceID(raceComboBox.getRaceId());
          plausiList.requery();
        }
        else if(plausiTab.getSelectedComponent()==missingLapPanel){
          raceComboBox.addDependency(missingLapList);
          raceComboBox.removeDependency(plausiList);
          missingLapList.setRaceID(raceComboBox.getRaceId());
          missingLapList.requery();
        }
      }
    });

    // The general list starts out linked to the race box and loaded, matching the listener's case
    // for the Allgemein tab.
    raceComboBox.addDependency(plausiList);
    plausiList.setRaceID(raceComboBox.getRaceId());
    plausiList.requery();
    centerPanel.add(plausiTab);

    mainPanel.add(centerPanel, BorderLayout.CENTER);

    add(mainPanel);

    setVisible(true);
    thread.start();
  }

  private JPanel buildCommonPanel(){
    JPanel commonPanel = new JPanel();
    commonPanel.setLayout(new GridLayout(1, 1));

    try {
      plausiList = new PlausiList();

      commonPanel.add(plausiList);
      commonPanel.add(new JScrollPane(plausiList));
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",JOptionPane.ERROR_MESSAGE);
    }
    return commonPanel;
  }

  private JPanel buildMissingLapPanel(){
    JPanel missingLapPanel = new JPanel();
    missingLapPanel.setLayout(new GridLayout(1, 1));

    try {

      // The missing-lap list starts on the globals' current race rather than the race box
      // selection, and the race box value replaces it when this tab is selected. The Laps set is
      // filled for that same race before the list is created.
      Laps laps = new Laps("FINAL");
      laps.fillLaps(globals.getCurrentRaceID());


      missingLapList = new MissingLapList();
      missingLapList.setRaceID(globals.getCurrentRaceID());
      
      missingLapPanel.add(missingLapList);
      missingLapPanel.add(new JScrollPane(missingLapList));
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",JOptionPane.ERROR_MESSAGE);
    }
    return missingLapPanel;
  }

  /**
   * Closes and drops both combo boxes, then stops the refresh loop. doRun goes false before the
   * interrupt, so the interrupted sleep leads straight to the loop exit.
   */
  public void dispose() {
    logger.debug("dispose...");
    eventComboBox.close();
    eventComboBox = null;
    raceComboBox.close();
    raceComboBox = null;
    try {
      doRun = false;
      thread.interrupt();
      thread = null;
    } catch (Exception e) {}
    super.dispose();
  }

  public void run() {

    while (doRun) {

      try {

        // Both lists are refreshed on the event thread whichever tab is shown. Any exception here,
        // including the InterruptedException from dispose, is swallowed, and the loop keeps going
        // until doRun is false.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            plausiList.requery();
            missingLapList.requery();
          }
        });

        // 30000 ms, so the lists refresh every 30 seconds while the window is open.
        Thread.sleep(30000);
      } catch (Exception e) {
      }
    }
  }
}
