/*
 * Edits the connection settings of the current profile's terminal: host, port, timeout and a
 * start-booking flag, all kept as properties of that terminal's Config. The constructor sets the
 * title and size. createForm builds the fields and buttons and then calls fillFields, so the
 * fields are filled as soon as they exist. fillFields copies the Config values in, or blanks every
 * field when no Config can be reached. handleSave writes all four values back, persists the Config
 * and closes the dialog.
 */
package gui.dialog;

import config.Config;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class SiemensTerminalOptionEditor extends TerminalOptionEditor
{
  private LabeledTextField hostInput;
  private LabeledTextField portInput;
  private LabeledTextField timeoutInput;
  private LabeledCheckBox startFlagInput;
  /**
   * One label width keeps all four rows aligned.
   */
  private final int labelWidth = 100;

  /**
   * Konstruktor
   */
  public SiemensTerminalOptionEditor(){
    super("Einstellungen");
    setSize(260, 220);
   }

  /**
   * createForm: Erstellen des Formulars
   */
  @Override
  public void createForm(){
    JPanel mainPanel;
    JPanel buttonPanel;

    setLayout(new BorderLayout());
    mainPanel = new JPanel();
    mainPanel.setLayout(new VerticalLayout());
    mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    // Host
    hostInput = new LabeledTextField("Host:", "", 10, labelWidth);
    mainPanel.add(hostInput);

    // Port
    portInput = new LabeledTextField("Port:", "2101", 10, labelWidth);
    mainPanel.add(portInput);

    // Timeout
    timeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, labelWidth);
    mainPanel.add(timeoutInput);

    // StartFlag
    startFlagInput = new LabeledCheckBox("", false, labelWidth);
    startFlagInput.getCheckBox().setText("Startbuchung");
    mainPanel.add(startFlagInput);

    add(mainPanel);

    buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());

    JxButton cancelButton = new JxButton("Abbrechen");
    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);

    // okButton comes from the superclass; its listener calls handleOk, not handleSave.
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);

    okButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent ev){
        handleOk();
      }
    });
    cancelButton.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent ev){
        handleCancel();
      }
    });

    add(buttonPanel, BorderLayout.SOUTH);
    // Must come last, after every input field has been created.
    fillFields();
  }

  /**
   * fillFields: Befüllen des Formulars
   */
  @Override
  public void fillFields(){
    logger.debug("fillFields");
    Config conf = null;

    try{
      // A NullPointerException anywhere in the profile, terminal, config chain is swallowed,
      // leaving conf null so the blank branch runs.
      try{
        conf = getProfile().getTerminal().getConfig();
      }
      catch(NullPointerException e) {/*NOP*/}

      if (conf == null){
        hostInput.getTextField().setText("");
        portInput.getTextField().setText("");
        timeoutInput.getTextField().setText("");
        startFlagInput.getCheckBox().setSelected(false);
      }
      else{
        hostInput.getTextField().setText(conf.getProperty("Host"));
        portInput.getTextField().setText(conf.getProperty("Port"));
        timeoutInput.getTextField().setText(conf.getProperty("Timeout"));
        // The check box is ticked for "Y" in any letter case. If the property comes back null, the
        // call throws and the outer catch shows the error.
        startFlagInput.getCheckBox().setSelected(conf.getProperty("StartFlag").equalsIgnoreCase("Y"));
      }
    }
    catch(Exception e){
      logger.error(e.getMessage(), e);
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * handleSave
   */
  @Override
  public void handleSave(){
    try
    {
      // Unlike fillFields, this has no null guard, so a missing profile or terminal ends in the
      // catch below and the dialog stays open.
      Config config = getProfile().getTerminal().getConfig();
      config.setProperty("Host", hostInput.getTextField().getText());
      config.setProperty("Port", portInput.getTextField().getText());
      config.setProperty("Timeout", timeoutInput.getTextField().getText());
      // The flag is always written, as "Y" or "N", which is the form fillFields reads back.
      if (startFlagInput.getCheckBox().isSelected())
        config.setProperty("StartFlag", "Y");
      else
        config.setProperty("StartFlag", "N");
      config.saveConfig();
      // Closes only after saveConfig succeeds.
      dispose();
    }
    catch(Exception e){
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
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
   logger = Logger.getLogger(this.getClass());
 }
}
