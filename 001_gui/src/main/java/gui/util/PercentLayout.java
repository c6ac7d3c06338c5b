package gui.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * GridBagLayout, das seine Zellen untereinander (makeVertical) oder nebeneinander
 * (makeHorizontal) anordnet und den Platz nach Prozentanteilen verteilt. Jeder Container braucht
 * ein eigenes PercentLayout.
 */
public class PercentLayout extends GridBagLayout {

	private int nextCell = 0;

	/**
	 * @return die Constraints für die nächste Zeile mit dem Anteil percent an der Höhe
	 */
	public GridBagConstraints makeVertical(double percent) {
		GridBagConstraints gbc = makeConstraints();
		gbc.gridx = 0;
		gbc.gridy = nextCell++;
		gbc.weightx = 1.0;
		gbc.weighty = percent / 100.0;
		return gbc;
	}

	/**
	 * @return die Constraints für die nächste Spalte mit dem Anteil percent an der Breite
	 */
	public GridBagConstraints makeHorizontal(double percent) {
		GridBagConstraints gbc = makeConstraints();
		gbc.gridx = nextCell++;
		gbc.gridy = 0;
		gbc.weightx = percent / 100.0;
		gbc.weighty = 1.0;
		return gbc;
	}

	private GridBagConstraints makeConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		return gbc;
	}
}
