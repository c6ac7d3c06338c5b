/*
 * Lists the transponder ids and numbers of one participant, ordered by number.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

/**
 * Transponder eines Teilnehmers (Parameter party_id).
 */
@SuppressWarnings("serial")
public class TransponderListModel extends JDBCTableModel
{
  public final static String COL_TRANSPONDER_ID = "transponder_id";
  public final static String COL_TRANSPONDER_NUMBER = "transponder_number";

  public TransponderListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    query = "select transponder_id, transponder_number" + crlf +
            "from transponders" + crlf +
            "where party_id = ?" + crlf +
            "order by transponder_number";
  }

  @Override
  protected void initParameterNames()
  {
    // If party_id is missing or empty, JDBCTableModel leaves the placeholder NULL, and the
    // comparison with NULL matches no rows.
    parameterNames.put("party_id", 1);
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_TRANSPONDER_ID, "transponder_id");
    addColumn(COL_TRANSPONDER_NUMBER, "Transponder");
  }
}
