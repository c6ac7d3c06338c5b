package gui.element;

/**
 * Beschriftetes Textfeld für eine Uhrzeit im Format HH:mm:ss.
 */
public class LabeledTimeField extends LabeledTextField {

	public LabeledTimeField(String label, String text, int columns, int labelWidth) {
		super(label, text, columns, labelWidth);
		getTextField().setToolTipText("Format: HH:mm:ss");
	}
}
