/*
 * Settings dialog for a network terminal with host, port and timeout fields, backed by a config
 * file under ./cfg/terminal. createForm builds the fields and buttons and ends by calling
 * fillFields, so values are loaded as soon as the form exists. fillFields and handleSave each open
 * the config file anew, either reading the three keys into the fields or writing the field text
 * back and saving.
 */
package gui.dialog;

import config.Config;

import gui.element.DefaultButtonPanel;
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

public class FeigTerminalOptionEditor extends TerminalOptionEditor
{
    private LabeledTextField HostInput;
    private LabeledTextField PortInput;
    private LabeledTextField TimeoutInput;

    private final int LabelWidth = 100;

    public FeigTerminalOptionEditor()
    {
        super("Einstellungen für Feig");
    }

    @Override
	public void createForm()
    {
		setLayout(new BorderLayout());

        JPanel MainPanel = new JPanel();
        MainPanel.setLayout( new VerticalLayout() );

        MainPanel.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 5, 5, 5),
                BorderFactory.createEtchedBorder() ),
            BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );
        
        HostInput = new LabeledTextField("Host:", "", 10, LabelWidth);
        MainPanel.add( HostInput );
        
        // Port and timeout start with 10001 and 1000 ms, which fillFields then overwrites with the
        // configured values.
        PortInput = new LabeledTextField("Port:", "10001", 10, LabelWidth);
        MainPanel.add( PortInput );
        
        TimeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, LabelWidth);
        MainPanel.add( TimeoutInput );

        add(MainPanel);

        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());

        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");
        
        HelpButton.setEnabled(false);
        
        // okButton comes from the base class; its listener calls the inherited handleOk rather
        // than handleSave directly.
        ButtonPanel.add( okButton);
        ButtonPanel.add( CancelButton);
        ButtonPanel.add( HelpButton);

        okButton.addActionListener( new ActionListener()
        	{
				public void actionPerformed( ActionEvent event ) {
                    handleOk();
				}
			});

        CancelButton.addActionListener( new ActionListener()
        	{
				public void actionPerformed( ActionEvent event ) {
					  handleCancel();
				}
			});

        add(ButtonPanel, BorderLayout.SOUTH);

        // Called last so the text fields exist before values are loaded into them.
        fillFields();
    }
    
    @Override
	public void fillFields()
    {
    	logger.debug("fillFields");

        try
        {
      	  	// Keys Host, Port and Timeout must match the ones written by handleSave.
      	  	Config conf = new Config("./cfg/terminal/feig.cfg");

            HostInput.getTextField().setText(conf.getProperty("Host"));
            PortInput.getTextField().setText(conf.getProperty("Port"));
            TimeoutInput.getTextField().setText(conf.getProperty("Timeout"));
        }
        catch(Exception e)
        {
            // A read error is logged and shown; fields not yet set keep their initial defaults.
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    @Override
	public void handleSave()
    {
        try
        {
    	  	Config config = new Config("./cfg/terminal/feig.cfg");

            config.setProperty("Host", HostInput.getTextField().getText());
            config.setProperty("Port", PortInput.getTextField().getText());
            // Values are stored as typed text; nothing here checks that port or timeout are
            // numbers.
            config.setProperty("Timeout", TimeoutInput.getTextField().getText());

            config.saveConfig();

            // dispose runs only after a successful save, so on error the dialog stays open for
            // correction.
            dispose();
        }
        catch(Exception e)
        {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
	public void handleCancel()
    {
        dispose();
    }

    @Override
	protected void setLogger() {
        logger = Logger.getLogger(this.getClass());
	}
}
