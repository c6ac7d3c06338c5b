package gui.dialog;

import data.MXPoint;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.MXPointList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Editor for MX point entries
 * or
 * Punkteeintrag editieren
 */
@SuppressWarnings("serial")
public class MXPointEditor extends Editor {

	/**
	 * placeInput and pointsInput must hold integers when saving, because both are parsed with
	 * Integer.parseInt.
	 */
	private LabeledTextField placeInput;
	private LabeledTextField pointsInput;
	/**
	 * -1 when the editor was opened without a parameter. Any value of 0 or less is treated as a
	 * new entry.
	 */
	private int mxPointID;
	private MXPoint mxPoint;
	private JxButton saveButton;

	// Label width for the input fields
	private final int labelWidth = 100;

	/**
	 * For default values
	 *
	 */
	public MXPointEditor() {}


	/**
	 * For a given parent window the constructor is called
	 * @param parent
	 * 		Parent window
	 */
	public MXPointEditor(Requeryable parent) {
		super(parent);
	}
	
	public MXPointEditor(Requeryable parent, Parameter parameter) {
		super(parent, parameter);
	}

	/**
	 * Customizes the dialog
	 * 
	 */
	public void customize() {
		// ID of the point record
		if(parameter == null)
			mxPointID = -1;
		else
			mxPointID = parameter.getIntValue("point_id");
		// Define size values
		setSize(240, 160);
		setLocation(150,150);
		setResizable(false);
		// The title depends on mxPointID, so customize must read the parameter before this line.
		if(mxPointID <= 0)
			setTitle("Neuer Punkteeintrag");
		else
			setTitle("Punkteeintrag ändern");
		// Create the form
		createForm();
		// Fill in db data to the fields
		fillFields();
		// Focus is set after createForm and fillFields, because placeInput exists only after
		// createForm.
		setFocus(this.placeInput.getTextField());
	}

	/**
	 * Creates the form
	 * 
	 */
	public void createForm() {
		// Basic layout
		setLayout(new BorderLayout());
		// Main panel in middle
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory
				.createEtchedBorder()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		this.placeInput = new LabeledTextField("Platz:", "", 5, this.labelWidth);
		mainPanel.add(this.placeInput);
		this.pointsInput = new LabeledTextField("Punkte:", "", 5, this.labelWidth);
		mainPanel.add(this.pointsInput);
		add(mainPanel);
		// Buttons in south
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		this.saveButton = new JxButton("Speichern");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(this.saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		this.saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleOk();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleCancel();
			}
		});
		this.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Fills the fields with db-data
	 * or
	 * Füllt die Felder mit Daten
	 * 
	 */
	protected void fillFields() {
		try {
			// Read the data from db
			this.mxPoint = new MXPoint(this.mxPointID);
			// Fill in db data to the fields
			if(this.mxPointID > 0)
				this.placeInput.getTextField().setText(String.valueOf(this.mxPoint.getPlace()));
			else if(parent != null) {
				// Calculate the next free place
				this.mxPoint.setPointTypeID(parent.getParameter().getIntValue("mx_point_type_id"));
				// The point type must be set before getNextPlace is called, since it comes from
				// the parent's "mx_point_type_id" parameter.
				this.placeInput.getTextField().setText(String.valueOf(this.mxPoint.getNextPlace()));
			}
			// Points are filled for both new and existing entries from the loaded MXPoint.
			this.pointsInput.getTextField().setText(String.valueOf(this.mxPoint.getPoints()));
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes data to the db
	 * 
	 */
	public void handleSave () {
		try {			
			// An empty or non-numeric place or points field throws here, and the error is shown
			// with the dialog left open. If only points fails, the place has already been set on
			// mxPoint.
			this.mxPoint.setPlace(Integer.parseInt(this.placeInput.getTextField().getText()));
			this.mxPoint.setPoints(Integer.parseInt(this.pointsInput.getTextField().getText()));
			// Save the data
			this.mxPoint.saveData();
			// The parent is requeried after saveData so its list includes the saved entry.
			this.dispose();
    		requeryParent();
			// Only entries opened with ID -1 are selected in an MXPointList. Their ID is read
			// after saveData.
			if(this.mxPointID == -1 && (this.parent instanceof MXPointList)) {
				((MXPointList) this.parent).setSelectedParameter(Parameter.createSimple("point_id", this.mxPoint.getPointID()));
			}
		}
		catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Speichern der Punktedaten", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The cancel button
	 * or
	 * Abbrechen-Button
	 * 
	 */
	public void handleCancel() {
		this.dispose();
	}
	
	@Override
	protected void setLogger() {	
		log = Logger.getLogger(this.getClass());
	}


}
