/*
 * Copies the current race's results from the local database into a remote database through three
 * tables: one headers row, one results row per team and, if enabled, one laps row per lap. init
 * stores the manager and config path, reads the config, then opens the connection and prepares all
 * six statements; export, println and closeRemoteDBConnection depend on that having succeeded.
 * export empties each table with a delete before inserting, commits once at the end and calls
 * rollback if anything escapes to its outer catch.
 */
package exporting;

import config.Config;

import data.Event;
import data.Laps;
import data.Race;
import data.model.list.IMFastestLapResultListModel;
import data.model.list.IMMixedResultListModel;
import data.model.list.IMRaceResultListModel;
import data.model.list.IMResultListModel;

import database.DBConnection;
import database.RemoteDBConnection;

import global.Globals;
import global.Parameter;

import gui.manager.RemoteExportManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

import util.JxMath;

public class LocalRemoteExporter implements RemoteExporter {

	/**
	 * Default path, overwritten by init.
	 */
	private String        configFile = "./cfg/remote/a_local_race.cfg";
	
	private Logger        logger = 	Logger.getLogger(getClass());
	private Globals       globals = Globals.getInstance();
	private Config				conf;
	
	private String  			DBType;
	/**
	 * ExportLaps setting, default 0; any value above 0 turns on the laps export, and the value is
	 * also stored as show_laps.
	 */
	private int           exportLaps = 0;
	
	private Connection            connRemote;
	/**
	 * Prepared once per opened connection and reused by every export call.
	 */
	private PreparedStatement			psInsResults,psDelResults,psInsHeaders,psDelHeaders,psDelLaps,psInsLaps;

	private RemoteExportManager  manager;
	/**
	 * FASTEST_LAP and MIXED pick their own result models; any other value is handled as a race
	 * result.
	 */
	private String               resultMode="RACE";
	
	public LocalRemoteExporter() {}

	/**
	 * The config path has to be stored before readConfig and the connection, because both read it.
	 */
	public void init(String configFile,RemoteExportManager manager) throws Exception {
		this.manager = manager;
		this.configFile = configFile;
		readConfig();
	  this.openRemoteDBConnection();
	}	
	
	public void openRemoteDBConnection() throws Exception {
	  try {
	  	 // The remote connection is built from the same config file; preparing the statements
	  	 // right away makes a bad schema fail init rather than export.
	  	 this.connRemote = new RemoteDBConnection(this.configFile).getConn();
	  	 this.prepareStatements();	  	 
	  } catch (Exception e) {
      throw e;
	  }				
	}

	private void prepareStatements() throws Exception {
		String sql = "";			

		sql+="insert into results ";
		sql+="(place,team_number,team_class,teamname,\n";
		sql+="first_name1,last_name1,country_code1,\n";
		sql+="first_name2,last_name2,country_code2,\n";
		sql+="first_name3,last_name3,country_code3,\n";
		sql+="first_name4,last_name4,country_code4,\n";
		sql+="laps,running_time,deficit,class_deficit,fastest_lap,last_lap,\n";
		sql+="personal_best_lap_flag,\n";
		sql+="avg_lap,out_flag,finished_flag,\n";
		sql+="last_sync_date) "; 
		sql+="values ";
		// 27 placeholders in the order of the column list above; export binds indexes 1 to 27 in
		// that order.
		sql+="(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

		this.psInsResults = this.connRemote.prepareStatement(sql);		
		this.psDelResults = this.connRemote.prepareStatement("delete from results");
		// Nine placeholders for the nine header columns, bound as indexes 1 to 9 in export.
		this.psInsHeaders = this.connRemote.prepareStatement("insert into headers "+
			"(race_number,event_description,start_date,running_time,result_mode,fastest_lap_flag,last_lap_flag, deficit_flag, show_laps) "+
			"values (?,?,?,?,?,?,?,?,?) "); 
		this.psDelHeaders = this.connRemote.prepareStatement("delete from headers");
		this.psDelLaps  = this.connRemote.prepareStatement("delete from laps");
		this.psInsLaps  = this.connRemote.prepareStatement("insert into laps (team_number,lap_number,lap_time) values (?,?,?)"); 
	}

	/**
	 * Commits before closing; a failure in either step is ignored, and the connection is closed
	 * even when the commit fails.
	 */
	public void closeRemoteDBConnection() {
    try {
       this.connRemote.commit();
      } catch (Exception e) {
      } finally {
        try {
          this.connRemote.close();
        } catch (Exception e) {
        }
      }
	}
	
  public void readConfig() throws Exception {
  	try {
      logger.debug("configFile: "+this.configFile);
      this.conf = new Config(this.configFile);
      this.exportLaps = this.conf.getIntegerProperty("ExportLaps",0);
      // The database type is fixed rather than read from the config.
      this.DBType = "HSQLDB";
      this.resultMode  = conf.getProperty("ResultMode");
  	} catch (Exception e) {
      throw e;
  	}
  }
  
  protected void println(String s) {
  	// Needs the manager given to init.
  	this.manager.println(s);
  }
	
	public void export() {
	try {
		
		Laps laps = this.globals.getIMResultLaps();
	  // The laps are filled before the race is read from them.
	  laps.fillLaps();
	  Race race = laps.getRace();
	  Event event = new Event(race.getEventID()); 
	  //Kopfdaten verarbeiten
	  this.psDelHeaders.executeUpdate(); //erst alte Kopfdaten löschen
	  this.psInsHeaders.setInt(1, race.getRaceNumber());
	  this.psInsHeaders.setString(2, event.getTitle());
	  this.psInsHeaders.setTimestamp(3, race.getStartDate()); 
	  this.psInsHeaders.setString(4, race.getTimeElapsed());
	  this.psInsHeaders.setString(5, this.resultMode);
	  this.psInsHeaders.setString(6, "Y"); //fastest_lap_flag
	  this.psInsHeaders.setString(7, "Y"); //last_lap_flag
	  this.psInsHeaders.setString(8, "Y"); //deficit_flag
	  this.psInsHeaders.setInt(9, this.exportLaps); //show_laps
	  this.psInsHeaders.executeUpdate(); 
	  this.println("Kopfdaten erfolgreich verarbeitet.");

	  //Ergebnisdaten verarbeiten
	  IMResultListModel model;
	  // All three models are limited to the current race through the race_id parameter.
	  if (this.resultMode.equals("FASTEST_LAP")) {
	  	model = new IMFastestLapResultListModel(this.globals.getDBConn());
      model.setParameter(Parameter.createSimple("race_id", race.getRaceID()));
	  } else if (this.resultMode.equals("MIXED")) {
	  	model = new IMMixedResultListModel(this.globals.getDBConn());
      model.setParameter(Parameter.createSimple("race_id", race.getRaceID()));	  	
	  } else { //RACE
	  	model = new IMRaceResultListModel(this.globals.getDBConn());
      model.setParameter(Parameter.createSimple("race_id", race.getRaceID()));
	  }
    model.requery();
    int rows=0;
    // All old results are removed before the loop, so the table then holds only this export's
    // rows.
    this.psDelResults.execute(); //erst alle alten Ergebnisdaten löschen
    int place = 0;
    for (rows=0;rows<model.getRowCount();rows++) {
    	try {
    		// Rows whose column 1 value is 999 take no new place and repeat the previous one:
    		// values 1, 999, 2 give places 1, 1, 2, and a leading 999 gets place 0.
    		if (model.getIntegerValueAt(rows, 1).intValue() != 999) place++;
		    this.psInsResults.setInt(1,place);
		    this.psInsResults.setInt(2, model.getIntegerValueAt(rows, "team_number"));
		    this.psInsResults.setString(3, (String)model.getValueAt(rows, "team_class"));
		    this.psInsResults.setString(4, (String)model.getValueAt(rows, "teamname"));
		    // Only the first driver slot is filled: party_name goes to last_name1 and nation to
		    // country_code1, every other name field is blank.
		    this.psInsResults.setString(5, "");
		    this.psInsResults.setString(6, (String)model.getValueAt(rows, "party_name"));
		    this.psInsResults.setString(7, (String)model.getValueAt(rows, "nation"));
		    this.psInsResults.setString(8, "");
		    this.psInsResults.setString(9, "");
		    this.psInsResults.setString(10, "");
		    this.psInsResults.setString(11, "");
		    this.psInsResults.setString(12, "");
		    this.psInsResults.setString(13, "");
		    this.psInsResults.setString(14, "");
		    this.psInsResults.setString(15, "");
		    this.psInsResults.setString(16, "");
	    	if (this.resultMode.equals("FASTEST_LAP")) {
	  	    // In fastest-lap mode laps is fixed at 1, running time, average lap and flags are
	  	    // constants, and the lap_time column fills fastest_lap. MIXED takes the other branch
	  	    // and reads the race columns.
	  	    this.psInsResults.setInt(17,1);
	  	    this.psInsResults.setString(18, "");
	  	    this.psInsResults.setString(19, (String)model.getValueAt(rows, "deficit"));
	  	    this.psInsResults.setString(20, (String)model.getValueAt(rows, "class_deficit"));
	  	    this.psInsResults.setString(21, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"lap_time")));
	  	    this.psInsResults.setString(22, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"last_lap")));
	  	    this.psInsResults.setString(23, "Y"); //personal best flag
	  	    this.psInsResults.setString(24, "");
	  	    this.psInsResults.setString(25, "N"); //out_flag
	  	    this.psInsResults.setString(26, "N"); //finished flag
	  	  } else { //RACE
	  	    this.psInsResults.setInt(17, (model.getIntegerValueAt(rows, "laps")));
	  	    this.psInsResults.setString(18, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"racing_time")));
	  	    this.psInsResults.setString(19, (String)model.getValueAt(rows, "deficit"));
	  	    this.psInsResults.setString(20, (String)model.getValueAt(rows, "class_deficit"));
	  	    this.psInsResults.setString(21, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"fastest_lap")));
	  	    this.psInsResults.setString(22, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"last_lap")));
	  	    this.psInsResults.setString(23, "N"); //personal best flag
	  	    this.psInsResults.setString(24, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"avg_lap")));
	  	    this.psInsResults.setString(25, (String)model.getValueAt(rows, "out_flag"));
	  	    this.psInsResults.setString(26, (String)model.getValueAt(rows, "finished_flag"));	    
	  	  }	    
		    // Each row gets the clock time of its own insert.
		    this.psInsResults.setTimestamp(27, new Timestamp(new Date().getTime())); 
		    this.psInsResults.execute();
    	} catch (Exception e) {
    		// A failing row is logged with its column 2 value and skipped; the loop goes on with
    		// the next team.
    		e.printStackTrace();
    		this.logger.error("Exportfehler bei Startnummer "+model.getIntegerValueAt(rows, 2));
    		this.logger.error(e.getMessage());
    	}
	    // Clearing after every row stops bindings from a row that failed part way from reaching
	    // the next insert.
	    this.psInsResults.clearParameters();
    } //FOR Result
    
	  // The count is the model row count, so rows that failed and were skipped are included.
	  this.println(rows+" Zeilen erfolgreich verarbeitet.");
                     
	  long lapRows = 0;	  
    // The laps table is emptied even when the laps export is off, so with ExportLaps 0 it ends up
    // empty.
    this.psDelLaps.executeUpdate();	  
	  if (this.exportLaps > 0) {
  		// Only laps with start_flag N and status A are read; ordering by team number then booking
  		// id keeps each team's laps together in booking order, which the lap numbering below
  		// relies on.
  		ResultSet rs = this.globals.getDBConn().execResultSet("select t.team_number,\n"+
                 "       l.lap_time\n"+
	               "from  im_laps l,\n"+
	               "      teams t\n"+
                 "where l.team_id = t.team_id\n"+
                 "  and l.event_id = "+race.getEventID()+"\n"+
                 "  and l.race_id = "+race.getRaceID()+"\n"+
                 "  and l.start_flag='N'\n"+
                 "  and l.status_flag='A'\n"+
                 "order by t.team_number,l.booking_id");

	  	String lastTeamNumber = "";
	  	String lapTime = "";	  	
	  	String teamNumber;
	  	int lapNumber=1;
	  	try {
	  	while (rs.next()) {
	  		teamNumber = rs.getString("team_number");
	  		// The lap counter restarts at 1 whenever the team number changes from the previous
	  		// row.
	  		if (!teamNumber.equals(lastTeamNumber)) lapNumber=1;
	  		this.psInsLaps.setString(1,teamNumber);
		    this.psInsLaps.setInt(2,lapNumber);    		    
	  		lapTime = "#"+JxMath.convertMillisToTime(rs.getLong("lap_time"));
	  		// The # marker anchors the replacements at the start of the text: 00: is stripped up
	  		// to twice, then one leading 0, then the marker itself. A text like 00:01:23 becomes
	  		// #01:23, then #1:23, then 1:23.
	  		lapTime = lapTime.replaceAll("#00:","#").replaceAll("#00:","#").replaceAll("#0","#").replaceAll("#","");
	  		this.psInsLaps.setString(3,lapTime);
	  		lastTeamNumber = teamNumber; 
	  		lapNumber++;
	  		this.psInsLaps.executeUpdate();
	  		lapRows++;
	  	}
	  	} finally {
	  	// The result set is closed even when an insert fails; the exception still reaches the
	  	// outer catch and its rollback.
	  	DBConnection.closeResultSet(rs,true);
	  	}
		  this.println(lapRows+" Runden erfolgreich verarbeitet.");
	  }
	  
	  // One commit covers all deletes and inserts of this export.
	  this.connRemote.commit();
    try {
	    Statement st = this.connRemote.createStatement();
	    // CHECKPOINT DEFRAG is an HSQLDB command that compacts the database files; its
	    // SQLException is ignored because the data is already committed.
	    try { st.execute("CHECKPOINT DEFRAG"); } finally { st.close(); }
    } catch (SQLException sqle) {
    }		  
	  } catch (Exception e) {
	  	// Errors end the export without being rethrown; the message goes to the log and to the
	  	// manager, and the uncommitted deletes are rolled back.
	  	this.logger.error(e.getMessage(), e);
	  	this.println(e.getMessage());
	  	try {
	  		this.connRemote.rollback();
	  	} catch (Exception re) {
	  		this.logger.error(re.getMessage(), re);
	  	}
	  }		
	}
	
}
