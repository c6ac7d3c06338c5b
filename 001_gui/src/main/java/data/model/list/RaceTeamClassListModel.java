/*
 * Lists the distinct team classes entered in one race, sorted, as a one-column table; race_id is
 * registered at index 1, the query's only placeholder.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

public class RaceTeamClassListModel extends JDBCTableModel
{
  /** Spaltenkonstante: [(team_class) Klasse] */
  public final static String COL_TEAM_CLASS = "team_class";

  public RaceTeamClassListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    // group by folds duplicates, so a race with five class-A teams yields a single A row.
    query = "select team_class as team_class" + crlf +
            "from teams" + crlf +
            "where race_id = ?" + crlf +
            "group by team_class" + crlf +
            "order by team_class";
  }

  @Override
  protected void initParameterNames()
  {
    parameterNames.put("race_id", 1);
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_TEAM_CLASS, "Klasse");
  }
}
