/*
 * Polls a connected reading unit on a background thread and stores the bookings it reports. Start
 * opens the connection of the profile chosen in the combo box and starts run. Each pass of run
 * reads the unit's clock, shows that time and its offset from system time, saves new bookings to
 * the database and shows alarms, then sleeps 250 ms in total. The reader thread and the event
 * thread share isRunning, thread and the terminal of the active profile, and widget updates from
 * the reader thread go through SwingUtilities.invokeLater. Stop comes from the button, from
 * dispose, from a failed start or from the end of run; it closes the connection and resets the
 * controls.
 */
package gui.manager;

import data.TerminalBooking;
import data.terminal.Booking;
import data.terminal.TerminalProfile;

import gui.Layout;
import gui.element.JxTitledBorder;
import gui.element.LabeledTextField;
import gui.element.button.JxToggleButton;
import gui.element.button.SmallButton;
import gui.element.combobox.LabeledComboBox;
import gui.element.combobox.TerminalProfileComboBox;
import gui.element.list.TerminalReaderList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import jiconfont.icons.FontAwesome;
import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Format;

public class TerminalReaderManager extends Manager implements Runnable {

	public static final String ACTION = "TerminalReaderManager";

	private transient Thread thread;
	/**
	 * Set by start and stop on the event thread and read by the loop in run on the reader thread;
	 * clearing it ends the loop after its current pass.
	 */
	private boolean isRunning = false;
	private boolean resyncDate = false;

	private TerminalReaderList terminalReaderList;

	private LabeledTextField readerTimeInput;

	private LabeledTextField readerDiffInput;

	private JxToggleButton startStopButton;

	private JxToggleButton soundButton;

	private LabeledComboBox terminalProfileComboBox;

	private TerminalProfileComboBox terminalProfileComboBoxPvt;

	private SmallButton optionButton;

	/**
	 * Loaded by enableSound and released by disableSound and dispose; playSound uses it only while
	 * isSoundOn is true.
	 */
	private transient volatile Clip clip = null;
	private transient AudioInputStream audio = null;

	private boolean isSoundOn;

	public TerminalReaderManager() {
		super("Leser");
		
		// The default width is the minimum width of 346 plus 20, which gives 366; the default
		// height equals the minimum height.
		this.setMinimumSize(new Dimension(346, 555));
		
		this.defaultPosX = 20;
		this.defaultPosY = 50;
		this.defaultWidth = 346 + 20;
		this.defaultHeight = 555;
	}

	public void createForm() {
		setPosition();

		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new BorderLayout(5, 5));
		MainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel readerListPanel = new JPanel();
		readerListPanel.setLayout(new GridLayout(1, 1));
		readerListPanel.setBorder(Layout.createListBorder());

		// getInfoPanel creates terminalProfileComboBoxPvt, so it must run before the
		// TerminalReaderList below, which receives that combo box.
		JPanel infoPanel = this.getInfoPanel();

		// If the list cannot be built, the error is logged and shown in a dialog, and the window
		// still opens.
		try {
			terminalReaderList = new TerminalReaderList(terminalProfileComboBoxPvt);

			readerListPanel.add(terminalReaderList);
			readerListPanel.add(new JScrollPane(terminalReaderList));
			terminalProfileComboBoxPvt.addDependency(terminalReaderList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Terminalliste", JOptionPane.ERROR_MESSAGE);
		}

		MainPanel.add(infoPanel, BorderLayout.NORTH);
		MainPanel.add(readerListPanel, BorderLayout.CENTER);

		this.add(MainPanel);
		setVisible(true);
	}

	private JPanel getInfoPanel() {

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new VerticalLayout(1));
		statusPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, -2, 0, -2),
				BorderFactory.createCompoundBorder(new JxTitledBorder("Status Lese-Einheit"),
						BorderFactory.createEmptyBorder(5, 10, 5, 10))));
		final int labelWidth = 120;

		// The labeled wrapper holds this combo box through setComboBox, so getActiveProfile can
		// read its value back through getComboBox; the reader list takes the plain combo box
		// directly.
		terminalProfileComboBoxPvt = new TerminalProfileComboBox();
		terminalProfileComboBox = new LabeledComboBox("Typ Lese-Einheit:", terminalProfileComboBoxPvt.getModel(),
				labelWidth);
		terminalProfileComboBox.setComboBox(terminalProfileComboBoxPvt);

		optionButton = new SmallButton(IconFontSwing.buildIcon(FontAwesome.COG, Layout.ICON_SIZE_SMALL, Layout.ICON_COLOR));
		
		optionButton.setMargin(new Insets(0, 2, 0, 2));
		optionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				openOptionEditor();
			}
		});
		optionButton.setToolTipText("Einstellungen");
		terminalProfileComboBox.add(optionButton, BorderLayout.EAST);

		statusPanel.add(terminalProfileComboBox);

		// Read-only fields for the unit's time and its offset; run fills them and stop clears
		// them.
		readerTimeInput = new LabeledTextField("Zeit Lese-Einheit: ", "", 15, labelWidth);
		readerTimeInput.getTextField().setEditable(false);
		readerTimeInput.getTextField().setBackground(null);
		readerTimeInput.getTextField().setBorder(BorderFactory.createEmptyBorder());
		statusPanel.add(readerTimeInput);

		readerDiffInput = new LabeledTextField("Zeitdifferenz: ", "", 10, labelWidth);
		readerDiffInput.getTextField().setEditable(false);
		readerDiffInput.getTextField().setBackground(null);
		readerDiffInput.getTextField().setBorder(BorderFactory.createEmptyBorder());
		statusPanel.add(readerDiffInput);

		mainPanel.add(statusPanel, BorderLayout.CENTER);
		mainPanel.add(this.getButtonPanel(), BorderLayout.EAST);

		return mainPanel;
	}

	private JPanel getButtonPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(8, 2, 1, 0));
		mainPanel.setLayout(new BorderLayout());

		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new VerticalLayout(5));

		startStopButton = new JxToggleButton();
		startStopButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.PLAY_ARROW, Layout.ICON_SIZE, Layout.ICON_COLOR));
		startStopButton.setToolTipText("Datenabruf starten");
		startStopButton.setFocusPainted(false);
		startStopButton.setMargin(new Insets(0, 0, 0, 0));

		startStopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleStartStop();
			}
		});
		actionPanel.add(startStopButton);
		mainPanel.add(actionPanel, BorderLayout.NORTH);

		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new VerticalLayout(5));
		optionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -5, 0));
		

		globals.getTerminalProfileRegister().setActiveProfile();

		soundButton = new JxToggleButton();
		
		soundButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.VOLUME_OFF, Layout.ICON_SIZE, Layout.ICON_COLOR));
		soundButton.setToolTipText("Sound aktivieren");
		soundButton.setFocusPainted(false);
		soundButton.setMargin(new Insets(0, 0, 0, 0));
		soundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleSound();
			}
		});
		optionPanel.add(soundButton);

		mainPanel.add(optionPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	/**
	 * Stops the reader first, then releases the clip and the audio stream; a failed stream close
	 * is ignored.
	 */
	@Override
	public void dispose() {
		stop();
		if (clip != null) {
			clip.close();
		}
		if (audio != null) {
			try {
				audio.close();
			} catch (IOException e) {
			}
		}
		super.dispose();
	}

	/**
	 * Looks the profile up again on each call from the combo box value; start disables the combo
	 * box, so the profile stays the same while the reader thread runs.
	 */
	private TerminalProfile getActiveProfile() {
		return globals.getTerminalProfileRegister()
				.getProfile(((TerminalProfileComboBox) terminalProfileComboBox.getComboBox()).getValue());
	}

	/**
	 * The reported alarms are cleared even when showReaderAlarm is false, so each alarm is handled
	 * once and the list does not keep growing.
	 */
	private void showAlarms() {
		if (globals.getConfig().getBooleanProperty("showReaderAlarm", false)) {
			for (String alarm : getActiveProfile().getTerminal().getReportedAlarms()) {
				JOptionPane.showMessageDialog(this, alarm, "Alarm von Leseeinheit", JOptionPane.WARNING_MESSAGE);
			}
		}
		getActiveProfile().getTerminal().getReportedAlarms().clear();
	}

	@SuppressWarnings("unchecked")
	private void saveNewBookings() {
		try {
			Vector<Booking> b = getActiveProfile().getTerminal().readNewBookings();
			boolean hasBookings = false;
			for (int i = 0; i < b.size(); i++) {
				TerminalBooking tb = new TerminalBooking();
				Booking booking = b.get(i);
				tb.setStartBooking(booking.getStartFlag().equalsIgnoreCase("Y"));
				tb.setBookingTime(new Timestamp(booking.getBookingTime()));
				tb.setToken(booking.getTransponderNumber());
				tb.setTokenFull(booking.getTransponderNumber());
				tb.setAddress(booking.getGate() + "-" + booking.getAntenna());
				// Bookings for which exists() is true are skipped; each new one is saved with
				// saveData(false) and beeps. The commit happens once after the loop and only if
				// something was saved, followed by a single reload of the list.
				if (!tb.exists()) {
					tb.saveData(false);
					hasBookings = true;
					playSound();
				}
			}
			if (hasBookings) {
				globals.getDBConn().commit();
				requeryList();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The reader thread hands the reload of the list to the event thread.
	 */
	private void requeryList() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				terminalReaderList.requery();
			}
		});
	}

	private void handleStartStop() {
		// The action depends on isRunning, not on the toggle button's selected state.
		if (isRunning) {
			stop();
		} else {
			start();
		}
	}

	/**
	 * The button shows the stop icon before connecting. If openConnection or any later step
	 * throws, the error is shown and stop restores the start icon and re-enables the controls. The
	 * thread is only created after the connection has opened.
	 */
	public void start() {
		try {
			startStopButton.setToolTipText("Datenabruf stoppen");
			startStopButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.STOP, Layout.ICON_SIZE, Layout.ICON_COLOR));
			
			getActiveProfile().getTerminal().openConnection();
			isRunning = true;
			thread = new Thread(this);
			thread.setName("TerminalReader");
			thread.start();
			logger.debug("Leser gestartet");
			// The profile selection and its settings stay locked while the thread uses the active
			// profile.
			terminalProfileComboBox.setEnabled(false);
			optionButton.setEnabled(false);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			stop();
		}
	}

	/**
	 * Closes the connection first and then interrupts the thread; a thread that is sleeping at
	 * that point ends in run's InterruptedException handler.
	 */
	public void stop() {
		resyncDate = false;
		if (getActiveProfile() != null) {
			getActiveProfile().getTerminal().closeConnection();
		}
		// thread is null until start has created one; the empty catch also absorbs that case, for
		// example when dispose runs before any start.
		try {
			if (thread.isAlive()) {
				thread.interrupt();
			}
		} catch (Exception e) {
		}
		readerTimeInput.getTextField().setText("");
		readerDiffInput.getTextField().setText("");
		
		startStopButton.getModel().setSelected(false);
		startStopButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.PLAY_ARROW, Layout.ICON_SIZE, Layout.ICON_COLOR));
		startStopButton.setToolTipText("Datenabruf starten");
		
		terminalProfileComboBox.setEnabled(true);
		optionButton.setEnabled(true);
		// Even without an interrupt, the loop in run sees this flag and ends after its current
		// pass.
		isRunning = false;
		logger.debug("Leser gestoppt");
	}

	/**
	 * The loop ends when isRunning turns false, when the thread is interrupted, or on any other
	 * exception; any other exception is shown as a lost connection to the terminal.
	 */
	public void run() {
		try {
			requeryList();
			while (isRunning) {
				if (resyncDate) {
					getActiveProfile().getTerminal().writeDateTime();
					resyncDate = false;
				}
				java.util.Date sysDate1 = new java.util.Date();
				java.util.Date terminalDate = new java.util.Date(getActiveProfile().getTerminal().readDateTime());
				java.util.Date sysDate2 = new java.util.Date();
				Thread.sleep(50);
				// The offset is the absolute difference between the first system time and the
				// unit's time, minus the time the read took. For example, sysDate1 = 10000 ms,
				// unit = 9000 ms and sysDate2 = 10020 ms give 1000 - 20 = 980 ms, shown in black;
				// any value above 1000 ms is shown in red.
				long diff = 0;
				if (sysDate1.getTime() > terminalDate.getTime()) {
					diff = sysDate1.getTime() - terminalDate.getTime();
				} else {
					diff = terminalDate.getTime() - sysDate1.getTime();
				}
				diff = diff - sysDate2.getTime() + sysDate1.getTime(); // Programmlauf
																		// ausgleichen
				final String readerTime = Format.format(terminalDate, "dd.MM.yyyy HH:mm:ss");
				// Copied into final locals so the event-thread runnable can use them.
				final long shownDiff = diff;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						readerTimeInput.getTextField().setText(readerTime);
						readerDiffInput.getTextField().setText(shownDiff + " ms");
						if (shownDiff > 1000) {
							readerDiffInput.getTextField().setForeground(Color.RED);
						} else {
							readerDiffInput.getTextField().setForeground(Color.BLACK);
						}
					}
				});
				saveNewBookings();
				showAlarms();
				Thread.sleep(200);
			}
		} catch (InterruptedException ie) {
			try {
				logger.info("Terminal interrupted, trying to close connection");
				// Only the current reader thread closes the connection here; a thread left over
				// from an earlier start, whose field has since been replaced, leaves the newer
				// connection open.
				if (thread == Thread.currentThread()) {
					getActiveProfile().getTerminal().closeConnection();
				}
			} catch (Exception e) {
				logger.error(e);
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Verbindung zum Terminal verloren: " + e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			// stop runs on the event thread, and only if this thread is still the one in the
			// field, so an old thread ending after a restart does not stop the new reader.
			final Thread self = Thread.currentThread();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (thread == self) {
						stop();
					}
				}
			});
		}
	}

	/**
	 * Does nothing when no profile matches the combo box value; start disables the settings button
	 * while the reader runs.
	 */
	public void openOptionEditor() {
		try {
			if (getActiveProfile() != null) {
				getActiveProfile().openEditor();
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Fehler beim Öffnen der Einstellungen: " + e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void handleSound() {
		if (isSoundOn) {
			disableSound();
		} else {
			enableSound();
		}
	}

	/**
	 * Loads the beep from sound/beep.wav relative to the working directory. isSoundOn is set and
	 * the icon changes even if loading fails, in which case the error is only logged.
	 */
	public void enableSound() {
		this.isSoundOn = true;
		File soundFile = new File("./sound/beep.wav");
		try {
			audio = AudioSystem.getAudioInputStream(soundFile);
			clip = AudioSystem.getClip();
			clip.open(audio);
		} catch (Exception e) {
			logger.error("Fehler beim Aktivieren des Beep-Signals", e);
		}
		soundButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.VOLUME_UP, Layout.ICON_SIZE, Layout.ICON_COLOR));
		soundButton.setToolTipText("Sound deaktivieren");
		this.playSound();
	}

	/**
	 * Plays the clip once more while isSoundOn is still true, then turns sound off and releases
	 * the clip and the stream; enableSound loads them again.
	 */
	public void disableSound() {
		this.playSound();
		this.isSoundOn = false;
		if (clip != null) {
			clip.stop();
			clip.close();
		}
		if (audio != null) {
			try {
				audio.close();
			} catch (IOException e) {
			}
		}
		soundButton.setIcon(IconFontSwing.buildIcon(GoogleMaterialDesignIcons.VOLUME_OFF, Layout.ICON_SIZE, Layout.ICON_COLOR));
		soundButton.setToolTipText("Sound aktivieren");
	}

	/**
	 * Synchronized so that calls from the reader thread and the event thread do not restart the
	 * same clip at the same time. It plays from the start for 180 ms and blocks the caller for
	 * that long, so each saved booking adds 180 ms to a reader pass.
	 */
	public synchronized void playSound() {
		try {
			if (this.isSoundOn && clip != null) {
				clip.setFramePosition(0);
				clip.start();
				Thread.sleep(180);
				clip.stop();
			}
		} catch (Exception e) {
			logger.error("Error while playing Sound", e);
		}
	}

}
