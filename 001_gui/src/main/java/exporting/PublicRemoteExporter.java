/*
 * Publishes the current race's results to a remote MySQL database through the JDBWC driver, using
 * connection data that the licence holds for the profile set by setProfileID. Headers and results
 * rows carry a customer code, and the deletes are limited to that code. export does not run the
 * prepared statements: it binds each one, takes its SQL text through getBindedQuery and queues it
 * on one Statement batch, which then runs in a single executeBatch followed by a commit. Any error
 * is logged, passed to the manager and rolled back. setProfileID must come before init, because
 * init opens the connection.
 */
package exporting;

import com.jdbwc.core.Driver;
import com.jdbwc.core.WCPreparedStatement;

import config.Config;

import data.Event;
import data.Laps;
import data.Race;
import data.model.list.IMFastestLapResultListModel;
import data.model.list.IMRaceResultListModel;
import data.model.list.IMResultListModel;

import global.Globals;
import global.Parameter;

import gui.manager.RemoteExportManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

import de.obbevo.util.Format;
import util.JxMath;
import util.Licence;

public class PublicRemoteExporter implements RemoteExporter {

	/**
	 * start_date is sent as text in this year-month-day hours:minutes:seconds pattern.
	 */
	private final String        DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Replaced by the profile's customer code when the connection opens.
	 */
	private String              customerCode = "abc";
	/**
	 * Stays -1 until setProfileID; the licence lookup in openRemoteDBConnection uses it.
	 */
	private long                profileID = -1;
	private String              configFile = "./cfg/remote/c_public_race.cfg";	
	private Logger              logger = 	Logger.getLogger(getClass());
	private Globals             globals = Globals.getInstance();

	private Connection          connRemote;
	private Properties          props;
	
	private RemoteExportManager manager;
	
	private String              resultMode="RACE";
	/**
	 * Set once in readConfig; any other mode, MIXED included, uses the race model and race
	 * columns.
	 */
	private boolean             isFastestLap = false;
	private PreparedStatement   psInsHeader, psDelHeader, psDelResults, psInsResults;
	
	public PublicRemoteExporter() {}

	public void init(String configFile,RemoteExportManager manager) throws Exception {
		this.manager = manager;
		this.configFile = configFile;
		this.readConfig();
	  this.openRemoteDBConnection();
	}
	
  public void readConfig() throws Exception {
  	try {
      this.logger.debug("configFile: "+this.configFile);
  		this.props = new Config(this.configFile).getProperties();
  		this.resultMode = (String)props.get("ResultMode");
  		// A missing ResultMode makes get return null, so equals throws and init fails.
  		this.isFastestLap = this.resultMode.equals("FASTEST_LAP");
  	} catch (Exception e) {
      throw e;
  	}
  }
  
	public void openRemoteDBConnection() throws Exception {
	  try {
	  	String jdbcUrl = "jdbc:jdbwc:mysql//";
	  	// This local props holds connection settings and hides the field, which keeps the config
	  	// file properties.
	  	Properties props = new Properties();
	  	Licence.PublicExportProfileData profileData = this.globals.getLicence().getPublicExportProfileData(this.profileID);
	  	this.customerCode = profileData.getCustomerCode();
	  	
	  	props.put("url", profileData.getInterfaceUrl());
      props.put("user", profileData.getInterfaceUser());
      props.put("password", profileData.getInterfacePass());
      props.put("databaseName", profileData.getRemoteDbName());
      props.put("databaseUser", profileData.getRemoteDbUser());
      props.put("databasePassword", profileData.getRemoteDbPass());

      DriverManager.registerDriver(new Driver());
      this.connRemote = DriverManager.getConnection(jdbcUrl, props);
      // With autocommit off, the queued deletes and inserts only take effect at the commit in
      // export.
      this.connRemote.setAutoCommit(false);
	    this.logger.debug("Ferndatenbank geöffnet"); 		
	  	this.prepareStatements();
	    this.logger.debug("SQL-Statements vorbereitet");     
	  } catch (Exception e) {
      throw e;
	  }
	}

	private void prepareStatements() throws Exception {
		String sql = "";
		
		// Nine header columns, bound as indexes 1 to 9 in export.
		sql = "insert into headers (customer_code,race_number,event_description,start_date,running_time,result_mode,fastest_lap_flag,last_lap_flag,deficit_flag) values (?,?,?,?,?,?,?,?,?)";
		this.psInsHeader = this.connRemote.prepareStatement(sql);
		
		sql = "delete from headers where customer_code = ? ";
		this.psDelHeader = this.connRemote.prepareStatement(sql);

		sql = "delete from results where customer_code =? ";
		this.psDelResults = this.connRemote.prepareStatement(sql);
		
		sql = "";			

		sql = "insert into results (customer_code,place,team_number,team_class,teamname,";
		sql+= "first_name1,last_name1,country_code1,";
		sql+= "first_name2,last_name2,country_code2,";
		sql+= "first_name3,last_name3,country_code3,";
		sql+= "first_name4,last_name4,country_code4,";
		sql+= "laps,running_time,deficit,class_deficit,fastest_lap,last_lap,personal_best_lap_flag,";
		sql+= "avg_lap,out_flag,finished_flag,\n";
		// 28 placeholders: customer_code first, then the result columns in the order listed,
		// ending with last_sync_date.
		sql+= "last_sync_date) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		this.psInsResults = this.connRemote.prepareStatement(sql);
	}

	/**
	 * Commits, then closes even if the commit failed; errors in either step are only logged.
	 */
	public void closeRemoteDBConnection() {
    try {
       this.connRemote.commit();
      } catch (Exception e) {
        this.logger.error(e.getMessage(), e);
      } finally {
        try {
          this.connRemote.close();
        } catch (Exception e) {
          this.logger.error(e.getMessage(), e);
        }
      }
	}
	
  protected void println(String s) {
  	// Needs the manager given to init.
  	this.manager.println(s);
  }
  
	public void export() {
		Statement batch = null;
		try {
			Laps laps = this.globals.getIMResultLaps();
	  	// The laps are filled before the race is read from them.
	  	laps.fillLaps();
	  	Race race = laps.getRace();
	  	Event event = new Event(race.getEventID());
	  	int place;
	  	int i;
	  	
	  	batch = this.connRemote.createStatement();
	  	
	  	// DATEN LÖSCHEN
	  	this.psDelHeader.setString(1, this.customerCode);
	  	// The cast needs the JDBWC statement class; the bound SQL text is queued, so the batch
	  	// order is: delete headers, insert header, delete results, insert results.
	  	batch.addBatch(((WCPreparedStatement)this.psDelHeader).getBindedQuery());
	  	
	  	// KOPFDATEN ANHÄNGEN
	  	i=0;
	  	// The header statement is cleared first because it is reused on every export.
	  	this.psInsHeader.clearParameters();
	  	this.psInsHeader.setString(++i, this.customerCode);
	  	this.psInsHeader.setInt(++i, race.getRaceNumber());
	  	this.psInsHeader.setString(++i, event.getTitle());
	  	// The start date goes out as formatted text rather than a timestamp.
	  	this.psInsHeader.setString(++i, Format.format(race.getStartDate(), this.DATETIME_FORMAT));
	  	this.psInsHeader.setString(++i, race.getTimeElapsed());
	  	this.psInsHeader.setString(++i, this.resultMode);
	  	this.psInsHeader.setString(++i, "Y"); //fastest_lap_flag
	  	this.psInsHeader.setString(++i, "Y"); //last_lap_flag
	  	this.psInsHeader.setString(++i, "Y"); //deficit_flag
	  	batch.addBatch(((WCPreparedStatement)this.psInsHeader).getBindedQuery());
	  	this.println("Kopfdaten erfolgreich verarbeitet.");
	  	
	  	// TEAMS ANHÄNGEN
  		IMResultListModel model;
  		if (this.isFastestLap) {
  			model = new IMFastestLapResultListModel(this.globals.getDBConn());
        model.setParameter(Parameter.createSimple("race_id", race.getRaceID()));
  		} else {
  			model = new IMRaceResultListModel(this.globals.getDBConn());
        model.setParameter(Parameter.createSimple("race_id", race.getRaceID()));
  		}
  		
      model.requery();
      
    	int rows=0;
	  	this.psDelResults.setString(1, this.customerCode);
	  	// The results delete is queued after the header insert and before any result insert, so
	  	// only this customer's old rows are replaced.
	  	batch.addBatch(((WCPreparedStatement)this.psDelResults).getBindedQuery());
	  	
	  	place = 0;
	  	// DATENSÄTZE AUS MODEL ANHÄNGEN
	    for (rows=0;rows<model.getRowCount();rows++) {
			  i = 0;
			  // PLATZ INKREMENT (Teams mit Position 999 werden dabei ausgelassen.)
			  if (model.getIntegerValueAt(rows, 1).intValue() != 999) place++;
			  this.psInsResults.setString(++i, this.customerCode);
			  this.psInsResults.setInt(++i, place);
			  this.psInsResults.setInt(++i, model.getIntegerValueAt(rows, "team_number"));
			  this.psInsResults.setString(++i, (String)model.getValueAt(rows, "team_class"));
			  this.psInsResults.setString(++i, (String)model.getValueAt(rows, "teamname"));
			  
			  // NULL ADD
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  
			  this.psInsResults.setString(++i, (String)model.getValueAt(rows, "party_name"));
			  this.psInsResults.setString(++i, (String)model.getValueAt(rows, "nation"));
			  
			  // NULL ADD
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  
			  // NULL ADD
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  
			  // NULL ADD
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  
			  // NULL ADD
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  
			  // This ninth null fills country_code4, so the mode-specific values start at index 18
			  // with laps.
			  this.psInsResults.setNull(++i, Types.VARCHAR);
			  if (this.isFastestLap) {
	  	    // In fastest-lap mode laps is 1, running time and average lap are null, the lap_time
	  	    // column fills fastest_lap and both flags are N.
	  	    this.psInsResults.setInt(++i,1);
	  	    
	  	    // NULL ADD
        this.psInsResults.setNull(++i, Types.VARCHAR);
	  	    
	  	    this.psInsResults.setString(++i, (String)model.getValueAt(rows, "deficit"));
	  	    
	  	    this.psInsResults.setString(++i, (String)model.getValueAt(rows, "class_deficit"));
	  	    this.psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"lap_time")));
	  	    this.psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"last_lap")));
	  	    this.psInsResults.setString(++i, "Y"); //personal best flag
	  	    
	  	    // NULL ADD
	  	    this.psInsResults.setNull(++i, Types.VARCHAR);
	  	    
	  	    this.psInsResults.setString(++i, "N"); //out_flag
	  	    this.psInsResults.setString(++i, "N"); //finished flag
	  	  } else { //RACE
	  	    this.psInsResults.setInt(++i, (model.getIntegerValueAt(rows, "laps")));
	  	    this.psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"racing_time")));
	  	    this.psInsResults.setString(++i, (String)model.getValueAt(rows, "deficit"));
	  	    this.psInsResults.setString(++i, (String)model.getValueAt(rows, "class_deficit"));
	  	    this.psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"fastest_lap")));
	  	    this.psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"last_lap")));
	  	    this.psInsResults.setString(++i, "N"); //personal best flag
	  	    this.psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(rows,"avg_lap")));
	  	    this.psInsResults.setString(++i, (String)model.getValueAt(rows, "out_flag"));
	  	    this.psInsResults.setString(++i, (String)model.getValueAt(rows, "finished_flag"));	    
	  	  }	    
			  
		    // Index 28 is last_sync_date, the clock time at which the row is queued.
		    this.psInsResults.setTimestamp(++i, new Timestamp(new Date().getTime())); 
		    batch.addBatch(((WCPreparedStatement)this.psInsResults).getBindedQuery());
	    } 
	    // A failure here skips the commit below, is logged and rolled back.
	    batch.executeBatch();
	    // The batch is cleared so the statement holds no queued SQL.
	    batch.clearBatch();
	    
		  this.connRemote.commit();
		  
		  // Reports the model's row count, which equals the number of queued result inserts.
		  this.println(model.getRowCount()+" Zeilen erfolgreich verarbeitet.");
		} catch (Exception e) {
	  	this.logger.error(e.getMessage(), e);
	  	this.println(e.getMessage());
	  	try {
	  		this.connRemote.rollback();
	  	} catch (Exception re) {
	  		this.logger.error(re.getMessage(), re);
	  	}
		} finally {
			// The batch statement is closed on success and on failure; a close error is only
			// logged.
			if (batch != null) {
				try {
					batch.close();
				} catch (Exception ce) {
					this.logger.error(ce.getMessage(), ce);
				}
			}
		}
	}

	/**
	 * Must be called before init, because the connection lookup reads this ID.
	 */
	public void setProfileID(long profileID) {
		this.profileID = profileID;
	}

	public long getProfileID() {
		return profileID;
	}
	
}
