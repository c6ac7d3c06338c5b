/*
 * Offers the export profiles found as config files in ./cfg/remote. A PUBLIC file yields one entry
 * per public export profile of the licence, valued as customer code, "###" and the lower-cased
 * file path. A LOCAL file yields one entry valued by that path. A LOCAL file is left out when its
 * result mode is MIXED and MixedResultModeEnabled is off. A file named a_local_race.cfg, in any
 * case, sets the default selection while the model is built. The action listener keeps value in
 * step with the user's choice.
 */
package gui.element.combobox;

import config.Config;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import global.Globals;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import util.Licence;

public class RemoteExportProfileComboBox extends JxComboBox {

	public static final String EXPORT_TYPE_PUBLIC = "PUBLIC";
	public static final String EXPORT_TYPE_LOCAL = "LOCAL";
	public static final String DEFAULT_FILENAME = "a_local_race.cfg";

	private final String CONFIG_PATH = "./cfg/remote";
	
	private String value;
	
	public RemoteExportProfileComboBox() {
		requery();

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Going through setValue caches the choice and reapplies it as the selection.
					setValue(getSelectedItem().getValue());
				} catch (NullPointerException npe) {}
			}
		});
	}

	@Override
	public void requery() {
		try {
			removeAllItems();
			// Building the model may overwrite value with the default file's entry; if no such
			// file exists, value keeps its previous content, and that is what gets reselected.
			setJxModel(new RemoteExportProfileComboBoxModel());
			setSelection();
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
	
	public class RemoteExportProfileComboBoxModel extends JxComboBoxModel {
		
		
		public RemoteExportProfileComboBoxModel() {
			
			File dir = new File(CONFIG_PATH);
			
			// If the directory is missing, the list stays empty.
			if (dir.isDirectory()) {
				
				File[] files = dir.listFiles();
				for (int i=0; i<files.length; i++) {
					// getProfileName gives "" for non-.cfg files, which only excludes LOCAL
					// entries; a PUBLIC file is listed whatever its name, as long as it can be
					// read.
					String profileName = getProfileName(files[i]);
					try {
						// Any exception while reading or evaluating a file is logged, and only
						// that file is skipped.
						Config conf = new Config(files[i].getAbsolutePath(), false);
						String exportType = conf.getProperty("ExportType");
						String resultMode = conf.getProperty("ResultMode");
												
						if (exportType.equals(EXPORT_TYPE_PUBLIC)) {
							Vector<Licence.PublicExportProfile> profiles = Globals.getInstance().getLicence().getPublicExportProfiles();
							for (int p=0; p<profiles.size(); p++) {
								String myProfileName = profiles.get(p).getProfileName();
								// The result mode labels each licence profile, so a profile "Club"
								// in mode RACE shows as "Club (Rennen)"; other modes leave the
								// name unchanged.
								if (resultMode.equals("FASTEST_LAP"))
									myProfileName += " (Schnellste Runden)";
								if (resultMode.equals("RACE"))
									myProfileName += " (Rennen)";
								if (resultMode.equals("MIXED"))
									myProfileName += " (Lichtenberg Mixed)";
								
								// With customer code C1 and file /x/cfg/remote/A.cfg, the value is
								// "C1###/x/cfg/remote/a.cfg", and the profile id is attached as a
								// Long.
								addElement(new JxComboBoxModelValue(profiles.get(p).getCustomerCode() + "###" + files[i].getAbsolutePath().toLowerCase(), myProfileName, Long.valueOf(profiles.get(p).getProfileId()), false));
								// Each licence profile overwrites the default, so the last profile
								// of the default file wins.
								if (files[i].getName().equalsIgnoreCase(DEFAULT_FILENAME))
									value = profiles.get(p).getCustomerCode() + "###" + files[i].getAbsolutePath().toLowerCase();
							}
						} else if (exportType.equals(EXPORT_TYPE_LOCAL) && !profileName.isEmpty() &&
								(!resultMode.equals("MIXED") || Globals.getInstance().getConfig().getBooleanProperty("MixedResultModeEnabled"))) {
							addElement(new JxComboBoxModelValue(files[i].getAbsolutePath().toLowerCase(), profileName));
							if (files[i].getName().equalsIgnoreCase(DEFAULT_FILENAME))
								value = files[i].getAbsolutePath().toLowerCase();
						}
					} catch (Exception e) {
						log.error(e);
					}
				}
				
			}
			
		}
		
		/**
		 * Returns the ProfileName property, the file name when that property is blank, or "" for a
		 * non-.cfg file or any failure while reading.
		 */
		private String getProfileName(File file){
			
			if (!file.getName().toLowerCase().endsWith(".cfg")) {
				return "";
			} else {
				try {
					Config conf = new Config(file.getAbsolutePath(), false);
					String profileName = conf.getProperty("ProfileName");
					if (!profileName.trim().isEmpty())
						return profileName;
					else
						return file.getName();
				} catch (Exception e) {
					return "";
				}
			}
		}
	}
}
