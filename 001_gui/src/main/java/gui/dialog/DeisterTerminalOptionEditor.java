/*
 * Edits the connection options held in a terminal profile's Config: host, port, timeout in
 * milliseconds and a start-booking flag. createForm lays out the fields and buttons, then calls
 * fillFields, which loads the values from getProfile().getTerminal().getConfig(). handleSave
 * writes the field texts back into that same Config, persists it with saveConfig and closes the
 * dialog. Values are stored as the typed strings, and the flag is stored as Y or N.
 */
package gui.dialog;

import config.Config;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

/**
 * KLASSE: DeisterTerminalOptionEditor
 */
public class DeisterTerminalOptionEditor
		extends TerminalOptionEditor {

	// Textfelder
	private LabeledTextField hostInput;

	private LabeledTextField portInput;

	private LabeledTextField timeoutInput;

	/**
	 * Stored as the property StartFlag, with the value Y when checked and N otherwise.
	 */
	private LabeledCheckBox startFlagInput;

	/**
	 * Shared label width so that the inputs of all four rows line up.
	 */
	private final int labelWidth = 100;

	/**
	 * Konstruktor: Erzeugt das Optionsfenster
	 */
	public DeisterTerminalOptionEditor() {
		super("Einstellungen");

		this.setSize(260, 220);
	}

	/**
	 * Erzeugen des Fensterlayouts
	 */
	public void createForm() {

		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());

		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5),
						BorderFactory.createEtchedBorder()),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		hostInput = new LabeledTextField("Host:", "", 10, labelWidth);
		mainPanel.add(hostInput);

		// The Port and Timeout defaults are overwritten by fillFields at the end of this method: a
		// reachable Config supplies its values, and otherwise all fields are cleared.
		portInput = new LabeledTextField("Port:", "2101", 10, labelWidth);
		mainPanel.add(portInput);

		timeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, labelWidth);
		mainPanel.add(timeoutInput);

		// The label is left empty and the text sits on the check box itself, so labelWidth indents
		// it in line with the inputs above.
		startFlagInput = new LabeledCheckBox("", false, labelWidth);
		startFlagInput.getCheckBox().setText("Startbuchung");
		mainPanel.add(startFlagInput);

		add(mainPanel);

		// Buttonbereich
		JPanel ButtonPanel = new DefaultButtonPanel();

		ButtonPanel.setLayout(new FlowLayout());

		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);

		// okButton is inherited from the superclass, and its listener calls handleOk.
		ButtonPanel.add(okButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleOk();
			}
		});
		CancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});

		add(ButtonPanel, BorderLayout.SOUTH);

		fillFields();
	}

	/**
	 * Füllt die Felder des Fensters mit den Configdaten des Terminals.
	 */
	@Override
	public void fillFields() {

		logger.debug("fillFields");

		Config conf = null;
		try {
			// A NullPointerException anywhere in the profile-to-config chain leaves conf null, so
			// a missing profile, terminal or config clears the fields instead of raising an error.
			try {
				conf = getProfile().getTerminal().getConfig();
			} catch (NullPointerException e) {
				// wenn Config gefuellt ist, dann ist das Terminal-Objekt fertig
				// initialisiert
			}
			if (conf == null) {
				hostInput.getTextField().setText("");
				portInput.getTextField().setText("");
				timeoutInput.getTextField().setText("");
				startFlagInput.getCheckBox().setSelected(false);
			} else {
				hostInput.getTextField().setText(conf.getProperty("Host"));
				portInput.getTextField().setText(conf.getProperty("Port"));
				timeoutInput.getTextField().setText(conf.getProperty("Timeout"));
				// Only Y, in either case, checks the box; N, any other value or a missing property
				// leaves it unchecked.
				startFlagInput.getCheckBox().setSelected(
						"Y".equalsIgnoreCase(conf.getProperty("StartFlag")));
			}
		} catch (Exception e) {
			// Other failures while filling are logged with their stack trace and shown to the
			// user, which can leave the fields partly filled.
			logger.error(e.getMessage(), e);

			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Übernimmt die Werte der Form und speichert sie in der Config.
	 */
	public void handleSave() {
		try {

			// Unlike in fillFields, a missing profile, terminal or config here drops into the
			// catch below, and the dialog stays open.
			Config config = getProfile().getTerminal().getConfig();

			// Eingaben übernehmen
			config.setProperty("Host", hostInput.getTextField().getText());
			// Port and Timeout are saved exactly as typed, without being parsed as numbers.
			config.setProperty("Port", portInput.getTextField().getText());
			config.setProperty("Timeout", timeoutInput.getTextField().getText());

			if (startFlagInput.getCheckBox().isSelected()) {
				config.setProperty("StartFlag", "Y");
			} else {
				config.setProperty("StartFlag", "N");
			}

			// Config speichern
			config.saveConfig();

			// The dialog closes only after saveConfig has succeeded; any exception keeps it open
			// and shows the exception's message.
			dispose();

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Schließt den Dialog
	 */
	public void handleCancel() {
		this.dispose();
	}

	@Override
	protected void setLogger() {
		// The logger is named after the runtime class, so a subclass logs under its own name.
		logger = Logger.getLogger(getClass());
	}
}
