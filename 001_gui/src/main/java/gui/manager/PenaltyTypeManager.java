/*
 * Shows the penalty type catalog in a scrolling table inside a window with a 10 pixel margin. The
 * list is loaded once when the form is built, and a load error is logged and reported in a dialog.
 */
package gui.manager;

import gui.element.list.PenaltyTypeList;
import gui.manager.common.Manager;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PenaltyTypeManager extends Manager {

  public static final String ACTION = "PenaltyTypeManager";

  public PenaltyTypeManager() {
    super("Straftypen");

    setMinimumSize(new Dimension(300, 100));
    setMaximumSize(new Dimension(500, 2000));

    defaultPosX = 30;
    defaultPosY = 60;
    defaultWidth = 300;
    defaultHeight = 430;
  }

  public void createForm() {

    setPosition();

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayout(1, 1));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    try {
      
      PenaltyTypeList penaltyTypeTable = new PenaltyTypeList();
      penaltyTypeTable.requery();

      mainPanel.add(penaltyTypeTable);
      // Putting the table into a JScrollPane reparents it, so the scroll pane is the single child
      // of the 1 by 1 grid.
      mainPanel.add(new JScrollPane(penaltyTypeTable));
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Fehler in Straftypenliste: " + e.getMessage(), "Fehler",JOptionPane.ERROR_MESSAGE);
    }

    add(mainPanel);

    setVisible(true);
  }

  public void dispose() {
    super.dispose();
  }

}
