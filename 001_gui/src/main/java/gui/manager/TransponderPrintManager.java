/*
 * Swing window that turns a range of start numbers in the current race into a text print sequence
 * for transponder labels, built from a template file, and can also write transponder numbers for
 * the parties of existing teams to the database. createForm builds the option panel. The Generate
 * button, or Enter in any option field, runs handleOk, which fills the output text area with the
 * template header and one filled line template per entry, then enables printing only if the text
 * is non-empty. handlePrint writes that text to a temp file and opens it in notepad. The last
 * template path is kept in the config, and closing the window schedules the temp files for
 * deletion.
 */
package gui.manager;

import data.Party;
import data.Race;
import data.Team;
import data.Transponder;
import data.TransponderPrintTemplate;
import data.model.list.TransponderPrintTemplateModel;

import database.DBConnection;

import gui.element.JxTitledBorder;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.LabeledComboBox;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;

import projet.util.TabbedPane.JMyTabbedPane;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;
import de.obbevo.util.StringUtils;

public class TransponderPrintManager extends Manager {

	public static final String ACTION = "TransponderPrintManager";

	/**
	 * Holds the generated sequence. handlePrint reads its current text, so edits made by hand in
	 * the area are printed too.
	 */
	private JTextArea output;

	private LabeledComboBox printTemplateComboBox;
	private LabeledTextField startInput;
	private LabeledTextField endInput;
	private LabeledTextField copiesInput;
	private LabeledTextField eventCodeInput;
	private LabeledCheckBox teamsOnly;
	private LabeledCheckBox printNames;
	private LabeledCheckBox printRace;
	private LabeledCheckBox codeRace;
	private LabeledCheckBox assignTransponder;

	private JMyTabbedPane previewTab;
	private JxButton printButton;

	/**
	 * Shared width of the label column, so that all option rows line up.
	 */
	private final int labelWidth = 130;
	
	/**
	 * Only sets the window geometry defaults. The components are built later by createForm, whose
	 * setPosition call comes after these defaults.
	 */
	public TransponderPrintManager() {
		super("Transponder drucken");
		setMinimumSize(new Dimension(660, 450));
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 660;
		defaultHeight = 450;
	}

	public void createForm() {
		
		setPosition();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());

		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new VerticalLayout(2));
		optionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEmptyBorder(14, -2, 0, -2), BorderFactory
				.createCompoundBorder(new JxTitledBorder("Optionen"),
						BorderFactory.createEmptyBorder(5, 10, 5, 10))));

		printTemplateComboBox = new LabeledComboBox("Template: ",
				new TransponderPrintTemplateModel(), labelWidth);
		// The template last used is preselected from the config key that handleOk saves in its
		// finally block.
		String lastTemplate = globals.getConfig().getProperty(
				"lastTransponderPrintTemplate", "");
		optionPanel.add(printTemplateComboBox);
		if (!StringUtils.isEmpty(lastTemplate))
			printTemplateComboBox.getComboBox().setSelectedItem(lastTemplate);

		// Start and end are inclusive bounds of the start-number loop in handleOk. Each field
		// allows at most 6 digits.
		startInput = new LabeledTextField("Startnummer von: ", "", 4, labelWidth);
		startInput.getTextField().addKeyListener(new EnterListener());
		startInput.getTextField().setMaxDigits(6);
		optionPanel.add(startInput);
		
		endInput = new LabeledTextField("Startnummer bis: ", "", 4, labelWidth);
		endInput.getTextField().addKeyListener(new EnterListener());
		endInput.getTextField().setMaxDigits(6);
		optionPanel.add(endInput);

		// The event code forms the leading characters of each 6-character transponder number,
		// ahead of the race code and the start number.
		eventCodeInput = new LabeledTextField("Veranstaltungscode:", "D1", 2, labelWidth);
		eventCodeInput.getTextField().addKeyListener(new EnterListener());
		eventCodeInput.getTextField().setMaxDigits(3);
		optionPanel.add(eventCodeInput);

		// The copy count is put into the <copies> placeholder, formatted to four digits, for
		// example 2 becomes "0002".
		copiesInput = new LabeledTextField("Kopien: ", "2", 2, labelWidth);
		copiesInput.getTextField().addKeyListener(new EnterListener());
		copiesInput.getTextField().setMaxDigits(2);
		optionPanel.add(copiesInput);

		printRace = new LabeledCheckBox("Lauf eindrucken:", true, labelWidth);
		printRace.getCheckBox().addKeyListener(new EnterListener());
		optionPanel.add(printRace);
		
		codeRace = new LabeledCheckBox("Lauf kodieren:", true, labelWidth);
		codeRace.getCheckBox().addKeyListener(new EnterListener());
		optionPanel.add(codeRace);
		
		teamsOnly = new LabeledCheckBox("Nur Nennungen:", true, labelWidth);
		teamsOnly.getCheckBox().addKeyListener(new EnterListener());
		// Name printing and transponder assignment only apply to teams that exist, so they are
		// enabled only while "teams only" is ticked. The sync runs on a left mouse button release.
		teamsOnly.getCheckBox().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				if (SwingUtilities.isLeftMouseButton(event)) {
					assignTransponder.setEnabled(teamsOnly.getCheckBox().isSelected());
					printNames.setEnabled(teamsOnly.getCheckBox().isSelected());
				}
			}
		});
		optionPanel.add(teamsOnly);
		
		printNames = new LabeledCheckBox("Namen drucken:", true, labelWidth);
		printNames.getCheckBox().addKeyListener(new EnterListener());
		printNames.getCheckBox().setSelected(true);
		optionPanel.add(printNames);
		
		assignTransponder = new LabeledCheckBox("Transp. zuordnen:", true, labelWidth);
		assignTransponder.getCheckBox().addKeyListener(new EnterListener());
		optionPanel.add(assignTransponder);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new VerticalLayout(2));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -1, 0));

		JxButton okButton = new JxButton("Generieren");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleOk();
			}
		});
		buttonPanel.add(okButton);

		printButton = new JxButton("Drucken");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handlePrint();
			}
		});
		// Stays disabled until handleOk has produced non-empty output.
		printButton.setEnabled(false);
		buttonPanel.add(printButton);

		JxButton cancelButton = new JxButton("Schließen");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		buttonPanel.add(cancelButton);

		rightPanel.add(optionPanel, BorderLayout.CENTER);
		rightPanel.add(buttonPanel, BorderLayout.SOUTH);

		mainPanel.add(rightPanel, BorderLayout.EAST);

		JPanel outputPanel = new JPanel();
		outputPanel.setLayout(new BorderLayout(0, 5));
		outputPanel
				.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

		output = new JTextArea();

		previewTab = new JMyTabbedPane(true);
		previewTab.addTab("Ausgabesequenz", outputPanel);

		mainPanel.add(previewTab, BorderLayout.CENTER);

		outputPanel.add(output, BorderLayout.CENTER);
		outputPanel.add(new JScrollPane(output));

		add(mainPanel);
		setVisible(true);

	}
	
	/**
	 * Besides closing the window, marks the tp_ temp files written by handlePrint for deletion.
	 */
	@Override
	public void dispose() {
		super.dispose();
		deleteTempFiles();
	}

	private void handleCancel() {
		dispose();
	}

	/**
	 * Builds the print sequence from the options. It may show confirm dialogs, may delete and save
	 * transponders, and commits those changes before the text is complete. Any exception stops
	 * generation and is shown in an error dialog.
	 */
	private void handleOk() {
		String templatePath = null;
		try {
			templatePath = printTemplateComboBox.getComboBox().getSelectedItem()
					.getValue();
			if (StringUtils.isEmpty(templatePath))
				throw new Exception("Kein Druck-Template gewählt");
			TransponderPrintTemplate printTemplate = TransponderPrintTemplate
					.readFromFile(new File(templatePath));
			int start = 0;
			int end = 0;
			int copies = 0;
			// Unparsable fields fall back to defaults and the corrected value is written back to
			// the field: start 0, end 999 when the race is coded (otherwise 9999), and copies 2.
			try {
				start = Integer.parseInt(startInput.getTextField().getText());
			} catch (Exception e1) {
				start = 0;
				startInput.getTextField().setText("0");
			}
			try {
				end = Integer.parseInt(endInput.getTextField().getText());
			} catch (Exception e1) {
				if (codeRace.getCheckBox().isSelected())
					end = 999;
				else
					end = 9999;
				endInput.getTextField().setText(String.valueOf(end));
			}
			try {
				copies = Integer.parseInt(copiesInput.getTextField().getText());
			} catch (Exception e1) {
				copies = 2;
				copiesInput.getTextField().setText("2");
			}

			int raceNumber = 1;
			String raceNumberCode = "";
			Race race = null;
			// The race is loaded only if it is needed. If loading fails, race stays null,
			// raceNumber stays 1 and raceNumberCode stays empty.
			if (codeRace.getCheckBox().isSelected() || printRace.getCheckBox().isSelected()) {
				try {
					race = new Race(globals.getCurrentRaceID());
				} catch (Exception e) {}
			}
			if (codeRace.getCheckBox().isSelected() && race != null) {
				raceNumber = race.getRaceNumber();
				raceNumberCode = Nvl.nvl(String.valueOf(race.getRaceNumber()), "0");
			}
			
			// The pattern has as many zeros as are left out of 6 after the event code and race
			// code. For example, "D1" plus race 3 gives 3 characters, so the pattern is "000" and
			// start number 7 becomes "007", giving "D13007".
			String dfRFIDFormat = Format.lpad("", '0', 6-(eventCodeInput.getText() + raceNumberCode).length());
			DecimalFormat dfRFID = new DecimalFormat(dfRFIDFormat);
			DecimalFormat dfCopies = new DecimalFormat("0000");
			StringBuffer sb = new StringBuffer();
			int i = 0;
			
			// If numbers already exist in the range, answering No switches assignment off so they
			// are kept. The second check does the reverse when none exist. Both answers change the
			// checkbox state, and that state remains for later runs.
			if (teamsOnly.getCheckBox().isSelected() && assignTransponder.getCheckBox().isSelected()) {
				boolean transponderExists = transponderExists(start, end);
				if (transponderExists) {
					int answer = JOptionPane.showConfirmDialog(this, 
							"In diesem Startnummernbereich wurden bereits Transponder zugeordnet,\nSollen diese Zuordnungen überschrieben werden?", 
							"Achtung", 
							JOptionPane.YES_NO_OPTION);
					if (answer == JOptionPane.NO_OPTION)
						assignTransponder.getCheckBox().setSelected(false);
				}
			}

			if (teamsOnly.getCheckBox().isSelected() && !assignTransponder.getCheckBox().isSelected()) {
				boolean transponderExists = transponderExists(start, end);
				if (!transponderExists) {
					int answer = JOptionPane.showConfirmDialog(this, 
							"In diesem Startnummernbereich wurden noch keine Transponder zugeordnet.\nSollen die generierten Transpondernummern zugeordnet werden?", 
							"Achtung", 
							JOptionPane.YES_NO_OPTION);				 
					if (answer == JOptionPane.YES_OPTION)
						assignTransponder.getCheckBox().setSelected(true);
				}
			}
			
			boolean teamExists = false;
			// One pass per start number. transpOffset is the licence id right-padded with '0' to
			// 18 characters and is put in front of the number only in the <rfid> placeholder.
			for (int snr = start; snr <= end; snr++) {
				logger.debug("start: " + snr);
				Team team = new Team();
				team.setRaceID(globals.getCurrentRaceID());
				team.setTeamNumber(snr);
				teamExists = team.exists();
				logger.debug("exists: " + teamExists);
				String transpOffset = Format.rpad(globals.getLicence().getId(), '0', 18);
				// In teams-only mode, start numbers without a team produce nothing. Otherwise
				// every number in the range gets a line, whether or not a team exists.
				if (teamsOnly.getCheckBox().isSelected() && !teamExists)
					continue;
				
				if (teamExists)
					team = new Team(snr, globals.getCurrentRaceID());

				// The header is written once, just before the first entry. If no entry is
				// produced, the output stays empty and printing stays disabled.
				++i;
				if (i == 1)
					sb.append(printTemplate.getHeaderTemplate());
				
				if (teamsOnly.getCheckBox().isSelected()) {
					ArrayList<Party> parties = team.queryParties();
					if (assignTransponder.getCheckBox().isSelected()) {
						String transponderNumber = Format.lpad(eventCodeInput.getTextField().getText() + raceNumberCode 
								+ dfRFID.format(snr), '0', 6);
						// Throwing here aborts the whole run, but assignments already committed
						// for earlier start numbers remain in the database.
						if (transponderNumber.length() > 6)
							throw new Exception("Transpondernummer hat mehr als 6 Stellen");
						// All existing transponders of every party of the team are deleted. The
						// new number is then saved only for the first party, because of the p < 1
						// bound.
						for (int p = 0; p < parties.size(); p++) {
							ArrayList<Transponder> transponders = parties.get(p).queryTransponders();
							for (int tr = 0; tr < transponders.size(); tr++)
								transponders.get(tr).deleteData(false);
							globals.getDBConn().commit();
						}
						for (int p = 0; p < parties.size() && p < 1; p++) {
							Transponder tr = new Transponder();
							tr.setTransponderNumber(transponderNumber);
							tr.setPartyID(parties.get(p).getPartyID());
							tr.saveData(false);
						}
						globals.getDBConn().commit();
					}
					// One line is produced per transponder stored for each party. With assignment
					// off, the numbers already in the database are printed, and a party with no
					// transponder produces no line.
					for (int p = 0; p < parties.size(); p++) {
						ArrayList<Transponder> transponders = parties.get(p).queryTransponders();
						for (int tr = 0; tr < transponders.size(); tr++) {
							String transponderNumber = transponders.get(tr).getTransponderNumber();
							String tmp = printTemplate.getLineTemplate();
							tmp = tmp.replaceAll("<start_nr>", ""+snr);
							tmp = tmp.replaceAll("<rfid>", transpOffset + transponderNumber);
							tmp = tmp.replaceAll("<rfid_print>", transponderNumber);
							if (printNames.getCheckBox().isSelected())
								tmp = tmp.replaceAll("<party>", cleanUp(parties.get(p).getFirstName() + " " + parties.get(p).getLastName()));
							else
								tmp = tmp.replaceAll("<party>", "");
							if (printRace.getCheckBox().isSelected()) {
								// When the race has no name, or could not be loaded, "Lauf" plus
								// the race number is printed instead, for example "Lauf 1".
								String raceName = race != null ? Nvl.nvl(race.getRaceName(), "Lauf " + raceNumber) : "Lauf " + raceNumber; 
								tmp = tmp.replaceAll("<race>", raceName);
							} else
								tmp = tmp.replaceAll("<race>", "");
							tmp = tmp.replaceAll("<copies>", dfCopies.format(copies));
							sb.append(tmp);	
						}
					}
				} else {
					String transponderNumber = Format.lpad(eventCodeInput.getTextField().getText() + raceNumberCode
							+ dfRFID.format(snr), '0', 6);
					if (transponderNumber.length() > 6)
						throw new Exception("Transpondernummer hat mehr als 6 Stellen");
					String tmp = printTemplate.getLineTemplate();
					tmp = tmp.replaceAll("<start_nr>", ""+snr);
					tmp = tmp.replaceAll("<rfid>", transpOffset + transponderNumber);
					tmp = tmp.replaceAll("<rfid_print>", transponderNumber);
					tmp = tmp.replaceAll("<party>", "");
					if (printRace.getCheckBox().isSelected()) {
						if (race != null && !StringUtils.isEmpty(race.getRaceName()))
							tmp = tmp.replaceAll("<race>", race.getRaceName());
						else
							tmp = tmp.replaceAll("<race>", "Lauf " + raceNumber);
					}
					else
						tmp = tmp.replaceAll("<race>", "");
					tmp = tmp.replaceAll("<copies>", dfCopies.format(copies));
					sb.append(tmp);	
				}
			}
			
			output.setText(sb.toString());
			
			if (output.getText().length() > 0)
				printButton.setEnabled(true);
			else
				printButton.setEnabled(false);
				
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Runs even when generation failed, so a chosen template is remembered as long as a
			// path was read.
			if (!StringUtils.isEmpty(templatePath)) {
				globals.getConfig().setProperty("lastTransponderPrintTemplate",
						templatePath);
				globals.getConfig().saveConfig();
			}
		}
	}
	
	/**
	 * Copies the output line by line into a new file named with the current milliseconds, ending
	 * each line with CRLF whatever line breaks the text area holds.
	 */
	private void handlePrint() {
		File file = null;
		BufferedWriter bw = null;
		try {
			file = new File("./temp/tp_" + (new Date().getTime()) + ".txt");
			bw = new BufferedWriter(new FileWriter(file));
			BufferedReader reader = new BufferedReader(new StringReader(output.getText()));
			String line;
			while ((line = reader.readLine()) != null) {
				bw.write(line);
				bw.write("\r\n");
			}
			reader.close();
			bw.close();
			
			PrintService service = PrintServiceLookup.lookupDefaultPrintService();
			logger.debug("Druckername: " + service.getName());
			logger.debug("service.getName(): " + service.getName());
			// If the default printer's name contains "text" or "sx4", case-insensitively, notepad
			// prints the file directly with /p. Otherwise the file is only opened in notepad.
			if (service.getName().toLowerCase().indexOf("text") > -1
					|| service.getName().toLowerCase().indexOf("sx4") > -1) {
				String cmd[] = { "notepad", "/p", file.getAbsolutePath() };
				Runtime.getRuntime().exec(cmd);
			} else {
				String cmd[] = { "notepad", file.getAbsolutePath() };
				Runtime.getRuntime().exec(cmd);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, 
					e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				bw.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Counts transponders linked through parties to teams of the current race whose team number
	 * lies in the inclusive range [start, end]. It returns true when the count is at least one.
	 */
	private boolean transponderExists(int start, int end) throws Exception {
		int exists = 0;
		ResultSet rs = globals.getDBConn().execResultSet("select count(1) from transponders tr join parties p on tr.party_id = p.party_id "
				+ "join teams t on p.team_id = t.team_id and t.race_id = "+globals.getCurrentRaceID()+" and t.team_number >= "+start
				+" and t.team_number <= "+end);
		rs.next();
		exists = rs.getInt(1);
		DBConnection.closeResultSet(rs, true);
		return (exists != 0);
	}
	
	/**
	 * Trims the text and replaces é, ß and the German umlauts with ASCII spellings, for example
	 * "Größe" becomes "Groesse", before the name goes into <party>.
	 */
	private String cleanUp(String text) {
		text = text.trim();
		
		text = text.replaceAll("é", "e");
		text = text.replaceAll("ß", "ss");

		text = text.replaceAll("ä", "ae");
		text = text.replaceAll("ü", "ue");
		text = text.replaceAll("ö", "oe");

		text = text.replaceAll("Ä", "Ae");
		text = text.replaceAll("Ü", "Ue");
		text = text.replaceAll("Ö", "Oe");
		
		return text;
	}

	/**
	 * Attached to every option field, so pressing Enter anywhere runs the same generation as the
	 * Generate button.
	 */
	private class EnterListener implements KeyListener {
		public void keyReleased(KeyEvent event) {
		}

		public void keyTyped(KeyEvent event) {
		}

		public void keyPressed(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_ENTER) {
				handleOk();
			}
		}
	}
	
	/**
	 * The files are only marked with deleteOnExit, so they are removed when the JVM exits rather
	 * than when this window closes. The loop runs only when ./temp exists as a directory.
	 */
	private void deleteTempFiles() {
		File dir = new File("./temp");
		File[] files = dir.listFiles();
		if (dir.exists() && dir.isDirectory()) {
			for (int f = 0; f < files.length; f++)
				if (files[f].isFile() && files[f].getName().startsWith("tp_"))
						files[f].deleteOnExit();
		}

	}

}
