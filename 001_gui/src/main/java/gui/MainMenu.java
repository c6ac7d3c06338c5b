/*
 * Builds the application's menu bar, the quick-access toolbar with event and race selectors, and a
 * status bar with a live clock, then opens the internal manager windows on the main desktop when
 * their entries are chosen. The constructor registers the instance with the shared globals, and
 * createMenu must run afterwards: it fills a menu bar model menu by menu, turns it into a Swing
 * menu bar, then builds the quick bar from that model, and finally starts a background thread. The
 * quick bar reuses the action listeners of menu items that share its entry names, so menus must
 * exist before it is built. The thread redraws the date and time panels until stopDateThread or
 * doExit winds it down.
 */
package gui;

import data.Box;
import data.menu.MenuBarModel;
import data.menu.MenuItemModel;
import data.menu.MenuModel;
import data.menu.SeparatorModel;
import data.quickbar.QuickBarEntryModel;
import data.quickbar.QuickBarModel;

import global.Globals;

import gui.dialog.DatabaseEditor;
import gui.dialog.InfoDialog;
import gui.element.StatusPanel;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.manager.BookingManager;
import gui.manager.BoxAssignManager;
import gui.manager.BulkResultExportManager;
import gui.manager.DatabaseBackupManager;
import gui.manager.DatabaseManager;
import gui.manager.DatabasePatchManager;
import gui.manager.EventManager;
import gui.manager.HelpManager;
import gui.manager.IMResultManager;
import gui.manager.MXResultManager;
import gui.manager.ManualInputManager;
import gui.manager.PartyLapManager;
import gui.manager.PenaltyManager;
import gui.manager.PenaltyTypeManager;
import gui.manager.PlausiManager;
import gui.manager.PluginManager;
import gui.manager.RemoteExportManager;
import gui.manager.ResultManager;
import gui.manager.SQLManager;
import gui.manager.SearchManager;
import gui.manager.StatisticManager;
import gui.manager.TeamClassManager;
import gui.manager.TerminalReaderManager;
import gui.manager.TimeSumResultManager;
import gui.manager.TransponderPrintManager;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import de.obbevo.util.Format;

/**
 * Extends JMenu so it can serve as the parent component of its own message dialogs, and implements
 * Runnable so the instance itself is the body of the status clock thread started in
 * createStatusBar.
 */
public class MainMenu extends JMenu implements Runnable {

    /**
     * Shared application state; it supplies the main window, the configuration and the saved
     * window positions used throughout.
     */
    private transient Globals globals;

    /**
     * Holds the menus in the order the createMenuModel methods add them; createQuickBar looks up
     * menu items here by menu and item name to borrow their listeners.
     */
    private transient MenuBarModel menuBarModel;

    private transient QuickBarModel quickBarModel;

    /**
     * Main window taken from globals in the constructor; every window, toolbar and menu bar built
     * here is attached to it.
     */
    private Main main;

    /**
     * Written by createStatusBar and then rewritten by run about every SLEEPING_TIME milliseconds,
     * so it must exist before the clock thread starts.
     */
    private StatusPanel datePanel;

    private StatusPanel timePanel;

    /**
     * Set in createStatusBar and cleared by stopDateThread; doExit checks it for null before
     * interrupting.
     */
    private transient Thread dateTimeThread;

    private transient Logger log = Logger.getLogger(this.getClass());

    /**
     * Kept so switchDebugMode can relabel the same entry after toggling the root log level.
     */
    private transient MenuItemModel debugMenuEntry;

    /**
     * Volatile because stopDateThread sets it from another thread and run must see the change on
     * its next loop check.
     */
    private volatile boolean doCancel = false;

    /**
     * Raised before the clock thread starts and lowered when run leaves its loop; stopDateThread
     * reads it to decide whether it must wait and then interrupt.
     */
    private volatile boolean isRunning = false;

    /**
     * Milliseconds between clock refreshes; stopDateThread waits one millisecond longer than this
     * so a running loop can pass its cancel check at least once.
     */
    private static final long SLEEPING_TIME = 200;

    private EventComboBox eventComboBox;

    private RaceComboBox raceComboBox;

    /**
     * Reads main from globals, so Globals must already hold the main window before this runs; the
     * instance then registers itself so other code can reach it through globals. Menus are not
     * built here.
     */
    public MainMenu() {

        globals = Globals.getInstance();
        menuBarModel = new MenuBarModel();
        quickBarModel = new QuickBarModel();

        // Null here if the main window has not yet been stored in globals, and every later method
        // that uses main would then fail.
        this.main = globals.getMain();
        globals.setMainMenu(this);

    }

    /**
     * Order matters: each menu model is added before setJMenuBar turns the bar model into Swing
     * components, and createQuickBar comes after the menus because it copies their listeners.
     * createStatusBar comes last and starts the clock thread.
     */
    public void createMenu() {

        createMenuModelFile();
        createMenuModelPreparation();
        createMenuModelRace();
        createMenuModelResult();
        createMenuModelWindows();
        createMenuModelExtras();
        createMenuModelHelp();
        main.setJMenuBar(menuBarModel.createJMenuBar());
        createQuickBar();
        createStatusBar();

    }

    /**
     * Looks up the menu named by menuName and, inside it, the item with the same name as the quick
     * bar entry; when both exist, the entry gets that item's listener, so one click does what the
     * menu item does. If either lookup fails, the entry is still added, just without a listener.
     * For example "StatisticsManager" under "Result" finds the item created in
     * createMenuModelResult.
     */
    private void addQuickbarEntryModel(QuickBarModel quickbarModel, QuickBarEntryModel quickBarEntryModel, String menuName) {

        // Both lookups are repeated here and on the next line; a null menu stops the condition
        // before the item lookup runs.
        if ((menuBarModel.get(menuName) != null) && (menuBarModel.get(menuName).getItemModel(quickBarEntryModel.getName()) != null)) {
            quickBarEntryModel.setActionListener(menuBarModel.get(menuName).getItemModel(quickBarEntryModel.getName()).getActionListener());
        }
        quickbarModel.add(quickBarEntryModel);
    }

    /**
     * Each entry name must match an item name in the given menu, and the order of these calls sets
     * the order of buttons; the combo boxes are then appended to the toolbar's first component.
     */
    private void createQuickBar() {

        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("EventManager", "Veranst."), "Preparation");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("TeamClassManager", "Klassen"), "Preparation");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("TerminalReaderManager", "Leser"), "Race");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("ManualInputManager", "Handeingabe"), "Race");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("BookingManager", "Buchungen"), "Race");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("PartyLapManager", "Einzelrunden"), "Result");
        // IMResultManager lives in the Race menu, not Result, so its menu name here is "Race" even
        // though it sits between Result entries.
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("IMResultManager", "Stand"), "Race");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("StatisticsManager", "Statistiken"), "Result");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("ResultManager", "Auswertung"), "Result");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("BulkResultExportManager", "Sammelexport"), "Result");
        addQuickbarEntryModel(quickBarModel, new QuickBarEntryModel("DatabaseBackupManager", "Backup"), "File");

        JToolBar quickBar = quickBarModel.createJToolBar();

        // These selectors are created only here, so getEventComboBox and getRaceComboBox return
        // null until createMenu has run.
        eventComboBox = new EventComboBox(true);
        eventComboBox.setFont(new Font("Arial", Font.BOLD, 12));
        JLabel eventLabel = new JLabel("   Veranstaltung: ");
        eventLabel.setLabelFor(eventComboBox);

        raceComboBox = new RaceComboBox(true);
        raceComboBox.setFont(new Font("Arial", Font.BOLD, 12));
        JLabel raceLabel = new JLabel("   Lauf: ");
        raceLabel.setLabelFor(raceComboBox);

        // Casts the toolbar's first component to JPanel; if createJToolBar ever puts anything else
        // first, this throws ClassCastException.
        JPanel quickPanel = (JPanel) quickBar.getComponentAtIndex(0);
        quickPanel.add(eventLabel);
        quickPanel.add(eventComboBox);
        quickPanel.add(raceLabel);
        quickPanel.add(raceComboBox);
        // The panel is already inside the toolbar; Swing removes a component from its current
        // parent before adding it, so this moves the panel to the toolbar's end rather than
        // duplicating it.
        quickBar.add(quickPanel);

        main.getMainPanel().add(quickBar, BorderLayout.NORTH);
    }

    /**
     * Builds a non-floating toolbar docked at the bottom, with a right-aligned row holding the
     * version text, the date and the time, and then starts the thread that keeps the last two
     * current.
     */
    private void createStatusBar() {

        JToolBar statusBar = new JToolBar();
        statusBar.setFloatable(false);
        // The width is overridden by BorderLayout.SOUTH stretching the bar; only the 26-pixel
        // height matters.
        statusBar.setPreferredSize(new Dimension(100, 26));
        // A single grid cell makes the status panel fill the whole toolbar, so the right alignment
        // of its flow layout applies across the full width.
        statusBar.setLayout(new GridLayout(1, 1));
        statusBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        statusPanel.setBorder(BorderFactory.createCompoundBorder(new BevelBorder(BevelBorder.RAISED), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        StatusPanel rightsPanel = new StatusPanel("Version: " + Globals.VERSION  + "    " + "\u00a9 Copyrights Example Vendor, 2007-2023");
        statusPanel.add(rightsPanel);

        // Filled right away so the panels show the current date and time before the thread's first
        // refresh.
        datePanel = new StatusPanel(Format.formatDate(new Date()));
        statusPanel.add(datePanel);

        timePanel = new StatusPanel(Format.formatTime(new Date()));
        statusPanel.add(timePanel);

        statusBar.add(statusPanel);

        main.getMainPanel().add(statusBar, BorderLayout.SOUTH);

        dateTimeThread = new Thread(this);
        dateTimeThread.setName("StatusDateTime");

        // Set before start so a stopDateThread call made right after this method already sees the
        // thread as running and waits for it.
        isRunning = true;

        dateTimeThread.start();
    }

    private void createMenuModelFile() {

        // The first argument is the internal name used for lookups such as the quick bar's "File";
        // the second is the caption shown to the user.
        MenuModel menuModel = new MenuModel("File", "Datenbank");
        menuBarModel.add(menuModel);

        menuModel.add(new MenuItemModel("database.new", "Neu"));
        menuModel.getItemModel("database.new").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the database editor with no existing database passed in.
                new DatabaseEditor(null);
            }
        });

        menuModel.add(new MenuItemModel("DatabaseManager", "Öffnen"));
        menuModel.getItemModel("DatabaseManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openDatabaseManager();
            }
        });

        menuModel.add(new MenuItemModel("DatabasePatchManager", "Patchen"));
        menuModel.getItemModel("DatabasePatchManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openDatabasePatchManager();
            }
        });

        menuModel.add(new MenuItemModel("DatabaseBackupManager", "Sichern"));
        menuModel.getItemModel("DatabaseBackupManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openDatabaseBackupManager();
            }
        });

        menuModel.add(new SeparatorModel("FileBeforeFileExitSeparator"));

        menuModel.add(new MenuItemModel("FileExit", "Beenden"));
        menuModel.getItemModel("FileExit").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Routes through doExit so the clock thread is interrupted before the main window
                // shuts down.
                doExit();
            }
        });
    }

    private void createMenuModelPreparation() {

        MenuModel menuModel = new MenuModel("Preparation", "Vorbereitung");
        menuBarModel.add(menuModel);

        menuModel.add(new MenuItemModel("EventManager", "Veranstaltung einrichten"));
        menuModel.getItemModel("EventManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openEventManager();
            }
        });

        menuModel.add(new MenuItemModel("TeamClassManager", "Klassen einrichten"));
        menuModel.getItemModel("TeamClassManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openTeamClassManager();
            }
        });

        menuModel.add(new MenuItemModel("PenaltyTypeManager", "Straftypen einrichten"));
        menuModel.getItemModel("PenaltyTypeManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openPenaltyTypeManager();
            }
        });

        menuModel.add(new SeparatorModel("BeforeBoxAssignManagerSeparator"));

        // The caption is built from Box.getBoxFieldName(), so it follows whatever name that
        // returns when the menu is created.
        menuModel.add(new MenuItemModel("BoxAssignManager", Box.getBoxFieldName() + " zuweisen"));
        menuModel.getItemModel("BoxAssignManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openBoxAssignManager();
            }
        });

        menuModel.add(new SeparatorModel("AfterBoxAssignManagerSeparator"));

        menuModel.add(new MenuItemModel("TransponderPrintManager", "Transponder drucken"));
        menuModel.getItemModel("TransponderPrintManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openTransponderPrintManager();
            }
        });

    }

    private void createMenuModelRace() {

        MenuModel menuModel = new MenuModel("Race", "Lauf");
        menuBarModel.add(menuModel);

        menuModel.add(new MenuItemModel("TerminalReaderManager", "Leser"));
        menuModel.getItemModel("TerminalReaderManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openTerminalReaderManager();
            }
        });

        menuModel.add(new MenuItemModel("ManualInputManager", "Handeingabe"));
        menuModel.getItemModel("ManualInputManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openManualInputManager();
            }
        });

        menuModel.add(new SeparatorModel("AfterManualInputManagerSeparator"));

        menuModel.add(new MenuItemModel("BookingManager", "Buchungen"));
        menuModel.getItemModel("BookingManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openBookingManager();
            }
        });

        menuModel.add(new MenuItemModel("IMResultManager", "Zwischenstand"));
        menuModel.getItemModel("IMResultManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openIMResultManager();
            }
        });

        menuModel.add(new MenuItemModel("RemoteExportManager", "Fernanzeige"));
        menuModel.getItemModel("RemoteExportManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openRemoteExportManager();
            }
        });

        menuModel.add(new SeparatorModel("AfterRemoteExportManagerSeparator"));

        menuModel.add(new MenuItemModel("PenaltyManager", "Strafen zuordnen"));
        menuModel.getItemModel("PenaltyManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openPenaltyManager();
            }
        });
    }

    private void createMenuModelResult() {

        MenuModel menuModel = new MenuModel("Result", "Ergebnis");
        menuBarModel.add(menuModel);

        menuModel.add(new MenuItemModel("StatisticsManager", "Statistiken"));
        menuModel.getItemModel("StatisticsManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openStatisticManager();
            }
        });

        menuModel.add(new MenuItemModel("PlausiManager", "Plausibilität"));
        menuModel.getItemModel("PlausiManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openPlausiManager();
            }
        });

        menuModel.add(new SeparatorModel("AfterPlausiManagerSeparator"));

        menuModel.add(new MenuItemModel("PartyLapManager", "Einzelrunden"));
        menuModel.getItemModel("PartyLapManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openPartyLapsManager();
            }
        });

        menuModel.add(new MenuItemModel("ResultManager", "Auswertung"));
        menuModel.getItemModel("ResultManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openResultManager();
            }
        });

        menuModel.add(new MenuItemModel("MXResultManager", "MX Auswertung"));
        menuModel.getItemModel("MXResultManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openMXResultManager();
            }
        });

        menuModel.add(new MenuItemModel("TimeSumResultManager", "Laufzeiten addieren"));
        menuModel.getItemModel("TimeSumResultManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openTimeSumResultManager();
            }
        });

        menuModel.add(new MenuItemModel("BulkResultExportManager", "Sammelexport"));
        menuModel.getItemModel("BulkResultExportManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openBulkResultExportManager();
            }
        });
    }

    private void createMenuModelWindows() {

        MenuModel menuModel = new MenuModel("Windows", "Fenster");
        menuBarModel.add(menuModel);

        menuModel.add(new MenuItemModel("WindowPositionReset", "Positionen zurücksetzen"));
        menuModel.getItemModel("WindowPositionReset").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Resets the saved positions first so each window's setPosition reads the cleared
                // values rather than the old ones.
                globals.getPositions().resetProperties();
                // Every component on the desktop is cast to Manager, so anything else placed on
                // the desktop pane would make this throw ClassCastException.
                for (int i = 0; i < main.getDesktopPane().getComponentCount(); i++) {
                    ((Manager) main.getDesktopPane().getComponent(i)).setPosition();
                }
            }
        });
    }

    private void createMenuModelExtras() {

        MenuModel menuModel = new MenuModel("Extras", "Extras");
        menuBarModel.add(menuModel);

        menuModel.add(new MenuItemModel("SQLManager", "Datenbankwerkzeug"));
        menuModel.getItemModel("SQLManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openSQLManager();
            }
        });

        // The lookup on the next line runs on this Extras menu model, so it finds this Plugins
        // item and wires it to openPluginManager.
        menuModel.add(new MenuItemModel("DatabaseManager", "Plugins"));
        menuModel.getItemModel("DatabaseManager").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openPluginManager();
            }
        });

        menuModel.add(new SeparatorModel("AfterSQLManagerSeparator"));

        // The label is chosen from the root logger's level at build time, so it offers the
        // opposite of the current state: "ausschalten" when DEBUG is already on.
        String debugModeLabel = "Debug einschalten";
        if (Logger.getRootLogger().getLevel().equals(Level.DEBUG)) {
            debugModeLabel = "Debug ausschalten";
        }

        debugMenuEntry = new MenuItemModel("DebugMode", debugModeLabel);
        menuModel.add(debugMenuEntry);

        menuModel.getItemModel("DebugMode").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                switchDebugMode();
            }
        });
    }

    private void createMenuModelHelp() {

        MenuModel menuModel = new MenuModel("Help", "Hilfe");
        menuBarModel.add(menuModel);

        // The content entry and its separator appear only when the configuration flag showHelp is
        // true; the Info entry is always added.
        if (globals.getConfig().getBooleanProperty("showHelp")) {
            menuModel.add(new MenuItemModel("HelpContent", "Inhalt"));
            menuModel.getItemModel("HelpContent").setActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    openHelp();
                }
            });
            menuModel.add(new SeparatorModel("AfterHelpContentSeparator"));
        }

        menuModel.add(new MenuItemModel("HelpInfo", "Info"));
        menuModel.getItemModel("HelpInfo").setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new InfoDialog();
            }
        });

    }

    /**
     * Passes the manager's class to main.closeManager before building and showing the new frame. A
     * vetoed selection is ignored, so the frame stays open but unselected. Unlike the other
     * openers, it then runs checkOldDatabaseFiles once the frame is on the desktop.
     */
    public void openDatabaseManager() {

        DatabaseManager iframe = new DatabaseManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();
        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException ex) {
        }

        iframe.checkOldDatabaseFiles();

        // Clears only the local variable; the desktop pane still holds the frame, so it stays
        // open.
        iframe = null;

    }

    /**
     * Follows the same steps as openDatabaseManager without the check of old database files.
     */
    public void openDatabasePatchManager() {

        DatabasePatchManager iframe = new DatabasePatchManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();
        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException ex) {
        }
        iframe = null;

    }

    public void openDatabaseBackupManager() {

        DatabaseBackupManager iframe = new DatabaseBackupManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();
        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openEventManager() {

        EventManager iframe = new EventManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();
        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException ex) {
        }

        iframe = null;

    }

    /**
     * Same steps as the other openers; it simply leaves the local reference alone when it returns.
     */
    public void openTeamClassManager() {

        TeamClassManager iframe = new TeamClassManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

    }

    /**
     * Unlike most openers, this skips main.closeManager and returns the new frame, so each call
     * adds another reader window and the caller can keep a handle to it.
     */
    public TerminalReaderManager openTerminalReaderManager() {

        TerminalReaderManager iframe = new TerminalReaderManager();
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        return iframe;
    }

    /**
     * Closes by class through main, builds the form, adds the frame to the desktop and brings it
     * to the front; an ignored veto leaves it unselected.
     */
    public void openPenaltyTypeManager() {

        PenaltyTypeManager iframe = new PenaltyTypeManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    /**
     * Skips closeManager like openTerminalReaderManager and returns the frame, so repeated calls
     * add further input windows.
     */
    public ManualInputManager openManualInputManager() {

        ManualInputManager iframe = new ManualInputManager();
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        return iframe;

    }

    public void openBookingManager() {

        BookingManager iframe = new BookingManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openBoxAssignManager() {

        BoxAssignManager iframe = new BoxAssignManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    /**
     * Skips closeManager and hands the frame back to the caller; each call adds a new remote
     * display window.
     */
    public RemoteExportManager openRemoteExportManager() {

        RemoteExportManager iframe = new RemoteExportManager();
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        return iframe;

    }

    public void openIMResultManager() {

        IMResultManager iframe = new IMResultManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openPlausiManager() {

        PlausiManager iframe = new PlausiManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    /**
     * No menu or quick bar entry built in this class calls this opener; callers elsewhere reach it
     * through the public method.
     */
    public void openSearchManager() {

        SearchManager iframe = new SearchManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openStatisticManager() {

        StatisticManager iframe = new StatisticManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openResultManager() {

        ResultManager iframe = new ResultManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openMXResultManager() {

        MXResultManager iframe = new MXResultManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openTimeSumResultManager() {

        TimeSumResultManager iframe = new TimeSumResultManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openBulkResultExportManager() {

        BulkResultExportManager iframe = new BulkResultExportManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    /**
     * Skips closeManager and returns the frame; both the Result menu item and the quick bar entry
     * named PartyLapManager reach it through the same listener.
     */
    public PartyLapManager openPartyLapsManager() {

        PartyLapManager iframe = new PartyLapManager();
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        return iframe;

    }

    public void openTransponderPrintManager() {

        TransponderPrintManager iframe = new TransponderPrintManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openPenaltyManager() {

        PenaltyManager iframe = new PenaltyManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openSQLManager() {

        SQLManager iframe = new SQLManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    public void openPluginManager() {

        PluginManager iframe = new PluginManager();
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    /**
     * Reached only when the help entry exists, which depends on the showHelp configuration flag;
     * the debug lines trace construction before the form is built.
     */
    public void openHelp() {

        this.log.debug("openHelp() called");
        HelpManager iframe = new HelpManager();
        this.log.debug("iframe created");
        main.closeManager(iframe.getClass());
        iframe.createForm();
        main.getDesktopPane().add(iframe);
        iframe.toFront();

        try {
            iframe.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        iframe = null;

    }

    /**
     * Interrupts the clock thread, if one was started, before handing shutdown to the main window.
     */
    public void doExit() {

        if (dateTimeThread != null)
            dateTimeThread.interrupt();
        main.doExit();
    }

    /**
     * Refreshes the date and time panels every SLEEPING_TIME milliseconds while isRunning is set
     * and doCancel is clear, and lowers isRunning on exit so stopDateThread can see that the loop
     * has ended.
     */
    public void run() {

        this.isRunning = true;

        while (this.isRunning && !this.doCancel) {
            try {
                Date now = new Date();
                datePanel.setText(Format.formatDate(now));
                timePanel.setText(Format.formatTime(now));
                now = null;
                // Checking the flag again skips one last sleep when a cancel arrives during the
                // refresh, so the loop ends without waiting another 200 ms.
                if (!this.doCancel)
                    Thread.sleep(SLEEPING_TIME);
            } catch (InterruptedException e) {
                // do nothing
            } catch (Exception e) {
                // Any other error in a refresh is logged at debug level and the loop keeps going,
                // so one failed update does not stop the clock.
                log.debug("Fehler in Datumsaktualisierung", e);
            }
        }

        this.isRunning = false;

    }

    /**
     * Asks the loop to end, then waits SLEEPING_TIME + 1 ms, just over one refresh cycle, so a
     * loop in its sleep can wake and see doCancel. If the loop still reports running after that,
     * the flag is cleared and the thread is interrupted to cut its sleep short. Either way the
     * thread reference is dropped.
     */
    public void stopDateThread() {

        // Set first so the running loop sees it on its next check whichever branch below is taken.
        this.doCancel = true;

        if (this.isRunning) {

            try {
                Thread.sleep(SLEEPING_TIME + 1);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        if (this.isRunning) {
            this.isRunning = false;
            dateTimeThread.interrupt();
        }

        this.dateTimeThread = null;
        if (!this.isRunning) {
            log.debug("DateThread is stopped.");
        }
    }

    /**
     * Toggles the root logger between DEBUG and INFO, stores the choice as the DebugLevel property
     * ("true" or "false"), saves the configuration, relabels the menu entry and tells the user.
     */
    public void switchDebugMode() {

        if (Logger.getRootLogger().getLevel().equals(Level.DEBUG)) {
            // Logged before the level drops to INFO, so this debug message still reaches the log.
            log.debug("Debug switched off");
            Logger.getRootLogger().setLevel(Level.INFO);
            globals.getConfig().setProperty("DebugLevel", "false");
            globals.getConfig().saveConfig();
            debugMenuEntry.setLabel("Debug einschalten");
            JOptionPane.showMessageDialog(this, "Debugmodus wurde deaktiviert", "Debugmodus", JOptionPane.INFORMATION_MESSAGE);
        } else {
            Logger.getRootLogger().setLevel(Level.DEBUG);
            globals.getConfig().setProperty("DebugLevel", "true");
            globals.getConfig().saveConfig();
            debugMenuEntry.setLabel("Debug ausschalten");
            // Logged after the level is raised, so this message is the first to appear with debug
            // on.
            log.debug("Debug switched on");
            JOptionPane.showMessageDialog(this, "Debugmodus wurde aktiviert. Logdatei: ./log/jexa.log", "Debugmodus", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Null until createMenu has built the quick bar.
     */
    public EventComboBox getEventComboBox() {
        return eventComboBox;
    }

    public RaceComboBox getRaceComboBox() {
        return raceComboBox;
    }

    /**
     * The same model that createQuickBar reads its listeners from; changing its items affects
     * later lookups only.
     */
    public MenuBarModel getMenuBarModel() {
        return this.menuBarModel;
    }

    public QuickBarModel getQuickBarModel() {
        return this.quickBarModel;
    }

}
