/*
 * Lists the teams assigned to one box, found by joining teams_list to boxes on box number within
 * the same race and filtering by box_id; the unassigned list subclasses it and reuses these
 * columns.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class BoxAssignedListModel extends JDBCTableModel
{
  public static final String COL_TEAM_ID = "team_id";
  public static final String COL_TEAM_NUMBER = "team_number";
  public static final String COL_CLASS = "team_class";
  public static final String COL_PARTY_NAME = "party_name";

  /**
   * Zero-based parameter positions; the +1 below turns them into JDBC's one-based placeholder
   * index.
   */
  public static final int PARAMETER_INDEX_BOX_ID = 0;
  public static final int PARAMETER_INDEX_RACE_ID = 1;

  public BoxAssignedListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    query =
    "select t.team_id,\n" +
    "       t.team_number,\n" +
    "       t.team_class,\n" +
    "       t.party_name\n" +
    "from   teams_list t\n" +
    "join   boxes b on  t.box = b.box_number\n" +
    "               and b.race_id = t.race_id\n" +
    "where b.box_id = ?";
  }

  @Override
  protected void initParameterNames()
  {
    parameterNames.put("box_id", PARAMETER_INDEX_BOX_ID + 1);
  }

  @Override
  protected void initColumns()
  {
    // Column keys equal the query's column labels, declared in select order.
    addColumn(COL_TEAM_ID, "team_id");
    addColumn(COL_TEAM_NUMBER, "Start-Nr.");
    addColumn(COL_CLASS, "Kl.");
    addColumn(COL_PARTY_NAME, "Teilnehmer");
  }
}
