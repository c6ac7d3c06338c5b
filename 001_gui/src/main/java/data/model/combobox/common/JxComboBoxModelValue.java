/*
 * Combo box entry pairing a value with the text Swing shows through toString, plus an optional
 * Long id that equality can use instead of the value.
 */
package data.model.combobox.common;

import de.obbevo.util.Nvl;

public class JxComboBoxModelValue
{
  private Long id = null;
  private String value;
  private String description;
  private boolean isId = false;

  public JxComboBoxModelValue(String value, String description)
  {
    this.value = value;
    this.description = description;
    id = null;
    isId = false;
  }

  public JxComboBoxModelValue(String value, String description, Long id)
  {
    this(value, description, id, true);
  }

  /**
   * The three-argument constructor passes isId true, so entries built with an id compare by id.
   */
  public JxComboBoxModelValue(String value, String description, Long id, boolean isId)
  {
    this.value = value;
    this.description = description;
    this.id = id;
    this.isId = isId;
  }

  public String getValue()
  {
    return value;
  }

  public String getDescription()
  {
    return description;
  }

  @Override
  public String toString()
  {
    return description;
  }

  public Long getId()
  {
    return id;
  }

  public boolean isId()
  {
    return isId;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == null)
    {
      return false;
    }

    if (other instanceof JxComboBoxModelValue)
    {
      JxComboBoxModelValue otherValue = (JxComboBoxModelValue)other;
      if (isId)
      {
        // Id mode is decided by this object's isId alone; two null ids count as equal.
        return (getId() == null && otherValue.getId() == null) || (getId() != null && otherValue.getId() != null && otherValue.getId().equals(getId()));
      }
      else
      {
        // Missing values count as empty, so a null value equals "".
        return Nvl.nvl(otherValue.getValue(), "").equals(Nvl.nvl(getValue(), ""));
      }
    }
    else
    {
      return false;
    }
  }
}
