/*
 * Opens a window that lists the single laps of one team in one race. An event box feeds a race
 * box. The start number field and the Anzeigen button (or Enter) pass the chosen race and number
 * to PartyLapList and requery it. The export button does not read the chosen race: it refills a
 * Laps set from the globals' current race and then opens the LapExport dialog. Closing disposes
 * the window after dropping the combo box references.
 */
package gui.manager;

import data.Laps;

import gui.dialog.LapExport;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.PartyLapList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import de.obbevo.util.Nvl;

public class PartyLapManager extends Manager {

  public static final String ACTION = "PartyLapManager";

  /**
   * Holds the lap set built by the last export run. It is transient, so it is left out if the
   * window is serialized.
   */
  private transient Laps laps;

  private LabeledTextField teamNumberInput;
  private RaceComboBox raceComboBox;
  private EventComboBox eventComboBox;
  private LabeledComponent raceChooser;
  private PartyLapList partyLapList;

  /**
   * Sets the title, a 420 by 200 minimum size and the default position and size fields inherited
   * from Manager.
   */
  public PartyLapManager() {
    super("Einzelrunden");
    setMinimumSize(new Dimension(420, 200));
    defaultPosX = 100;
    defaultPosY = 40;
    defaultWidth = 420;
    defaultHeight = 600;
  }


  public void createForm() {

    setPosition();
    setLayout(new GridLayout(1, 1));

    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    mainPanel.setLayout(new BorderLayout());

    // Veranstaltung
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new BorderLayout());
    filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

    eventComboBox = new EventComboBox();

    filterPanel.add(eventComboBox, BorderLayout.NORTH);

    JPanel filterPanel2 = new JPanel();
    filterPanel2.setLayout(new BorderLayout(10, 0));
    filterPanel2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

    // Lauf
    raceComboBox = new RaceComboBox();
    raceComboBox.setNoPartyPoolOnly();
    raceComboBox.setFont(new Font("Arial", Font.BOLD, 12));

    eventComboBox.addDependency(raceComboBox);

    raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);

    filterPanel2.add(raceChooser, BorderLayout.WEST);

    teamNumberInput = new LabeledTextField("Startnummer: ", "", 3, 88);
    teamNumberInput.getTextField().setFont(new Font("Arial", Font.BOLD, 14));
    teamNumberInput.getTextField().setMargin(new Insets(2, 2, 2, 2));
    teamNumberInput.getTextField().addKeyListener(new KeyListener() {
      public void keyReleased(final KeyEvent keyEvent) {
      }

      public void keyTyped(final KeyEvent keyEvent) {
      }

      public void keyPressed(final KeyEvent keyEvent) {
        // Pressing Enter in the start number field searches just like the Anzeigen button.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
          handleSearch();
        }
      }
    });
    filterPanel2.add(teamNumberInput, BorderLayout.CENTER);

    SmallButton searchButton = new SmallButton("Anzeigen");
    searchButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent actionEvent) {
        handleSearch();
      }
    });
    searchButton.setFont(new Font("Arial", Font.BOLD, 11));
    searchButton.setMargin(new Insets(0, 5, 0, 5));

    filterPanel2.add(searchButton, BorderLayout.EAST);

    filterPanel.add(filterPanel2, BorderLayout.CENTER);

    mainPanel.add(filterPanel, BorderLayout.NORTH);

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new GridLayout(1, 1));
    listPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 9));

    partyLapList = new PartyLapList();
    listPanel.add(partyLapList);

    // A Swing component has only one parent, so wrapping the list in the scroll pane takes it back
    // out of listPanel. The scroll pane is left as the single cell of the 1 by 1 grid.
    listPanel.add(new JScrollPane(partyLapList));

    mainPanel.add(listPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);

    JxButton lapExportButton = new JxButton("Rundenzeiten-Export (Lauf)");
    lapExportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        handleLapExport();
      }
    });
    buttonPanel.add(lapExportButton);

    JxButton closeButton = new JxButton("Schließen");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent actionEvent) {
        handleCancel();
      }
    });

    buttonPanel.add(closeButton);

    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    add(mainPanel);

    setVisible(true);
    // The event box is requeried only after the window is shown and after the race box is
    // registered as its dependency, so the race box is already linked when the first load happens.
    eventComboBox.requery();
  }


  public void handleCancel() {
    dispose();
  }


  /**
   * The race ID comes from the race box and the start number from the text field, with "-1" passed
   * to Nvl.nvl as the fallback before parsing. Text that is not a whole number, such as "12a",
   * makes parseInt throw after the race ID is already set. The empty catch then skips requery, so
   * the list keeps showing its previous rows.
   */
  public void handleSearch() {
    try {
      partyLapList.setRaceID(raceComboBox.getRaceId());
      partyLapList.setTeamNumber(Integer.parseInt(Nvl.nvl(teamNumberInput.getTextField().getText(), "-1")));
      partyLapList.requery();
    } catch (Exception e) {
    }
  }

  public void setTeamNumberInput(LabeledTextField teamNumberInput) {
    this.teamNumberInput = teamNumberInput;
  }

  public LabeledTextField getTeamNumberInput() {
    return teamNumberInput;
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


  /**
   * The bookings reset and the lap fill work on the globals' current race, not on the race box
   * selection. Any exception is logged with its message and stack trace, and the LapExport dialog
   * opens either way. err only carries the message to the log.
   */
  public void handleLapExport() {
    String err = null;
    try {
      this.globals.resetAllLastBookings(true, true);
      this.laps = new Laps("FINAL");
      this.laps.fillLaps(this.globals.getCurrentRaceID());
    } catch (Exception e) {
      err = e.getMessage();
      logger.error(err);
      e.printStackTrace();
    }
    new LapExport();
  }

  public EventComboBox getEventComboBox() {
    return eventComboBox;
  }

  public RaceComboBox getRaceComboBox() {
    return raceComboBox;
  }



}
