/*
 * Offers the boxes of one race as combo box entries, with box_id as the value and box_number as
 * the shown text, sorted by number.
 */
package data.model.combobox;

import data.model.combobox.common.JDBCComboBoxModel;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class BoxComboBoxModel extends JDBCComboBoxModel
{
  public BoxComboBoxModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  protected void initQuery()
  {
    query =
    "select b.box_id,\n" +
    "       b.box_number\n" +
    "from boxes b\n" +
    "where b.race_id = ?\n" +
    "order by box_number";
  }

  protected void initParameterNames()
  {
    // Parameter race_id binds to the single placeholder.
    parameterNames.put("race_id", 1);
  }
}
