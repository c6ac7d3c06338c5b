/*
 * Lets the user attach penalties from a penalty type catalog to the teams of a race. Selections
 * chain through registered dependencies: the event box to the race box, the race box to the team
 * list, and the team list to the list of penalties already assigned. A penalty is saved by the
 * Strafe zuorden button or by Enter in the team list. Both read the type ID from the catalog's
 * selected row into the PenaltyTypeID field and call assignPenalty. Several listeners hand
 * keyboard focus back to the team list so that the next Enter works without a mouse click.
 */
package gui.manager;

import data.Penalty;

import gui.Layout;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.ListNavigator;
import gui.element.list.PenaltyList;
import gui.element.list.PenaltyTeamList;
import gui.element.list.PenaltyTypeList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PenaltyManager extends Manager {

  private RaceComboBox raceComboBox;
  private EventComboBox eventComboBox;
  private LabeledComponent eventChooser;
  private LabeledComponent raceChooser;
  private PenaltyTeamList penaltyTeamList;
  private PenaltyTypeList penaltyTypeList;
  private PenaltyList penaltyList;
  /**
   * Type ID of the catalog row chosen for the next assignment. Each trigger writes it just before
   * calling assignPenalty, which reads this field rather than the catalog.
   */
  private int PenaltyTypeID;

  public static final String ACTION = "PenaltyManager";

  /**
   * Sets the window title, a 650 by 600 minimum size and the default geometry fields inherited
   * from Manager.
   */
  public PenaltyManager() {
    super("Strafen zuordnen");

    setMinimumSize(new Dimension(650, 600));

    defaultPosX = 20;
    defaultPosY = 50;
    defaultWidth = 650;
    defaultHeight = 650;
  }

  /*
   * (non-Javadoc)
   *
   * @see gui.manager.common.Manager#createForm()
   */
  public void createForm() {

    setPosition();
    setLayout(new GridLayout(1, 1));

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(5, 5));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(5, 0));
    topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

    eventComboBox = new EventComboBox();
    // After a choice in the event or race box, this listener moves focus back to the team list.
    eventComboBox.addActionListener(new TeamFocusActionListener());

    eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 120);
    topPanel.add(eventChooser, BorderLayout.CENTER);

    raceComboBox = new RaceComboBox();
    raceComboBox.addActionListener(new TeamFocusActionListener());
    // Choosing another event reloads the race list.
    eventComboBox.addDependency(raceComboBox);

    raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
    topPanel.add(raceChooser, BorderLayout.EAST);

    mainPanel.add(topPanel, BorderLayout.NORTH);

    JPanel centerPanel = new JPanel();
    centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    centerPanel.setLayout(new GridLayout(1, 2, 10, 0));

    // Teamliste
    JPanel teamListPanel = new JPanel();
    teamListPanel.setLayout(new BorderLayout(0, 0));
    teamListPanel.setBorder(Layout.createListBorder());

    // Each list is built in its own try block, so a failure shows an error dialog naming that list
    // while the rest of the form is still built. A failed team list leaves penaltyTeamList null.
    try {
      ListNavigator listNavigator = new ListNavigator();

      penaltyTeamList = new PenaltyTeamList(listNavigator);

      raceComboBox.addDependency(penaltyTeamList);

      penaltyTeamList.addKeyListener(new KeyListener() {
        public void keyReleased(final KeyEvent keyEvent) {
        }

        public void keyTyped(final KeyEvent keyEvent) {
        }

        public void keyPressed(final KeyEvent keyEvent) {
          // Enter assigns the penalty type selected in the catalog to the selected team, so
          // penalties can be entered from the keyboard alone.
          if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // Column 0 of the selected catalog row is read as the penalty type ID.
            PenaltyTypeID = penaltyTypeList.getIntegerValueAt(penaltyTypeList.getSelectedRow(), 0);
            assignPenalty();
          }
        }
      });

      listNavigator.addScrollPane();

      teamListPanel.add(listNavigator);

    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, "Fehler in Teamliste: " + e.getMessage(), "Fehler",JOptionPane.ERROR_MESSAGE);
    }

    centerPanel.add(teamListPanel);

    JPanel rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout(0, 5));

    // Auswahllisten
    JPanel choosePanel = new JPanel();
    choosePanel.setLayout(new BorderLayout(0, 5));
    choosePanel.setBorder(Layout.createListBorder());

    //Auswahlliste Strafkatalog
    JPanel penaltyTypePanel = new JPanel();
    penaltyTypePanel.setLayout(new BorderLayout(0, 5));
    
    try {
      penaltyTypeList = new PenaltyTypeList();

      // Picking a catalog row hands focus back to the team list once the selection stops
      // adjusting, ready for Enter.
      penaltyTypeList.getSelectionModel().addListSelectionListener(new TeamFocusSelectionListener());

      // The catalog is loaded once here; nothing else in this window requeries it.
      penaltyTypeList.requery();

      penaltyTypePanel.add(penaltyTypeList, BorderLayout.CENTER);

      penaltyTypePanel.add(new JScrollPane(penaltyTypeList), BorderLayout.CENTER);
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Fehler in Straftypenliste: " + e.getMessage(), "Fehler",JOptionPane.ERROR_MESSAGE);
    }
 
    JxButton assignButton = new JxButton("Strafe zuorden");
    assignButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent actionEvent) {
        // Same steps as the Enter key in the team list: read the type ID from column 0 of the
        // selected catalog row, then save.
        PenaltyTypeID = penaltyTypeList.getIntegerValueAt(penaltyTypeList.getSelectedRow(), 0);
        assignPenalty();
      }
    });
    penaltyTypePanel.add(assignButton, BorderLayout.SOUTH);
    
    choosePanel.add(penaltyTypePanel, BorderLayout.NORTH);

    //Liste der zugeordneten Strafen
    JPanel penaltyPanel = new JPanel();
    penaltyPanel.setLayout(new GridLayout(1, 1));
    try {
      penaltyList = new PenaltyList();
      
      penaltyList.getSelectionModel().addListSelectionListener(new TeamFocusSelectionListener());
      // penaltyTeamList is null when its construction above threw, so the assigned-penalties list
      // is linked only when the team list exists.
      if(penaltyTeamList != null){
        penaltyTeamList.addDependency(penaltyList);
      }
      penaltyPanel.add(penaltyList);
      penaltyPanel.add(new JScrollPane(penaltyList));
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, "Fehler in Zuordnungsliste" + e.getMessage(), "Fehler",JOptionPane.ERROR_MESSAGE);
    }
    
    choosePanel.add(penaltyPanel, BorderLayout.CENTER);

    rightPanel.add(choosePanel, BorderLayout.CENTER);

    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    helpButton.addActionListener(new TeamFocusActionListener());
    buttonPanel.add(helpButton);

    JxButton closeButton = new JxButton("Schließen");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent actionEvent) {
        handleCancel();
      }
    });

    buttonPanel.add(closeButton);

    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    centerPanel.add(rightPanel);

    mainPanel.add(centerPanel, BorderLayout.CENTER);

    add(mainPanel);
    // The listener is registered before setVisible below, so the first showing of the window
    // already puts focus on the team list.
    addComponentListener(new ComponentListener() {
      public void componentHidden(final ComponentEvent e) {
      }

      public void componentMoved(final ComponentEvent e) {
      }

      public void componentResized(final ComponentEvent e) {
      }

      public void componentShown(final ComponentEvent e) {
        penaltyTeamList.requestFocus();
      }
    });
    // Only the race box is loaded here, before the window is shown; the event box is not requeried
    // in this method.
    raceComboBox.requery();

    setVisible(true);
  }

  public void handleCancel() {
    dispose();
  }
  
  /**
   * Builds a Penalty from PenaltyTypeID and the primary integer value of the selected team, saves
   * it with saveData(true) and requeries the team list. A save error is logged and shown in a
   * dialog. The finally block returns focus to the team list whether or not the save worked.
   */
  public void assignPenalty() {
    try {
      Penalty newPenalty = new Penalty();
      newPenalty.setPenaltyTypeID(PenaltyTypeID);
      newPenalty.setTeamID(penaltyTeamList.getPrimaryIntegerValue());
      newPenalty.saveData(true);
      penaltyTeamList.requery();
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Zuordnung", JOptionPane.ERROR_MESSAGE);
    }
    finally{
      penaltyTeamList.requestFocus();
    }
  }
  
  /**
   * Drops the combo box references before the inherited dispose, so the getters return null
   * afterwards.
   */
  public void dispose() {
    eventComboBox = null;
    raceComboBox = null;
    super.dispose();
  }

  public PenaltyTeamList getPenaltyTeamList() {
    return penaltyTeamList;
  }

  /**
   * Shared by both combo boxes and the help button to return focus to the team list after any
   * action.
   */
  private class TeamFocusActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      penaltyTeamList.requestFocus();
    }
  }

  /**
   * Reacts only to the final event of a selection change and skips the intermediate ones sent
   * while the selection is still adjusting, so focus moves once per change.
   */
  private class TeamFocusSelectionListener implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
        penaltyTeamList.requestFocus();
      }
    }
  }

  public RaceComboBox getRaceComboBox() {
    return raceComboBox;
  }

  public EventComboBox getEventComboBox() {
    return eventComboBox;
  }

}
