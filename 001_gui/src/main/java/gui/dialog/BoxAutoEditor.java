/*
 * Editor dialog that creates a run of consecutive boxes in one step. customize sets size and
 * title, builds the three integer fields and focuses the first one; fillFields leaves their
 * constructor defaults in place. handleSave reads the start number, count and minute spacing, then
 * saves one Box per number for the current race. Numbers that already exist are skipped.
 * Afterwards the dialog closes and the parent is requeried.
 */
package gui.dialog;

import data.Box;
import data.exception.BoxExistsException;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.util.IntegerVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class BoxAutoEditor extends Editor
{
  private JxButton saveButton;
  private LabeledTextField firstBoxInput;
  private LabeledTextField boxCountInput;
  private LabeledTextField offsetInput;
  /**
   * Shared label width, so the three labeled fields line up.
   */
  private final int labelWidth = 160;

  public BoxAutoEditor()
  {
    super();
  }

  public BoxAutoEditor(Requeryable parent)
  {
    super(parent);
  }

  public BoxAutoEditor(Requeryable parent, Parameter parameter)
  {
    super(parent, parameter);
  }

  @Override
  public void customize()
  {
    this.setSize(260,180);
    this.setLocation(150,150);
    this.setTitle("Autom. erstellen");
    createForm();
    fillFields();
    this.setFocus(firstBoxInput.getTextField());
  }

  @Override
  public void createForm()
  {
    this.setLayout(new BorderLayout());
    // Hauptpanel
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new VerticalLayout());
    mainPanel.setBorder(BorderFactory.createCompoundBorder(
                           BorderFactory.createCompoundBorder(
                                   BorderFactory.createEmptyBorder(10,5,5,5),
                                   BorderFactory.createEtchedBorder()),
                           BorderFactory.createEmptyBorder(10,10,10,10)));

    // The save button must exist before the fields, because each IntegerVerifier is constructed
    // with it.
    this.saveButton = new JxButton("Anlegen");
    // Feld für Nummer der ersten Box
    this.firstBoxInput = new LabeledTextField("Nummer der ersten Box:","0", 3, this.labelWidth);
    // Starts at "0"; the count and spacing fields below start at "1".
    this.firstBoxInput.getTextField().setInputVerifier(new IntegerVerifier(this.saveButton));
    mainPanel.add(this.firstBoxInput);

    // Feld für Anzahl Boxen
    this.boxCountInput = new LabeledTextField("Anzahl Boxen:","1", 3, this.labelWidth);
    this.boxCountInput.getTextField().setInputVerifier(new IntegerVerifier(this.saveButton));
    mainPanel.add(this.boxCountInput);

    // Feld für Offset
    this.offsetInput = new LabeledTextField("Abstand in Minuten:","1", 3, this.labelWidth);
    this.offsetInput.getTextField().setInputVerifier(new IntegerVerifier(this.saveButton));
    mainPanel.add(this.offsetInput);

    // Zusammenbauen
    this.add(mainPanel);

    //Aktionsbuttons
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());
    JxButton cancelButton = new JxButton("Abbrechen");
    JxButton helpButton   = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(saveButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);
    saveButton.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e)
                                        {
                                          BoxAutoEditor.this.handleSave();
                                        }
                                      });
    cancelButton.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e)
                                        {
                                          BoxAutoEditor.this.handleCancel();
                                        }
                                      });
    this.add(buttonPanel,"South");
  }

  @Override
  public void handleSave()
  {
    try
    {
      // Vollautomatisches Anlegen von Boxen; bereits vorhandene Boxen werden
      // übersprungen.
      int fb = Integer.parseInt(this.firstBoxInput.getTextField().getText());
      // A non-numeric entry throws NumberFormatException, which reaches the outer catch before any
      // box is saved.
      int bc = Integer.parseInt(this.boxCountInput.getTextField().getText());
      int off = Integer.parseInt(this.offsetInput.getTextField().getText());

      // Example: first box 5, count 3, spacing 2 creates boxes 5, 6 and 7 with offsets 10, 12 and
      // 14. A count of 0 or less creates nothing but still closes the dialog.
      for (int i = fb; i < (bc+fb); i++)
      {
        Box box = new Box();
        box.setBoxNumber(i);
        // The offset scales with the absolute box number, not with the position in the run, so box
        // 0 always gets offset 0.
        box.setOffset(i*off);
        box.setRaceID(Globals.getInstance().getCurrentRaceID());
        try
        {
          // A BoxExistsException only skips this number. Any other exception ends the loop, and
          // boxes saved before it remain stored.
          box.saveData();
        }
        catch (BoxExistsException ece) {}
      }
      // The parent is requeried after closing so it lists the new boxes.
      this.dispose();
      this.requeryParent();
    }
    catch(Exception e)
    {
      this.log.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Fehler beim automatischen Anlegen von Boxen: "+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  @Override
  public void handleCancel()
  {
    this.dispose();
  }

  /**
   * Defaults come from the LabeledTextField constructors in createForm, so nothing needs loading
   * here.
   */
  @Override
  protected void fillFields()
  {
    // nichts machen
  }

  @Override
  protected void setLogger()
  {
    // The logger is named after the runtime class.
    this.log = Logger.getLogger(this.getClass());
  }
}
