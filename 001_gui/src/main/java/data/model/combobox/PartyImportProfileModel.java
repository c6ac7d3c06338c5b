/*
 * Fills a combo box once, at construction, from an import profile register: each key becomes an
 * entry's value and that profile's name its shown text.
 */
package data.model.combobox;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import importing.profile.PartyImportProfileRegister;

import java.util.Iterator;

@SuppressWarnings("serial")
public class PartyImportProfileModel extends JxComboBoxModel
{
  PartyImportProfileRegister profiles;

  public PartyImportProfileModel(PartyImportProfileRegister profiles)
  {
    this.profiles = profiles;
    Iterator<String> it = profiles.keySet().iterator();
    while (it.hasNext())
    {
      String key = it.next();
      // Entries follow the key set's order; the inherited requery does nothing, so this list stays
      // fixed.
      addElement(new JxComboBoxModelValue(key, profiles.getProfile(key).getName()));
    }
  }

  public PartyImportProfileRegister getProfiles()
  {
    return profiles;
  }
}
