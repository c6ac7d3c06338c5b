package gui.dialog;

import config.Config;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledPasswordField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.button.JxToggleButton;
import gui.element.combobox.RemoteExportProfileComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Licence;
import de.obbevo.util.Nvl;

/**
 * Edits export settings. With profileID -1 (local export) only the config file is written. For a
 * profile, the interval goes to the config file and server and database access go to the licence
 * profile data.
 */
public class PublicRemoteOptionEditor extends Editor {

    // -------------------------------------- Member-Variablen

    private LabeledTextField profileNameInput;
    private LabeledTextField customerCodeInput;
    private LabeledTextField intervalInput;
    private LabeledTextField interfaceUrlInput;
    private LabeledTextField interfaceUserInput;
    private LabeledTextField remoteDbNameInput;
    private LabeledTextField remoteDbUserInput;
    private LabeledPasswordField interfacePassInput;
    private LabeledPasswordField remoteDbPassInput;

    /**
     * ID des zu bearbeitenden Exportprofils, -1 bei lokalem Export
     */
    private long profileID = -1;

    private JxButton saveButton;
    private JxToggleButton showPassButton;

    private String profileName;
    private String configValue;

    private Config config = null;

    // -------------------------------------- Feste Werte

    private final int labelWidth = 115;

    /**
     * Placeholder text for the fields that do not apply to local export.
     */
    private final String FOR_LOCAL_NOT_SUPPORTED = "Für lokalen Export nicht zutreffend";

    // -------------------------------------- Konstruktoren

    public PublicRemoteOptionEditor() {
    }

    public PublicRemoteOptionEditor(Requeryable parent) {
        super(parent);
    }

    public PublicRemoteOptionEditor(Requeryable parent, Parameter parameter) {
        super(parent, parameter);
    }

    // -------------------------------------- Öffentliche Methoden

    /**
     * Besonderheiten beim Erzeugen des Dialogs übernehmen
     */
    @Override
    public void customize() {
        // Values are taken only from a selected item of a RemoteExportProfileComboBox. Otherwise
        // profileID stays -1 and configValue and profileName stay null.
        if(parent != null && parent instanceof RemoteExportProfileComboBox) {
            RemoteExportProfileComboBox remoteExportProfileComboBox = (RemoteExportProfileComboBox) parent;
            if (remoteExportProfileComboBox.getSelectedIndex() >= 0) {
                // An item without id is treated like local export (-1).
                profileID = Nvl.nvl(remoteExportProfileComboBox.getSelectedItem().getId(), Long.valueOf(-1L));
                configValue = remoteExportProfileComboBox.getSelectedItem().getValue();
                profileName = remoteExportProfileComboBox.getSelectedItem().getDescription();
            }
        }

        // Groesse setzen
        setSize(510, 420);

        // Position setzen
        setLocation(150, 150);

        // Fenstergroesse nicht ueber Maus aenderbar
        setResizable(false);

        // Titel setzen
        setTitle("Einstellungen ändern");

        // Formular erzeugen
        createForm();

        // Felder befüllen
        fillFields();

        // Focus setzen
        setFocus(intervalInput.getTextField());

    }

    /**
     * Eingaben auf Gültigkeit prüfen
     */
    public boolean checkForm() {
        // Checks are chained so only the first failing check is reported: the interval must be
        // given and be an integer.
        boolean isOk = true;
        // Pflichtfelder
        if(isOk) isOk = checkFieldMandatory(intervalInput);
        // Zahlen
        if(isOk) isOk = checkFieldInteger(intervalInput);
        return isOk;
    }

    /**
     * Formular erzeugen
     */
    @Override
    public void createForm() {
        // Layout setzen
        setLayout(new BorderLayout());

        // Hauptpanel erzeugen
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Panel für allgemeine Optionen erzeugen
        JPanel commonPanel = new JPanel();
        commonPanel.setLayout(new VerticalLayout());
        commonPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

        // Optionen für das Server-Interface
        JPanel interfacePanel = new JPanel();
        interfacePanel.setLayout(new VerticalLayout());
        interfacePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Server"),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // Optionen für die fernsteuerbare Datenbank
        JPanel dbPanel = new JPanel();
        dbPanel.setLayout(new VerticalLayout());
        dbPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Datenbank"),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        // Eingabe Profilname erzeugen
        profileNameInput = new LabeledTextField("Exportprofil:", profileName, 30, labelWidth);
        // Display only; the profile name comes from the selected combo box item.
        profileNameInput.getTextField().setEnabled(false);
        // Eingabe Name dem Panel hinzufügen
        commonPanel.add(profileNameInput);

        // Eingabe Mandantencode erzeugen
        customerCodeInput = new LabeledTextField("Mandant:", "", 30, labelWidth);
        customerCodeInput.getTextField().setEnabled(false);
        // Eingabe Mandantencode dem Panel hinzufügen
        commonPanel.add(customerCodeInput);

        // Eingabe Interval erzeugen
        intervalInput = new LabeledTextField("Export-Intervall(ms):", "30000", 30, labelWidth);
        // Eingabe Interval dem Panel hinzufügen
        commonPanel.add(intervalInput);

        // Panel kompl. dem Hauptpanel hinzufügen
        mainPanel.add(commonPanel);

        // Eingabe Interface URL erzeugen
        interfaceUrlInput = new LabeledTextField("Url:", "", 30, labelWidth);
        // Eingabe Url dem Panel hinzufügen
        interfacePanel.add(interfaceUrlInput);

        // Eingabe Benutzer Interface erzeugen
        interfaceUserInput = new LabeledTextField("Benutzer:", "", 30, labelWidth);
        // Credentials can be edited only for a profile. The URL field stays enabled in both modes
        // because local export saves it as DBHost.
        interfaceUserInput.getTextField().setEnabled(profileID != -1);
        // Eingabe Benutzer Interface dem Panel hinzufügen
        interfacePanel.add(interfaceUserInput);

        // Eingabe Passwort Interface erzeugen
        interfacePassInput = new LabeledPasswordField("Passwort:", "", 30, labelWidth);
        interfacePassInput.getJComponent().setEnabled(profileID != -1);
        // Eingabe Passwort Interface dem Panel hinzufügen
        interfacePanel.add(interfacePassInput);

        // Panel kompl. dem Hauptpanel hinzufügen
        mainPanel.add(interfacePanel);

        // Eingabe Name Remote DB erzeugen
        remoteDbNameInput = new LabeledTextField("Name:", "", 30, labelWidth);
        remoteDbNameInput.getTextField().setEnabled(profileID != -1);
        // Eingabe Name Remote DB dem Panel hinzufügen
        dbPanel.add(remoteDbNameInput);

        // Eingabe Benutzer Remote DB erzeugen
        remoteDbUserInput = new LabeledTextField("Benutzer:", "", 30, labelWidth);
        remoteDbUserInput.getTextField().setEnabled(profileID != -1);
        // Eingabe Benutzer Remote DB dem Panel hinzufügen
        dbPanel.add(remoteDbUserInput);

        // Eingabe Passwort Remote DB erzeugen
        remoteDbPassInput = new LabeledPasswordField("Passwort:", "", 30, labelWidth);
        remoteDbPassInput.getJComponent().setEnabled(profileID != -1);
        // Eingabe Passwort Remote DB dem Panel hinzufügen
        dbPanel.add(remoteDbPassInput);

        // Panel kompl. dem Hauptpanel hinzufügen
        mainPanel.add(dbPanel);

        // Hauptpanel dem Form hinzufügen
        add(mainPanel);

        // Button-Panel erzeugen
        JPanel buttonPanel = new DefaultButtonPanel();

        // Layout setzen
        buttonPanel.setLayout(new FlowLayout());

        // Button erzeugen
        showPassButton = new JxToggleButton("Passwörter anzeigen");
        // Disabled for local export, where fillFields already shows both password fields in plain
        // text.
        showPassButton.setEnabled(profileID != -1);
        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);

        // Buttons dem Panel hinzufügen
        buttonPanel.add(showPassButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // Listener für den Speicher-Button setzen
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // handleSave is not reached while checkForm fails, so nothing is written.
                if(checkForm()) handleSave();
            }
        });

        // Listener für den Abbrechen-Button setzen
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleCancel();
            }
        });

        // Listener für den Passwort-Anzeigen-Button setzen
        showPassButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handlePassShown();
            }
        });

        // Button-Panel dem Form hinzufügen
        add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * Statische Felder befüllen
     */
    @Override
    protected void fillFields() {
        try {
            // Only the part after the first "###" is used as the file path, e.g.
            // "name###/opt/x.cfg" becomes "/opt/x.cfg"; the +3 skips the separator itself.
            if (configValue != null && configValue.indexOf("###") != -1) {
                configValue = configValue.substring(configValue.indexOf("###") + 3);
            }
            File configFile = configValue != null ? new File(configValue) : null;
            // config is loaded only for an existing, readable file. Otherwise it stays null and
            // the interval keeps its default of 30000.
            if (configFile != null && configFile.exists() && configFile.isFile() && configFile.canRead()){
                config = new Config(configFile);
                // Interval
                intervalInput.setText(config.getProperty("Refresh"));
                // Local values come from the config keys DBHost, DBUser and DBPass; the database
                // name is always "XDB".
                if (profileID == -1) {
                    // Url für lokalen Zugriff
                    interfaceUrlInput.setText(config.getProperty("DBHost"));
                    // DB immer XDB für lokalen Export
                    remoteDbNameInput.setText("XDB");
                    // DB-Benutzer für lokalen Export
                    remoteDbUserInput.setText(config.getProperty("DBUser"));
                    // DB-Passwort für lokalen Export
                    remoteDbPassInput.setPassword(config.getProperty("DBPass"));
                }
            }
            // Optionen für lokalen Export nicht zutreffend..
            if (profileID == -1) {
                // The placeholder text goes into the fields that do not apply, even the password
                // field. It is then shown as plain text so it can be read, and the local database
                // password is shown as well.
                customerCodeInput.setText(FOR_LOCAL_NOT_SUPPORTED);
                interfaceUserInput.setText(FOR_LOCAL_NOT_SUPPORTED);
                interfacePassInput.setPassword(FOR_LOCAL_NOT_SUPPORTED);
                interfacePassInput.showPassword();
                remoteDbPassInput.showPassword();
            }
        } catch (Exception e) {
            log.error(e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
        // Separate try so a missing or failing config file does not stop profile data from
        // loading. The profile URL overwrites anything set above.
        try {
            if (profileID != -1) {
                Licence.PublicExportProfileData profileData = globals.getLicence().getPublicExportProfileData(profileID);
                // Mandanten-code
                customerCodeInput.setText(profileData.getCustomerCode());

                // Url Interface
                interfaceUrlInput.setText(profileData.getInterfaceUrl());
                // Benutzer Interface
                interfaceUserInput.setText(profileData.getInterfaceUser());
                // Passwort Interface
                interfacePassInput.setPassword(profileData.getInterfacePass());

                // DB Name Remote DB
                remoteDbNameInput.setText(profileData.getRemoteDbName());
                // DB User Remote DB
                remoteDbUserInput.setText(profileData.getRemoteDbUser());
                // DB Passwort Remote DB
                remoteDbPassInput.setPassword(profileData.getRemoteDbPass());
            }
        } catch (Exception e) {
            log.error(e);
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Einstellungen in Config bzw. Exportprofil speichern
     */
    @Override
    public void handleSave() {
        try {
            if (profileID == -1) {
                // Local export writes back only Refresh and DBHost. Database name, user and
                // password shown for local export are not saved.
                if (config == null) throw new IllegalStateException("Konfigurationsdatei nicht lesbar");
                config.setProperty("Refresh", intervalInput.getText());

                config.setProperty("DBHost", interfaceUrlInput.getText());
                config.saveConfig();
            } else {
                // Interval in Config speichern
                if (config != null) {
                    config.setProperty("Refresh", intervalInput.getText());
                    config.saveConfig();
                }
                // Entfernte Optionen in Profil speichern
                Licence.PublicExportProfileData profileData = globals.getLicence().getPublicExportProfileData(profileID);
                // Url Interface
                profileData.setInterfaceUrl(interfaceUrlInput.getText());
                // Benutzer Interface
                profileData.setInterfaceUser(interfaceUserInput.getText());
                // Passwort Interface
                profileData.setInterfacePass(interfacePassInput.getPassword());

                // DB Name Remote DB
                profileData.setRemoteDbName(remoteDbNameInput.getText());
                // DB User Remote DB
                profileData.setRemoteDbUser(remoteDbUserInput.getText());
                // DB Passwort Remote DB
                profileData.setRemoteDbPass(remoteDbPassInput.getPassword());
                profileData.saveData(true);
            }
            // Closed only after every save step succeeded; on failure the dialog stays open with
            // the input kept.
            dispose();
        } catch(Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Speichern", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Es wird zwischen Shown- und Hide-Mode unterschieden, je nachdem
     * werden die Passwortfelder angezeigt/ausgeblendet.
     */
    public void handlePassShown() {
        // The toggle state alone decides whether both password fields are shown in plain text or
        // masked.
        if(showPassButton.isSelected()) {
            interfacePassInput.showPassword();
            remoteDbPassInput.showPassword();
        } else {
            interfacePassInput.hidePassword();
            remoteDbPassInput.hidePassword();
        }
    }

    /**
     * Dialog schliessen
     */
    @Override
    public void handleCancel() {
        dispose();
    }

    // -------------------------------------- Interne Methoden

    @Override
    protected void setLogger() {
        log = Logger.getLogger(this.getClass());
    }
}
