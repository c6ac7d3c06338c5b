/*
 * Offers a choice of result mode keyed by three string codes, and keeps the chosen code in its own
 * field instead of relying only on the selected item. Each requery builds a fresh inner model
 * whose entries depend on the mixed-mode flag, then reselects the stored code. The action listener
 * copies each new selection back into that field. Toggling the flag rebuilds the list, and if the
 * mixed entry is removed while it is chosen, the code falls back to race first.
 */
package gui.element.combobox;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import global.Globals;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import de.obbevo.util.Nvl;

public class ResultModeComboBox extends JxComboBox {
	
	public static final String RACE_MODE = "RACE";
	public static final String FASTEST_LAP_MODE = "FASTEST_LAP";
	public static final String MIXED_MODE = "MIXED";
	
	private String value;
	private boolean mixedModeEnabled=false;
	
	public ResultModeComboBox() {
		// requery runs while value is still null, so it selects nothing; the race default is
		// stored afterwards without selecting it.
		requery();
		value = RACE_MODE;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// getSelectedItem returns null when nothing is selected, so the
					// NullPointerException is swallowed and value keeps its last code.
					value = getSelectedItem().getValue();
				} catch (NullPointerException ex) {}
			}
		});
	}
	
	public void requery() {
		try {
			removeAllItems();
			setModel(new ResultModeComboBoxModel());
			if (value != null) {
				setSelection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setSelection() {
		setSelectedItem(value);
	}
	
	public void setValue(String value) {
		this.value = value;
		setSelection();
	}
	
	public String getValue() {
		return value;
	}

	public void setMixedModeEnabled(boolean mixedModeEnabled) {
		this.mixedModeEnabled = mixedModeEnabled;
		// Reset before requery so that the rebuilt list, which lacks the mixed entry, can still
		// match the stored code.
		if (!this.mixedModeEnabled && value.equals(MIXED_MODE)) {
			value = RACE_MODE;
		}
		requery();
	}

	public boolean isMixedModeEnabled() {
		return mixedModeEnabled;
	}

	public class ResultModeComboBoxModel extends JxComboBoxModel {

		public ResultModeComboBoxModel() {
			// The label comes from the config property RaceResultModeName, or the built-in text
			// when that property is absent.
			addElement(new JxComboBoxModelValue(RACE_MODE, Nvl.nvl(Globals.getInstance().getConfig().getProperty("RaceResultModeName"), "Rennen (Standard)")));
			addElement(new JxComboBoxModelValue(FASTEST_LAP_MODE, "Schnellste Runde"));
			// Reads the outer flag only when the model is built, so a changed flag takes effect
			// only through a new model.
			if (mixedModeEnabled) {
				addElement(new JxComboBoxModelValue(MIXED_MODE, "Enduro Lichtenberg"));
			}
		}
	}

}
