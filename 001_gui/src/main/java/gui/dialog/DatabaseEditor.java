/*
 * Asks for a name, creates a new database under it and offers to open it right away. customize
 * reads an optional db_id parameter, which only chooses the title and the ID given to the Database
 * object in fillFields. handleSave names and creates that database and builds its file path.
 * Opening goes through the parent DatabaseList when there is one, otherwise through the static
 * DatabaseList.handleOpen, in both cases without a second confirmation.
 */
package gui.dialog;

import data.Database;

import database.DBConnection;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.DatabaseList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class DatabaseEditor extends Editor
{
    // components
    private LabeledTextField dbInput;
    /**
     * Replaced by the Speichern button in createForm.
     */
    private JxButton saveButton = new JxButton("OK");
    
    // Members
    private Database database;
    private String dbID;
    
    public DatabaseEditor()
    {
        super();
    }
    
    public DatabaseEditor(Requeryable parent)
    {
        super(parent);
    }

    public DatabaseEditor(Requeryable parent, Parameter parameter)
    {
        super(parent, parameter);
    }
    
    
    public void customize()
    {
        // Without parameters dbID becomes empty, which selects the title for a new database below.
        if(this.parameter == null)
            this.dbID = "";
        else
            this.dbID = parameter.getStringValue("db_id");
        
        this.setSize(260, 140);
        this.setLocation(150, 150);
        this.setResizable(false);

        if(dbID.isEmpty())
            this.setTitle("Neue Datenbank");
        else
            this.setTitle("Datenbank ändern");
        
        
		// fillFields depends on dbID, which is set above.
		this.createForm();
        this.fillFields();
        
        this.setFocus(dbInput.getTextField());
    }
    
    public void createForm()
    {
        this.setLayout(new BorderLayout());
        
        // main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,5,5,5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(5,5,5,5)));
        dbInput = new LabeledTextField("Name:", "", 15, 50);
        
        mainPanel.add(dbInput);
        add(mainPanel, BorderLayout.CENTER);
        
        // buttons
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());
        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        
        // ActionListener
        saveButton.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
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
        // Only prepares the Database object used by handleSave; the name field stays empty.
        database = new Database(this.dbID);
    }
    
    public void handleSave()
    {
        
       System.out.println("handleSave() called");
       try
       { 
           this.database.setName(dbInput.getTextField().getText());
           // If creation throws, the catch shows the message and the dialog stays open for another
           // attempt.
           this.database.createData();
           
           // This local dbID shadows the field: it is the new database's file path, used as db_id
           // when selecting or opening it; for example, the name Test gives ./data/Test/db.
           String dbID = "./data/" + this.database.getName() + "/db";
           log.debug("dbID: " + dbID);
           
           System.out.println("dbID: " + dbID);
           
           // Jetzt soll noch die neu anglegte Datenbank einfach geöffnet werden
           int confirm = JOptionPane.showConfirmDialog(getRootPane(), "Die Datenbank \"" + this.database.getName() + "\" wurde angelegt.\n Soll diese jetzt geöffnet werden?",  "Achtung", JOptionPane.OK_CANCEL_OPTION);
           if(confirm == JOptionPane.OK_OPTION)
           {
               // Dialog schliessen und Eltern-Dialog benachrichten ...
               this.dispose();
               // The parent is requeried before the selection below, so the new database is
               // already in the list when it is selected.
               this.requeryParent();
               
               // neue Datenbank öffnen
               if(parent != null && parent instanceof DatabaseList)
               {
                   DatabaseList dbList = (DatabaseList)parent;
                   dbList.setSelectedParameter(Parameter.createSimple("db_id", dbID));
                   // true skips the confirmation, so the new file opens at once.
                   dbList.handleOpen(true); // no confirm => neues DB-File sofort öffnen
               }
               else
               {
                   // Without a DatabaseList parent, the static variant opens by path and name in
                   // file mode.
                   DatabaseList.handleOpen(getRootPane(), dbID, database.getName(), DBConnection.FILE_MODE, true); // no confirm => neues DB-File sofort öffnen
               }
           } 
           else
           {  
               // Dialog bloss nur schliessen und Eltern-Dialog benachrichtigen!
               this.dispose();
               // Requeried first for the same reason as above; this branch only selects the new
               // database and opens nothing.
               this.requeryParent();
               
               // selektiere vorerst die neu erstellte DB
               if(parent != null && parent instanceof DatabaseList)
                  ((DatabaseList)parent).setSelectedParameter(Parameter.createSimple("db_id", dbID));
           }
       }
       catch(Exception e)
       {
           log.error(e.getMessage());
           e.printStackTrace();
           JOptionPane.showMessageDialog(this, "Fehler beim Anlegen der Datenbank: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
       }
    }
    
    public void handleCancel()
    {
        this.dispose();
    }
    
    protected void setLogger()
    {
        log = Logger.getLogger(this.getClass());
    }

}
