/*
 * Shows the running standings of the current race in a window with an overall tab, a per-class tab
 * and, once the leader has finished, a finish-info tab. createForm builds the layout, loads the
 * shared Laps object, creates one result list per tab in the race's default result mode and then
 * starts a background thread. That thread runs handleRefresh on the event dispatch thread and then
 * sleeps for sleepTime, which the tab listener sets to 5 s for the overall view and 10 s for the
 * class view. handleRefresh recomputes laps, reloads race and event, requeries the list of the
 * visible tab and updates the header labels. The Halt toggle and dispose end the loop through
 * isHalt and an interrupt, and Halt restarts it with a new thread.
 */
package gui.manager;

import data.Event;
import data.Laps;
import data.Race;

import global.Parameter;

import gui.element.button.JxButton;
import gui.element.button.JxToggleButton;
import gui.element.combobox.ResultModeComboBox;
import gui.element.list.IMFastestLapResultList;
import gui.element.list.IMMixedResultList;
import gui.element.list.IMRaceResultList;
import gui.element.list.IMResultList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import projet.util.TabbedPane.JMyTabbedPane;

public class IMResultManager extends Manager implements Runnable {
	public static final String ACTION = "IMResultManager";

	public static final String CYCLE_TIME_NAME = "Zykluszeit: ";
	public static final String PROCESS_TIME_NAME = "Rechenzeit: ";
	public static final String TAB_TITLE_CLASS = "Klasse";
	public static final String TAB_TITLE_ALL = "Gesamt";
	public static final String TAB_FINISH = "Zielinfo";

	/**
	 * Values of viewMode: MODE_ALL makes the overall list current, and MODE_CLASS makes the class
	 * list current and makes each refresh step to the next team class.
	 */
	public static final int MODE_ALL = 0;
	public static final int MODE_CLASS = 1;

	/**
	 * Pause in milliseconds between refresh cycles for each view; the header shows it divided by
	 * 1000, so 10000 appears as "10 s".
	 */
	public static final int SLEEP_TIME_CLASS = 10000;
	public static final int SLEEP_TIME_ALL = 5000;

	private JMyTabbedPane resultTab;

	private JTextField msgInput = new JTextField(30);
	private JLabel eventTitleLabel = new JLabel();
	private JLabel raceNumberLabel = new JLabel();

	private JLabel raceStartDateLabel = new JLabel();
	private JLabel raceStartTimeLabel = new JLabel();
	private JLabel raceEndDateLabel = new JLabel();
	private JLabel raceEndTimeLabel = new JLabel();
	private JLabel raceTimeLabel = new JLabel("00:00:00,000");
	private JLabel cycleTimeLabel = new JLabel(CYCLE_TIME_NAME + " s");
	private JLabel processTimeLabel = new JLabel(PROCESS_TIME_NAME + "0 ms");

	/**
	 * race is replaced on every refresh by laps.getRace(), or by an empty Race when Laps reports
	 * no current race; event is rebuilt from the race's event id.
	 */
	private transient Laps laps;
	private transient Event event;
	private transient Race race;

	private ResultModeComboBox resultModeComboBox;

	private JPanel resultAllPane = new JPanel();
	private JPanel resultClassPane = new JPanel();
	private JPanel finishPane = new JPanel();

	private IMResultList resultAllTable;
	private IMResultList resultClassTable;
	private JScrollPane resultAllTableScrollPane;
	private JScrollPane resultClassTableScrollPane;
	/**
	 * List of the visible tab; only this one is requeried on refresh, so the other tab's list
	 * keeps its last rows until its tab is selected.
	 */
	private IMResultList currentResultList;

	/**
	 * Volatile because the worker compares it with Thread.currentThread() on every pass; replacing
	 * it or setting it to null makes an older loop stop at its next check.
	 */
	private transient volatile Thread thread;

	/**
	 * Set by Halt and dispose on the event dispatch thread and read by the worker loop, hence
	 * volatile.
	 */
	private volatile boolean isHalt = false;
	private long sleepTime = SLEEP_TIME_ALL;

	private int viewMode = MODE_ALL;

	/**
	 * Team class shown in the class tab; in class mode each refresh advances it through
	 * race.getNextTeamClass, and in overall mode it is reset to "".
	 */
	private String currentTeamClass = "";

    /**
     * Sets the window title and the default position and size fields inherited from Manager.
     */
    public IMResultManager() {
		super("Zwischenstand");
		setMinimumSize(new Dimension(512, 200));
		this.defaultPosX = 30;
		this.defaultPosY = 60;
		this.defaultWidth = 815+0;
		this.defaultHeight = 600;
    }

	@Override
    public void createForm() {
        setPosition();

		msgInput.setEditable(false);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout(0, 5));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());

		JPanel infoPanel = new JPanel();
		// Negative top and left insets pull the row up and left by the 10-pixel FlowLayout gaps,
		// so the labels line up with the panel edge.
		infoPanel.setBorder(BorderFactory.createEmptyBorder(-10, -10, 0, 0));
		infoPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		eventTitleLabel.setPreferredSize(new Dimension(300, 16));
		infoPanel.add(eventTitleLabel);
		infoPanel.add(new JLabel("Lauf:"));
		infoPanel.add(raceNumberLabel);
		raceNumberLabel.setPreferredSize(new Dimension(10, 16));
		infoPanel.add(new JLabel("Start:"));
		infoPanel.add(raceStartDateLabel);
		infoPanel.add(raceStartTimeLabel);
		headerPanel.add(infoPanel, BorderLayout.NORTH);

		JPanel cyclePanel = new JPanel();
		cyclePanel.setBorder(BorderFactory.createEmptyBorder(-10, -10, 0, 0));
		cyclePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		cycleTimeLabel.setFont(new Font("Arial", Font.ITALIC, 10));
		processTimeLabel.setFont(new Font("Arial", Font.ITALIC, 10));
		cycleTimeLabel.setPreferredSize(new Dimension(150, 16));
		processTimeLabel.setPreferredSize(new Dimension(198, 16));
		cyclePanel.add(processTimeLabel);
		cyclePanel.add(cycleTimeLabel);
		cyclePanel.add(new JLabel("Ende:"));
		cyclePanel.add(raceEndDateLabel);
		cyclePanel.add(raceEndTimeLabel);
		headerPanel.add(cyclePanel, BorderLayout.CENTER);

		topPanel.add(headerPanel, BorderLayout.CENTER);

		JPanel raceTimePanel = new JPanel();
		raceTimePanel.setLayout(new BorderLayout());
		raceTimePanel.add(new JLabel("Stand nach:"), BorderLayout.NORTH);
		raceTimeLabel.setFont(new Font("Arial", Font.BOLD, 27));
		raceTimePanel.add(raceTimeLabel, BorderLayout.CENTER);

		resultModeComboBox = new ResultModeComboBox();
		// The mixed mode is offered only when the configuration property MixedResultModeEnabled is
		// true.
		resultModeComboBox.setMixedModeEnabled(globals.getConfig().getBooleanProperty("MixedResultModeEnabled"));
		// Choosing a mode replaces both result lists with new instances of the matching type,
		// gives them the race id again and swaps them into their panes; any value other than
		// FASTEST_LAP or MIXED falls back to the race-result list.
		resultModeComboBox.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent event) {
		    	try {
					String value = resultModeComboBox.getSelectedItem().getValue();

					if (value.equals("FASTEST_LAP")) {
						resultAllTable   = new IMFastestLapResultList();
						resultClassTable = new IMFastestLapResultList();
					} else if (value.equals("MIXED")) {
						resultAllTable   = new IMMixedResultList();
						resultClassTable = new IMMixedResultList();
					} else {
						resultAllTable   = new IMRaceResultList();
						resultClassTable = new IMRaceResultList();
					}

					resultAllTable.setParameter(Parameter.createSimple("race_id",   race.getRaceID()));
					Parameter classParameter = Parameter.createSimple("race_id", race.getRaceID());
					resultClassTable.setParameter(classParameter);

					// Advancing the class here means a mode change also moves the class tab on to
					// the next team class; only the class list gets a team_class parameter at this
					// point.
					currentTeamClass = race.getNextTeamClass(currentTeamClass);
					classParameter.put("team_class", currentTeamClass);

					// The old scroll pane and table are removed before the new ones are added,
					// because both panes use a 1x1 GridLayout.
					resultAllPane.remove(resultAllTableScrollPane);
					resultAllPane.remove(resultAllTable);

					resultAllPane.add(resultAllTable, BorderLayout.CENTER);
					resultAllTableScrollPane = new JScrollPane(resultAllTable);
					resultAllPane.add(resultAllTableScrollPane);
					resultAllPane.revalidate();
					resultAllPane.repaint();


					resultClassPane.remove(resultClassTableScrollPane);
					resultClassPane.remove(resultClassTable);

					resultClassPane.add(resultClassTable, BorderLayout.CENTER);
					resultClassTableScrollPane = new JScrollPane(resultClassTable);
					resultClassPane.add(resultClassTableScrollPane);
					resultClassPane.revalidate();
					resultClassPane.repaint();


					// viewMode picks which of the two new lists becomes current, so only the list
					// in the visible tab is requeried right away.
					if (viewMode == MODE_ALL) {
						currentResultList = resultAllTable;
					} else if (viewMode == MODE_CLASS) {
						currentResultList = resultClassTable;
					}

		    		currentResultList.requery();
		    	} catch (NullPointerException ne) {
		    	}
			}
		});
		raceTimePanel.add(resultModeComboBox, BorderLayout.SOUTH);

		topPanel.add(raceTimePanel, BorderLayout.EAST);

		contentPanel.add(topPanel, BorderLayout.NORTH);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 1));

		// On failure the error is logged and shown, and laps stays null.
		try {
	    	laps = globals.getIMResultLaps();
		} catch (Exception e) {
    		logger.error(e.getMessage());
            JOptionPane.showMessageDialog(IMResultManager.this, e.getMessage(), "Fehler im Zwischenstand", JOptionPane.ERROR_MESSAGE);
		}

		// Fills race, event and the header labels from freshly computed laps before the lists are
		// built.
		handleRefresh();

		resultTab = new JMyTabbedPane(false);
		// Switching tabs sets the current list and the cycle length, then refreshes at once so the
		// newly visible tab does not wait for the next cycle; every tab other than "Klasse", the
		// finish tab included, counts as the overall view.
		resultTab.addChangeListener(new ChangeListener() {
		    @Override
            public void stateChanged(ChangeEvent e) {
		    	String currentTitle = resultTab.getTitleAt(resultTab.getSelectedIndex());
		    	if (currentTitle.equals(TAB_TITLE_CLASS)) {
		    		viewMode = MODE_CLASS;
		    		currentResultList = resultClassTable;
		    		sleepTime = SLEEP_TIME_CLASS;
		    		handleRefresh();
		    	} else {
		    		viewMode = MODE_ALL;
		    		currentResultList = resultAllTable;
		    		sleepTime = SLEEP_TIME_ALL;
		    		handleRefresh();
		    	}
            }
        });

		resultAllPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		resultAllPane.setLayout(new GridLayout(1, 1));

		// Stays 0 when no race can be read, and the lists are then queried with race id 0.
		int raceID = 0;

		// Any exception here, including one from a missing laps object, leaves race null, so both
		// lists are built as race-result lists.
		try {
			race = laps.getRace();
		} catch (Exception e) {
			race = null;
		}

		if (race != null) {
			raceID = race.getRaceID();
			resultModeComboBox.setValue(race.getDefaultResultMode());
		}


		// The initial list type follows the race's default result mode: FASTEST_LAP and MIXED get
		// their own list types, and any other mode or a missing race gets IMRaceResultList.
		try {
			if (race != null && race.getDefaultResultMode().equals("FASTEST_LAP")) {
				resultAllTable = new IMFastestLapResultList();
			} else if (race != null && race.getDefaultResultMode().equals("MIXED")) {
				resultAllTable = new IMMixedResultList();
			} else {
				resultAllTable = new IMRaceResultList();
			}
			resultAllTable.setParameter(Parameter.createSimple("race_id", raceID));
			resultAllTable.requery();

			// The table is added to the pane and then wrapped in a scroll pane that is added too;
			// the mode listener removes both when it swaps lists.
			resultAllPane.add(resultAllTable);

			resultAllTableScrollPane = new JScrollPane(resultAllTable);
			resultAllPane.add(resultAllTableScrollPane);

			// The overall tab is added first and starts selected, so its list starts as the
			// current one.
			currentResultList = resultAllTable;
		} catch (Exception e2) {
    		logger.error(e2.getMessage());
    		e2.printStackTrace();
            JOptionPane.showMessageDialog(IMResultManager.this, e2.getMessage(), "Fehler im Zwischenstand", JOptionPane.ERROR_MESSAGE);
		}

		resultTab.addTab(TAB_TITLE_ALL, resultAllPane);

		resultClassPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		resultClassPane.setLayout(new GridLayout(1, 1));

		try {
			if (race != null && race.getDefaultResultMode().equals("FASTEST_LAP")) {
				resultClassTable = new IMFastestLapResultList();
			} else if (race != null && race.getDefaultResultMode().equals("MIXED")) {
				resultClassTable = new IMMixedResultList();
			} else {
				resultClassTable = new IMRaceResultList();
			}
			// The class list is first queried with the race id only; team_class is set later by a
			// refresh in class mode.
			resultClassTable.setParameter(Parameter.createSimple("race_id", raceID));
			resultClassTable.requery();

			resultClassPane.add(resultClassTable);

			resultClassTableScrollPane = new JScrollPane(resultClassTable);
			resultClassPane.add(resultClassTableScrollPane);
		} catch (Exception e2) {
    		logger.error(e2.getMessage());
            JOptionPane.showMessageDialog(IMResultManager.this, e2.getMessage(), "Fehler im Zwischenstand", JOptionPane.ERROR_MESSAGE);
		}

		resultTab.addTab(TAB_TITLE_CLASS, resultClassPane);

		// Adds the finish tab at once if the race leader has already finished.
		handleFinishTab();

		mainPanel.add(resultTab);

		contentPanel.add(mainPanel, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());

		// A null background makes the read-only message field take its parent's background.
		msgInput.setBackground(null);
		msgInput.setFont(new Font("Arial", Font.BOLD, 12));
		msgInput.setMargin(new Insets(0, 2, 0, 2));
		bottomPanel.add(msgInput, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, -3));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 0));
				
		JxButton buttonRemoteExport = new JxButton(
			"Fernanzeige"
		);
		buttonRemoteExport.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent event) {
				globals.getMainMenu().openRemoteExportManager();
		    }
		});
		buttonPanel.add(buttonRemoteExport);

		JxButton buttonClearCache = new JxButton(
			"Cache leeren"
		);
		buttonClearCache.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent event) {
				handleClearCache();
		    }
		});
		buttonPanel.add(buttonClearCache);

		JxButton buttonRefresh = new JxButton(
			"Aktualisieren"
		);
		buttonRefresh.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent event) {
				handleRefresh();
		    }
		});
		buttonPanel.add(buttonRefresh);

		// Toggles the refresh loop off and on through handleHalt.
		final JxToggleButton holdButton = new JxToggleButton(
			"Halt"
		);
		holdButton.setFont(buttonRefresh.getFont());
		holdButton.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent event) {
		    	handleHalt();
		    }
		});
		buttonPanel.add(buttonRefresh);
		buttonPanel.add(holdButton);
		
		JxButton helpButton = new JxButton(
			"Hilfe"
		);
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);

		JxButton cancelBotton = new JxButton(
			"Schließen"
		);
		cancelBotton.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent event) {
				handleCancel();
		    }
		});
		buttonPanel.add(cancelBotton);

		bottomPanel.add(buttonPanel, BorderLayout.EAST);

		contentPanel.add(bottomPanel, BorderLayout.SOUTH);

		this.add(contentPanel);

		// The form is shown and packed before the worker starts, so its first refresh runs against
		// a fully built window.
		this.setVisible(true);
		this.pack();
    	this.repaint();
    	
    	thread = new Thread(this);
    	thread.setName("IMResultRefresh");
        thread.start();
    }

    /**
     * Flips isHalt. When halting, the interrupt wakes the worker from its sleep so it sees isHalt
     * and leaves the loop; when resuming, a new Thread is needed because a finished thread cannot
     * be started again, and one refresh runs at once before the new thread starts.
     */
    public void handleHalt() {
    	isHalt = !isHalt;
    	if (isHalt) {
    		thread.interrupt();
    	} else {
    		thread = new Thread(this);
        	thread.setName("IMResultRefresh");
        	
        	handleRefresh();
            thread.start();
    	}
    }

    public void handleCancel() {
    	dispose();
    }

	/**
	 * Stops the worker by setting isHalt, interrupting it and clearing thread, so both parts of
	 * the loop condition fail before the window is disposed.
	 */
	@Override
    public void dispose() {
		isHalt = true;
		if (!thread.isInterrupted()) {
			thread.interrupt();
		}
		thread = null;

		logger.debug("Zwischenstand geschlossen");
		
		super.dispose();
    }

	/**
	 * Only after the user confirms with OK are the last bookings reset and the stored laps
	 * truncated, so that all lap times are calculated again; Cancel changes nothing, and errors
	 * are logged and shown.
	 */
	public void handleClearCache() {
		try {
			int check = JOptionPane.showConfirmDialog(getRootPane(), 
					"Die Funktion löscht alle bisher berechneten Rundenzeiten und fordert deren Neuberechnung an.\n"+
					"Bitte setzen Sie diese Funktion sparsam ein, da die Datenbank-Performance beeinträchtigt werden kann.",
					"Achtung",
					JOptionPane.OK_CANCEL_OPTION);
			if (check == JOptionPane.OK_OPTION) {
				globals.resetAllLastBookings(true, true);
				Laps.truncateLaps();
			}
		} catch (Exception e2) {
    		logger.error(e2.getMessage());
            JOptionPane.showMessageDialog(IMResultManager.this, e2.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The time from start until the finish tab has been updated is shown as the processing time in
	 * milliseconds; the label updates that follow are not counted.
	 */
	public void handleRefresh() {
		try {
			long start = new Date().getTime();

			try {
		    	laps.fillLaps();

			    race = laps.getRace();
			    event = new Event(race.getEventID());
			} catch (Laps.NoCurrentRaceException nre) {
				race = new Race();
				msgInput.setText(nre.getMessage());
			} catch (NullPointerException ne) {
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// In class mode each call moves one step on through race.getNextTeamClass, so
			// successive cycles show successive classes; the value is written into the current
			// list's team_class parameter before it is requeried.
			try {
				if (viewMode == MODE_CLASS) {
					currentTeamClass = race.getNextTeamClass(currentTeamClass);
				} else {
					currentTeamClass = "";
				}

				currentResultList.getParameter().setValue("team_class", currentTeamClass);

	    		currentResultList.requery();
			} catch (NullPointerException ne) {
			}

			handleFinishTab();

			long process = new Date().getTime() - start;

			eventTitleLabel.setText(event.getTitle());
			raceNumberLabel.setText(race.getRaceNumber()+"");
			raceStartDateLabel.setText(race.getStartDateDsp());
			raceStartTimeLabel.setText(race.getStartTimeDsp());
			raceEndDateLabel.setText(race.getEndDateDsp());
			raceEndTimeLabel.setText(race.getEndTimeDsp());

			msgInput.setText(race.getFinishedMessage());

			processTimeLabel.setText(PROCESS_TIME_NAME + "" + process + " ms");
			// sleepTime / 1000 is integer division, so 5000 becomes 5 and 10000 becomes 10 before
			// rounding.
			cycleTimeLabel.setText(CYCLE_TIME_NAME + "" + Math.round(sleepTime / 1000) + " s");

			raceTimeLabel.setText(race.getTimeElapsed());
		} catch (Exception e) {
		}
	}

	/**
	 * The finish tab exists only while there is a race whose leader has finished; indexOfTab
	 * returns -1 when the tab is absent, so it is added once and removed as soon as the condition
	 * no longer holds.
	 */
	public void handleFinishTab() {
		if (race != null && race.isLeaderFinish()) {
			if (resultTab.indexOfTab(TAB_FINISH) == -1) {
				resultTab.addTab(TAB_FINISH, finishPane);
			}
		} else {
			int index = resultTab.indexOfTab(TAB_FINISH);
			if (index > -1) {
				resultTab.removeTabAt(index);
			}
		}
	}

	/**
	 * Loops while not halted and while this thread is still the registered worker. invokeAndWait
	 * runs handleRefresh on the event dispatch thread and blocks until it ends, so refreshes never
	 * overlap and each sleep starts after a finished refresh; an interrupt during the sleep is
	 * caught, and the loop condition is then checked again.
	 */
	@Override
	public void run() {

        while (!isHalt && thread == Thread.currentThread()) {
        	try {
	        	SwingUtilities.invokeAndWait(new Runnable() {
	        		@Override
	        		public void run() {
	        			handleRefresh();
	        		}
	        	});

	        	repaint();
	    		Thread.sleep(sleepTime);
        	} catch (Exception e) {
        	}
        }
	}
}
