/*
 * Dialog that exports bookings to a CSV file. The user picks the target path in a text field,
 * which starts out holding the output directory from globals. On OK it asks before overwriting an
 * existing file. It then runs a CSVExporter with a BookingExportProfile, closes itself and reports
 * success. Export errors are shown in a message box and leave the dialog open.
 */
package gui.dialog;

import exporting.CSVExporter;
import exporting.profile.BookingExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class BookingExport extends JxDialog
{
  /**
   * Created with the field so createForm can add it to the button bar and attach the OK listener.
   */
  private JxButton OkButton = new JxButton("Exportieren");
  private JTextField FileNameInput;
  private Logger logger = Logger.getLogger(this.getClass());

  /**
   * Konstruktor
   *
   */
  public BookingExport()
  {
    super("Buchungen exportieren");
    this.setSize(424, 140);
    this.setResizable(false);
    this.setLocation(150,150);

    // The form must be built before the dialog is shown and before focus is set, because
    // FileNameInput only exists after createForm.
    createForm();
    this.setVisible(true);
    this.setFocus(FileNameInput);
  }

  public void createForm()
  {
    this.setLayout(new BorderLayout());
    // Hauptpanel
    JPanel MainPanel = new JPanel();
    MainPanel.setLayout(new GridLayout(1,1));
    MainPanel.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createCompoundBorder(
                                BorderFactory.createEmptyBorder(10,5,5,5),
                                BorderFactory.createEtchedBorder()),
                              BorderFactory.createEmptyBorder(5,5,5,5)));

    // Dateinamen
    JPanel FileNamePanel = new JPanel();
    FileNamePanel.setLayout(new VerticalLayout());
    FileNamePanel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));

    // Prefilled with the output directory path (30 columns), so the user usually only appends a
    // file name.
    FileNameInput = new JTextField(globals.getOutputDirectory(),30);
    FileNamePanel.add(new JLabel("Exportieren in Datei"));
    FileNamePanel.add(FileNameInput);

    // Alles zusammenbauen
    MainPanel.add(FileNamePanel);
    // "Center" and "South" are the string values of BorderLayout.CENTER and BorderLayout.SOUTH.
    this.add(MainPanel,"Center");

    // Buttonleiste
    JPanel ButtonPanel = new DefaultButtonPanel();
    ButtonPanel.setLayout(new FlowLayout());
    JxButton CancelButton = new JxButton("Abbrechen");
    JxButton HelpButton   = new JxButton("Hilfe");
    // The help button is disabled and gets no listener.
    HelpButton.setEnabled(false);
    ButtonPanel.add(OkButton);
    ButtonPanel.add(CancelButton);
    ButtonPanel.add(HelpButton);
    OkButton.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e)
                                        {
                                          handleOk();
                                        }
                                      });
    CancelButton.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e)
                                        {
                                          handleCancel();
                                        }
                                      });
    this.add(ButtonPanel,"South");
  }

  @Override
  public void handleOk()
  {
    try
    {
      File file = new File( FileNameInput.getText());
      // Vorsichtshalber nachfragen, ob vorhandene Datei ueberschrieben werden soll
      int check = 0;
      if ( file.exists() && file.isFile())
        check = JOptionPane.showConfirmDialog(getRootPane(),
                                              "Die Datei ist bereits vorhanden. Soll diese überschrieben werden?",
                                              "Achtung",
                                              JOptionPane.OK_CANCEL_OPTION);

      // check starts at 0, which is YES_OPTION and OK_OPTION alike, so a path with no existing
      // file exports at once. For an existing file, OK (0) exports, while Cancel (2) or closing
      // the prompt (-1) skips the export and keeps the dialog open.
      if (check == JOptionPane.YES_OPTION)
      {
        // Export in CSV
        CSVExporter exp = new CSVExporter();
        exp.setOutputFile(file);
        exp.setProfile(new BookingExportProfile());
        exp.exportData();
        // The dialog is disposed before the success message, so that message is parented to the
        // main window rather than to this dialog.
        this.dispose();
        JOptionPane.showMessageDialog(globals.getMain(),"Der Buchungsexport wurde durchgeführt.","Erfolgreich",JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch(FileNotFoundException e1)
    {
      // A FileNotFoundException from the export is reported as an invalid export file, and the
      // dialog stays open so the path can be corrected.
      JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei", "Fehler beim Exportieren der Buchungen", JOptionPane.ERROR_MESSAGE);
    }
    catch(Exception e)
    {
      // Any other failure is logged, printed and shown with its own message; nothing is disposed.
      this.logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Exportieren der Buchungen", JOptionPane.ERROR_MESSAGE);
    }
  }

  @Override
  public void handleCancel()
  {
    this.dispose();
  }
}
