/*
 * Lets the user pick a party import profile from the global register. Choosing an entry caches its
 * key and activates that profile. requery rebuilds the model and reselects whichever profile the
 * register reports as active.
 */
package gui.element.combobox;

import data.model.combobox.PartyImportProfileModel;

import global.Globals;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PartyImportProfileComboBox extends JxComboBox {

	private String value;
	private Globals globals = Globals.getInstance();
	
	public PartyImportProfileComboBox() {
		requery();

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// After caching the key, the matching profile is activated; no selection or an
					// unknown key ends in the swallowed NullPointerException.
					value = getSelectedItem().getValue();
					((PartyImportProfileModel)getModel()).getProfiles().getProfile(value).activateProfile();
				} catch (NullPointerException npe) {}
			}
		});
		
		setToolTipText("Auswahl des Import-Formats");
	}

	@Override
	public void requery() {
		try {
			removeAllItems();
			setModel(new PartyImportProfileModel(globals.getPartyImportProfileRegister()));
			// If the register has no active profile, the NullPointerException is ignored and the
			// new model stays without a reselected value.
			setValue(globals.getPartyImportProfileRegister().getActiveProfile().getKey());
		} catch (NullPointerException e) {
			// ignore
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelection() {
		setSelectedItem(value);
	}
	
	public void setValue(String value){
		this.value = value;
		setSelection();
	}

	public String getValue() {
		return value;
	}
}
