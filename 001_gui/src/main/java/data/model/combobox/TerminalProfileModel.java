/*
 * Fills a combo box once, at construction, from a terminal profile register: each key becomes an
 * entry's value and that profile's name its text; the inherited requery does nothing, so the list
 * stays fixed.
 */
package data.model.combobox;

import data.model.combobox.common.JxComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;
import data.terminal.profile.TerminalProfileRegister;

import java.util.Iterator;

@SuppressWarnings("serial")
public class TerminalProfileModel extends JxComboBoxModel
{
  TerminalProfileRegister profiles;

  public TerminalProfileModel(TerminalProfileRegister profiles)
  {
    this.profiles = profiles;
    Iterator<String> it = profiles.keySet().iterator();
    while (it.hasNext())
    {
      String key = it.next();
      addElement(new JxComboBoxModelValue(key, profiles.getProfile(key).getName()));
    }
  }

  public TerminalProfileRegister getProfiles()
  {
    return profiles;
  }
}
