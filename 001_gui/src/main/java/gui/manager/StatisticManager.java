/*
 * Shows the fastest laps of a race that the user picks through an event combo box and a dependent
 * race combo box. createForm loads a Laps object and builds the filter row, a FastestLapList bound
 * at first to the globally current race, and a close button. It requeries the event combo only at
 * the end, after the race combo has been registered as its dependent. handleSearch copies the
 * chosen race id into the list and requeries it. Errors while loading or searching are logged and
 * shown in a dialog.
 */
package gui.manager;

import data.Laps;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.FastestLapList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StatisticManager extends Manager
{

  /**
   * Public identifier string for this manager; nothing in this class reads it.
   */
  public static final String ACTION="StatisticsManager";

  /**
   * Loaded in createForm with the argument "FINAL"; this class does not read it afterwards.
   */
  private Laps laps;
  private RaceComboBox raceComboBox;
  private EventComboBox eventComboBox;

  private LabeledComponent raceChooser;

  private FastestLapList fastestLapList;
  
  public StatisticManager()
  {
    // Create Manager
    super("Statistiken");
    // Only bounds are stored here; setPosition is called later, in createForm.
    setMinimumSize(new Dimension(350,200));
    // set default bounds
    defaultPosX = 100;
    defaultPosY = 40;
    defaultWidth = 420;
    defaultHeight = 600;
  }

  public void createForm()
  {
    try
    {
      laps = new Laps("FINAL");
    }
    catch (Exception e)
    {
      // A failure is logged and shown, and the form is still built with laps left null.
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this,e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
    }
    setPosition();

    this.setLayout(new GridLayout(1,1));
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    mainPanel.setLayout(new BorderLayout());

    // create filter panels
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new BorderLayout());
    filterPanel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
    
    eventComboBox = new EventComboBox();
    filterPanel.add(eventComboBox, BorderLayout.NORTH);
    
    JPanel filterPanel2 = new JPanel();
    filterPanel2.setLayout(new BorderLayout(10,0));
    filterPanel2.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
    
    raceComboBox = new RaceComboBox();
    raceComboBox.setNoPartyPoolOnly();
    raceComboBox.setFont(new Font("Arial", Font.BOLD, 12));
    // Registers the race combo as a dependent of the event combo, so the event combo's requery at
    // the end of createForm also covers the races.
    eventComboBox.addDependency(raceComboBox);
    raceChooser = new LabeledComponent("Lauf:",raceComboBox,40);
    filterPanel2.add(raceChooser, BorderLayout.WEST);

    SmallButton searchButton = new SmallButton("Anzeigen");
    searchButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleSearch();        
      }
    });
    
    searchButton.setFont(new Font("Arial", Font.BOLD, 11));
    searchButton.setMargin(new Insets(0,5,0,5));
    filterPanel2.add(searchButton, BorderLayout.EAST);
    
    filterPanel.add(filterPanel2, BorderLayout.CENTER);

    mainPanel.add(filterPanel, BorderLayout.NORTH);

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new GridLayout(1,1));
    listPanel.setBorder(BorderFactory.createEmptyBorder(0,10,10,9));
    
    fastestLapList = new FastestLapList();
    // The list gets the globally current race id here, but createForm never requeries it;
    // handleSearch is the only method here that calls requery.
    fastestLapList.setRaceID(globals.getCurrentRaceID());
    
    listPanel.add(fastestLapList);
    JScrollPane scrollPane = new JScrollPane(fastestLapList);
    listPanel.add(scrollPane);

    mainPanel.add(listPanel, BorderLayout.CENTER);

    // create button panel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    // The help button is shown but disabled.
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);

    JxButton closeButton = new JxButton("Schließen");
    closeButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleCancel();
      }
    });
    buttonPanel.add(closeButton);

    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    // add panel to form
    this.add(mainPanel);

    // requery event combo box after all form elements are created
    eventComboBox.requery();

    // set manager visible
    this.setVisible(true);
  }

  public void handleCancel()
  {
    // Calls dispose directly, so the closing path goes through dispose rather than close().
    this.dispose();
  }

  public void handleSearch()
  {
    try
    {
      // Any exception from reading the race or requerying is logged and shown to the user.
      fastestLapList.setRaceID(raceComboBox.getRaceId());
      fastestLapList.requery();
    }
    catch (Exception ee)
    {
      logger.error(ee.getMessage());
      // Any exception, including one from reading the selected race id, leaves the list as it was
      // and only shows the message.
      JOptionPane.showMessageDialog(this,ee.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Drops the combo box references before disposing the window through the parent's dispose.
   */
  public void close()
  {
    
    // release combo boxes
    eventComboBox = null;
    raceComboBox = null;
    // call parents method
    super.dispose();
  }
  
}
