/*
 * Lists the team class definitions of one event for a table showing capacity, age and laps limits,
 * with optional filters on code, name, capacity and age. Each optional filter is written as nvl(?,
 * column), so a NULL parameter turns the condition into a comparison of the column with itself.
 * event_id has no such fallback, so without it no row matches. initParameterNames maps the seven
 * parameter keys to the placeholders in the order they appear.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

/**
 * @param pk                    Primärschlüssel (class_code-event_id)
 * @param class_code            Team-Klasse
 * @param capacity_enabled_flag Hubraumbeschränkung aktiv?
 * @param capacity_from         Hubraum von
 * @param capacity_to           Hubraum bis
 * @param age_enabled_flag      Altersbeschränkung aktiv?
 * @param age_from              Alter von
 * @param age_to                Alter bis
 */
public class TeamClassListModel extends JDBCTableModel
{
  /** Spaltenkonstante: [(pk) Primärschlüssel] */
  public final static String COL_PK = "pk";
  /** Spaltenkonstante: [(class_code) Team-Klasse] */
  public final static String COL_CLASS_CODE = "class_code";
  /** Spaltenkonstante: [(event_id) Veranstaltungs-ID] */
  public final static String COL_EVENT_ID = "event_id";
  /** Spaltenkonstante: [(class_name) Klassenbezeichnung] */
  public final static String COL_CLASS_NAME = "class_name";
  /** Spaltenkonstante: [(description) Klassenbeschreibung] */
  public final static String COL_DESCRIPTION = "description";
  /** Spaltenkonstante: [(capacity_enabled_flag) Hubraumbeschränkung aktiv?] */
  public final static String COL_CAPACITY_ENABLED_FLAG = "capacity_enabled_flag";
  /** Spaltenkonstante: [(capacity_from)  Hubraum von] */
  public final static String COL_CAPACITY_FROM = "capacity_from";
  /** Spaltenkonstante: [(capacity_to)  Hubraum bis] */
  public final static String COL_CAPACITY_TO = "capacity_to";
  /** Spaltenkonstante: [(age_enabled_flag)  Altersbeschränkung aktiv?] */
  public final static String COL_AGE_ENABLED_FLAG = "age_enabled_flag";
  /** Spaltenkonstante: [(age_from)  Alter von] */
  public final static String COL_AGE_FROM = "age_from";
  /** Spaltenkonstante: [(age_to)  Alter bis] */
  public final static String COL_AGE_TO = "age_to";
  /** Spaltenkonstante: [(laps_enabled_flag)  Rundenbeschränkung aktiv?] */
  public final static String COL_LAPS_ENABLED_FLAG = "laps_enabled_flag";
  /** Spaltenkonstante: [(laps_from)  Runden von] */
  public final static String COL_LAPS_FROM = "laps_from";
  /** Spaltenkonstante: [(laps_to)  Runden bis] */
  public final static String COL_LAPS_TO = "laps_to";

  public TeamClassListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    // pk joins code and event, so class A in event 3 gives A-3. The name filter applies upper to
    // both sides and uses like, so 'jun%' matches regardless of case. Missing capacity and age
    // bounds become the int minimum and maximum: with capacity 125, a class from 50 to 125 matches
    // and one from 126 with no upper bound does not. A NULL capacity or age parameter becomes the
    // class's own lower bound and passes. Rows whose enabled flag is NULL fail that test, since
    // NULL = NULL is not true. Laps limits are selected but not filtered.
    query = "select class_code || '-' || event_id as pk," + crlf +
            "       class_code," + crlf +
            "       event_id," + crlf +
            "       class_name," + crlf +
            "       description," + crlf +
            "       capacity_enabled_flag," + crlf +
            "       capacity_from," + crlf +
            "       capacity_to," + crlf +
            "       age_enabled_flag," + crlf +
            "       age_from," + crlf +
            "       age_to," + crlf +
            "       laps_enabled_flag," + crlf +
            "       laps_from," + crlf +
            "       laps_to" + crlf +
            "from team_classes" + crlf +
            "where event_id = ?" + crlf +
            " and nvl(class_code,'') = nvl(?,nvl(class_code,''))" + crlf +
            " and upper(nvl(class_name,'')) like upper(nvl(?,nvl(class_name,'')))" + crlf +
            " and capacity_enabled_flag = nvl(?,capacity_enabled_flag)" + crlf +
            " and nvl(?,nvl(capacity_from,-2147483648)) between nvl(capacity_from,-2147483648)  and nvl(capacity_to,2147483647)" + crlf +
            " and age_enabled_flag = nvl(?,age_enabled_flag)" + crlf +
            " and nvl(?,nvl(age_from,-2147483648)) between nvl(age_from,-2147483648) and  nvl(age_to,2147483647)";
  }

  @Override
  protected void initParameterNames()
  {
    // Positions follow the placeholders in initQuery; team_class_name at 3 is used as a like
    // pattern.
    parameterNames.put("event_id", 1);
    parameterNames.put("team_class", 2);
    parameterNames.put("team_class_name", 3);
    parameterNames.put("team_class_capacity_enabled_flag", 4);
    parameterNames.put("team_class_capacity", 5);
    parameterNames.put("team_class_age_enabled_flag", 6);
    parameterNames.put("team_class_age", 7);
  }

  @Override
  protected void initColumns()
  {
    // Columns are registered in select order, including the three laps columns that the query
    // returns but never filters on.
    addColumn(COL_PK, "pk");
    addColumn(COL_CLASS_CODE, "Klasse");
    addColumn(COL_EVENT_ID, "event_id");
    addColumn(COL_CLASS_NAME, "Bezeichnung");
    addColumn(COL_DESCRIPTION, "Beschreibung");
    addColumn(COL_CAPACITY_ENABLED_FLAG, "Hubraumbeschränkt");
    addColumn(COL_CAPACITY_FROM, "Hubraum von");
    addColumn(COL_CAPACITY_TO, "Hubraum bis");
    addColumn(COL_AGE_ENABLED_FLAG, "Altersbeschränkt");
    addColumn(COL_AGE_FROM,"Alter von");
    addColumn(COL_AGE_TO,"Alter bis");
    addColumn(COL_LAPS_ENABLED_FLAG, "Rundenbeschränkt");
    addColumn(COL_LAPS_FROM,"Runden von");
    addColumn(COL_LAPS_TO,"Runden bis");
  }
}
