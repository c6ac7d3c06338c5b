/*
 * Lets the user set a transponder filter for a TerminalBookingList. The constructor builds the
 * form and fills the field from a stored config property, then shows the dialog and focuses the
 * field. Applying, by the Anwenden button or the Enter key, stores and saves the text in the
 * config and publishes it on the event bus. It then closes the dialog and hands the text to the
 * list as its booking_token parameter before requerying.
 */
package gui.dialog;

import global.Parameter;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.TerminalBookingList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;
import org.jdesktop.swingx.VerticalLayout;

public class TerminalBookingFilter extends JxDialog {

	/**
	 * Config key under which the last applied filter text persists, so the dialog reopens showing
	 * it.
	 */
	public static final String FILTER_TRANSPONDER_NUMBER = "TerminalBookingFilterTransponderNumber";

	private int BookingID;
	private TerminalBookingList bookingList;

	private JxButton OkButton = new JxButton("Anwenden");
	private JxButton ResetButton = new JxButton("Zurücksetzen");

	private LabeledTextField TransponderNumberInput;
	
	private final int LabelWidth = 115;

	public TerminalBookingFilter(int BookingID, TerminalBookingList bookingList) {
		super("Buchungsfilter");

		this.BookingID = BookingID;
		this.bookingList = bookingList;

		setSize(395, 135);
		setLocation(150, 150);
		setResizable(false);

		createForm();
		fillFields(BookingID);

		setVisible(true);
		setFocus(TransponderNumberInput.getTextField());
	}

	public void createForm() {
		setLayout(new BorderLayout());

		// Main Panel
		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new VerticalLayout());
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		TransponderNumberInput = new LabeledTextField("Transponder:", "", 20, LabelWidth);
		TransponderNumberInput.getTextField().addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter in the text field applies the filter exactly as the Anwenden button does.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					handleOk();
				}
			}
		});
		MainPanel.add(TransponderNumberInput);


		add(MainPanel);

		// Button Bereich
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());

		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);

		ButtonPanel.add(OkButton);
		ButtonPanel.add(ResetButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);

		OkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleOk();
			}
		});
		
		ResetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleReset();
			}
		});

		CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});

		add(ButtonPanel, BorderLayout.SOUTH);
	}

	private void fillFields(int BookingID) {
		// Shows the filter text that handleOk last stored under FILTER_TRANSPONDER_NUMBER.
		TransponderNumberInput.getTextField().setText(globals.getConfig().getProperty(FILTER_TRANSPONDER_NUMBER));
	}

	@Override
	public void handleOk() {
		String filter = TransponderNumberInput.getTextField().getText();
		// The property is set first and the config is saved right after, so the filter survives
		// reopening the dialog.
		globals.getConfig().setProperty(FILTER_TRANSPONDER_NUMBER, filter);
		globals.getConfig().saveConfig();
		bookingList.requery();
		
		// Subscribers to BOOKING_FILTER_CHANGED receive the raw filter text as entered.
		EventBus.publish("BOOKING_FILTER_CHANGED", filter);

		dispose();
		
		// The field is read again after dispose, and its text becomes the list's booking_token
		// parameter for the requery that follows.
		bookingList.setParameter(Parameter.createSimple("booking_token", TransponderNumberInput.getTextField().getText()));
		bookingList.requery();
	}

	private void handleReset() {
		// Reset only clears the field. The stored filter and the list stay as they were until the
		// filter is applied.
		TransponderNumberInput.getTextField().setText("");
		TransponderNumberInput.getTextField().requestFocusInWindow();
	}

	@Override
	public void handleCancel() {
		// Closes without touching the stored filter or the list.
		dispose();
	}

}
