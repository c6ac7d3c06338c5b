/*
 * Lists every point type from mx_point_types as a combo box entry, id as value and title as text,
 * with no query parameters.
 */
package data.model.combobox;

import data.model.combobox.common.JDBCComboBoxModel;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class MXPointTypeComboBoxModel extends JDBCComboBoxModel
{
  public MXPointTypeComboBoxModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  protected void initQuery()
  {
    query = "select point_type_id,title from mx_point_types order by point_type_id";
  }

  protected void initParameterNames()
  {
  }
}
