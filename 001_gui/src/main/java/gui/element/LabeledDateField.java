package gui.element;

import gui.element.common.LabeledTextInput;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

/**
 * Beschriftetes Datumsfeld im Format dd.MM.yyyy.
 */
public class LabeledDateField extends LabeledComponent implements LabeledTextInput {

	public static final String DATE_PATTERN = "dd.MM.yyyy";

	private JTextField dateField;

	public LabeledDateField(String label, Date date, int columns, int labelWidth) {
		this(label, date, columns, labelWidth, true);
	}

	public LabeledDateField(String label, Date date, int columns, int labelWidth, boolean editable) {
		// Mindestens 8 Spalten, damit ein Datum wie 17.12.2026 ganz zu sehen ist.
		super(label, new JTextField(Math.max(columns, 8)), labelWidth);
		dateField = (JTextField) getJComponent();
		dateField.setToolTipText("Format: TT.MM.JJJJ");
		dateField.setEditable(editable);
		setDate(date);
	}

	public JTextField getTextField() {
		return dateField;
	}

	public JTextField getDateField() {
		return dateField;
	}

	/**
	 * @return das Datum als dd.MM.yyyy oder "", wenn keins eingetragen ist.
	 */
	public String getText() {
		return dateField.getText().trim();
	}

	/**
	 * null leert das Feld.
	 */
	public void setDate(Date date) {
		dateField.setText(date == null ? "" : new SimpleDateFormat(DATE_PATTERN).format(date));
	}

	public void setEditable(boolean editable) {
		dateField.setEditable(editable);
	}

	@Override
	public void setInputVerifier(InputVerifier verifier) {
		dateField.setInputVerifier(verifier);
	}
}
