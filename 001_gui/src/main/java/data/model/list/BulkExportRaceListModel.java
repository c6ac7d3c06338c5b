/*
 * Lists only the event's races flagged for bulk export, showing race id and number.
 */
package data.model.list;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class BulkExportRaceListModel extends RaceListModel
{
  public BulkExportRaceListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  protected void initQuery()
  {
    query =
    "select r.race_id,\n" +
    "       r.race_number\n" +
    "from races r\n" +
    "where event_id = ?\n" +
    "  and bulk_export_flag = 'Y'";
  }

  @Override
  protected void initColumns()
  {
    // Only the two selected columns are declared, replacing the inherited column set.
    addColumn("race_id", "race_id");
    addColumn("race_number", "Lauf");
  }
}
