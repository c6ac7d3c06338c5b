/*
 * Saves a start number typed into the field, on Enter or the Buchen button, as a manual booking
 * stamped with the moment of the action, then clears the field and reloads the list. The list is
 * bound to a race id: it starts on the current race, and onRaceChanged rebinds and reloads it when
 * RACE_ID_CHANGED is published. createForm must run first, because it creates the fields the
 * handlers use. dispose ends the subscription before the base class stores the position and closes
 * the window.
 */
package gui.manager;

import data.ManualBooking;

import global.Parameter;

import gui.Layout;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.ManualInputList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * Handeingabe: Startnummer eingeben und mit Enter eine manuelle Buchung zur aktuellen Uhrzeit
 * erzeugen. Die Liste zeigt die letzten Handbuchungen; rot markiert sind Startnummern, die im
 * aktuellen Lauf kein Team haben. Mehrere Fenster sind erlaubt.
 */
@SuppressWarnings("serial")
public class ManualInputManager extends Manager {

	public static final String ACTION = "ManualInputManager";

	private LabeledTextField teamNumberInput;

	private LabeledCheckBox startFlagInput;

	private ManualInputList manualInputList;

	/**
	 * The minimum is 250 by 300; when no position is stored, the default height of 450 leaves room
	 * for the list.
	 */
	public ManualInputManager() {
		super("Handeingabe");
		setMinimumSize(new Dimension(250, 300));
		defaultPosX = 60;
		defaultPosY = 60;
		defaultWidth = 250;
		defaultHeight = 450;
	}

	public void createForm() {
		setPosition();
		setLayout(new GridLayout(1, 1));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		// Eingabe
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridLayout(2, 1, 0, 2));
		inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		teamNumberInput = new LabeledTextField("Start-Nr.:", "", 8, 70);
		teamNumberInput.getTextField().setFont(new Font("Arial", Font.BOLD, 14));
		// Enter in the number field books, just like the button.
		teamNumberInput.getTextField().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleBooking();
			}
		});
		inputPanel.add(teamNumberInput);
		// Starts unchecked and is never reset, so the choice applies to every following booking
		// until it is changed.
		startFlagInput = new LabeledCheckBox("Startbuchung:", false, 70);
		inputPanel.add(startFlagInput);
		mainPanel.add(inputPanel, BorderLayout.NORTH);

		// Liste der letzten Buchungen
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new GridLayout(1, 1));
		listPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10), Layout.createListBorder()));
		try {
			manualInputList = new ManualInputList();
			manualInputList.setParameter(Parameter.createSimple("race_id", globals.getCurrentRaceID()));
			listPanel.add(new JScrollPane(manualInputList));
			// Runs inside the try: a failed query shows the dialog and leaves an empty list area,
			// since the scroll pane was already added.
			manualInputList.requery();
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Buchungsliste", JOptionPane.ERROR_MESSAGE);
		}
		mainPanel.add(listPanel, BorderLayout.CENTER);

		// Buttons
		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JxButton bookButton = new JxButton("Buchen");
		bookButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleBooking();
			}
		});
		buttonPanel.add(bookButton);
		JxButton closeButton = new JxButton("Schließen");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		add(mainPanel);
		// Laufwechsel abonnieren
		AnnotationProcessor.process(this);
		setVisible(true);
		// Requested after setVisible, because focus can only go to a component that is shown.
		teamNumberInput.getTextField().requestFocusInWindow();
	}

	/**
	 * Bucht die eingegebene Startnummer zur aktuellen Uhrzeit als manuelle Buchung.
	 */
	public void handleBooking() {
		// Zeitpunkt sofort festhalten
		Timestamp bookingTime = new Timestamp(System.currentTimeMillis());
		String teamNumber = teamNumberInput.getTextField().getText().trim();
		// A blank entry returns at once, with no dialog and no booking, and skips the focus
		// request at the end.
		if (teamNumber.isEmpty()) {
			return;
		}
		try {
			// Only checks the format; the trimmed text itself becomes the token, so "007" is
			// stored as "007" and "-5" also passes, while 3000000000 is beyond the int range and
			// is rejected as not a number.
			Integer.parseInt(teamNumber);
			ManualBooking booking = new ManualBooking();
			booking.setBookingTime(bookingTime);
			booking.setToken(teamNumber);
			booking.setStatus("A");
			booking.setStartBooking(startFlagInput.getCheckBox().isSelected());
			// If saving throws, the text stays in the field and the list is not reloaded, so the
			// same entry can be booked again.
			booking.saveData();
			teamNumberInput.getTextField().setText("");
			manualInputList.requery();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "\"Start-Nr.\" muss eine Zahl sein", "Fehler", JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler beim Speichern der Buchung: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		// Reached after a success and after either error, so the next number can be typed at once.
		teamNumberInput.getTextField().requestFocusInWindow();
	}

	/**
	 * Die Liste folgt dem aktuellen Lauf.
	 */
	@EventTopicSubscriber(topic = "RACE_ID_CHANGED")
	public void onRaceChanged(String topic, Integer id) {
		// Ignores a null id, and events that arrive before the list exists or after it failed to
		// build.
		if (id != null && manualInputList != null) {
			manualInputList.setParameter(Parameter.createSimple("race_id", (int) id));
			manualInputList.requery();
		}
	}

	public void handleCancel() {
		dispose();
	}

	@Override
	public void dispose() {
		// Unsubscribes first, so no race change reaches this window once it is closed.
		EventBus.unsubscribe("RACE_ID_CHANGED", this);
		super.dispose();
	}
}
