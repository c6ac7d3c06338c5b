/*
 * Backs up the open database into a zip file in a chosen directory. createForm shows a directory
 * field prefilled from the BackupPath config property, falling back to ./Backup. handleOk
 * validates through checkForm, stores the path back in the config, picks a free numbered file name
 * with seekNextFile and sends a BACKUP TO statement over the database connection, then reports
 * success or the exception message.
 */
package gui.manager;

import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import util.FileFilterFactory;
import de.obbevo.util.Format;
import de.obbevo.util.StringUtils;

public class DatabaseBackupManager extends Manager  {
  public static final String ACTION = "DatabaseBackupManager";

  private LabeledComponent backupPathInput;
  private final int labelWidth = 100;
  
  /**
   * Constructor
   */
  public DatabaseBackupManager(){
    super("Backup");
    defaultPosX    = 80;
    defaultPosY    = 80;
    defaultWidth   = 470;
    defaultHeight  = 135;  
    setMinimumSize(new Dimension(defaultWidth, defaultHeight));
  }

  /**
   * create the manager form
   */
  public void createForm(){
    setPosition();
    setLayout(new BorderLayout());
    // create main panel with etched border
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,5,5,5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(5,5,5,5)));

    // backup path input widget
    backupPathInput  = new LabeledComponent("Ziel-Verzeichnis:", new FileField(globals.getMain(), globals.getConfig().getProperty("BackupPath", "./Backup"), 23, JFileChooser.DIRECTORIES_ONLY, FileFilterFactory.createDirectoryFilter()), labelWidth);
    mainPanel.add(backupPathInput, BorderLayout.CENTER);
    
    // add main panel to manager
    add(mainPanel, BorderLayout.CENTER);
    

    // button panel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());
    
    // help button
    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);
    // ok button
    JxButton okButton = new JxButton("Datenbank Sichern");
    buttonPanel.add(okButton);
    okButton.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){ handleOk(); }
      }
    );
    // cancel button
    JxButton cancelButton = new JxButton("Schlie\u00dfen");
    buttonPanel.add(cancelButton);
    cancelButton.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){ handleCancel(); }
      }
    );
    
    // add button panel
    add(buttonPanel, BorderLayout.SOUTH);    
    
    setVisible(true);    
  }
  
  /**
   * check the manager form
   */
  public boolean checkForm() {
    // Each check runs only while isOk is still true, so at most one error dialog is shown, and an
    // empty path is reported ahead of a missing or closed connection.
    boolean isOk = true;
    
    // check backup path
    String path = ((FileField)backupPathInput.getJComponent()).getFileName();
    if(isOk && StringUtils.isEmpty(path)) {
      JOptionPane.showMessageDialog(this, "\""+backupPathInput.getLabel().getText().replaceAll(":", "")+"\" ist leer.", "Fehler", JOptionPane.ERROR_MESSAGE);
      isOk = false; 
    }
    
    // check for open database
    if(isOk && (globals.getDBConn() == null || !globals.getDBConn().isConnected())) {
      JOptionPane.showMessageDialog(this, "Datenbank ist nicht ge\u00f6ffnet.", "Fehler", JOptionPane.ERROR_MESSAGE);
      isOk = false;
    }

    
    return isOk;
  }

  /**
   * Builds path/dbName_date_NNN.zip with the current date as yyyy-MM-dd and the iteration
   * left-padded with zeros to three digits, e.g. iteration 7 ends in _007.zip; a "/" is always
   * inserted after path.
   */
  private String buildFileName(String path, String dbName, int iteration) {
    return path+"/"+dbName+"_"+Format.format(new Date(), "yyyy-MM-dd")+"_"+Format.lpad(String.valueOf(iteration),'0',3)+".zip";
  }
  
  /**
   * Tries iterations 0 to 999 and stops at the first name that does not exist yet, e.g. if _000
   * and _001 exist it returns _002. The counter advances past the free index, but file keeps the
   * free name. When all 1000 names exist, iteration 0 is returned, so that existing file is the
   * target again.
   */
  private File seekNextFile(String path, String dbName) {
    boolean exists = true;
    File    file   = null;
    int     iteration;
    for(iteration = 0; exists && iteration <= 999; iteration++) {
      file   = new File(buildFileName(path, dbName, iteration));
      exists = file.exists();
    }
    if(exists) {
      file = new File(buildFileName(path, dbName, 0));
    }
    return file;
  }
  
  /**
   * handle ok button
   */
  public void handleOk() {
    if(checkForm()) {
      String path = ((FileField)backupPathInput.getJComponent()).getFileName();

      // save path in config file
      globals.getConfig().setProperty("BackupPath", path);
      globals.getConfig().saveConfig();
     
      File file = seekNextFile(path, globals.getDBConn().getDBName());
      
      try {
        // quotes in the path are doubled for the SQL string literal
        globals.getDBConn().exec("BACKUP TO '"+file.getAbsolutePath().replace('\\', '/').replace("'", "''")+"'");
        JOptionPane.showMessageDialog(this, "Datenbank wurde nach \""+file.getAbsolutePath()+"\" gesichert", "Backup Erfolgreich", JOptionPane.INFORMATION_MESSAGE);
      } catch(Exception e){
        JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
      
    }
  }

  /**
   * handle cancel button
   */
  public void handleCancel(){
    dispose();
  }
  
}
