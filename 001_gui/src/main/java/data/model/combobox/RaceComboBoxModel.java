/*
 * Offers the races of one event as combo box entries, race_id as value and race_number as text,
 * optionally headed by a blank entry.
 */
package data.model.combobox;

import data.model.combobox.common.JDBCComboBoxModel;
import data.model.combobox.common.JxComboBoxModelValue;

import database.JDBCConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("serial")
public class RaceComboBoxModel extends JDBCComboBoxModel
{
  private boolean showNullRace;

  public RaceComboBoxModel(JDBCConnection dbConn)
  {
    this(dbConn, false);
  }

  public RaceComboBoxModel(JDBCConnection dbConn, boolean showNullRace)
  {
    super(dbConn);
    this.showNullRace = showNullRace;
  }

  protected void createModelData(ResultSet rs) throws SQLException
  {
    // The "-1" blank entry is added before the queried rows.
    if (showNullRace)
    {
      JxComboBoxModelValue mo = new JxComboBoxModelValue("-1", "");
      addElement(mo);
    }
    super.createModelData(rs);
  }

  protected void initQuery()
  {
    // A race is listed when its party_pool_flag is 'N' or the second parameter is 'N'; e.g.
    // race_check_party_pool 'N' lists all races, while an unset or empty value binds NULL and
    // lists only races flagged 'N'.
    query = "select race_id,race_number from races where event_id = ? and 'N' in (party_pool_flag,?) order by race_number";
  }

  protected void initParameterNames()
  {
    parameterNames.put("event_id", 1);
    parameterNames.put("race_check_party_pool", 2);
  }
}
