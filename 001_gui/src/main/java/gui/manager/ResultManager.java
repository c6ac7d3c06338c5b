/*
 * Builds a window where the user picks an event, a race, a result mode and team classes, fills a
 * result list, and prints or exports the result. Choosing a race sets the mode box to that race's
 * default mode. A mode change replaces resultList with the list type for that mode and queries it
 * with the current race id and selected classes. handleExamine fills laps for the race and queries
 * the list again. The print, export and per-team buttons are enabled only while the list has rows,
 * and the per-team actions read a team-number range from two text fields, falling back to 0 and
 * 9999.
 */
package gui.manager;

import data.Laps;
import data.Race;
import data.TeamClass;

import exporting.report.FastestLapResultReport;
import exporting.report.MixedResultReport;
import exporting.report.PartyResultReport;
import exporting.report.RaceResultReport;

import global.Parameter;

import gui.dialog.PartyResultsExport;
import gui.dialog.ResultExport;
import gui.element.JxTitledBorder;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.combobox.ResultModeComboBox;
import gui.element.list.FastestLapResultList;
import gui.element.list.MixedResultList;
import gui.element.list.RaceResultList;
import gui.element.list.RaceTeamClassList;
import gui.element.list.ResultList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

public class ResultManager extends Manager {
	/**
	 * Bounds used for the per-team range when the matching text field does not parse as an
	 * integer; buildPartyResultsTeamNumberRange also writes the fallback back into that field.
	 */
	public static final int DEFAULT_PARTY_RESULT_TEAM_NUMBER_FROM = 0;
	public static final int DEFAULT_PARTY_RESULT_TEAM_NUMBER_TO = 9999;
	public static final String ACTION = "ResultManager";

	/**
	 * Holds the currently shown list, which the mode listener replaces with a new instance on
	 * every mode change, so code must read this field each time rather than keep an earlier
	 * reference.
	 */
	private ResultList resultList;
	/**
	 * Filled for the chosen race on each evaluation; if its construction in createForm fails, it
	 * stays null and the fill call in handleExamine throws inside that method's try block, where
	 * it is logged.
	 */
	private transient Laps laps;
	private JPanel centerPanel = new JPanel();
	private JTextField partyResultsFromInput;
	private JTextField partyResultsToInput;
	private JxButton printButton;
	private JxButton exportButton;
	private JxButton partyLapsPrintButton;
	private JxButton partyLapsExportButton;
	private RaceTeamClassList teamClassList;
	/**
	 * True until the first evaluation in this window; handleExamine resets all last bookings once
	 * and then clears it.
	 */
	private boolean clearCache = true;
	/**
	 * Range parsed by buildPartyResultsTeamNumberRange right before each per-team print or export,
	 * then passed on as team_number_from and team_number_to.
	 */
	private int teamNumberFrom, teamNumberTo;
	private RaceComboBox raceComboBox;
	private EventComboBox eventComboBox;
	private ResultModeComboBox resultModeComboBox;
	private JScrollPane resultListScrollPane;
	private LabeledComponent eventChooser;
	private LabeledComponent resultModeChooser;
	private LabeledComponent raceChooser;
	private JxButton plausiButton;
	private JCheckBox reportModeInput;
	private JCheckBox showVehicleInput;

	/**
	 * Konstruktor
	 */
	public ResultManager() {
		super("Auswertung");

		setMinimumSize(new Dimension(700, 500));

		// Default geometry is set here so that it is in place before createForm calls setPosition.
		defaultPosX = 40;
		defaultPosY = 80;
		defaultWidth = 800;
		defaultHeight = 600;
	}

	public void createForm() {
		try {
			// A failure here only logs and shows an error dialog; the rest of the form is still
			// built.
			laps = new Laps("FINAL");
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

		setPosition();
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new BorderLayout(10,5));
		
		// Feld der Ereignis- und Laufauswahl
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel topLeftPanel = new JPanel();
		topLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 0));
		topLeftPanel.setBorder(BorderFactory.createEmptyBorder(0,-30,0,0));
		
		eventComboBox = new EventComboBox();
		eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 90);
		topLeftPanel.add(eventChooser, BorderLayout.CENTER);

		resultModeComboBox = new ResultModeComboBox();
		// The mixed mode is offered according to the boolean config entry MixedResultModeEnabled.
		resultModeComboBox.setMixedModeEnabled(globals.getConfig().getBooleanProperty("MixedResultModeEnabled"));
		resultModeChooser = new LabeledComponent("Wertungsmodus:", resultModeComboBox, 105);
		// On a mode change, the old list is unregistered from the race box before the new one is
		// registered, so the race box never holds the discarded instance.
		resultModeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String selectedMode = resultModeComboBox.getSelectedItem().getValue();

					raceComboBox.removeDependency(resultList);

					if (selectedMode.equals("FASTEST_LAP"))
						resultList = new FastestLapResultList();
					else if (selectedMode.equals("MIXED"))
						resultList = new MixedResultList();
					else
						resultList = new RaceResultList();
					
					raceComboBox.addDependency(resultList);
					
					// The new list gets the same race id and class selection that handleExamine
					// builds, and is queried at once so the view matches the new mode.
					Parameter param = Parameter.createSimple("race_id", raceComboBox.getRaceId());
					param.put("team_classes", teamClassList.getSelectedTeamClasses());
					resultList.setParameter(param);
					resultList.requery();

					// The old scroll pane wraps the old list instance, so both are removed and a
					// new scroll pane is made around the new list.
					centerPanel.remove(resultListScrollPane);
					centerPanel.remove(resultList);
					centerPanel.add(resultList, BorderLayout.CENTER);
					resultListScrollPane = new JScrollPane(resultList);
					centerPanel.add(resultListScrollPane);
					
					// Output buttons follow the new list's row count, e.g. zero rows disables
					// print and export until a later evaluation finds rows.
					if (resultList.getRowCount() > 0)
						activateButtons();
					else
						deactivateButtons();
				}
				catch (NullPointerException npe) {
				}
			}
		});
		topLeftPanel.add(resultModeChooser, BorderLayout.CENTER);

		reportModeInput = new JCheckBox();
		reportModeInput.setText("Offizielles Ergebnis");
		// The official report mode is kept in globals only; unlike the vehicle option below, no
		// saveConfig call follows a change.
		reportModeInput.setSelected(globals.isOfficialReportMode());
		reportModeInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				globals.setOfficialReportMode(reportModeInput.isSelected());
			}
		});
		topLeftPanel.add(reportModeInput, BorderLayout.CENTER);
		
		showVehicleInput = new JCheckBox();
		showVehicleInput.setText("Fahrzeug eindrucken");
		// The second argument, true, is the value used when the config holds no
		// showVehicleOnReport entry.
		showVehicleInput.setSelected(globals.getConfig().getBooleanProperty("showVehicleOnReport", true));
		showVehicleInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each toggle is written to the config and saved right away.
				globals.getConfig().setBooleanProperty("showVehicleOnReport", showVehicleInput.isSelected());
				globals.getConfig().saveConfig();
			}
		});
		topLeftPanel.add(showVehicleInput, BorderLayout.EAST);
		
		topPanel.add(topLeftPanel);
		
		raceComboBox = new RaceComboBox();
		raceComboBox.setNoPartyPoolOnly();
		raceComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Loads the race for the selected id to apply its default result mode; any
					// failure is only printed, and the current mode stays.
					resultModeComboBox.setValue((new Race(raceComboBox.getRaceId())).getDefaultResultMode());
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// The race box is registered with the event box, and later the result list and class list
		// with the race box, forming a chain from event to race to lists.
		eventComboBox.addDependency(raceComboBox);
		
		raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
		topPanel.add(raceChooser, BorderLayout.EAST);

		mainPanel.add(topPanel, BorderLayout.NORTH);
		
		// Einträge-Panel
		centerPanel.setLayout(new BorderLayout(5,0));
		
		// The initial list type follows the mode box's starting value with the same three-way
		// choice as the mode listener: FASTEST_LAP, MIXED, or any other value for a race result
		// list.
		if (resultModeComboBox.getValue().equals("FASTEST_LAP"))
			resultList = new FastestLapResultList();
		else if (resultModeComboBox.getValue().equals("MIXED"))
			resultList = new MixedResultList();
		else
			resultList = new RaceResultList();
		
		raceComboBox.addDependency(resultList);
		centerPanel.add(resultList, BorderLayout.CENTER);

		resultListScrollPane = new JScrollPane(resultList);
		centerPanel.add(resultListScrollPane);

		// menuPanel must run after raceComboBox exists, because it registers the class list with
		// it, and it creates the output buttons that the mode listener enables and disables.
		centerPanel.add(menuPanel(), BorderLayout.EAST);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		
		add(mainPanel);

		// Events are queried only after all boxes and lists are built and registered.
		eventComboBox.requery();

		setVisible(true);
	}

	/**
	 * Liefert das Panel mit den Buttons
	 * @return Seitenpanel
	 */
	private JPanel menuPanel() {
		JPanel menuPanel = new JPanel();
		menuPanel.setLayout(new BorderLayout(5, 0));
		menuPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -4, 0));

		teamClassList = new RaceTeamClassList();
		// The class list starts with the race id from globals and is also registered with the race
		// box.
		teamClassList.setParameter(Parameter.createSimple("race_id", globals.getCurrentRaceID()));
		raceComboBox.addDependency(teamClassList);
		menuPanel.add(teamClassList, BorderLayout.CENTER);
		menuPanel.add(new JScrollPane(teamClassList));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new VerticalLayout(5));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));

		JxButton examineButton = new JxButton("Auswerten");
		examineButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleExamine();
			}
		});
		buttonPanel.add(examineButton);
		
		plausiButton = new JxButton("Plausi");
		plausiButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handlePlausi();
			}
		});
		buttonPanel.add(plausiButton);
		
		printButton = new JxButton("Drucken");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handlePrint();
			}
		});
		buttonPanel.add(printButton);
		
		exportButton = new JxButton("Exportieren");
		buttonPanel.add(exportButton);
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleExport();
			}
		});
		
		// The per-team panel creates the two per-team buttons, which must exist before
		// deactivateButtons runs below.
		buttonPanel.add(getPartyResultPanel());
		
		JxButton helpButton = new JxButton("Hilfe");
		// Help stays disabled; no listener is attached.
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		
		JxButton closeButton = new JxButton("Schlie\u00dfen");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});
		buttonPanel.add(closeButton);
		
		menuPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// All four output buttons start disabled until an evaluation yields rows.
		deactivateButtons();

		return menuPanel;
	}

	/**
	 * Event-Handler
	 */
	public void handleCancel() {
		dispose();
	}

	/**
	 * Event-Handler: Auswerten-Event
	 */
	public void handleExamine() {
		// An empty class selection only shows a warning; the evaluation still runs.
		if (teamClassList.getSelectedTeamClasses().size() == 0)
			JOptionPane.showMessageDialog(this, "Bitte eine Klasse ausw\u00e4hlen.", "Achtung", JOptionPane.WARNING_MESSAGE);
		
		try {
			// Only the first evaluation since the window opened resets all last bookings; clearing
			// the flag keeps later clicks from repeating it.
			if (clearCache) {
				globals.resetAllLastBookings(true, true);
				clearCache = false;
			}

			// Laps are filled for the selected race before the list is queried; a failure here is
			// logged, and the list is still queried below.
			laps.fillLaps(raceComboBox.getRaceId());
		}
		catch (Exception e) {
			logger.error(e.getMessage());
            e.printStackTrace();
		}
		
		Parameter param = Parameter.createSimple("race_id", raceComboBox.getRaceId());
		param.put("team_classes", teamClassList.getSelectedTeamClasses());
		resultList.setParameter(param);
		
		resultList.requery();
		
		// Buttons are enabled only if the query produced at least one row.
		if (resultList.getModel().getRowCount() > 0)
			activateButtons();
		else
			deactivateButtons();
	}

	/**
	 * Event-Handler: Drucken-Event
	 */
	public void handlePrint() {
		try {
			Parameter parameter = new Parameter();
			parameter.put("race_id", raceComboBox.getRaceId());
			// Reports get the class selection as one string from TeamClass.convertArrayToString,
			// while the list parameters get the selection itself.
			parameter.put("team_classes", TeamClass.convertArrayToString(teamClassList.getSelectedTeamClasses()));
			parameter.put("result_mode", resultModeComboBox.getValue());

			// Constructing the report is the whole print action here; the report class is chosen
			// by mode, with the same three cases as the list.
			if (resultModeComboBox.getValue().equals("FASTEST_LAP"))
				new FastestLapResultReport(parameter);
			else if (resultModeComboBox.getValue().equals("MIXED"))
				new MixedResultReport(parameter);
			else
				new RaceResultReport(parameter);
		}
		catch (Exception exc) {
			logger.error(exc.getMessage());
			exc.printStackTrace();
			JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Event-Handler: Export-Event
	 */
	public void handleExport() {
		// The export dialog gets the race id, the raw class selection and the mode value.
		new ResultExport(raceComboBox.getRaceId(), teamClassList.getSelectedTeamClasses(), resultModeComboBox.getValue());
	}
	
	/**
	 * Event-Handler: Print-Event
	 */
	public void handlePartyResultsPrint() {
		try {
			(new Laps("PARTY_LAP")).fillLaps(raceComboBox.getRaceId());

			// The range is parsed after the laps are filled; e.g. "5" and an empty second field
			// give the range 5 to 9999.
			buildPartyResultsTeamNumberRange();
			
			Parameter parameter = new Parameter();
			parameter.put("race_id", raceComboBox.getRaceId());
			parameter.put("team_classes", TeamClass.convertArrayToString(teamClassList.getSelectedTeamClasses()));
			parameter.put("result_mode", resultModeComboBox.getValue());
			parameter.put("team_number_from", teamNumberFrom);
			parameter.put("team_number_to", teamNumberTo);

			new PartyResultReport(parameter);
		}
		catch (Exception exc) {
			logger.error(exc.getMessage());
			exc.printStackTrace();
			JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Event-Handler: Export-Event
	 */
	public void handlePartyResultsExport() {
		try {
			(new Laps("PARTY_LAP")).fillLaps(raceComboBox.getRaceId());

			buildPartyResultsTeamNumberRange();

			new PartyResultsExport(raceComboBox.getRaceId(), teamClassList.getSelectedTeamClasses(), resultModeComboBox.getValue(), teamNumberFrom, teamNumberTo);
		}
		catch (Exception exc) {
			logger.error(exc.getMessage());
			exc.printStackTrace();
			JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Event-Handler: Plausi-Event
	 */
	public void handlePlausi() {
		// The plausi window is opened through the main menu held in globals.
		globals.getMainMenu().openPlausiManager();
	}
	
	/**
	 * Parses each bound on its own; text that is empty or not an integer, e.g. "12a", sets the
	 * default and writes it back into the field, so the user sees the range that was used.
	 */
	private void buildPartyResultsTeamNumberRange() {
		try {
			teamNumberFrom = Integer.parseInt(partyResultsFromInput.getText());
			teamNumberFrom = Integer.parseInt(partyResultsFromInput.getText());
		}
		catch (Exception nfe) {
			teamNumberFrom = DEFAULT_PARTY_RESULT_TEAM_NUMBER_FROM;
			partyResultsFromInput.setText(String.valueOf(DEFAULT_PARTY_RESULT_TEAM_NUMBER_FROM));
		}

		try {
			teamNumberTo = Integer.parseInt(partyResultsToInput.getText());
			teamNumberTo = Integer.parseInt(partyResultsToInput.getText());
		}
		catch (Exception nfe) {
			teamNumberTo = DEFAULT_PARTY_RESULT_TEAM_NUMBER_TO;
			partyResultsToInput.setText(String.valueOf(DEFAULT_PARTY_RESULT_TEAM_NUMBER_TO));
		}
	}
	
	/**
	 * The four output buttons are always switched together; examine, plausi and close are never
	 * changed here.
	 */
	private void activateButtons() {
		printButton.setEnabled(true);
		exportButton.setEnabled(true);
		partyLapsPrintButton.setEnabled(true);
		partyLapsExportButton.setEnabled(true);
	}
	
	private void deactivateButtons() {
		printButton.setEnabled(false);
		exportButton.setEnabled(false);
		partyLapsPrintButton.setEnabled(false);
		partyLapsExportButton.setEnabled(false);
	}

	/**
	 * Builds the titled per-team box with two three-column range fields and the per-team print and
	 * export buttons; the fields start empty, so the first use falls back to 0 to 9999.
	 */
	private JPanel getPartyResultPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, -2, 0, -3), BorderFactory.createCompoundBorder(new JxTitledBorder("Einzelauswertung"), BorderFactory.createEmptyBorder(5, 2, -10, 2))));
		panel.setLayout(new VerticalLayout(10));

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new BorderLayout(5,0));

		partyResultsFromInput = new JTextField("", 3);
		inputPanel.add(partyResultsFromInput, BorderLayout.WEST);

		JLabel label = new JLabel(" - ");
		label.setFont(new Font(label.getFont().getFontName(), Font.BOLD, 14));
		inputPanel.add(label, BorderLayout.CENTER);

		partyResultsToInput = new JTextField("", 3);
		inputPanel.add(partyResultsToInput, BorderLayout.EAST);

		panel.add(inputPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new VerticalLayout(5));

		partyLapsPrintButton = new JxButton("Einzeldruck");
		partyLapsPrintButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handlePartyResultsPrint();
			}
		});
		buttonPanel.add(partyLapsPrintButton);
		
		partyLapsExportButton = new JxButton("Einzelexport");
		partyLapsExportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handlePartyResultsExport();
			}
		});
		buttonPanel.add(partyLapsExportButton);

		panel.add(buttonPanel);
		
		return panel;
	}

	/**
	 * Drops the two combo box references before the window's own dispose.
	 */
	public void dispose() {
		eventComboBox = null;
		raceComboBox = null;

		super.dispose();
	}
}
