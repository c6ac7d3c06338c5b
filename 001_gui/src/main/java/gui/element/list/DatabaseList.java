/*
 * Lists database entries and lets the user open, delete or copy them. The popup's UPDATE entry is
 * relabelled "Öffnen" and redirected to handleOpen, so editing a row means switching to that
 * database. Opening goes through the static handleOpen, which callers may also use without a
 * table. It closes managers and the current connection, then points the shared DBConnection at the
 * new file. It opens the connection, warns when the stored schema version is below the expected
 * one and opens the event manager. Deleting refuses the active database and otherwise removes the
 * database's folder. A DATABASE_MIGRATED event triggers a requery, and close() unsubscribes from
 * it.
 */
package gui.element.list;

import data.Database;
import data.model.list.DatabaseListModel;

import database.DBConnection;
import database.DBConnectionHandler;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.DatabaseCopyEditor;
import gui.dialog.DatabaseEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

import util.FileUtil;
import de.obbevo.util.StringUtils;

import version.Version;

public class DatabaseList extends JxTable implements Deleteable {

    private static Logger log = Logger.getLogger(DatabaseList.class);
    protected transient Globals globals = Globals.getInstance();
    /**
     * Connection mode passed to handleOpen for every database opened from this list, compared
     * against DBConnection.SERVER_MODE.
     */
    private int databaseMode;

    public DatabaseList(int databaseMode) {
        this.databaseMode = databaseMode;
        setJxModel(new DatabaseListModel());

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSortable(true);
        initHeader();

        super.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

        menu = new DefaultPopupMenu(this, "db_id", DatabaseEditor.class) {
            // Overriding handleUpdate makes the menu's UPDATE action open the selected database
            // instead of editing it.
            public void handleUpdate() {
                DatabaseList.this.handleOpen();
                log.debug("handleUpdate()");
            }
        };
        this.menu.getMenuEntry("UPDATE").setText("Öffnen");
        // The copy entry is added only when the menu reports the list as editable.
        if (this.menu.isEditable()) {
            JMenuItem upd;
            this.menu.addSeparator();
            upd = this.menu.CreateMenuItem("COPY", "Kopieren", ' ', null, null);
            upd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    copyDatabase();
                }
            });
        }
    }

    public void setSelection(String ID) {
        for (int i = 0; i < getRowCount(); i++) {
            log.debug(getValueAt(i, 0));
            // Compares column 0 of each row with the given ID. Assigning getRowCount() to i ends
            // the loop at the first match.
            if (getValueAt(i, 0).equals(ID)) {
                log.debug("Matched");
                setSelectedRow(i);
                i = getRowCount();
            }
        }
    }

    public void setSelection() {
        for (int i = 0; i < jxModel.getRowCount(); i++) {
            // The primary column value is compared with the file name of the current connection.
            // Any existing selection is cleared before selecting the matching row, and the loop
            // does not stop, so a later match replaces an earlier one.
            if (getStringValueAt(i, getSimplePrimaryColumn()).equals(globals.getDBConn().getDBFileName())) {
                if (getSelectedRow() >= 0) {
                    this.removeRowSelectionInterval(getSelectedRow(), getSelectedRow());
                }
                setSelectedRow(i);
            }
        }
    }

    public void createDatabase() {
        new DatabaseEditor(this);
    }

    protected void initSortOrder() {
        setDefaultSortedColumn("name", SortOrder.ASCENDING);
    }

    public void handleDelete() {
        String active = getStringValueAt(getSelectedRow(), "active");
        // An "active" value of Y (any case) marks the database in use, which must not be deleted.
        if ("Y".equalsIgnoreCase(active)) {
            JOptionPane.showMessageDialog(this, "Diese Datenbank ist aktiv und kann nicht gelöscht werden!", "Achtung",
                    JOptionPane.WARNING_MESSAGE);
        } else {

            try {
                String dbFileName = getStringValueAt(getSelectedRow(), "path");
                String dbName = getStringValueAt(getSelectedRow(), "name");
                if (JOptionPane.showConfirmDialog(this, "Soll die Datenbank \"" + dbName + "\" wirklich gelöscht "
                                + "werden?\nDieser Vorgang lässt sich nicht rückgängig machen!", "Achtung",
                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    if (Database.newFileExists(dbFileName)){
                        log.debug("Datenbank \"" + dbFileName + "\" wird gelöscht ...");
                        // Deletion removes the whole parent directory of the database file, not
                        // just the file.
                        File dir = Database.getNewFileVersionFile(dbFileName).getParentFile();
                        FileUtil.deleteFolderRecursive(dir);
                        // Success is reported only when the directory is gone afterwards. A failed
                        // recursive delete passes without a message.
                        if (!dir.exists()){
                            log.info("Datenbank \"" + dbFileName + "\" erfolgreich gelöscht.");
                            JOptionPane.showMessageDialog(this, "Die Datenbank wurde erfolgreich gelöscht",
                                    "Datenbank gelöscht", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
                // Runs whether the user confirmed or cancelled, so the list is refreshed in both
                // cases.
                this.requery();
            } catch (Exception e) {
                log.error(e.getMessage());
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Die Datenbank konnte nicht gelöscht werden: " + e.getMessage(), "Fehler",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void handleOpen() {
        handleOpen(false);
    }

    public void handleOpen(boolean noConfirm) {
        String dbFileName = getStringValueAt(getSelectedRow(), "path");
        String dbName = getStringValueAt(getSelectedRow(), "name");
        log.debug("dbFile: " + dbFileName);
        log.debug("dbName: " + dbName);
        // Delegates with this list as dialog parent and the mode given to the constructor.
        handleOpen(this, dbFileName, dbName, this.databaseMode, noConfirm);
    }

    public static void handleOpen(JComponent parentComponent, String dbFileName, String dbName, int databaseMode,
                                  boolean noConfirm) {
        DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
        Globals globals = Globals.getInstance();
        // An empty file name skips everything. When noConfirm is true, the short-circuit never
        // shows the confirmation dialog.
        if (!StringUtils.isEmpty(dbFileName) &&
                (noConfirm || JOptionPane.showConfirmDialog(parentComponent.getRootPane(),
                        "Diese Datenbank wirklich öffnen?\n Die bestehende Datenbankverbindung und alle Fenster werden geshlossen.",
                        "Achtung", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)) {
            // Order matters. Managers and global state are reset and the old connection is closed
            // before the shared DBConnection is given the new file, name and mode.
            globals.getMain().closeManagers(parentComponent.getClass());
            globals.resetMembers();
            dbConnectionHandler.closeConnection();
            globals.getDBConn().setDBFile(dbFileName);
            globals.getDBConn().setDBName(dbName);
            try {
                // setDBMode and everything after it sit inside the try, so a failure from any of
                // them lands in the "Datenbankfehler" dialog.
                globals.getDBConn().setDBMode(databaseMode);
                // Server mode connects to a local host.
                if (databaseMode == DBConnection.SERVER_MODE) {
                    globals.getDBConn().setDBHost("//localhost");
                }
                dbConnectionHandler.openConnection();
                // The version is read from the newly opened database. A lower version only
                // produces a warning and the database stays open.
                Version dbVersion = globals.getDBConn().getDBVersion();
                if (dbVersion.isLowerThan(Globals.DB_VERSION)) {
                    JOptionPane
                            .showMessageDialog(
                                    parentComponent,
                                    "Die Datenbankdatei liegt in einer falschen Version vor.\nGefunden: " + dbVersion
                                            + "\nErwartet: " + Globals.DB_VERSION
                                            + "\nDie Datenbankdatei ist zur bestehenden Anwendung nicht vollständig " +
                                            "kompatibel.\n" + "Patchen Sie diese Datenbankdatei über \"Menü->Datei->Datenbank patchen\".",
                                    "Achtung", JOptionPane.WARNING_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(parentComponent, "Die Datenbank wurde erfolgreich geöffnet",
                            "Datenbank geöffnet", JOptionPane.INFORMATION_MESSAGE);
                }
                // Reached after both the outdated-version warning and the success message, so the
                // event manager opens in either case.
                globals.getMainMenu().openEventManager();
            } catch (Exception e) {
                log.error(e.getMessage());
                e.printStackTrace();
                JOptionPane.showMessageDialog(parentComponent, e.getMessage(), "Datenbankfehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void copyDatabase (){
        new DatabaseCopyEditor(this);
    }

    protected void initHeader() {
        hideColumn("db_id");
        addPrimaryColumn("db_id");

        getColumn("name").setMinWidth(80);
        getColumn("path").setMinWidth(200);
        getColumn("active").setMinWidth(40);
        getColumn("active").setMaxWidth(60);
        getColumn("active").setCellRenderer(new CheckBoxRenderer("Y"));
    }

    /**
     * Refreshes the list when the DATABASE_MIGRATED topic is published on the EventBus.
     */
    @EventTopicSubscriber(topic = "DATABASE_MIGRATED")
    public void onDatabaseMigrated(String topic, String databaseName) {
        this.requery();
    }

    public void close() {
        // Removes this list from the DATABASE_MIGRATED topic so it no longer receives those events
        // after closing.
        EventBus.unsubscribe("DATABASE_MIGRATED", this);
    }
}
