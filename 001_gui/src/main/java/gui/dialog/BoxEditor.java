/*
 * Editor dialog for creating or changing one box: its number and its offset in minutes. customize
 * takes box_id from the parameter, or -1 for a new box, and picks the title to match. It then
 * builds the form and calls fillFields. fillFields loads the Box once and keeps it in a field. It
 * fills the inputs from the stored box, or proposes the next free number for a new one. handleSave
 * writes the edited values into that same Box object, assigns the current race and saves it. It
 * then closes and requeries the parent; a new box is also selected when the parent is a BoxList.
 */
package gui.dialog;

import data.Box;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.list.BoxList;
import gui.util.IntegerVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class BoxEditor extends Editor
{
  private JTextField boxInput;
  private JTextField offsetInput;
  /**
   * -1 means a new box; otherwise it is the box_id passed in the parameter.
   */
  private int boxID;
  /**
   * Set by fillFields and reused by handleSave. If loading failed, it stays null, and the save
   * attempt ends in the error dialog through the catch block.
   */
  private Box box;
  private JxButton saveButton;

  public BoxEditor()
  {
    super();
  }

  public BoxEditor(Requeryable parent)
  {
    super(parent);
  }

  public BoxEditor(Requeryable parent, Parameter parameter)
  {
    super(parent,parameter);
  }

  @Override
  public void customize()
  {
    // per default wird eine neue Box erzeugt
    if(this.parameter == null)
      this.boxID = -1;
    else
      this.boxID = this.parameter.getIntValue("box_id");
    this.setSize(240,140);
    this.setLocation(150,150);
    this.setResizable(false);
    // Same -1 test as above, so the title says "anlegen" for new boxes and "ändern" otherwise.
    if(this.boxID == -1)
      this.setTitle(Box.getBoxFieldName()+" anlegen");
    else
      this.setTitle(Box.getBoxFieldName()+" ändern");
    createForm();
    fillFields();
    this.setFocus(this.boxInput);
  }

  @Override
  public void createForm()
  {
    this.setLayout(new BorderLayout());
    // Hauptpanel
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    mainPanel.setBorder(BorderFactory.createCompoundBorder(
                           BorderFactory.createCompoundBorder(
                                   BorderFactory.createEmptyBorder(10,5,5,5),
                                   BorderFactory.createEtchedBorder()),
                           BorderFactory.createEmptyBorder(5,5,5,5)));

    // Feld für Nummer der Box
    JPanel boxPanel = new JPanel();
    boxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    JLabel boxLabel = new JLabel(Box.getBoxFieldName());
    boxLabel.setLabelFor(this.boxInput);
    boxPanel.add(boxLabel);
    // Created before the inputs, because both IntegerVerifiers are constructed with it.
    this.saveButton = new JxButton("Speichern");
    this.boxInput    = new JTextField("",3);
    this.boxInput.setInputVerifier(new IntegerVerifier(this.saveButton));
    boxPanel.add(this.boxInput);
    mainPanel.add(boxPanel);

    // Feld für Offset
    JPanel offsetPanel = new JPanel();
    offsetPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    offsetPanel.add(new JLabel("+Min."));
    this.offsetInput = new JTextField("",3);
    this.offsetInput.setInputVerifier(new IntegerVerifier(this.saveButton));
    offsetPanel.add(this.offsetInput);
    mainPanel.add(offsetPanel);

    // Zusammenbauen
    this.add(mainPanel,"Center");

    // Aktionsbuttons
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());
    JxButton cancelButton = new JxButton("Abbrechen");
    JxButton helpButton   = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(this.saveButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);
    this.saveButton.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e)
                                        {
                                          BoxEditor.this.handleSave();
                                        }
                                      });
    cancelButton.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e)
                                        {
                                          BoxEditor.this.handleCancel();
                                        }
                                      });
    this.add(buttonPanel,"South");
  }

  @Override
  protected void fillFields()
  {
    try
    {
      this.box = new Box(this.boxID);
      // Only a positive ID counts as a stored box; any other ID is treated as new.
      if(this.box.getBoxID() > 0)
      {
        this.boxInput.setText(""+this.box.getBoxNumber());
        this.offsetInput.setText(""+this.box.getOffset());
      }
      else
      {
        this.boxInput.setText(""+this.box.getNextBoxNumber());
        // A new box gets its proposed number as its offset too. For example, next number 7 gives
        // offset 7, the same value BoxAutoEditor produces with a spacing of 1.
        this.offsetInput.setText(this.boxInput.getText());
      }
    }
    catch(Exception e)
    {
      this.log.error(e.getMessage());
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  @Override
  public void handleSave()
  {
    try
    {
      Globals globals = Globals.getInstance();
      // Parse errors jump to the catch block before anything is saved, and the dialog stays open.
      this.box.setBoxNumber(Integer.parseInt(this.boxInput.getText()));
      this.box.setOffset(Integer.parseInt(this.offsetInput.getText()));
      // aktuellen Lauf einstellen
      this.box.setRaceID(globals.getCurrentRaceID());
      this.box.saveData();
      this.dispose();
      // Selection happens after the requery, so the list already contains the box. The ID used is
      // the one the Box reports after saveData.
      this.requeryParent();
      if(this.boxID == -1 && this.parent instanceof BoxList)
      {
        ((BoxList)this.parent).setSelectedParameter(Parameter.createSimple("box_id", this.box.getBoxID()));
      }
    }
    catch(Exception e)
    {
      this.log.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Speichern der Boxendaten", JOptionPane.ERROR_MESSAGE);
    }
  }

  @Override
  public void handleCancel()
  {
    this.dispose();
  }

  @Override
  protected void setLogger()
  {
    // The logger is named after the runtime class.
    this.log = Logger.getLogger(this.getClass());
  }
}
