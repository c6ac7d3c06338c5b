/*
 * Edits one terminal booking or creates a new one in a form dialog. customize reads booking_id
 * from the parameter, or uses -1 when there is none, and sets the title. It then calls createForm
 * to build the widgets and fillFields to load them, in that order, since filling needs the fields
 * to exist. fillFields keeps the TerminalBooking it constructs in the booking field. handleSave
 * writes the form values back into that same object and calls saveData, and it disposes the dialog
 * and requeries the parent only when no exception is thrown.
 */
package gui.dialog;

import data.TerminalBooking;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.BookingStatusComboBox;
import gui.element.list.TerminalBookingList;
import gui.util.DateVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Format;
import de.obbevo.util.Nvl;

public class TerminalBookingEditor extends Editor {

	/**
	 * Created in fillFields from bookingID and reused by handleSave, so it is null until
	 * fillFields has run.
	 */
	private TerminalBooking booking;
	/**
	 * A value of zero or less marks a new booking. It chooses the "Neue Buchung" title and the
	 * default field values, and after saving it triggers selection of the new row in the parent
	 * list.
	 */
	private int bookingID;
	private JxButton saveButton;

	private LabeledTextField transponderNumberInput;
	private LabeledTextField transponderFullNumberInput;
	private LabeledTextField bookingDateInput;
	private LabeledTextField bookingTimeInput;
	private LabeledTextField addressInput;
	private LabeledComponent statusInput;
	private LabeledCheckBox startFlagInput;

	private final int LabelWidth = 120;

	public TerminalBookingEditor() {
		super();
	}

	public TerminalBookingEditor(Requeryable parent) {
		super(parent);
	}

	public TerminalBookingEditor(Requeryable parent, Parameter parameter) {
		super(parent, parameter);
	}

	@Override
	public void customize() {
		if (parameter == null) {
			// Without a parameter the editor always opens for a new booking.
			bookingID = -1;
		} else {
			bookingID = parameter.getIntValue("booking_id");
		}

		setSize(400, 280);
		setLocation(150, 150);

		if (bookingID <= 0) {
			setTitle("Neue Buchung");
		} else {
			setTitle("Buchung ändern");
		}

		createForm();
		fillFields();
	}

	@Override
	public void createForm() {
		setLayout(new BorderLayout());

		// Main Panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		transponderNumberInput = new LabeledTextField("Transponder:", "", 20, LabelWidth);
		mainPanel.add(transponderNumberInput);

		transponderFullNumberInput = new LabeledTextField("Transp. (vollständig):", "", 20, LabelWidth);
		mainPanel.add(transponderFullNumberInput);

		// Created here, before the two verifiers below, because each DateVerifier receives this
		// button. It is added to the button panel further down.
		saveButton = new JxButton("Speichern");

		bookingDateInput = new LabeledTextField("Datum:", "", 8, LabelWidth);
		// handleSave later joins this field's text with the time field into one booking-time
		// string.
		bookingDateInput.getTextField().setInputVerifier(new DateVerifier("dd.MM.yyyy", saveButton));
		mainPanel.add(bookingDateInput);

		bookingTimeInput = new LabeledTextField("Zeit:", "", 8, LabelWidth);
		// The time pattern carries milliseconds after a comma, in addition to hours, minutes and
		// seconds.
		bookingTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss,SSS", saveButton));
		mainPanel.add(bookingTimeInput);

		addressInput = new LabeledTextField("Adresse:", "", 8, LabelWidth);
		mainPanel.add(addressInput);

		startFlagInput = new LabeledCheckBox("Startbuchung:", false, LabelWidth);
		mainPanel.add(startFlagInput);

		statusInput = new LabeledComponent("Status:", new BookingStatusComboBox(), LabelWidth);
		mainPanel.add(statusInput);

		add(mainPanel);

		// Button Bereich
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());

		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		// The help button is shown disabled and gets no listener.
		helpButton.setEnabled(false);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		// The save button goes through handleOk from the Editor base class rather than calling
		// handleSave itself.
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleOk();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});

		add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void fillFields() {
		try {
			// The booking object is constructed for new and existing IDs alike, so handleSave
			// always has an object to fill. Only for an ID above zero are its values copied into
			// the form.
			booking = new TerminalBooking(bookingID);
			if (bookingID > 0) {

				transponderNumberInput.getTextField().setText(booking.getToken());
				transponderFullNumberInput.getTextField().setText(booking.getTokenFull());
				bookingDateInput.getTextField().setText(booking.getBookingDateDsp());
				bookingTimeInput.getTextField().setText(booking.getBookingTimeDsp());
				addressInput.getTextField().setText(booking.getAddress());
				((BookingStatusComboBox) statusInput.getJComponent()).setValue(booking.getStatus());
				startFlagInput.getCheckBox().setSelected(booking.isStartBooking());

			} else {

				transponderNumberInput.getTextField().setText("");
				transponderFullNumberInput.getTextField().setText("");
				// A new booking starts with the current date and time, formatted by the shared
				// Format helper.
				bookingDateInput.getTextField().setText(Format.formatDate(new Date()));
				bookingTimeInput.getTextField().setText(Format.formatLongTime(new Date()));
				addressInput.getTextField().setText("0"); //default terminal 0 
				((BookingStatusComboBox) statusInput.getJComponent()).setValue("A");
				startFlagInput.getCheckBox().setSelected(false);
			}
		} catch (Exception e) {
			// A load failure is logged and shown in a message box. The fields set before the
			// failure keep their values.
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, "Fehler in der Anzeige des Laufs: " + e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleSave() {
		try {

			// Nvl turns a null text into an empty string so the check cannot fail on null. A field
			// holding only spaces is not empty and passes.
			if (Nvl.nvl(transponderNumberInput.getTextField().getText(), "").isEmpty()) {
				throw new Exception("Transpondernummer muss angegeben werden");
			}

			if (Nvl.nvl(bookingDateInput.getTextField().getText(), "").isEmpty()) {
				throw new Exception("Buchungsdatum muss angegeben werden");
			}

			if (Nvl.nvl(bookingTimeInput.getTextField().getText(), "").isEmpty()) {
				throw new Exception("Buchungszeit muss angegeben werden");
			}

			
			// The date text, one space and the time text are passed as a single string. Parsing it
			// is left to TerminalBooking.
			booking.setBookingTime((bookingDateInput.getTextField().getText() + " "
					+ bookingTimeInput.getTextField().getText()));

			// The full transponder number is optional and is stored as an empty string when blank.
			booking.setTokenFull(Nvl.nvl(transponderFullNumberInput.getTextField().getText(), ""));
			booking.setToken(Nvl.nvl(transponderNumberInput.getTextField().getText(), ""));
			booking.setAddress(Nvl.nvl(addressInput.getTextField().getText(), ""));
			booking.setStartBooking(startFlagInput.getCheckBox().isSelected());
			booking.setStatus(((BookingStatusComboBox) statusInput.getJComponent()).getValue());

			// If saveData throws, the catch below shows the error and the form stays open with the
			// entered values.
			booking.saveData();

			dispose();
			requeryParent();

			// This runs only for a booking opened as new (ID zero or less). Once the parent list has been
			// requeried, the newly saved row is selected by the ID the booking holds after saving.
			if (bookingID <= 0 && parent instanceof TerminalBookingList) {
				((TerminalBookingList) parent).setSelectedParameter(Parameter.createSimple(
						"booking_id", booking.getBookingID()));
			}

		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, "Fehler beim Anlegen der Buchung: " + e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleCancel() {
		// Cancel only closes the dialog; nothing in booking is saved.
		dispose();
	}

	@Override
	protected void setLogger() {
		// Assigns the base class's log field a logger named after this class, which both error
		// handlers write to.
		log = Logger.getLogger(this.getClass());
	}

}
