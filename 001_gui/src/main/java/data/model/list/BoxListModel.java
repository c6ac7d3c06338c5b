/*
 * Lists the boxes of one race with their id, number and offset; race_id binds the single
 * placeholder.
 */
package data.model.list;

import data.Box;
import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

@SuppressWarnings("serial")
public class BoxListModel extends JDBCTableModel
{
  public static final String COL_BOX_ID = "box_id";
  public static final String COL_BOX_NUMBER = "box_number";
  public static final String COL_OFFSET = "box_offset";

  public BoxListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    query =
    "select b.box_id,\n" +
    "       b.box_number,\n" +
    "       b.box_offset\n" +
    "from boxes b\n" +
    "where b.race_id = ?";
  }

  @Override
  protected void initParameterNames()
  {
    parameterNames.put("race_id", 1);
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_BOX_ID, "box_id");
    // The number column's header comes from Box.getBoxFieldName rather than a literal; column keys
    // match the query's column labels.
    addColumn(COL_BOX_NUMBER, Box.getBoxFieldName());
    addColumn(COL_OFFSET, "+ Min.");
  }
}
