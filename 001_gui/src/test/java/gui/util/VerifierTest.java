package gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The input verifiers enable the save button only on valid input and keep the end of a race from
 * lying before its start.
 */
public class VerifierTest {

	@Test
	public void dateAndIntegerVerifiersSwitchTheButton() {
		JButton button = new JButton();
		JTextField field = new JTextField("31.02.2024");

		DateVerifier mandatory = new DateVerifier("dd.MM.yyyy", button);
		assertFalse(mandatory.verify(field));
		assertFalse(button.isEnabled());
		field.setText("29.02.2024");
		assertTrue(mandatory.verify(field));
		assertTrue(button.isEnabled());
		field.setText("");
		assertFalse(mandatory.verify(field));

		// Search form: empty is valid, and an invalid date lets the focus go but disables the button.
		DateVerifier optional = new DateVerifier("dd.MM.yyyy", button, false, true);
		assertTrue(optional.verify(field));
		field.setText("1.1.");
		assertTrue(optional.verify(field));
		assertFalse(button.isEnabled());

		field.setText("12:00:00,5x");
		assertFalse(new DateVerifier("HH:mm:ss,SSS", null).verify(field));

		IntegerVerifier integer = new IntegerVerifier(button);
		field.setText("12a");
		assertFalse(integer.verify(field));
		assertFalse(button.isEnabled());
		field.setText("42");
		assertTrue(integer.verify(field));
		assertTrue(button.isEnabled());
	}

	@Test
	public void endMayNotLieBeforeStart() {
		JTextField startDate = new JTextField("10.05.2024");
		JTextField startTime = new JTextField("10:00:00");
		JTextField endDate = new JTextField("10.05.2024");
		JTextField endTime = new JTextField("09:59:59");

		EndDateVerifier endTimeVerifier = new EndDateVerifier(startDate, startTime, endDate, endTime, "HH:mm:ss", false);
		EndDateVerifier endDateVerifier = new EndDateVerifier(startDate, startTime, endDate, endTime, "dd.MM.yyyy", false);
		assertFalse(endTimeVerifier.verify(endTime));
		// The start fields are not blocked; the date alone is compared by day.
		assertTrue(endTimeVerifier.verify(startTime));
		assertTrue(endDateVerifier.verify(endDate));
		endTime.setText("10:00:00");
		assertTrue(endTimeVerifier.verify(endTime));

		// The start-date verifier moves an earlier end date along to the new start date.
		startDate.setText("12.05.2024");
		assertFalse(endDateVerifier.verify(endDate));
		assertTrue(new EndDateVerifier(startDate, startTime, endDate, endTime, "dd.MM.yyyy", true).verify(startDate));
		assertEquals("12.05.2024", endDate.getText());
		assertTrue(endDateVerifier.verify(endDate));
	}
}
