/*
 * Lists every event as a combo box entry, event_id as value and title as text; the query needs no
 * parameters.
 */
package data.model.combobox;

import data.model.combobox.common.JDBCComboBoxModel;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class EventComboBoxModel extends JDBCComboBoxModel
{
  public EventComboBoxModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  protected void initQuery()
  {
    query =
    "select event_id,title from events order by event_id";
  }

  protected void initParameterNames()
  {
  }
}
