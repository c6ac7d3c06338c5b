package gui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Prüft Start- und Endzeitpunkt aus je einem Datums- (dd.MM.yyyy) und Uhrzeitfeld (HH:mm:ss):
 * Das geprüfte Feld muss dem Format entsprechen, und das Ende darf nicht vor dem Start liegen
 * (gleich ist erlaubt). Der Vergleich wird nur auf den Endfeldern erzwungen: auf dem Enddatum
 * tagesgenau, auf der Endzeit sekundengenau.
 */
public class EndDateVerifier extends InputVerifier {

	private static final String DATE_PATTERN = "dd.MM.yyyy";
	private static final String TIME_PATTERN = "HH:mm:ss";

	private JTextField startDateField;
	private JTextField startTimeField;
	private JTextField endDateField;
	private JTextField endTimeField;
	private String pattern;
	private boolean adjustEndDate;

	/**
	 * @param pattern Format des geprüften Feldes
	 * @param adjustEndDate true (beim Startdatum): liegt das Enddatum vor dem neuen Startdatum oder
	 *            ist es leer, wird es auf das Startdatum gesetzt
	 */
	public EndDateVerifier(JTextField startDateField, JTextField startTimeField,
			JTextField endDateField, JTextField endTimeField, String pattern, boolean adjustEndDate) {
		this.startDateField = startDateField;
		this.startTimeField = startTimeField;
		this.endDateField = endDateField;
		this.endTimeField = endTimeField;
		this.pattern = pattern;
		this.adjustEndDate = adjustEndDate;
	}

	@Override
	public boolean verify(JComponent input) {
		if (!DateVerifier.isValid(((JTextComponent) input).getText().trim(), pattern)) {
			return false;
		}

		Date startDate = parse(startDateField, DATE_PATTERN);
		Date endDate = parse(endDateField, DATE_PATTERN);

		if (adjustEndDate && startDate != null && (endDate == null || endDate.before(startDate))) {
			endDateField.setText(startDateField.getText().trim());
			endDate = startDate;
		}

		if (input == endDateField) {
			return startDate == null || endDate == null || !endDate.before(startDate);
		}
		if (input == endTimeField) {
			Date start = parse(startDateField, startTimeField);
			Date end = parse(endDateField, endTimeField);
			return start == null || end == null || !end.before(start);
		}
		return true;
	}

	/**
	 * @return der Wert des Feldes oder null, wenn er nicht dem Format entspricht
	 */
	private static Date parse(JTextField field, String pattern) {
		return parse(field.getText().trim(), pattern);
	}

	private static Date parse(JTextField dateField, JTextField timeField) {
		if (parse(timeField, TIME_PATTERN) == null) return null;
		return parse(dateField.getText().trim() + " " + timeField.getText().trim(), DATE_PATTERN + " " + TIME_PATTERN);
	}

	private static Date parse(String text, String pattern) {
		if (!DateVerifier.isValid(text, pattern)) return null;
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
