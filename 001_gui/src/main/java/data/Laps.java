package data;

import database.DBConnection;

import global.Globals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.h2.jdbc.JdbcSQLException;

import util.JxMath;

public class Laps 
{
	/**
	 * Lap profile values compared with race.getLapProfile(); under START_FINISH, lap times are
	 * measured only from the previous lap whose start flag is Y.
	 */
	public static final String LAP_PROFILE = "LAP";
	public static final String LAP_START_FINISH = "START_FINISH";
	
	private Globals globals;
	private DBConnection dbConn;
	
	private Race race;
	private PreparedStatement psLastLap;
	private PreparedStatement psLastBooking;
	private PreparedStatement psLastLapStartFinish;
	private PreparedStatement psInsLap;
	private PreparedStatement psUpdLap;
	private PreparedStatement psUpdLap0;
	private PreparedStatement psLeaderCheck;
	private PreparedStatement psLapCheck;
	
	/**
	 * Result types other than FINAL, IM and PARTY_LAP leave tableName at its default "laps".
	 */
	private String resultType = "FINAL";
	private String tableName = "laps";

	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Long.MAX_VALUE means no finish time is known yet, so checks of the form time >=
	 * finishingTime stay false.
	 */
	private long finishingTime = Long.MAX_VALUE;
	private boolean leaderFinished = false;
	private boolean timeFinished = false;


	
	public Laps(String resultType) throws Exception
	{
		globals = Globals.getInstance();
		dbConn = globals.getDBConn();
		this.resultType = resultType;

		// The table name must be set before the statements are prepared, because every statement
		// embeds it.
		initTableName();
		prepareStatements();
	}
	
	private void initTableName() {
		// Matching ignores case, so "im" selects im_laps.
		if ("FINAL".equalsIgnoreCase(resultType)) {
			tableName = "laps";
		} else if ("IM".equalsIgnoreCase(resultType)) {
			tableName = "im_laps";
		} else if ("PARTY_LAP".equalsIgnoreCase(resultType)) {
			tableName = "pl_laps";
		}
	}
	
	public void prepareStatements() throws Exception
	{
		// Newest active lap of the team at or before the booking time, excluding the booking
		// itself; at equal times the higher booking id wins.
		String sqlLastLap = "select top 1 l.*\n" +
				"from " + tableName + " l\n" +
				"where l.booking_id <> ?\n" +
				"  and l.race_id = ?\n" +
				"  and l.team_id = ?\n" +
				"  and l.booking_time <= ?\n" +
				"  and l.status_flag='A'\n" +
				"order by l.booking_time desc, l.booking_id desc";
		psLastLap = dbConn.getConn().prepareStatement(sqlLastLap);
		
		
		String sqlLastLapStartFinish = "select top 1 l.*\n" +
				"from " + tableName + " l\n" +
				"where l.booking_id <> ?\n" +
				"  and l.race_id = ?\n" +
				"  and l.team_id = ?\n" +
				"  and l.booking_time <= ?\n" +
				"  and start_flag = 'Y'\n" +
				"  and status_flag='A'\n" +
				"order by l.booking_time desc, l.booking_id desc";
		psLastLapStartFinish = dbConn.getConn().prepareStatement(sqlLastLapStartFinish);
		
		
		// Newest active raw booking with the same start flag strictly before this one, meaning an
		// earlier time, or the same time with a lower booking id.
		String sqlLastBooking = "select top 1 b.*\n"+
				"from all_bookings b\n"+
				"where b.booking_id <> ?\n"+
				"  and b.race_id = ?\n"+
				"  and b.team_id = ?\n"+
				"  and (b.booking_time < ? or b.booking_time=? and b.booking_id < ?)\n"+
				"  and b.status='A'\n"+
				"  and b.start_flag=?\n"+
				"  order by b.booking_time desc, b.booking_id desc";
				
		psLastBooking = dbConn.getConn().prepareStatement(sqlLastBooking);
		
		
		// Ranks teams by non-start laps minus penalty laps, then by lap time plus penalty seconds
		// converted to ms; the top row is the leader. For example, 50 laps with 1 penalty lap
		// count as 49.
		String sqlLeaderCheck = "select top 1 l.team_id,\n" +
				"       count(1) - nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = l.team_id),0.0) laps_in,\n" +
				"       sum(l.lap_time)+nvl((select sum(nvl(ps.seconds,0))*1000 from jexa.penalties_second ps where ps.team_id = l.team_id),0) as racing_time_p\n" +
				",       sum(l.lap_time) as racing_time\n" +
				"from " + tableName + " l\n" +
				"where l.race_id = ?\n" +
				"  and l.booking_time >= ?\n" +
				"  and l.booking_time <= ?\n" +
				"  and l.start_flag = 'N'\n" +
				"  and l.status_flag='A'\n" + 
				"  group by l.team_id\n" +
				"order by laps_in desc, racing_time_p";
		psLeaderCheck = dbConn.getConn().prepareStatement(sqlLeaderCheck);
		
		
		// Same penalised lap count as the leader query, for a single team within a time window.
		String sqlLapCheck = "select count(1) - nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = l.team_id),0.0) laps_in\n" +
				"from " + tableName + " l\n" +
				"where l.race_id = ?\n" +
				"  and l.team_id = ?\n" +
				"  and l.booking_time >= ?\n" +
				"  and l.booking_time <= ?\n" +
				"  and l.start_flag = 'N'\n" +
				"  and l.status_flag='A'\n" + 
				"  group by l.team_id";
		psLapCheck = dbConn.getConn().prepareStatement(sqlLapCheck);
		
		
		String sqlInsLap = "insert into " + tableName + " (booking_id, booking_type, team_id, booking_time," +
				"lap_time, event_id, race_id, start_flag, status_flag) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		psInsLap = dbConn.getConn().prepareStatement(sqlInsLap);
		
		
		// Rows with booking id 0 are matched by race and team instead of by id.
		String sqlUpdLap0 = "update " + tableName +
			" set      booking_type   = ?," +
			"      booking_time  = ?," +
			"      lap_time      = ?," +
			"      event_id      = ?," +
			"      start_flag    = ?," +
			"      status_flag   = ?" +
			" where booking_id = 0" +
			"   and race_id     = ?" + 
			"   and team_id     =  ? ";
		psUpdLap0 = dbConn.getConn().prepareStatement(sqlUpdLap0);
		
		
		// The booking_id > 0 condition keeps this statement away from the id-0 rows that psUpdLap0
		// handles.
		String sqlUpdLap = "update " + tableName +
			" set      booking_type   = ?," + 
			"      team_id      = ?," + 
			"      booking_time  = ?," + 
			"      lap_time      = ?," + 
			"      event_id      = ?," + 
			"      race_id       = ?," + 
			"      start_flag    = ?," + 
			"      status_flag   = ?" + 
			" where booking_id = ?" + 
			"   and booking_id > 0 ";
		psUpdLap = dbConn.getConn().prepareStatement(sqlUpdLap);
	}
	
	/**
	 * Returns the ms between bookingTime and the previous lap's booking time, or -1 when there is
	 * none; e.g. 12:05:30 after 12:00:00 gives 330000.
	 */
	private long calcLapTime(int bookingID, int teamID, Timestamp bookingTime) throws SQLException
	{
		ResultSet rs;
		long lapTimeMillis = 0;
		
		if(race.getLapProfile().equals(LAP_START_FINISH))
		{
			psLastLapStartFinish.setLong(1, bookingID);
			psLastLapStartFinish.setInt(2, race.getRaceID());
			psLastLapStartFinish.setInt(3, teamID);
			psLastLapStartFinish.setTimestamp(4, bookingTime);
			rs = psLastLapStartFinish.executeQuery();
		}
		else
		{
			psLastLap.setLong(1, bookingID);
			psLastLap.setInt(2, race.getRaceID());
			psLastLap.setInt(3, teamID);
			psLastLap.setTimestamp(4, bookingTime);
			rs = psLastLap.executeQuery();
		}
		
		if(rs.next())
		{
			lapTimeMillis = bookingTime.getTime() - rs.getTimestamp("BOOKING_TIME").getTime();
			return lapTimeMillis;
		}
		else
			return -1; 
	}	
	
	
	/**
	 * Returns the ms gap to the previous raw booking with the same start flag, but only under
	 * START_FINISH; otherwise it returns -1 and the caller skips the check.
	 */
	private long calcLastBookingTime(int bookingID, int teamID, Timestamp bookingTime, String startFlag) throws SQLException
	{
	
		if (race.getLapProfile().equals(LAP_START_FINISH))
		{
			psLastBooking.setLong(1, bookingID);
			psLastBooking.setInt(2, race.getRaceID());
			psLastBooking.setInt(3, teamID);
			psLastBooking.setTimestamp(4, bookingTime);
			psLastBooking.setTimestamp(5, bookingTime);
			psLastBooking.setInt(6, bookingID);
			psLastBooking.setString(7, startFlag);
			ResultSet rs = psLastBooking.executeQuery();
		
			if(rs.next())
			{
				long lapTimeMillis = bookingTime.getTime() - rs.getTimestamp("BOOKING_TIME").getTime();
				return lapTimeMillis;
			}
		}
		
		return -1; 
	}
	
	
	public synchronized void setCurrentRaceInfos() throws Exception
	{
		// Picks the race that has already started and has the latest end date.
		ResultSet rs = dbConn.execResultSet("select race_id from races " +
			"where start_date <= current_timestamp order by end_date desc", true);
		
		if(rs.next())
			race = new Race(rs.getInt(1));
		else
			throw new NoCurrentRaceException();
	}


	public synchronized void fillLaps(int raceID) throws Exception
	{
		// An explicit race id replaces the current-race lookup, so fillLaps(false) is used.
		race = new Race(raceID);
		fillLaps(false);
	}
	
	
	public synchronized void fillLaps() throws Exception
	{
		fillLaps(true);
	}
	
	private synchronized void fillLaps(boolean doSetCurrentRaceInfos) throws Exception
	{
		logger.debug("Starting fillLaps()");
		
		// Finish state starts fresh on each run and is rebuilt only from the bookings this run
		// reads.
		leaderFinished = false;
		timeFinished = false;
		finishingTime = Long.MAX_VALUE;
		
		if (doSetCurrentRaceInfos) {
			setCurrentRaceInfos();
		}
		
		// Makes the run incremental: only bookings with an id above this value are read.
		int lastBookingID = race.getLastBookingID(resultType);
		
		
		String sqlLap = "select * from all_bookings " +
			"where race_id = " + race.getRaceID() + " " +
			"and booking_id > " + lastBookingID + " " +
			"order by booking_time, booking_id";
		logger.debug(sqlLap);
		ResultSet rs = dbConn.execResultSet(sqlLap);
		
		int bookingID = -1;
		int teamID = 0;
		
		while(rs.next())
		{
			// Columns are read by position (1 id, 3 type, 4 team, 6 time, 7 offset, 8 start flag,
			// 9 status), so the column order of all_bookings must match.
			bookingID = rs.getInt(1);
			teamID = rs.getInt(4);
			Timestamp bookingTime = rs.getTimestamp(6);
			int offset = rs.getInt(7);
			String startFlag = rs.getString(8);
			String status = rs.getString(9);
			
			// lap_time berechnen
				long lapTime;
				// A start booking gets lap time 0. A later booking with no earlier lap gets -1
				// from calcLapTime, which is below a positive round minimum and therefore becomes
				// F.
				if(startFlag.equals("Y"))
					lapTime = 0;
				else
					lapTime = calcLapTime(bookingID, teamID, JxMath.DateAddMinute(bookingTime, offset));
				
				// Überprüfen ob Runde kleiner als Rundenminimum
				if (!status.equals("I")) {
					if ((lapTime < race.getRoundMinimumMillis()) && !startFlag.equals("Y"))
						status = "F";
					else
						status = "A";
				}
				
				if (status.equals("A"))
				{
					// Second check for laps still A: a gap under the minimum to the previous raw
					// booking with the same flag also gives F.
					long lastBookingTime = calcLastBookingTime(bookingID, teamID, bookingTime, startFlag);
				
					if ((lastBookingTime != -1) && (lastBookingTime < race.getRoundMinimumMillis()))
						status = "F";
					else
						status = "A";
				} 
				
			logger.debug("isLeaderFinish: " + race.isLeaderFinish());
			logger.debug("isTimeFinish: " + race.isTimeFinish());
				
				// wenn Rennen schon zu Ende ist, dann dürfen keine Runden mehr rein laufen
				if (!status.equals("I") &&
					(race.isLeaderFinish() || race.isTimeFinish()))
				{
					// Bookings before start plus duration only update the finish state; the checks
					// below apply from that point onward.
					calcFinishingTime(bookingTime);
					
					if (bookingTime.getTime() >= race.getStartDate().getTime() + race.getDuration())
					{
						Team team = new Team(teamID);

						// A lap that started at or after the finish is rejected; e.g. with the
						// finish at 14:00:00, a booking at 14:02:00 with a lap of 90000 ms started
						// at 14:00:30 and becomes F.
						if (bookingTime.getTime() - lapTime>= finishingTime) {
							status = "F";
						}
						
						// A negative value turns this cutoff off; with 5, a booking more than
						// 300000 ms after finishingTime becomes F once the leader has finished.
						if ((status.equals("A")) && leaderFinished &&
							(race.getDisableLapAfterMinutes() >= 0) &&
							(bookingTime.getTime() > finishingTime + race.getDisableLapAfterMinutes() * 60 * 1000))
						{
							status = "F";
						}
						
						// The first valid booking at or after the finish marks the team finished;
						// saveData(false) leaves the commit to the end of the run.
						if((status.equals("A")) && (bookingTime.getTime() >= finishingTime))
						{
							if (!team.isFinished()) {
								team.setFinished(true);
								team.saveData(false);
							}
						}
					}
					
					
				}
				

			int upd = 0;
			
			// If clearing the parameters throws JdbcSQLException, all statements are prepared
			// again before they are used.
			try {
				psUpdLap0.clearParameters();
				psUpdLap.clearParameters();
				psInsLap.clearParameters();
			} catch(JdbcSQLException ex) {
				prepareStatements();
			}
			// update laps
			if (bookingID==0){
				psUpdLap0.setString(1, rs.getString(3));
				// The stored time is shifted by offset minutes, as was the time the lap time
				// above was computed from.
				psUpdLap0.setTimestamp(2, JxMath.DateAddMinute(bookingTime, offset));
				psUpdLap0.setLong(3, lapTime);
				psUpdLap0.setInt(4, race.getEventID());
				psUpdLap0.setString(5, startFlag);
				psUpdLap0.setString(6, status);
				psUpdLap0.setInt(7, race.getRaceID());
				psUpdLap0.setInt(8, teamID);
				upd = psUpdLap0.executeUpdate();
			} else 
			{
				psUpdLap.setString(1, rs.getString(3));
				psUpdLap.setInt(2, teamID);
				psUpdLap.setTimestamp(3, JxMath.DateAddMinute(bookingTime, offset));
				psUpdLap.setLong(4, lapTime);
				psUpdLap.setInt(5, race.getEventID());
				psUpdLap.setInt(6, race.getRaceID());
				psUpdLap.setString(7, startFlag);
				psUpdLap.setString(8, status);
				psUpdLap.setInt(9, bookingID);
				
				upd = psUpdLap.executeUpdate();
			}
			
			// No row was updated, so the lap does not exist yet and is inserted with the same
			// values.
			if(upd == 0)
			{
				psInsLap.setInt(1, bookingID);
				psInsLap.setString(2, rs.getString(3));
				psInsLap.setInt(3, teamID);
				psInsLap.setTimestamp(4, JxMath.DateAddMinute(bookingTime, offset));
				psInsLap.setLong(5, lapTime);
				psInsLap.setInt(6, race.getEventID());
				psInsLap.setInt(7, race.getRaceID());
				psInsLap.setString(8, startFlag);
				psInsLap.setString(9, status);

				psInsLap.executeUpdate();
			}

			
			logger.debug("isLeaderFinish: " + race.isLeaderFinish());
			logger.debug("isTimeFinish: " + race.isTimeFinish());
			// After the row is written, the finish state is recomputed only while the active
			// finish mode has not been reached.
			if (status.equals("A") 
			&& (  (race.isLeaderFinish() && !leaderFinished)
				|| (race.isTimeFinish() && !timeFinished))
			)
			{
				
				calcFinishingTime(bookingTime);
				
				// Only a booking exactly at finishingTime marks its team finished here.
				if (bookingTime.getTime() == finishingTime) {
					Team team = new Team(teamID);
					if (!team.isFinished()) {
						team.setFinished(true);
						team.saveData(false);
					}
				}
			}

		}
		
		DBConnection.closeResultSet(rs, true);
		
		// bookingID holds the id of the last row read; it stays -1 when no rows were read, so the
		// stored id is unchanged.
		if(bookingID > 0)
		{
			race.setLastBookingID(bookingID, resultType);
		}
		
		// One commit covers every lap row and team change made in this run.
		dbConn.commit();
	
		logger.debug("Finished fillLaps()");
	}


	public void setRace(Race race)
	{
		this.race = race;
	}


	public Race getRace()
	{
		return race;
	}
	
	/**
	 * In leader mode, once a booking reaches start plus duration, the leader's finish is start +
	 * box offset minutes + racing time. Example: start 10:00, offset 2, racing time 3h01m and
	 * duration 3h give 13:03, which is after 13:02, so the leader has finished at 13:03. A
	 * non-zero auto-finish offset instead requires more laps than that offset after the end time.
	 */
	private void calcFinishingTime(Timestamp bookingTime) throws Exception
	{
		if(race.isLeaderFinish())
		{
			// Only one finish mode's flag stays set at a time: leader mode clears timeFinished,
			// and time mode clears leaderFinished.
			timeFinished = false;
			
			if(!leaderFinished && 
			   (race.getStartDate().getTime() + race.getDuration() <= bookingTime.getTime()))
			{
				psLeaderCheck.clearParameters();
				psLeaderCheck.setInt(1, race.getRaceID());
				psLeaderCheck.setTimestamp(2, new Timestamp(race.getStartDate().getTime()));
				psLeaderCheck.setTimestamp(3, bookingTime);
				
				ResultSet rs = psLeaderCheck.executeQuery();
				if(rs.next())
				{
					Team team = new Team(rs.getInt("team_id"));
					
					long tmp = race.getStartDate().getTime() + team.getBox().getOffset() * 60 * 1000 +
									rs.getLong("racing_time");
					if(race.getAutoFinishLapOffset() == 0)
					{
						if (tmp > race.getStartDate().getTime() + team.getBox().getOffset() * 60 * 1000 + race.getDuration())
						{
							finishingTime = tmp;
							leaderFinished = true;
						}
					}
					else
					{
						psLapCheck.clearParameters();
						psLapCheck.setInt(1, race.getRaceID());
						psLapCheck.setInt(2, team.getTeamID());
						psLapCheck.setTimestamp(3, new Timestamp(race.getStartDate().getTime() + team.getBox().getOffset() * 60 * 1000 + race.getDuration()));
						psLapCheck.setTimestamp(4, bookingTime);
						
						ResultSet rsLaps = psLapCheck.executeQuery();
						if(rsLaps.next() && (rsLaps.getInt(1) > race.getAutoFinishLapOffset()))
						{
							finishingTime = tmp;
							leaderFinished = true;
						}
					}
				}
			}
		}
		
		
		if(race.isTimeFinish())
		{
			leaderFinished = false;
			// In time mode the finish is always start plus duration, e.g. 10:00 plus 2h gives
			// 12:00; timeFinished is set once a booking reaches it.
			long tmp = race.getStartDate().getTime() + race.getDuration();
			finishingTime = tmp;
			if(!timeFinished && (tmp <= bookingTime.getTime()))
				timeFinished = true;
		}
	}
	
	/**
	 * As an inner (non-static) class it can only be created through an enclosing Laps instance.
	 */
	public class NoCurrentRaceException extends Exception
	{
		public NoCurrentRaceException()
		{
			super("Kein aktueller Lauf vorhanden");
		}
	}
	
	public class LapMinimumHitException extends Exception
	{
		public LapMinimumHitException()
		{
			super("Rundenminimum verletzt.");
		}
	}
	
	
	/**
	 * Empties all three lap tables of the jexa schema; this method issues no commit.
	 */
	public static void truncateLaps() throws Exception {
		Globals.getInstance().getDBConn().exec("truncate table jexa.laps");
		Globals.getInstance().getDBConn().exec("truncate table jexa.im_laps");
		Globals.getInstance().getDBConn().exec("truncate table jexa.pl_laps");
	}
	
}
