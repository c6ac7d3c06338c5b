/*
 * Builds and runs the settings dialog for one network reader terminal: host, port, timeout, a
 * start-booking flag, two millisecond intervals, and an on/off flag plus a power value for each of
 * four antennas. createForm builds the fields and then calls fillFields, which reads them from the
 * profile's terminal Config, or puts in defaults when there is none. The OK button runs checkForm
 * and, only if that passes, handleSave, which writes every field back under the same property
 * keys, saves the Config and closes the dialog. Power values are kept within minPower..maxPower
 * both when loading and when checking.
 */
package gui.dialog;

import config.Config;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.border.ComponentTitledBorder;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class KathreinTerminalOptionEditor extends TerminalOptionEditor {

	private LabeledTextField hostInput;
	private LabeledTextField portInput;
	private LabeledTextField timeoutInput;
	private LabeledCheckBox startFlagInput;
	private LabeledTextField supressSameIntervalInput;
	private LabeledTextField peakRssiIntervalInput;
	private JCheckBox antenna1CheckBox;
	private LabeledTextField antenna1PowerInput;
	private JCheckBox antenna2CheckBox;
	private LabeledTextField antenna2PowerInput;
	private JCheckBox antenna3CheckBox;
	private LabeledTextField antenna3PowerInput;
	private JCheckBox antenna4CheckBox;
	private LabeledTextField antenna4PowerInput;
	
	/**
	 * Label width shared by every labeled input, so the labels line up in one column.
	 */
	private final int labelWidth = 200;
	/**
	 * Upper power limit in dBm. It is used for clamping, for validation, and as the default when
	 * an AntennaPowerN property is missing.
	 */
	private final int maxPower = 33;
	private final int minPower = 0;


	/**
	 * Constructor calls super class
	 * 
	 */
	public KathreinTerminalOptionEditor() {
		super("Einstellungen");
		// Fixed size that holds the base panel and the four antenna panels stacked vertically.
		setSize(370, 560);
	}

	/**
	 * Creates the form (GUI-elements)
	 * 
	 */
	@Override
	public void createForm() {
		setLayout(new BorderLayout());	
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		this.add(mainPanel, BorderLayout.CENTER);
		
		// Connection-Panel
		JPanel basePanel = createTiteledPanel("Grundeinstellungen");
		// Host string input
		this.hostInput = new LabeledTextField("Host:", "", 10, labelWidth);
		basePanel.add(this.hostInput);
		// Port string input
		this.portInput = new LabeledTextField("Port:", "18100", 10, labelWidth);
		basePanel.add(this.portInput);
		// Timeout string input
		this.timeoutInput = new LabeledTextField("Timeout (ms):", "1000", 10, labelWidth);
		basePanel.add(this.timeoutInput);
		// StartFlag checkbox
		this.startFlagInput = new LabeledCheckBox("Startbuchung", false, labelWidth);
		basePanel.add(this.startFlagInput);
		// Interval for supressing transponders with same id
		this.supressSameIntervalInput = new LabeledTextField("gleiche Transp-Nr. unterdr.(ms):", "20000", 10, labelWidth);
		basePanel.add(this.supressSameIntervalInput);
		// Interval for setting peak rssi
		this.peakRssiIntervalInput = new LabeledTextField("Amp.-Intervall(ms):", "200", 10, labelWidth);
		basePanel.add(this.peakRssiIntervalInput);
		// VerticalLayout stacks the panels in the order they are added: base settings first, then
		// antennas 1 to 4.
		mainPanel.add(basePanel);

		// Antenna 1 panel
		this.antenna1CheckBox = new JCheckBox();
		// The checkbox is created first so the panel can place it in its border; its selection is
		// stored as AntennaFlag1.
		JPanel antenna1Panel = createTitledCheckBoxPanel("Antenne 1 (intern)", this.antenna1CheckBox);
		this.antenna1PowerInput = new LabeledTextField("Leistung (dBm):", "0", 2, labelWidth);
		antenna1Panel.add(this.antenna1PowerInput);
		mainPanel.add(antenna1Panel);

		// Antenna 2 panel
		this.antenna2CheckBox = new JCheckBox();
		JPanel antenna2Panel = createTitledCheckBoxPanel("Antenne 2 (intern)", this.antenna2CheckBox);
		this.antenna2PowerInput = new LabeledTextField("Leistung (dBm):", "0", 2, labelWidth);
		antenna2Panel.add(this.antenna2PowerInput);
		mainPanel.add(antenna2Panel);

		// Antenna 3 panel
		this.antenna3CheckBox = new JCheckBox();
		JPanel antenna3Panel = createTitledCheckBoxPanel("Antenne 3 (intern)", this.antenna3CheckBox);
		this.antenna3PowerInput = new LabeledTextField("Leistung (dBm):", "0", 2, labelWidth);
		antenna3Panel.add(this.antenna3PowerInput);
		mainPanel.add(antenna3Panel);

		// Antenna 4 panel
		this.antenna4CheckBox = new JCheckBox();
		JPanel antenna4Panel = createTitledCheckBoxPanel("Antenne 4 (intern)", this.antenna4CheckBox);
		this.antenna4PowerInput = new LabeledTextField("Leistung (dBm):", "0", 2, labelWidth);
		antenna4Panel.add(this.antenna4PowerInput);
		mainPanel.add(antenna4Panel);

		// OK end cancel button
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		// okButton is supplied by the superclass; only its listener is attached here.
		buttonPanel.add(this.okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Saving is blocked while any check fails, so handleSave only runs on values that
				// checkForm has accepted.
				if(checkForm())
					handleSave();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleCancel();
			}
		});
		// fillFields runs after this, at the end of createForm, because it writes into fields that
		// exist only once the form is built.
		this.add(buttonPanel, BorderLayout.SOUTH);

		// Fill the input elements
		fillFields();

	}

	/**
	 * Creates a panel with an border that contains a title. 
	 * 
	 * @param title: The title.
	 * @return: The panel.
	 */
	private JPanel createTiteledPanel(String title) {
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout());
		panel.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), 
						BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		return panel;
	}

	/**
	 * Creates a panel with an border that contains a title and a checkbox. 
	 * 
	 * @param title: The title.
	 * @param checkBox: The checkbox.
	 * @return: The panel.
	 */
	private JPanel createTitledCheckBoxPanel(String title, JCheckBox checkBox) {
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalLayout());
		// The same title goes on the checkbox and on the titled border that ComponentTitledBorder
		// wraps together with the checkbox and the panel.
		checkBox.setText(title);
		panel.setBorder(
				BorderFactory.createCompoundBorder(new ComponentTitledBorder(checkBox, panel, BorderFactory.createTitledBorder(title)), 
						BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		return panel;
	}

	@Override
	public void fillFields() {
		Config conf = null;
		logger.debug("fillFields");
		try {
			try {
				// A NullPointerException anywhere along profile, terminal or config is swallowed,
				// so a missing link leads to the default branch below instead of an error.
				conf = getProfile().getTerminal().getConfig();
			} catch(NullPointerException e) {}

			// Defaults for a missing config: antennas off at maxPower, and host, port and timeout
			// empty. These defaults differ from the initial values set in createForm.
			if(conf == null) {
				this.hostInput.getTextField().setText("");
				this.portInput.getTextField().setText("");
				this.timeoutInput.getTextField().setText("");
				this.startFlagInput.getCheckBox().setSelected(false);
				this.supressSameIntervalInput.getTextField().setText("20000");
				this.peakRssiIntervalInput.getTextField().setText("200");
				this.startFlagInput.getCheckBox().setSelected(false);
				this.antenna1CheckBox.setSelected(false);
				this.antenna1PowerInput.getTextField().setText("33");
				this.antenna2CheckBox.setSelected(false);
				this.antenna2PowerInput.getTextField().setText("33");
				this.antenna3CheckBox.setSelected(false);
				this.antenna3PowerInput.getTextField().setText("33");
				this.antenna4CheckBox.setSelected(false);
				this.antenna4PowerInput.getTextField().setText("33");

			} else {
				// fill in data from config
				this.hostInput.getTextField().setText(conf.getProperty("Host"));
				this.portInput.getTextField().setText(conf.getProperty("Port"));
				this.timeoutInput.getTextField().setText(conf.getProperty("Timeout"));
				// These keys must match the ones written in handleSave exactly, including the
				// spelling "SupressSameInteval", or saved values will not be read back.
				this.supressSameIntervalInput.getTextField().setText(conf.getProperty("SupressSameInteval", "20000"));
				this.peakRssiIntervalInput.getTextField().setText(conf.getProperty("PeakRssiInterval", "200"));
				// Only "Y" in any letter case selects the box; any other stored value leaves it
				// cleared.
				this.startFlagInput.getCheckBox().setSelected(conf.getProperty("StartFlag").equalsIgnoreCase("Y"));
				this.antenna1CheckBox.setSelected(conf.getProperty("AntennaFlag1").equalsIgnoreCase("Y"));
				// A missing AntennaPower1 shows maxPower (33); the value is then clamped by
				// fixPowerValues below.
				this.antenna1PowerInput.getTextField().setText(
						String.valueOf(conf.getIntegerProperty("AntennaPower1", this.maxPower)));
				this.antenna2CheckBox.setSelected(conf.getProperty("AntennaFlag2").equalsIgnoreCase("Y"));
				this.antenna2PowerInput.getTextField().setText(
						String.valueOf(conf.getIntegerProperty("AntennaPower2", this.maxPower)));
				this.antenna3CheckBox.setSelected(conf.getProperty("AntennaFlag3").equalsIgnoreCase("Y"));
				this.antenna3PowerInput.getTextField().setText(
						String.valueOf(conf.getIntegerProperty("AntennaPower3", this.maxPower)));
				this.antenna4CheckBox.setSelected(conf.getProperty("AntennaFlag4").equalsIgnoreCase("Y"));
				this.antenna4PowerInput.getTextField().setText(
						String.valueOf(conf.getIntegerProperty("AntennaPower4", this.maxPower)));
				// Clamp the power values to the allowed range
				fixPowerValues();
			}
		} catch(Exception e) {
			// Any failure while loading is logged and shown; the fields filled so far keep their
			// values.
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Checks and changes if necessary the power values of the antennas. 
	 */
	private void fixPowerValues() {
		// Each power field is rewritten in place with its clamped value, so stored values outside
		// the range show up already corrected.
		this.antenna1PowerInput.getTextField().setText(getFixedPowerValue(this.antenna1PowerInput.getTextField().getText()));
		this.antenna2PowerInput.getTextField().setText(getFixedPowerValue(this.antenna2PowerInput.getTextField().getText()));
		this.antenna3PowerInput.getTextField().setText(getFixedPowerValue(this.antenna3PowerInput.getTextField().getText()));
		this.antenna4PowerInput.getTextField().setText(getFixedPowerValue(this.antenna4PowerInput.getTextField().getText()));		
	}

	/**
	 * Checks the power values of the antennas and changes if necessary. 
	 * 
	 * @param value: The string contains the value.
	 * @return: The fixed value as a string.
	 */
	private String getFixedPowerValue(String value) {
		int intVal = 0;
		try{
			// Examples: "40" becomes 33, "-5" becomes 0, "17" stays 17.
			intVal = Integer.parseInt(value);
			if(intVal > this.maxPower)
				intVal = this.maxPower;
			if(intVal < this.minPower)
				intVal = this.minPower;
		} catch(Exception e) {
			// Input that is not an integer, including null, becomes 0 instead of an error.
			intVal = 0;
		}
		return String.valueOf(intVal);		
	}
	
	/**
	 * Checks the form for error. Presents error messages.  
	 * 
	 * @return: True if everything is ok otherwise false.
	 */
	public boolean checkForm() {
		// Each check runs only while all earlier ones have passed, so at most one error is
		// reported per click. Host, port and timeout are not checked here.
		boolean isOk = true;

		if(isOk) isOk = checkFieldMandatory(this.supressSameIntervalInput);
		if(isOk) isOk = checkFieldMandatory(this.peakRssiIntervalInput);
		if(isOk) isOk = checkFieldLong(this.supressSameIntervalInput, 0L, null);
		// The parsed suppression interval becomes the upper bound for the peak interval. Parsing
		// is reached only after the two checks above it have passed.
		if(isOk) isOk = checkFieldLong(this.peakRssiIntervalInput, 0L, Long.parseLong(this.supressSameIntervalInput.getText()));
		if(isOk) isOk = checkFieldInteger(this.antenna1PowerInput, minPower, maxPower);
		if(isOk) isOk = checkFieldInteger(this.antenna2PowerInput, minPower, maxPower);
		if(isOk) isOk = checkFieldInteger(this.antenna3PowerInput, minPower, maxPower);
		if(isOk) isOk = checkFieldInteger(this.antenna4PowerInput, minPower, maxPower);

		return isOk;
	}

	/**
	 * Save the input data
	 * 
	 */
	@Override
	public void handleSave () {
		try {	
			// An unreachable config throws here and is handled by the catch, which leaves the
			// dialog open.
			Config config = getProfile().getTerminal().getConfig();
			config.setProperty("Host", this.hostInput.getTextField().getText());
			config.setProperty("Port", this.portInput.getTextField().getText());
			config.setProperty("Timeout", this.timeoutInput.getTextField().getText());
			config.setProperty("SupressSameInteval", this.supressSameIntervalInput.getTextField().getText());
			config.setProperty("PeakRssiInterval", this.peakRssiIntervalInput.getTextField().getText());
			// Booleans are stored as "Y" or "N", which is the form that fillFields reads back.
			if(this.startFlagInput.getCheckBox().isSelected())
				config.setProperty("StartFlag", "Y");
			else
				config.setProperty("StartFlag", "N");
			if(this.antenna1CheckBox.isSelected())
				config.setProperty("AntennaFlag1", "Y");
			else
				config.setProperty("AntennaFlag1", "N");
			if(this.antenna2CheckBox.isSelected())
				config.setProperty("AntennaFlag2", "Y");
			else
				config.setProperty("AntennaFlag2", "N");
			if(this.antenna3CheckBox.isSelected())
				config.setProperty("AntennaFlag3", "Y");
			else
				config.setProperty("AntennaFlag3", "N");
			if(this.antenna4CheckBox.isSelected())
				config.setProperty("AntennaFlag4", "Y");
			else
				config.setProperty("AntennaFlag4", "N");
			config.setProperty("AntennaPower1", this.antenna1PowerInput.getText());
			config.setProperty("AntennaPower2", this.antenna2PowerInput.getText());
			config.setProperty("AntennaPower3", this.antenna3PowerInput.getText());
			config.setProperty("AntennaPower4", this.antenna4PowerInput.getText());			
			// The config is saved to its store before the dialog closes; if saving throws, dispose
			// is skipped and the user can retry or cancel.
			config.saveConfig();
			this.dispose();
		}
		catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The cancel button
	 * 
	 */
	@Override
	public void handleCancel() {
		this.dispose();
	}

	@Override
	protected void setLogger() {	
		// The logger is named after the runtime class.
		logger = Logger.getLogger(this.getClass());
	}
	
}
