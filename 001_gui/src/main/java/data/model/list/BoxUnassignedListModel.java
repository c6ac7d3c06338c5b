/*
 * Lists the teams of one race whose box matches no box of that race, reusing the assigned list's
 * columns.
 */
package data.model.list;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class BoxUnassignedListModel extends BoxAssignedListModel
{
  public BoxUnassignedListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    // nvl maps a missing box to '-1', so teams without a box are listed unless the race has a box
    // numbered '-1'.
    query =
    "select t.team_id,\n" +
    "       t.team_number,\n" +
    "       t.team_class,\n" +
    "       t.party_name\n" +
    "from   teams_list t\n" +
    "where  t.race_id = ?\n" +
    "  and  nvl(t.box,'-1') not in\n" +
    "  (\n" +
    "    select b.box_number\n" +
    "    from boxes b\n" +
    "    where b.race_id = t.race_id\n" +
    "  )";
  }

  @Override
  protected void initParameterNames()
  {
    parameterNames.put("race_id", 1);
  }
}
