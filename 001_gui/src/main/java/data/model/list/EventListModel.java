/*
 * Lists every event with its id, title and a combined location and address, ordered by id, with no
 * query parameters.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class EventListModel extends JDBCTableModel
{
  public static final String COL_EVENT_ID = "event_id";
  public static final String COL_TITLE = "title";
  public static final String COL_ADDRESS = "address";

  public EventListModel(JDBCConnection dbConn) throws Exception
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    // The address column joins location and address with a space and is labeled address to match
    // COL_ADDRESS.
    query =
    "select e.event_id,\n" +
    "       e.title,\n" +
    "       e.location || ' ' || e.address address\n" +
    "from events e\n" +
    "order by event_id";
  }

  @Override
  protected void initParameterNames()
  {
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_EVENT_ID, "event_id");
    addColumn(COL_TITLE, "Veranstaltung");
    addColumn(COL_ADDRESS, "Adresse");
  }
}
