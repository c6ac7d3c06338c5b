/*
 * Creates a new database as a copy of the one selected in the parent database list and lets the
 * user edit, for the copy, the code, title, location, address, export path and logo of each event.
 * The global connection is shared state that this class replaces twice. customize first makes the
 * source the global connection, so the event tabs built next read from it. handleSave later makes
 * the copy global before writing each tab's inputs into the event with the same ID. Calling them
 * in the other order would read events from, or write them to, the wrong database.
 */
package gui.dialog;

import data.Database;
import data.Event;
import data.model.list.EventListModel;

import database.DBConnection;
import database.DBConnectionHandler;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.DatabaseList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.jdesktop.swingx.VerticalLayout;

import projet.util.TabbedPane.JMyTabbedPane;

import util.FileFilterFactory;

import version.Version;

/**
 * Dialog that switches the global connection to the database selected in the parent list, shows
 * its name, and builds one tab per event read from it. The OK button calls handleOk, whose
 * handleSave copies the database, opens the copy and stores the tabs' event fields in it.
 */
public class DatabaseCopyEditor extends Editor 
{
    // Objects
    private JxButton saveButton = new JxButton("OK");
    /**
     * Set in openSrcConnection; it stays null when db_id is empty or the user declines the prompt,
     * in which case fillFields leaves the source name blank.
     */
    private DBConnection srcDbConnection;
    
    // Components

    private LabeledTextField srcDbNameField;    // read-only
    private LabeledTextField trgDbNameInput;

    /**
     * One panel per event row of the source, in query order; handleSave writes each of them into
     * the copy.
     */
    private ArrayList<OptionPanel> optionPanelList;
    private JMyTabbedPane optionTab;
    
    // Members
    private final int labelWidth = 100;

    public DatabaseCopyEditor() 
    {
        super();
    }
    
    public DatabaseCopyEditor(Requeryable parent) 
    {
        super(parent);
    }

    public DatabaseCopyEditor(Requeryable parent, Parameter parameter) 
    {
        super(parent, parameter);
    }

    public void customize() 
    {        
        setSize(500, 600);
        setLocation(150,150);
        setResizable(false);

        setTitle("Neue Datenbank aus bestehender kopieren");

        // Must run before createForm, because the tabs read events through whatever connection is
        // global, and before fillFields, which shows this connection's name.
        openSrcConnection();
        
        createForm();
        fillFields();
        setFocus(trgDbNameInput.getTextField());
    }

    public void createForm() 
    {      
        setLayout(new BorderLayout());

        // main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel dbInfoPanel = new JPanel();
        dbInfoPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
        dbInfoPanel.setLayout(new VerticalLayout());

        srcDbNameField = new LabeledTextField("Quell-Datenbank:", "", 30, labelWidth);
        srcDbNameField.getTextField().setEnabled(false); // => read-only
        dbInfoPanel.add(srcDbNameField);

        trgDbNameInput = new LabeledTextField("Ziel-Datenbank:", "", 30, labelWidth);
        dbInfoPanel.add(trgDbNameInput);

        mainPanel.add(dbInfoPanel, BorderLayout.NORTH);
       
        
        // option-panel
        JPanel optionPanel = new JPanel();
        optionPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
        optionPanel.setLayout(new GridLayout(1, 1));
        
        //add tabbed pane
        try
        {
            // A failure while reading events is reported, but the dialog still opens without the
            // tab pane; optionPanelList then holds only the panels built before the failure.
            optionTab = createOptionPane();
            optionPanel.add(optionTab);
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Anzeigen der Optionsregister:\n" + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }    
        
        mainPanel.add(optionPanel, BorderLayout.CENTER);   
        add(mainPanel, BorderLayout.CENTER);

        // buttons
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());
        // Replaces the button made in the field initializer, so the field refers to the button
        // actually shown.
        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // ActionListener
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) 
            {
                handleOk();
            }
        });

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                handleCancel();
            }
        });

        add(buttonPanel, BorderLayout.SOUTH);
    }

    protected void fillFields() 
    {
        if (srcDbConnection != null)
            srcDbNameField.setText(srcDbConnection.getDBName());
    }

    public void handleSave() 
    {
        try
        {
            // Kopie der Quell-Datenbank anlegen (Name und Verzeichnis prüft Database.createData)
            Database database = new Database(null);
            database.setName(trgDbNameInput.getText());
            // createData gets the source connection to copy from; if it throws, nothing below runs
            // and the global connection stays on the source.
            database.createData(srcDbConnection);

            // Kopie öffnen und die Veranstaltungsdaten der Register übernehmen
            DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
            // The source connection is closed and the copy is made global before openConnection,
            // the same order openSrcConnection uses.
            dbConnectionHandler.closeConnection();
            DBConnection trgDbConnection = new DBConnection();
            // The path is Database.PATH, the new name and a trailing db; for example, the name
            // Kopie gives PATH/Kopie/db.
            trgDbConnection.setDBFile(Database.PATH + "/" + database.getName() + "/db");
            trgDbConnection.setDBName(database.getName());
            trgDbConnection.setDBMode(DBConnection.FILE_MODE);
            globals.setDBConn(trgDbConnection);
            dbConnectionHandler.openConnection();
            // Runs with the copy as the global connection, so each panel writes to its event ID in
            // the copy; a failure here leaves the copy created and open.
            for (OptionPanel op : optionPanelList)
                op.saveEvent();
            EventBus.publish("EVENT_UPDATED", globals.getCurrentEventID());

            // The dialog closes and the parent list is requeried before the event manager is
            // opened on the copy.
            this.dispose();
            this.requeryParent();
            globals.getMainMenu().openEventManager();
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Kopieren der Datenbank: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void queryOptions() throws Exception
    {
        // A fresh list on each call, so panels from an earlier call are dropped.
        optionPanelList = new ArrayList<>();
        // Reads through the global connection, which openSrcConnection has just pointed at the
        // source when the user confirmed.
        EventListModel elm = new EventListModel(Globals.getInstance().getDBConn());
        elm.requery();
        System.out.println("elm.getRowCount(): " + elm.getRowCount());
         
        // i runs from 1 to the row count, and rows are read at i - 1, so each row from 0 to count
        // - 1 gets one panel; an empty event table gives no panels and no tabs.
        for(int i=1; i<=elm.getRowCount(); i++)
        {
            System.out.println("Titel: " + elm.getValueAt(i - 1, "title"));
            optionPanelList.add(new OptionPanel(elm.getIntegerValueAt(i - 1, "event_id")));
        }
    }

    public JMyTabbedPane createOptionPane() throws Exception
    {
        queryOptions();
        // Also assigns the field, so createForm storing the returned value sets the same object
        // again.
        optionTab = new JMyTabbedPane(true);
        
        OptionPanel op;
        int i = 1;
        for(i=1; i<=optionPanelList.size(); i++)
        {
            op = optionPanelList.get(i - 1);
            // Tab titles are the event titles as read from the source, not the edited title
            // fields.
            optionTab.addTab(op.getEvent().getTitle(), op);
        }
        
        return optionTab;
    }

    public void handleCancel() {
        this.dispose();
    }

    /**
     * Schliesst die bestehende Datenbankverbindung und öffnet die
     * in der Datenbank-Liste ausgewählte Quell-Datenbank.
     */
    private void openSrcConnection() 
    {
        // Passes false, so a non-empty selection is confirmed by the user before the current
        // connection is dropped.
        openSrcConnection(false);
    }

    private void openSrcConnection(boolean noConfirm) 
    {
        DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
        
        String dbFile = "";
        String dbName = "";

        // The parent must be a DatabaseList; the selected row's db_id serves as the database file
        // path and its name column as the display name.
        DatabaseList databaseList = (DatabaseList) parent;
        
        dbFile = databaseList.getSelectedParameter().getStringValue("db_id");
        log.debug("dbFile: " + dbFile);
        dbName = (String) databaseList.getValueAt(databaseList.getSelectedRow(), "name");
        log.debug("dbName: " + dbName);

        // With an empty db_id nothing happens and the old connection stays open. With noConfirm
        // true the prompt is skipped.
        if (!dbFile.isEmpty() &&
                (noConfirm || JOptionPane.showConfirmDialog(
                getRootPane(),
                "Von dieser Datenbank wirklich kopieren?\n Die bestehende Datenbankverbindung und alle Fenster werden geshlossen.",
                "Achtung", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)) 
        {
            // alle Dialoge der bestehenden DB schliessen
            globals.getMain().closeManagers(this.getClass());
            // Other managers are closed and the global members reset before the connection is cut,
            // so no open window keeps working on the old database.
            globals.resetMembers();

            // bestehende(n) Datenbankverbindung(en) trennen
            dbConnectionHandler.closeConnection();

            // neue Verbindung aufbauen
            srcDbConnection = new DBConnection();
            srcDbConnection.setDBFile(dbFile);
            srcDbConnection.setDBName(dbName);
            // The new connection is registered globally before the handler's openConnection is
            // called below.
            Globals.getInstance().setDBConn(srcDbConnection);
            try 
            {
                // DBMode setzen
                globals.getDBConn().setDBMode(DBConnection.FILE_MODE);
                dbConnectionHandler.openConnection();

                // Version der neu geöffneten DB überprüfen ...
                Version dbVersion = globals.getDBConn().getDBVersion();

                // An older file version only triggers a warning; the dialog carries on with the
                // source as it is.
                if (dbVersion.isLowerThan(globals.DB_VERSION)) 
                {
                    JOptionPane.showMessageDialog(this, "Die Datenbankdatei liegt in einer falschen Version vor.\n" + "Gefunden: " + dbVersion + "\nErwartet: " + globals.DB_VERSION + "\nDie Datenbankdatei ist zur bestehenden Anwendung nicht vollständig kompatibel.\nPatchen Sie diese Datenbankdatei über \"Menü->Datei->Datenbank patchen\".", "Achtung", JOptionPane.WARNING_MESSAGE);
                }
            } 
            catch (Exception e) 
            {
                // If opening fails, srcDbConnection is still set and global, and the dialog
                // continues with that unopened connection.
                log.error(e.getMessage());
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, e.getMessage(), "Datenbankfehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected void setLogger() 
    {
        log = Logger.getLogger(this.getClass());
    }
    
    /**
     * Edit form for one event: it loads the event when built, while the source is the global
     * connection, and later writes the edited values to the event with the same ID on whatever
     * connection is global then.
     */
    private class OptionPanel extends JPanel 
    {
        // Members
        private Event event;
        
        // Components
        private LabeledTextField titleInput;
        private LabeledTextField locationInput;
        private LabeledTextField addressInput;
        private LabeledTextField eventCodeInput;
        private LabeledComponent exportPathInput;
        private LabeledComponent logoInput;
        
        public OptionPanel(int eventID) throws Exception
        {
            // requery fills the event from the database, so the fields below start with its stored
            // values.
            event = new Event(eventID);
            event.requery();
            
            setLayout(new VerticalLayout());
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,5,5,5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10,10,10,10)));

            eventCodeInput = new LabeledTextField("Kennung:", event.getEventCode(), 10, DatabaseCopyEditor.this.labelWidth);
            add(eventCodeInput);
            
            titleInput = new LabeledTextField("Titel:", event.getTitle(), 30, DatabaseCopyEditor.this.labelWidth);
            add(titleInput);
            
            locationInput = new LabeledTextField("Ort:", event.getLocation(), 30, DatabaseCopyEditor.this.labelWidth);
            add(locationInput);
            
            addressInput = new LabeledTextField("Adresse:", event.getAddress(), 30, DatabaseCopyEditor.this.labelWidth);
            add(addressInput);
        
            // The FileField starts with a default path, which setFileName on the next line
            // replaces with the event's stored export path; the logo field below works the same
            // way.
            exportPathInput = new LabeledComponent("Exportpfad:", new FileField(DatabaseCopyEditor.this.globals.getMain(), "./Ergebnisse", 23, JFileChooser.DIRECTORIES_ONLY, FileFilterFactory.createDirectoryFilter()), DatabaseCopyEditor.this.labelWidth);  
            ((FileField)exportPathInput.getJComponent()).setFileName(event.getExportPath());
            add(exportPathInput);

            logoInput = new LabeledComponent("Logo:", new FileField(DatabaseCopyEditor.this.globals.getMain(), "./images/logo.jpg", 23, JFileChooser.FILES_ONLY, FileFilterFactory.createLogoFileFilter()), DatabaseCopyEditor.this.labelWidth);
            ((FileField)logoInput.getJComponent()).setFileName(event.getLogo());
            add(logoInput);                           
        }

        public Event getEvent()
        {
            return this.event;
        }

        /**
         * Schreibt die Eingaben in die Veranstaltung der aktuellen (kopierten) Datenbank.
         */
        public void saveEvent() throws Exception
        {
            // A fresh Event addressed by the old ID is used instead of the loaded one, and only
            // the six edited fields are set before saveData; handleSave makes the copy global just
            // before calling this.
            Event trgEvent = new Event(event.getEventID());
            trgEvent.setEventCode(eventCodeInput.getText());
            trgEvent.setTitle(titleInput.getText());
            trgEvent.setLocation(locationInput.getText());
            trgEvent.setAddress(addressInput.getText());
            trgEvent.setExportPath(((FileField)exportPathInput.getJComponent()).getFileName());
            trgEvent.setLogo(((FileField)logoInput.getJComponent()).getFileName());
            trgEvent.saveData();
        }
    }
}
