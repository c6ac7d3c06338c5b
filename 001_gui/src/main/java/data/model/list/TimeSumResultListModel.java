/*
 * Builds a combined time-sum ranking from up to three races of the definition named by the
 * time_sum_result_def_id parameter. For each race, RaceResultListModel is queried and its rows are
 * merged by start number into one row per team. Each row keeps each race's laps and time in its
 * own pair of columns, plus running totals of both. requery owns the map of merged rows, lets
 * addRace fill it for race indexes 0, 1 and 2 in turn, then sorts the rows and replaces the
 * table's contents with them.
 */
package data.model.list;

import data.Laps;
import data.TimeSumResultDefinition;
import data.model.list.common.JxTableModel;

import database.JDBCConnection;

import global.Parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Vector;

import de.obbevo.util.Nvl;

/*
 * Über RaceResultListModel werden die Rennergebnisse der bis zu drei Läufe einer
 * Zeitsummen-Wertung abgerufen und je Startnummer addiert: gewertete Runden und Rennzeit.
 */
@SuppressWarnings("serial")
public class TimeSumResultListModel extends JxTableModel
{
  /**
   * Positions of the totals in each row vector; they must match the order of the addColumn calls
   * and the layout built in addRace, which is 7 leading values, 6 per-race values and then the two
   * totals.
   */
  private static final int LAPS_IN_ALL = 13;
  private static final int RACING_TIME_ALL = 14;

  private transient JDBCConnection dbConn;

  public TimeSumResultListModel(JDBCConnection dbConn)
  {
    super();
    this.dbConn = dbConn;
  }

  @Override
  protected void initColumns()
  {
    addColumn("team_id", "team_id");
    addColumn("place", "Platz");
    addColumn("team_number", "Start-Nr.");
    addColumn("team_class", "Kl.");
    addColumn("nation", "Nat.");
    addColumn("party_name", "Teilnehmer");
    addColumn("teamname", "Team");
    addColumn("laps_in1", "Rnd. 1");
    addColumn("racing_time1", "Zeit 1");
    addColumn("laps_in2", "Rnd. 2");
    addColumn("racing_time2", "Zeit 2");
    addColumn("laps_in3", "Rnd. 3");
    addColumn("racing_time3", "Zeit 3");
    addColumn("laps_in_all", "Rnd. ges.");
    addColumn("racing_time_all", "Zeit ges.");
  }

  /**
   * Ein Team, das in einem der Läufe aus der Wertung genommen wurde, bekommt Platz 999 und steht
   * am Ende. Die übrigen sind nach den gewerteten Runden (absteigend) und der Rennzeit
   * (aufsteigend) sortiert.
   */
  @Override
  public void requery()
  {
    try
    {
      LinkedHashMap<Integer, Vector<Object>> teams = new LinkedHashMap<Integer, Vector<Object>>();
      // Without a parameter, or with an id of zero or less, no race is read and the table ends up
      // empty.
      int definitionID = (parameter == null) ? -1 : parameter.getIntValue("time_sum_result_def_id");
      if (definitionID > 0)
      {
        TimeSumResultDefinition definition = new TimeSumResultDefinition(definitionID);
        addRace(teams, definition, definition.getRaceID1(), 0);
        addRace(teams, definition, definition.getRaceID2(), 1);
        addRace(teams, definition, definition.getRaceID3(), 2);
      }

      ArrayList<Vector<Object>> result = new ArrayList<Vector<Object>>(teams.values());
      Collections.sort(result, new Comparator<Vector<Object>>()
      {
        public int compare(Vector<Object> a, Vector<Object> b)
        {
          // Place is 0 for every scored team and 999 for teams out of the ranking, so comparing it
          // first moves those to the end. Laps then compare b with a, so more laps come first, and
          // time compares a with b, so a shorter time comes first.
          int c = ((Integer) a.get(1)).compareTo((Integer) b.get(1));
          if (c == 0)
            c = ((Double) b.get(LAPS_IN_ALL)).compareTo((Double) a.get(LAPS_IN_ALL));
          if (c == 0)
            c = ((Long) a.get(RACING_TIME_ALL)).compareTo((Long) b.get(RACING_TIME_ALL));
          return c;
        }
      });

      // Rows are replaced only after all races were read and sorted, so an exception from a race
      // query leaves the previous rows in place; it is rethrown unchecked.
      removeAllRows();
      for (Vector<Object> row : result)
      {
        addRow(row);
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Trägt die Runden und die Zeit eines Laufs in die Spalten des Laufs (0..2) ein und addiert sie.
   * Ein Lauf ohne ID (null oder <= 0) wird übergangen.
   */
  private void addRace(LinkedHashMap<Integer, Vector<Object>> teams, TimeSumResultDefinition definition, Integer raceID, int raceIndex) throws Exception
  {
    if (raceID == null || raceID.intValue() <= 0)
    {
      return;
    }
    new Laps("FINAL").fillLaps(raceID.intValue());
    RaceResultListModel raceResult = new RaceResultListModel(dbConn);
    Parameter raceResultParameter = Parameter.createSimple("race_id", raceID);
    raceResultParameter.put("team_classes", definition.getTeamClasses());
    raceResult.setParameter(raceResultParameter);
    raceResult.requery();

    for (int i = 0; i < raceResult.getRowCount(); i++)
    {
      Integer teamNumber = raceResult.getIntegerValueAt(i, "team_number");
      // Teams are matched by start number across races; a team missing from a race keeps null in
      // that race's two columns.
      Vector<Object> row = teams.get(teamNumber);
      if (row == null)
      {
        row = new Vector<Object>();
        row.add(raceResult.getIntegerValueAt(i, "team_id"));
        row.add(Integer.valueOf(0));
        row.add(teamNumber);
        row.add(raceResult.getValueAt(i, "team_class"));
        row.add(raceResult.getValueAt(i, "nation"));
        row.add(raceResult.getValueAt(i, "party_name"));
        row.add(raceResult.getValueAt(i, "teamname"));
        for (int c = 0; c < 6; c++)
        {
          row.add(null);
        }
        row.add(Double.valueOf(0));
        row.add(Long.valueOf(0));
        teams.put(teamNumber, row);
      }
      double lapsIn = raceResult.getDoubleValueAt(i, "laps_in");
      long racingTime = raceResult.getLongValueAt(i, "racing_time");
      // The race index selects the column pair: for index 1, laps go to column 9 (laps_in2) and
      // time to column 10 (racing_time2).
      row.set(7 + 2 * raceIndex, Double.valueOf(lapsIn));
      row.set(8 + 2 * raceIndex, Long.valueOf(racingTime));
      // Each race adds to the sums, which start at 0.0 and 0 when the row is created; for example,
      // 12 laps plus 10 laps gives 22.0.
      row.set(LAPS_IN_ALL, Double.valueOf((Double) row.get(LAPS_IN_ALL) + lapsIn));
      row.set(RACING_TIME_ALL, Long.valueOf((Long) row.get(RACING_TIME_ALL) + racingTime));
      // A missing out_flag counts as N; once any race sets place 999, no later race resets it.
      if (Nvl.nvl((String) raceResult.getValueAt(i, "out_flag"), "N").equals("Y"))
      {
        row.set(1, Integer.valueOf(999));
      }
    }
  }
}
