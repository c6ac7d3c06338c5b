/*
 * Edits the connection options of a terminal profile: host, port, read timeout in milliseconds and
 * a start booking flag. createForm builds the fields, wires the OK and cancel buttons, and ends
 * with fillFields, which copies values from the Config of the profile's terminal into the fields.
 * handleSave writes the fields back to that same Config under Host, Port, Timeout and StartFlag,
 * saves it and closes the dialog. okButton and getProfile are inherited from TerminalOptionEditor.
 */
package gui.dialog;

import config.Config;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class TimeTouchTerminalOptionEditor extends TerminalOptionEditor {

    private LabeledTextField hostInput;
    private LabeledTextField portInput;
    private LabeledTextField timeoutInput;
    private LabeledCheckBox startFlagInput;

    /**
     * Fixed label column width shared by all four rows, so the inputs line up.
     */
    private final int labelWidth = 100;

    public TimeTouchTerminalOptionEditor() {
        super("Einstellungen");
        setSize(260, 220);
    }

    @Override
    public void createForm() {
        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(BorderFactory.createCompoundBorder(
        		BorderFactory.createCompoundBorder(
        				BorderFactory.createEmptyBorder(10,5,5,5), 
        				BorderFactory.createEtchedBorder()), 
        		BorderFactory.createEmptyBorder(10, 10, 10, 10))
        );
        
        hostInput = new LabeledTextField("Host:", "", 10, labelWidth);
        mainPanel.add(hostInput);

        // The defaults 2101 and 1000 last only until fillFields runs at the end of createForm.
        // fillFields replaces them with the stored values, or with empty text when no config is
        // found.
        portInput = new LabeledTextField("Port:", "2101", 10, labelWidth);
        mainPanel.add(portInput);
        
        timeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, labelWidth);
        mainPanel.add(timeoutInput);
        
        // The label is empty and the caption is set on the checkbox itself, so the text sits
        // beside the box while keeping the label-column indent.
        startFlagInput = new LabeledCheckBox("", false, labelWidth);
        startFlagInput.getCheckBox().setText("Startbuchung");
        mainPanel.add(startFlagInput);
        
        add(mainPanel);

        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());
        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");

        HelpButton.setEnabled(false);

        // okButton is not created here; it is the inherited button. Its listener calls handleOk,
        // not handleSave directly.
        ButtonPanel.add(okButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);

        okButton.addActionListener(
            new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    handleOk();
                }
            }
        );
        
        CancelButton.addActionListener(
            new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    handleCancel();
                }
            }
        );

        add(ButtonPanel, BorderLayout.SOUTH);
        // Must come last, because it writes into the inputs created above.
        fillFields();
    }

    @Override
    public void fillFields() {
        logger.debug("fillFields");
        Config conf = null;
        try {
            // A missing profile, terminal or config anywhere in the chain is treated like having
            // no config: the NullPointerException is swallowed and conf stays null.
            try {
                conf = getProfile().getTerminal().getConfig();
            } catch (NullPointerException e) {
                // nothing to do
            }
            if (conf == null) {
                // Without a config every field is cleared and the flag unchecked. This also
                // overwrites the port and timeout defaults set by createForm.
                hostInput.getTextField().setText("");
                portInput.getTextField().setText("");
                timeoutInput.getTextField().setText("");
                startFlagInput.getCheckBox().setSelected(false);
            } else {
                hostInput.getTextField().setText(conf.getProperty("Host"));
                portInput.getTextField().setText(conf.getProperty("Port"));
                timeoutInput.getTextField().setText(conf.getProperty("Timeout"));
                // Only a stored value of Y or y selects the box; N or any other text leaves it
                // cleared.
                startFlagInput.getCheckBox().setSelected(conf.getProperty("StartFlag").equalsIgnoreCase("Y"));
            }
        } catch (Exception e) {
            // Any other failure while reading is logged with its stack trace and shown, and the
            // fields may stay partly filled.
            logger.error(e.getMessage(), e);
            JOptionPane.showMessageDialog(
				this, e.getMessage(), "Fehler", 
				JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void handleSave() {
        // Unlike fillFields, this path does not tolerate a missing profile or terminal. The
        // exception lands in the catch and the dialog stays open. Text values are stored as typed,
        // with no validation of port or timeout.
        try {
        	Config config = getProfile().getTerminal().getConfig();
            config.setProperty("Host", hostInput.getTextField().getText());
            config.setProperty("Port", portInput.getTextField().getText());
            config.setProperty("Timeout", timeoutInput.getTextField().getText());
            // The checkbox is stored as Y or N, the form that fillFields compares against.
            if (startFlagInput.getCheckBox().isSelected()) {
                config.setProperty("StartFlag", "Y");
            } else {
                config.setProperty("StartFlag", "N");
            }
            config.saveConfig();
            // Closes only after saveConfig returned; on failure the dialog keeps the user's input.
            dispose();
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(
				this, e.getMessage(), "Fehler", 
				JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void handleCancel() {
        // Closes without touching the Config, so unsaved edits are discarded.
        this.dispose();
    }

    @Override
    protected void setLogger() {
        // Names the logger after the runtime class. This fills the inherited logger field used by
        // fillFields and handleSave.
        logger = Logger.getLogger(this.getClass());
    }
}
