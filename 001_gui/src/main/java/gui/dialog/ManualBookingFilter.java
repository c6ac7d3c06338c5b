/*
 * Small dialog that edits a single team-number filter for the manual booking list. The constructor
 * builds the form, loads the last filter text from the config under FILTER_TEAM_NUMBER, shows the
 * dialog and focuses the input. Applying stores the text back into the config and publishes it on
 * the event bus. It then closes the dialog and requeries the given list with the text as its
 * booking_token parameter, so the filter is kept between sessions.
 */
package gui.dialog;

import global.Parameter;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.ManualBookingList;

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

public class ManualBookingFilter extends JxDialog {

	/**
	 * Config key for the filter text, read when the dialog opens and written each time the filter
	 * is applied.
	 */
	public final static String FILTER_TEAM_NUMBER = "ManualBookingFilterTeamNumber";
	private int BookingID;
	private ManualBookingList bookingList;
	private JxButton OkButton = new JxButton("Anwenden");
	private JxButton ResetButton = new JxButton("Zurücksetzen");

	private LabeledTextField TeamNumberInput;

	private final int LabelWidth = 115;

	public ManualBookingFilter(int BookingID, ManualBookingList bookingList) {
		super("Buchungsfilter");
		this.BookingID = BookingID;
		this.bookingList = bookingList;
		setSize(395, 135);
		setLocation(150, 150);
		setResizable(false);

		// The form must exist before fillFields writes into the text field and before the focus is
		// set on it.
		createForm();
		fillFields(BookingID);
		setVisible(true);
		setFocus(TeamNumberInput.getTextField());
	}

	public void createForm() {
		setLayout(new BorderLayout());

		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new VerticalLayout());
		MainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 5, 5,
								5), BorderFactory
								.createEtchedBorder()), BorderFactory
								.createEmptyBorder(10, 10, 10, 10)));

		TeamNumberInput = new LabeledTextField("Startnummer:", "", 20, LabelWidth);

		TeamNumberInput.getTextField().addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent keyEvent) {
			}

			public void keyTyped(KeyEvent keyEvent) {
			}

			public void keyPressed(KeyEvent kevt) {
				// Pressing Enter in the input applies the filter just like the Anwenden button.
				if (kevt.getKeyCode() == KeyEvent.VK_ENTER) {
					handleOk();
				}
			}
		});

		MainPanel.add(TeamNumberInput);

		add(MainPanel);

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
		TeamNumberInput.getTextField().setText(globals.getConfig().getProperty(FILTER_TEAM_NUMBER));
	}

	@Override
	public void handleOk() {
		String filter = TeamNumberInput.getTextField().getText();
		// Saving the config right away makes the filter survive a restart of the program.
		globals.getConfig().setProperty(FILTER_TEAM_NUMBER,filter);
		globals.getConfig().saveConfig();
		// Other listeners learn of the new filter text through the BOOKING_FILTER_CHANGED topic,
		// while the list passed in is updated directly below.
		EventBus.publish("BOOKING_FILTER_CHANGED", filter);
		this.dispose();
		bookingList.setParameter(Parameter.createSimple("booking_token", TeamNumberInput.getTextField().getText()));
		bookingList.requery();
	}

	private void handleReset() {
		// Reset only clears the input; the stored filter and the list change only when the filter
		// is applied afterwards.
		this.TeamNumberInput.getTextField().setText("");
		this.TeamNumberInput.getTextField().requestFocusInWindow();
	}

	@Override
	public void handleCancel() {
		this.dispose();
	}
}
