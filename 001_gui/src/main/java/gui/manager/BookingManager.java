/*
 * Shows the manual and terminal bookings in a two-tab window and lets the user import and export
 * bookings. Tab order and the selected tab are read from Config when the form is built, and
 * written back on every tab change. Each list is filtered by a value stored in Config, and a label
 * above the tabs shows it. Only the visible list is requeried on a tab change, while an import
 * requeries both. Selecting a row fills an info line under that list with the booking's race and
 * team.
 */
package gui.manager;

import config.Config;

import data.ManualBooking;
import data.Race;
import data.Team;
import data.TerminalBooking;

import global.Parameter;

import gui.Layout;
import gui.dialog.BookingExport;
import gui.dialog.DefaultImport;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.list.ListNavigator;
import gui.element.list.ManualBookingList;
import gui.element.list.TerminalBookingList;
import gui.manager.common.Manager;

import importing.BookingImporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

import projet.util.TabbedPane.JMyTabbedPane;

public class BookingManager extends Manager {

	public final static String ACTION        = "BookingManager";
	
	/**
	 * Info lines under each list; they start as a single space and are reset to one whenever the
	 * race or team lookup for a selected row fails.
	 */
	private JLabel manualInfo;
	private JLabel terminalInfo;
	
	private ManualBookingList manualBookingList;
	private TerminalBookingList terminalBookingList;
	
	/**
	 * Tabs are identified by comparing their titles with manualTitle and terminalTitle, never by
	 * index, because the stored order decides which tab sits at index 0.
	 */
	private JMyTabbedPane bookingTab;
	private final String manualTitle  = "Manuell";
	private final String terminalTitle  = "Terminal";

	/**
	 * Config keys for the stored tab indexes; the active-tab key holds the selected index, and a
	 * value of -1 means no selection is restored.
	 */
	public final static String MANUAL_BOOKING_TAB_POS_NAME         = "ManualBookingTabPos";
	public final static String TERMINAL_BOOKING_TAB_POS_NAME       = "TerminalBookingTabPos";
	public final static String ACTIVE_BOOKING_TAB_POS_NAME         = "BookingActiveTabPos";
	/**
	 * The bare prefix text is compared in setFilterLabel to tell whether any filter value was
	 * appended.
	 */
	private JLabel filterLabel = new JLabel("Aktiver Filter: ");

	/**
	 * Sets the fields inherited from Manager that hold the default window position and size.
	 */
	public BookingManager () {
		super ("Buchungen");
		setMinimumSize(new Dimension(595, 200));
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 595;
		defaultHeight = 530;
	}

	/**
	 * Both list panels must exist before requeryActiveList and setFilterLabel run, since those
	 * read the selected tab's title and use the list fields.
	 */
	public void createForm() {
		setPosition();
		
		// Hauptpanel
		JPanel main = new JPanel();
		main.setLayout(new BorderLayout(0, 0));
		
		// Listenbereich mit Tabs
		JPanel form = new JPanel();
		form.setLayout(new BorderLayout());
		form.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 5, 5, 5), 
						BorderFactory.createEtchedBorder()), 
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		bookingTab = new JMyTabbedPane(true);
		Config config = globals.getConfig();
		// With stored positions 0 and 1 the manual tab comes first; any other pair, for example 1
		// and 0, puts the terminal tab first.
		if (config.getIntegerProperty(MANUAL_BOOKING_TAB_POS_NAME) == 0 
				&& config.getIntegerProperty(TERMINAL_BOOKING_TAB_POS_NAME) == 1) {
			bookingTab.addTab(manualTitle, buildManualPanel());
			bookingTab.addTab(terminalTitle, buildTerminalPanel());
		} else {
			bookingTab.addTab(terminalTitle, buildTerminalPanel());
			bookingTab.addTab(manualTitle, buildManualPanel());
		}
		
		// Registered only after both tabs are added, so building the tabs does not trigger a
		// requery or a config write.
		bookingTab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
				logger.debug("stateChanged() called");
				requeryActiveList();
				setFilterLabel();
				Config config = globals.getConfig();
				// Records the index each title now occupies and writes only values that differ, so
				// the next createForm restores this order.
				for (int i = 0; i < bookingTab.getTabCount(); i++) {
					if (bookingTab.getTitleAt(i).equals(manualTitle) 
							&& config.getIntegerProperty(MANUAL_BOOKING_TAB_POS_NAME) != i) {
						config.setProperty(MANUAL_BOOKING_TAB_POS_NAME, ""+i);  
					}
					if (bookingTab.getTitleAt(i).equals(terminalTitle) 
							&& config.getIntegerProperty(TERMINAL_BOOKING_TAB_POS_NAME) != i) {
						config.setProperty(TERMINAL_BOOKING_TAB_POS_NAME, ""+i);  
					}
				}
				// The selected index is stored and the config saved on every tab change.
				config.setProperty(ACTIVE_BOOKING_TAB_POS_NAME, ""+ bookingTab.getSelectedIndex());
				config.saveConfig();
				config = null;
			}
		});
		// If the restored index differs from the current one, setSelectedIndex fires the change
		// listener, which requeries and saves before the explicit requery below.
		if (config.getIntegerProperty(ACTIVE_BOOKING_TAB_POS_NAME) != -1) {
			bookingTab.setSelectedIndex(config.getIntegerProperty(ACTIVE_BOOKING_TAB_POS_NAME));
		}
		// Aktive Liste abfragen
		requeryActiveList();
		form.add(bookingTab, BorderLayout.CENTER);
		
		setFilterLabel();
		filterLabel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				if (SwingUtilities.isLeftMouseButton(event)) {
					// A left double-click on the filter label opens the filter of whichever list
					// is visible.
					if (event.getClickCount() == 2) {
						if (bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals(manualTitle)) {
							// "Filter anpassen"
							manualBookingList.filter();
						}
						if (bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals(terminalTitle)) {
							// "Filter anpassen"
							terminalBookingList.filter();
						}
					}
				}
			}
		});
		form.add(filterLabel, BorderLayout.NORTH);
		
		main.add(form, BorderLayout.CENTER);
		
		// Buttons
		JPanel buttons = new DefaultButtonPanel();
		// Buttons are right-aligned with 5 pixel gaps.
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		
		JxButton buttonImport = new JxButton("Importieren");
		buttonImport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleImport();
			}
		});
		buttons.add(buttonImport);
		
		JxButton buttonExport = new JxButton("Exportieren");
		buttonExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleExport();
			}
		});
		buttons.add(buttonExport);
		
		JxButton buttonHelp = new JxButton("Hilfe");
		// The help button is added but left disabled, with no listener.
		buttonHelp.setEnabled(false);
		buttons.add(buttonHelp);
		
		JxButton buttonCancel = new JxButton("Schließen");
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		buttons.add(buttonCancel);
		
		main.add(buttons, BorderLayout.SOUTH);
		
		add(main);
		
		setVisible(true);
	}
	
	/**
	 * Only the visible list is reloaded. Its "booking_token" parameter comes from the team-number
	 * filter for manual bookings and from the transponder-number filter for terminal bookings.
	 */
	private void requeryActiveList() {
		if (bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals(manualTitle)) {
			Config config = globals.getConfig();
			Parameter parameter = Parameter.createSimple("booking_token", config.getProperty("ManualBookingFilterTeamNumber"));
			manualBookingList.setParameter(parameter);
			manualBookingList.requery();
		}
		if (bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals(terminalTitle)) {
			Config config = globals.getConfig();
			Parameter parameter = Parameter.createSimple("booking_token", config.getProperty("TerminalBookingFilterTransponderNumber"));
			terminalBookingList.setParameter(parameter);
			terminalBookingList.requery();
		}
	}
	
	/*
	 * Erstellen der Liste mit den manuell erfassten Buchungen
	 */
	private JPanel buildManualPanel() {
		JPanel main = new JPanel ();
		main.setLayout(new GridLayout(1, 1));
		main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		// If the list cannot be built, the error is logged and shown, and the panel is still
		// returned so the tab is created.
		try {
			ListNavigator manualNavigator = new ListNavigator();
			manualBookingList = new ManualBookingList(manualNavigator);
			manualBookingList.getSelectionModel().addListSelectionListener(new ManualSelectionListener());
			manualNavigator.addScrollPane();
			panel.add(manualNavigator, BorderLayout.CENTER);
		
			manualInfo = new JLabel(" ");
			panel.add(manualInfo, BorderLayout.SOUTH);
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Manualliste", JOptionPane.ERROR_MESSAGE);
		}			
		
		main.add(panel);
		
		return main;
	}
	
	/*
	 * Erstellen der Liste mit den im Terminal erfassten Buchungen
	 */
	private JPanel buildTerminalPanel() {
		JPanel main = new JPanel ();
		main.setLayout(new GridLayout(1, 1));
		main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		
		// Same as for the manual list: a failure is logged and shown, and the panel is still
		// returned.
		try {
			ListNavigator terminalNavigator = new ListNavigator();
			terminalBookingList = new TerminalBookingList(terminalNavigator);
			terminalBookingList.getSelectionModel().addListSelectionListener(new TerminalSelectionListener());
			terminalNavigator.addScrollPane();
			panel.add(terminalNavigator, BorderLayout.CENTER);

			terminalInfo = new JLabel(" ");
			panel.add(terminalInfo, BorderLayout.SOUTH);
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Terminalliste", JOptionPane.ERROR_MESSAGE);
		}			
		
		main.add(panel);
		
		return main;
	}
	
	/* Handler fuer den Cancel Button */
	public void handleCancel() {
		// Closing the window goes through the overridden dispose below, so the event subscription
		// is removed.
		dispose();
	}
	
	/* Handler fuer den Import Button */
	public void handleImport() {
		// Importformular aufrufen
		new DefaultImport(new BookingImporter(), "Buchungen importieren");
		// Both lists are requeried, not only the visible one. Any failure here is logged and shown.
		try {
			manualBookingList.requery();
			terminalBookingList.requery();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Aktualisieren", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/* Handler fuer den Export Button */
	public void handleExport() {
		// Exportformular aufrufen
		new BookingExport();
	}
	
	/* Fenster schliessen und EventListener abmelden */
	public void dispose() {
		// EventListener entfernen
		EventBus.unsubscribe("BOOKING_FILTER_CHANGED", this);
		// The subscription is removed before the window is released, so no filter event reaches a
		// disposed form.
		super.dispose();
	}
	
	/**
	 * Example: with an empty filter property the text stays "Aktiver Filter: " and is shown black;
	 * with "12" it becomes "Aktiver Filter: 12" and is shown red.
	 */
	public void setFilterLabel() {
		Config config = globals.getConfig();
		if (bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals(manualTitle)) {
			filterLabel.setText("Aktiver Filter: " + config.getProperty("ManualBookingFilterTeamNumber"));
		}
		if (bookingTab.getTitleAt(bookingTab.getSelectedIndex()).equals(terminalTitle)) {
			filterLabel.setText("Aktiver Filter: " + config.getProperty("TerminalBookingFilterTransponderNumber"));
		}
		if (filterLabel.getText().equals("Aktiver Filter: ")) {
			filterLabel.setForeground(Color.BLACK);
		} else {
			filterLabel.setForeground(Layout.COLOR_RED);
		}
		config = null;
	}

	/**
	 * A filter change only updates the label text and colour; the list itself is not requeried
	 * here.
	 */
	@EventTopicSubscriber(topic="BOOKING_FILTER_CHANGED")
	public void onBookingFilterChanged(String topic, String event) {
		// The label is rebuilt from the current config values and the visible tab.
		setFilterLabel();
	}
	
	/*
	 * Zeigt Lauf und Team zur ausgewaehlten manuellen Buchung an
	 */
	private class ManualSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate selection events are skipped so the lookups run once per finished
			// selection.
			if (!e.getValueIsAdjusting()) {
				// Column 0 of the selected row holds the booking ID. The race is found from the
				// booking time, and the team from the token parsed as an integer together with the
				// race ID; any failure, including a non-numeric token, blanks the info line.
				int bookingID = manualBookingList.getIntegerValueAt(manualBookingList.getSelectedRow(), 0);
				try {
					ManualBooking booking = new ManualBooking(bookingID);
					Race race = new Race(booking.getBookingTime());
					Team team = new Team(Integer.parseInt(booking.getToken()), race.getRaceID());
					manualInfo.setText("Lauf: " + race.getRaceNumber() + " | Start-Nr.: " + team.getTeamNumber() + " | " +
										team.getPartyName() + " | " + team.getTeamName());
				} catch (Exception ex) {
					manualInfo.setText(" ");
				}
			}
		}
	}
	
	/*
	 * Zeigt Lauf und Team zur ausgewaehlten Terminal-Buchung an
	 */
	private class TerminalSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				// Works like the manual listener, except that the terminal booking's token is
				// passed to Team without parsing.
				int bookingID = terminalBookingList.getIntegerValueAt(terminalBookingList.getSelectedRow(), 0);
				try {
					TerminalBooking terminalBooking = new TerminalBooking(bookingID);
					// Logs the booking time that the race lookup is based on.
					logger.debug(terminalBooking.getBookingTime());
					Race race = new Race(terminalBooking.getBookingTime());
					Team team = new Team(terminalBooking.getToken(), race.getRaceID());
					terminalInfo.setText("Lauf: " + race.getRaceNumber() + " | Start-Nr.: " + team.getTeamNumber() + " | " +
										team.getPartyName() + " | " + team.getTeamName());
				} catch (Exception ex) {
					terminalInfo.setText(" ");
				}
			}
		}
	}
}
