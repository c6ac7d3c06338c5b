/*
 * Dialog for creating or changing one manual booking. customize takes the booking ID from the
 * optional parameter, picks the title, then builds the form and fills it. That order is required
 * because fillFields writes into the inputs that createForm creates. fillFields loads a
 * ManualBooking for the ID and either copies its stored values into the inputs or, for a new
 * booking, pre-fills the current date and time. handleSave checks the inputs and writes them back
 * into that same booking object. It then saves it, closes the dialog and refreshes the parent.
 */
package gui.dialog;

import data.ManualBooking;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.BookingStatusComboBox;
import gui.element.list.ManualBookingList;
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

/**
 * Display and edit form for manual bookings
 *
 */
public class ManualBookingEditor extends Editor {

	/**
	 * Loaded in fillFields and reused by handleSave, which writes the edited values back into this
	 * same instance before saving it.
	 */
	private ManualBooking booking;

	/**
	 * Set to -1 when no parameter was given; any value of 0 or below is treated as a new booking
	 * for the title and the field defaults.
	 */
	private int BookingID;

	private JxButton saveButton;

	private LabeledTextField teamNumberInput;

	private LabeledTextField bookingDateInput;
	private LabeledTextField bookingTimeInput;
	private LabeledComponent statusInput;
	private LabeledCheckBox startFlagInput;

	/**
	 * Common label column width passed to every labelled input so that the fields line up.
	 */
	private final int LabelWidth = 115;

	public ManualBookingEditor() {
		super();
	}

	public ManualBookingEditor(Requeryable parent) {
		super(parent);
	}

	public ManualBookingEditor(Requeryable parent, Parameter parameter) {
		super(parent,parameter);
	}

	@Override
	public void customize() {
		// Without a parameter the dialog opens for a new booking; otherwise the ID comes from the
		// booking_id entry.
		if (parameter == null) {
			BookingID = -1;
		}
		else {
			BookingID = parameter.getIntValue("booking_id");
		}
		setSize(270, 230);
		setLocation(150, 150);
		if (BookingID <= 0) {
			setTitle("Neue Buchung");
		}
		else {
			setTitle("Buchung ändern");
		}
		createForm();
		fillFields();
	}

	@Override
	public void createForm() {
		setLayout(new BorderLayout());

		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new VerticalLayout());
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		teamNumberInput = new LabeledTextField("Startnummer:", "", 8, LabelWidth);
		MainPanel.add(teamNumberInput);

		// Created before the date and time inputs because each DateVerifier is handed this button.
		saveButton = new JxButton("Speichern");

		bookingDateInput = new LabeledTextField("Datum:", "", 8, LabelWidth);
		// The patterns dd.MM.yyyy here and HH:mm:ss,SSS below are the two halves that handleSave
		// later joins with a space.
		bookingDateInput.getTextField().setInputVerifier(new DateVerifier("dd.MM.yyyy",saveButton));
		MainPanel.add(bookingDateInput);

		bookingTimeInput = new LabeledTextField("Zeit:", "", 8, LabelWidth);
		bookingTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss,SSS",saveButton));
		MainPanel.add(bookingTimeInput);

		startFlagInput = new LabeledCheckBox("Startbuchung:", false, LabelWidth);
		MainPanel.add(startFlagInput);

		statusInput = new LabeledComponent("Status:", new BookingStatusComboBox(), LabelWidth);
		MainPanel.add(statusInput);

		add(MainPanel);

		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());

		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		ButtonPanel.add(saveButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);

		saveButton.addActionListener(new ActionListener() {
			@Override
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
	}

	@Override
	protected void fillFields() {
		try {
			// The booking object is constructed for new bookings too, so handleSave has an
			// instance to fill; only a positive ID copies its stored values into the inputs.
			booking = new ManualBooking(BookingID);
			if (BookingID > 0) {
				teamNumberInput.getTextField().setText(booking.getToken());
				bookingDateInput.getTextField().setText(booking.getBookingDateDsp());
				bookingTimeInput.getTextField().setText(booking.getBookingTimeDsp());
				((BookingStatusComboBox)statusInput.getJComponent()).setValue(booking.getStatus());
				startFlagInput.getCheckBox().setSelected(booking.isStartBooking());
			}
			else {
				// New booking: empty team number, current date and time formatted by Format,
				// status code A and no start flag.
				teamNumberInput.getTextField().setText("");
				bookingDateInput.getTextField().setText(Format.formatDate(new Date()));
				bookingTimeInput.getTextField().setText(Format.formatLongTime(new Date()));
				((BookingStatusComboBox)statusInput.getJComponent()).setValue("A");
				startFlagInput.getCheckBox().setSelected(false);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler in der Anzeige des Laufs",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void handleSave() {
		try {
			// The three required inputs are checked in order, with null counting as empty through
			// Nvl; the first empty one aborts the save with its message, so nothing is written and
			// the dialog remains open.
			if (Nvl.nvl(teamNumberInput.getTextField().getText(),"").isEmpty()) {
				throw new Exception("Transpondernummer muss angegeben werden");
			}
			if (Nvl.nvl(bookingDateInput.getTextField().getText(),"").isEmpty()) {
				throw new Exception("Buchungsdatum muss angegeben werden");
			}
			if (Nvl.nvl(bookingTimeInput.getTextField().getText(),"").isEmpty()) {
				throw new Exception("Buchungszeit muss angegeben werden");
			}

			// Date and time are combined into one string of the form dd.MM.yyyy HH:mm:ss,SSS
			// before being handed to the booking.
			booking.setBookingTime(bookingDateInput.getTextField().getText() + " " + bookingTimeInput.getTextField().getText());
			booking.setToken(Nvl.nvl(teamNumberInput.getTextField().getText(),""));
			// Bookings saved through this dialog always get an empty address.
			booking.setAddress("");
			booking.setStartBooking(startFlagInput.getCheckBox().isSelected());
			booking.setStatus(((BookingStatusComboBox)statusInput.getJComponent()).getValue());
			booking.saveData();
			// Closing and requerying happen only after saveData returns; if it throws, the catch
			// below keeps the dialog open with the user's input intact.
			dispose();
			requeryParent();
			// Only the -1 case, meaning no parameter, reselects the new row, using the ID the
			// booking holds after saving; a parent that is not a ManualBookingList is only
			// requeried.
			if (this.BookingID == -1 && parent instanceof ManualBookingList) {
				((ManualBookingList)parent).setSelectedParameter(Parameter.createSimple("booking_id", booking.getBookingID()));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Fehler beim Anlegen der Buchung",
					JOptionPane.ERROR_MESSAGE);

		}
	}

	@Override
	public void handleCancel() {
		dispose();
	}

	@Override
	protected void setLogger() {
		log = Logger.getLogger(getClass());
	}

}
