/*
 * Dialog for creating or editing one event record. customize reads event_id from the parameter,
 * using -1 when none is given to mean a new event. It then sizes and titles the window, builds the
 * form, loads values and focuses the title field, in that order because fillFields writes into
 * fields that createForm creates. fillFields loads an Event into the shared event field, and
 * handleSave copies the inputs back into that same object. handleSave then saves it, closes the
 * dialog, announces the change on the event bus and refreshes the parent.
 */
package gui.dialog;

import data.Event;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.EventList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.jdesktop.swingx.VerticalLayout;

import util.FileFilterFactory;

public class EventEditor extends Editor
{
	/**
	 * ID the dialog was opened for; -1 marks a new event and is checked in customize, fillFields
	 * and handleSave.
	 */
	private int eventID;
    /**
     * Set by fillFields and reused by handleSave, so saving writes to the same object the fields
     * were filled from.
     */
    private Event  event;

	private JxButton saveButton;

	private LabeledTextField  titleInput;
	private LabeledTextField  locationInput;
	private LabeledTextField  addressInput;
	private LabeledTextField  eventCodeInput;
    private LabeledComponent  exportPathInput;
    private LabeledComponent  logoInput;

	private final int labelWidth = 100;

	public EventEditor()
    {}

	public EventEditor(Requeryable parent)
    {
		super(parent);
	}

	public EventEditor(Requeryable parent, Parameter parameter)
    {
		super(parent, parameter);
	}

	@Override
	public void customize()
    {
        // No parameter means a new event; a parameter with event_id 7 opens event 7 for editing.
        if(parameter == null)
            eventID = -1;
        else
		    eventID = parameter.getIntValue("event_id");

		setSize(475, 250);
        setLocation(150,150);
        
        if(eventID == -1)
        	setTitle("Neue Veranstaltung");
        else
            setTitle("Veranstaltung ändern");

        createForm();
        fillFields();
        setFocus(titleInput.getTextField());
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

        eventCodeInput = new LabeledTextField("Kennung:", "", 10, labelWidth);
        MainPanel.add( eventCodeInput );

        titleInput = new LabeledTextField("Titel:", "", 30, labelWidth);
        MainPanel.add( titleInput );

        locationInput = new LabeledTextField("Ort:", "", 30, labelWidth);
        MainPanel.add( locationInput );

        addressInput  = new LabeledTextField("Adresse:", "", 30, labelWidth);
        MainPanel.add( addressInput );

        // Both file fields start with a default path; for a new event these defaults stay, since
        // fillFields only overwrites them when editing.
        exportPathInput = new LabeledComponent("Exportpfad:",
        		    new FileField(globals.getMain(), "./Ergebnisse", 23, JFileChooser.DIRECTORIES_ONLY, FileFilterFactory.createDirectoryFilter()),
                    labelWidth);
        MainPanel.add(exportPathInput);

        logoInput = new LabeledComponent("Logo:",
        			new FileField(globals.getMain(), "./images/logo.jpg", 23, JFileChooser.FILES_ONLY, FileFilterFactory.createLogoFileFilter ()),
                    labelWidth);
        MainPanel.add( logoInput );

        add(MainPanel);

        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());

        saveButton   = new JxButton("Speichern");
        JxButton CancelButton = new JxButton("Abbrechen");
        JxButton HelpButton = new JxButton("Hilfe");

        // Help is added but disabled and gets no listener.
        HelpButton.setEnabled(false);
        
        ButtonPanel.add(saveButton);
        ButtonPanel.add(CancelButton);
        ButtonPanel.add(HelpButton);

        saveButton.addActionListener( new ActionListener()
        	{
				public void actionPerformed( ActionEvent event )
                {
					handleSave();
				}
			});

        CancelButton.addActionListener( new ActionListener()
        	{
				public void actionPerformed( ActionEvent event )
                {
					handleCancel();
				}
			});

        add(ButtonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void fillFields()
    {
		try
        {
			// Also constructed with -1 for a new event, so the text fields show whatever that
			// object returns for a fresh record.
			event = new Event(eventID);

			titleInput.getTextField().setText(event.getTitle());
			locationInput.getTextField().setText(event.getLocation());
            addressInput.getTextField().setText(event.getAddress());
            eventCodeInput.getTextField().setText(event.getEventCode());

            // Only an existing event overwrites the file fields, keeping the default export
            // directory and logo for a new one.
            if (eventID != -1)
            {
                ((FileField) exportPathInput.getJComponent()).setFileName(event.getExportPath());
                ((FileField) logoInput.getJComponent()).setFileName(event.getLogo());            
            }
		}
        catch(Exception e)
        {
            // On failure the error is logged and shown, and the dialog stays open with whatever
            // fields were filled before the exception.
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleSave()
    {
		try
        {
            event.setTitle(titleInput.getTextField().getText());
            event.setLocation(locationInput.getTextField().getText());
            event.setAddress(addressInput.getTextField().getText());
            event.setExportPath(((FileField)exportPathInput.getJComponent()).getFileName());
            event.setEventCode(eventCodeInput.getTextField().getText());
            event.setLogo(((FileField)logoInput.getJComponent()).getFileName());
  
            // saveData runs before dispose, so a failing save skips dispose and leaves the dialog
            // open with the user's input intact.
            event.saveData();
            dispose();

            // The published value is the ID the dialog was opened with, so it is -1 for a new
            // event; the stored ID is read from event on the next line.
            EventBus.publish("EVENT_UPDATED", eventID);

            Globals.getInstance().setCurrentEventID(event.getEventID());

			// The parent is reloaded before the selection is set, so the new event can be selected
			// in the refreshed list; selection is only set for new events whose parent is an
			// EventList.
			requeryParent();
            if(eventID == -1 && parent instanceof EventList)
               ((EventList)parent).setSelectedParameter(Parameter.createSimple("event_id", event.getEventID()));
		}
        catch(Exception e)
        {
            log.error(e.getMessage());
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
        log = Logger.getLogger(this.getClass());
        
	}
}
