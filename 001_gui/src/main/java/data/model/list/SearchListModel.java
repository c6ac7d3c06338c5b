/*
 * Runs a full-text search over teams and participants for one event and lists the matching teams
 * with a relevance score. initQuery takes the event and keyword from the parameters, falling back
 * to the event currently set in Globals, and picks either an empty-result query or the search
 * query. createResultSet then binds the reformatted keyword and the event ID twice. requery
 * rebuilds the query text on every call, so a changed keyword can switch between the two forms.
 */
package data.model.list;

import data.model.list.common.JDBCTableModel;

import database.JDBCConnection;

import global.Globals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import de.obbevo.util.Nvl;

public class SearchListModel extends JDBCTableModel
{
  /** Spaltenkonstante: [(team_id) Primärschlüssel des Teams] */
  public final static String COL_TEAM_ID = "team_id";
  /** Spaltenkonstante: [(race_id) Primärschlüssel des Laufs] */
  public final static String COL_RACE_ID = "race_id";
  /** Spaltenkonstante: [(team_number) Startnummer] */
  public final static String COL_TEAM_NUMBER = "team_number";
  /** Spaltenkonstante: [(team_class) Klasse] */
  public final static String COL_CLASS = "team_class";
  /** Spaltenkonstante: [(race_number) Lauf-Nr.] */
  public final static String COL_RACE_NUMBER = "race_number";
  /** Spaltenkonstante: [(party_name) Nachname des Teilnehmers] */
  public final static String COL_PARTY_NAME = "party_name";
  /** Spaltenkonstante: [(team_name) Name des Teams] */
  public final static String COL_TEAMNAME = "team_name";
  /** Spaltenkonstante: [(score) Score] */
  public final static String COL_SCORE = "score";

  /**
   * Holds the keyword as read from search_data until createResultSet replaces it with the
   * formatted form; initQuery reads it afresh on each requery.
   */
  private String keyword = "";
  /**
   * Event that limits the hits; it stays -1 only until initQuery first runs.
   */
  private int eventID = -1;
  
  public SearchListModel(JDBCConnection dbConn)
  {
    super(dbConn);
  }

  @Override
  protected void initQuery()
  {
    if( parameter != null &&
        parameter.containsKey("event_id"))
      eventID = parameter.getIntValue("event_id");
    else
      eventID = Globals.getInstance().getCurrentEventID();

    if( parameter != null &&
        parameter.containsKey("search_data"))
      keyword = Nvl.nvl(parameter.getStringValue("search_data"),"");
    else
      keyword = "";
    
    // An empty keyword gives where 1=2, so the list empties without calling FTL_SEARCH_DATA.
    // Otherwise hits on TEAMS rows count half and hits on PARTIES rows count fully, summed per
    // team and race and rounded to two places. A team scoring 0.8 on its own row and 0.6 through a
    // participant gets 0.4 + 0.6 = 1.0.
    if(keyword.isEmpty())
      query = "select team_id,race_id,team_number,team_class,null as race_number,party_name" + crlf +
              "from teams_list t" + crlf +
              "where 1=2";
    else
      query = "with search_data as" + crlf +
              "(" + crlf +
              "	select \"TABLE\" as table_name," + crlf +
              "				 convert(keys[1],INT) table_id," + crlf +
              "				 score" + crlf +
              "	from  FTL_SEARCH_DATA(?, 0, 0)" + crlf +
              ")" + crlf +
              "select	team_id," + crlf +
              "		race_id," + crlf +
              "		team_number," + crlf +
              "		team_class," + crlf +
              "		race_number," + crlf +
              "		party_name," + crlf +
              "		teamname," + crlf +
              "		round(sum(score),2) score" + crlf +
              "from" + crlf +
              "(	" + crlf +
              "	select	tl.team_id," + crlf +
              "		r.race_id," + crlf +
              "		tl.team_number," + crlf +
              "		tl.team_class," + crlf +
              "		r.race_number," + crlf +
              "		tl.party_name," + crlf +
              "		t.teamname," + crlf +
              "		nvl(sd.score,0)*0.5 score" + crlf +
              "	from teams t" + crlf +
              "	join search_data sd" + crlf +
              "	  on sd.table_id = t.team_id and sd.table_name = 'TEAMS'" + crlf +
              "	join teams_list tl" + crlf +
              "	  on tl.team_id = t.team_id" + crlf +
              "	join races r" + crlf +
              "	  on r.race_id = t.race_id" + crlf +
              "	  and r.event_id = ?" + crlf +
              "	union all" + crlf +
              "	select	tl.team_id," + crlf +
              "		r.race_id," + crlf +
              "		tl.team_number," + crlf +
              "		tl.team_class," + crlf +
              "		r.race_number," + crlf +
              "		tl.party_name," + crlf +
              "		t.teamname," + crlf +
              "		nvl(sd.score,0) score" + crlf +
              "	from parties p" + crlf +
              "	join search_data sd" + crlf +
              "	  on sd.table_id = p.party_id and sd.table_name = 'PARTIES'" + crlf +
              "	join teams t" + crlf +
              "	  on t.team_id = p.team_id" + crlf +
              "	join teams_list tl" + crlf +
              "	  on tl.team_id = p.team_id" + crlf +
              "	join races r" + crlf +
              "	  on r.race_id = tl.race_id" + crlf +
              "	  and r.event_id = ?" + crlf +
              ")" + crlf +
              "group by	team_id," + crlf +
              "		race_id," + crlf +
              "		team_number," + crlf +
              "		team_class," + crlf +
              "		race_number," + crlf +
              "		party_name," + crlf +
              "		teamname" + crlf +
              "order by score desc, party_name, race_number";
  }

  @Override
  protected void initParameterNames()
  {
    parameterNames.put("search_data",1);
    parameterNames.put("event_id",2);
  }

  @Override
  protected ResultSet createResultSet() throws SQLException
  {
    // Clearing first means an empty-keyword run executes with nothing bound, as its query has no
    // placeholders.
    pStmt.clearParameters();
    
    if(!keyword.isEmpty())
    {
      keyword = formatKeyword();
      pStmt.setString(1, keyword);
      // The event ID fills placeholders 2 and 3 because each branch of the union all filters races
      // by event on its own.
      pStmt.setInt(2, eventID);
      pStmt.setInt(3, eventID);
    }
    
    return pStmt.executeQuery();
  }
  
  @Override
  protected void initColumns()
  {
    addColumn(COL_TEAM_ID,"team_id");
    addColumn(COL_RACE_ID,"race_id");
    addColumn(COL_TEAM_NUMBER, "Start-Nr.");
    addColumn(COL_CLASS, "Kl.");
    addColumn(COL_RACE_NUMBER, "Lauf");
    addColumn(COL_PARTY_NAME, "Teilnehmer");
    addColumn(COL_TEAMNAME, "Team/Verein");
    addColumn(COL_SCORE, "Score");
  }

  @Override
  public void requery()
  {
    initQuery();
    // Clears the prepared statement after initQuery, since the query text may have switched
    // between the empty form and the search form since the last run.
    pStmt = null;
    
    super.requery();
  }
  
  /**
   * Prefixes each space-separated word with +, leaving a leading + in place rather than doubling
   * it: "  foo +bar baz" becomes "+foo +bar +baz". Only spaces split words, so a tab stays inside
   * a word.
   */
  private String formatKeyword()
  {
    String    token;
    String    tmp;
    String    ftKeyword = Nvl.nvl(keyword, "").trim();
    
    StringTokenizer st = new StringTokenizer(ftKeyword," ",false);
    StringBuffer sb = new StringBuffer();
    
    while(st.hasMoreTokens())
    {
      tmp = token = st.nextToken();

      if(token.startsWith("+"))
        tmp = tmp.substring(1);
      
      sb.append(" ");
      sb.append("+");
      sb.append(tmp);

    }
    
    // trim drops the space added before the first word; a keyword of spaces only gives an empty
    // string here even though isEmpty let it through.
    return sb.toString().trim();
  }
}
