package data.model.list;

import data.Box;
import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

/**
 * Klasse vom Typ JDBCTableModel:<br /><br/>
 * Liste aller Teams für die übergebene Lauf-ID.<br /><br />
 * <p><b>Parameter</b></p><br />
 * <b>race_id</b> -> Lauf-ID (z.B. 3)
 *
 * @param team_id           Primärschlüssel des Teams (DB-Feld: team_id)
 * @param team_number       Startnummer des Teams (DB-Feld: team_number)
 * @param team_class        Team-Klasse (DB-Feld: team_class)
 * @param member_ship_flag  'Y', wenn mindestens ein Teilnehmer des Teams eine Mitgliedsnummer hat, sonst 'N'
 * @param box               Nr. der Box
 * @param party_name        Nachname des Teilnehmers (DB-Feld: party_name)
 */
public class TeamListModel extends JDBCTableModel
{
  /** Spaltenkonstante: [(team_id) Primärschlüssel des Teams] */
  public final static String COL_TEAM_ID = "team_id";
  /** Spaltenkonstante: [(team_number) Startnummer] */
  public final static String COL_TEAM_NUMBER = "team_number";
  /** Spaltenkonstante: [(team_class) Klasse] */
  public final static String COL_CLASS = "team_class";
  /** Spaltenkonstante: [(member_ship_flag) Basiert auf der Mitgliedsnummer, ob ein Teilnehmer Mitglied im veranstaltenden Verein ist] */
  public final static String COL_MEMBERSHIP_FLAG = "member_ship_flag";
  /** Spaltenkonstante: [(box) Boxennummer] */
  public final static String COL_BOX = "box";
  /** Spaltenkonstante: [(party_name) Nachname des Teilnehmers] */
  public final static String COL_PARTY_NAME = "party_name";

  public TeamListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    query = "select t.team_id," + crlf +
            "       t.team_number," + crlf +
            "       t.team_class" + crlf +
            ",       (select case when count(1) > 0 then 'Y' else 'N' end from parties p where p.team_id = t.team_id and trim(nullif(member_number,'')) <> '') as member_ship_flag," + crlf +
            "       t.box," + crlf +
            "       t.party_name" + crlf +
            "from teams_list t" + crlf +
            "where race_id = ?";
  }

  @Override
  protected void initParameterNames()
  {
    // race_id fills the query's only placeholder.
    parameterNames.put("race_id",1);
  }

  @Override
  protected void initColumns()
  {
    addColumn(COL_TEAM_ID,"team_id");
    addColumn(COL_TEAM_NUMBER, "Start-Nr.");
    addColumn(COL_CLASS, "Kl.");
    addColumn(COL_MEMBERSHIP_FLAG, "M");
    // The box column title comes from Box instead of a fixed text.
    addColumn(COL_BOX, Box.getBoxFieldName());
    addColumn(COL_PARTY_NAME, "Teilnehmer");
  }
}
