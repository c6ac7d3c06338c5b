package data.model.list;

import data.Race;
import data.TeamClass;
import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

import java.util.ArrayList;

public abstract class ResultListModel extends JDBCTableModel
{
  /** Spaltenkonstante: [(team_id) Primärschlüssel des Teams] */
  public final static String COL_TEAM_ID = "team_id";
  /** Spaltenkonstante: [(place) Platz] */
  public final static String COL_PLACE = "place";
  /** Spaltenkonstante: [(team_number) Startnummer] */
  public final static String COL_TEAM_NUMBER = "team_number";
  /** Spaltenkonstante: [(team_class) Klasse] */
  public final static String COL_TEAM_CLASS = "team_class";
  /** Spaltenkonstante: [(nation) Nation] */
  public final static String COL_NATION = "nation";
  /** Spaltenkonstante: [(party_name) Teilnehmer] */
  public final static String COL_PARTY_NAME = "party_name";
  /** Spaltenkonstante: [(teamname) Name des Teams] */
  public final static String COL_TEAMNAME = "teamname";
  /** Spaltenkonstante: [(laps) gefahrene Runden] */
  public final static String COL_LAPS = "laps";
  /** Spaltenkonstante: [(laps_in) Runden in der Wertung (limitiert durch Zeitlimit)] */
  public final static String COL_LAPS_IN = "laps_in";
  /** Spaltenkonstante: [(racing_time) Rennzeit] */
  public final static String COL_RACING_TIME = "racing_time";
  /** Spaltenkonstante: [(deficit) Rückstand in Runden oder Zeit] */
  public final static String COL_DEFICIT = "deficit";
  /** Spaltenkonstante: [(finished_flag) Team beendete regulär die Zeit? Y=ja, N=nein] */
  public final static String COL_FINISHED = "finished_flag";
  /** Spaltenkonstante: [(penalty) Anzahl an angewendeten Strafminuten] */
  public final static String COL_PENALTY = "penalty";
  /** Spaltenkonstante: [(out_flag) Team wurde vorzeitig aus der Wertung genommen?] */
  public final static String COL_OUT = "out_flag";

  public final static String COL_MEMBERSHIP_FLAG = "membership_flag";

  public final static String COL_FASTEST_LAP = "fastest_lap_time";
  public final static String COL_LAP_TIME = "lap_time";

  protected transient Race race;

  public ResultListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  /**
   * Team classes come from the team_classes parameter, either as a list converted by TeamClass or
   * as a ready string; without either, the literal '' is returned.
   */
  protected String getTeamClasses()
  {
    ArrayList<String> teamClasses = null;

    if(    parameter != null
        && parameter.get("team_classes") instanceof ArrayList)
      return TeamClass.convertArrayToString((ArrayList<String>)parameter.get("team_classes"));

    if(    parameter != null
        && parameter.get("team_classes") instanceof String)
      return (String)parameter.get("team_classes");

    return "''";
  }

  protected String getTeamClassLapClause()
  {
    return TeamClass.getTeamClassLapClause(dbConn, getTeamClasses());
  }

  /**
   * Order matters: race is set first, then the query text is rebuilt and pStmt dropped before
   * loading. fillDeficit runs last, once super.requery() has loaded the rows.
   */
  @Override
  public void requery()
  {
    try
    {
      // race is only replaced when at least one parameter is present; otherwise the previous race
      // stays.
      if(    parameter != null
          && parameter.size() >= 1)
        race = new Race(parameter.getIntValue("race_id"));

      initQuery();
      pStmt = null;
      super.requery();

      fillDeficit();
    }
    catch (NullPointerException e)
    {
      throw e;
    }
    catch(Exception e)
    {
      // Other failures are rethrown unchecked because requery declares no exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * Called after every successful load to fill the deficit column.
   */
  protected abstract void fillDeficit();
}
