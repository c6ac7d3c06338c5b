/*
 * Lays out a fixed-width label on the left and an input component on the right, inside a
 * left-aligned flow panel; the labeled field classes build their rows on it.
 */
package gui.element;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Eingabezeile aus einer Beschriftung fester Breite (links) und einem Eingabe-Panel (Mitte), das
 * die eigentliche Komponente enthält.
 */
public class LabeledComponent extends JPanel {

	private JLabel label;
	private JComponent component;
	private JPanel inputPanel;

	public LabeledComponent(String label, JComponent component, int labelWidth) {
		super(new BorderLayout());
		this.label = new JLabel(label);
		// Only the width is fixed; the height stays the label's own preferred height, so rows
		// built with the same labelWidth line up their inputs.
		this.label.setPreferredSize(new Dimension(labelWidth, this.label.getPreferredSize().height));
		this.label.setLabelFor(component);
		this.component = component;

		// The flow panel keeps the component at its preferred size; callers can replace this
		// layout through getInputPanel.
		inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 1));
		inputPanel.add(component);

		add(this.label, BorderLayout.WEST);
		add(inputPanel, BorderLayout.CENTER);
	}

	public JComponent getJComponent() {
		return component;
	}

	public JLabel getLabel() {
		return label;
	}

	public JPanel getInputPanel() {
		return inputPanel;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passes the state on to the label and the component, which the panel alone would not
		// disable.
		super.setEnabled(enabled);
		label.setEnabled(enabled);
		component.setEnabled(enabled);
	}
}
