/*
 * Holds one row of the races table and adds queries around it. Constructors find the row by ID, by
 * race number within the current event, or by a moment inside the race's start-to-end span; a
 * failed lookup leaves ID 0 and the fields at their defaults. saveData rejects a number already
 * used in the event through checkExists, then inserts or updates, and deleteData removes the
 * race's teams first. The other methods derive timing and display values from the start and end
 * dates, the duration and the lap minimum, and keep the last processed booking per result type.
 */
package data;

import data.exception.RaceExistsException;

import de.obbevo.util.Format;
import de.obbevo.util.StringUtils;

import global.Globals;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import util.JxMath;

/**
 * Ein Lauf (Tabelle races) einer Veranstaltung. Eine ID <= 0 bedeutet: noch nicht gespeichert;
 * ein neuer Lauf gehoert zur aktuellen Veranstaltung.
 */
public class Race extends Data
{
	public static final String SEQUENCE = "races_s";

	public static final String DATETIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

	private int raceID;
	private int eventID;
	private int raceNumber;
	private String raceName;
	private Timestamp startDate;
	private Timestamp endDate;
	private String roundMinimum;
	private long duration;
	/**
	 * These defaults hold only for a new race; requery overwrites them with the stored values,
	 * null included.
	 */
	private String lapProfile = "LAP";
	private String defaultResultMode = "RACE";
	private String autoFinishMode = "NONE";
	private int autoFinishLapOffset;
	private int disableLapAfterMinutes = -1;
	private boolean firstLapStart;
	private boolean partyPool;
	private boolean bulkExport;

	public Race() throws Exception
	{
		this(-1);
	}

	/**
	 * Laedt den Lauf bei einer ID > 0.
	 */
	public Race(int raceID) throws Exception
	{
		this.raceID = raceID;
		// The current event is used for a new race and replaced by the stored one when requery
		// finds the row.
		this.eventID = globals.getCurrentEventID();
		if (this.raceID > 0)
			requery();
	}

	/**
	 * Der Lauf mit dieser Nummer in der aktuellen Veranstaltung; ohne Treffer ist die ID 0.
	 */
	public Race(String raceNumber) throws Exception
	{
		// The number is trimmed and parsed before the query, so a non-numeric string throws
		// NumberFormatException instead of yielding ID 0.
		this(queryInt("select race_id from races where event_id = ? and race_number = ?",
				Globals.getInstance().getCurrentEventID(), Integer.parseInt(raceNumber.trim())));
	}

	/**
	 * Der Lauf, in dessen Zeitraum (Start- bis Enddatum) der Zeitpunkt liegt; ohne Treffer ist die ID 0.
	 */
	public Race(Timestamp time) throws Exception
	{
		// Both bounds are inclusive; if several races cover the moment, ordering by race_id and
		// reading only the first row picks the lowest ID.
		this(queryInt("select race_id from races where event_id = ? and start_date <= ? and end_date >= ? order by race_id",
				Globals.getInstance().getCurrentEventID(), time, time));
	}

	/**
	 * This runs from the Data constructor before the field initializers above, so it uses only the
	 * connection. Insert and update list their columns in the same order with the ID last, which
	 * lets saveData bind parameters 1 to 16 once for both.
	 */
	@Override
	public void prepareStatements() throws Exception
	{
		setQueryStatement(getConn().prepareStatement(
				"select event_id, race_number, race_name, start_date, end_date, round_minimum, duration, lap_profile, "
				+ "default_result_mode, auto_finish_mode, auto_finish_lap_offset, disable_lap_after_minutes, "
				+ "first_lap_start_flag, party_pool_flag, bulk_export_flag from races where race_id = ?"));
		setUpdateStatement(getConn().prepareStatement(
				"update races set event_id = ?, race_number = ?, race_name = ?, start_date = ?, end_date = ?, round_minimum = ?, "
				+ "duration = ?, lap_profile = ?, default_result_mode = ?, auto_finish_mode = ?, auto_finish_lap_offset = ?, "
				+ "disable_lap_after_minutes = ?, first_lap_start_flag = ?, party_pool_flag = ?, bulk_export_flag = ? "
				+ "where race_id = ?"));
		setInsertStatement(getConn().prepareStatement(
				"insert into races (event_id, race_number, race_name, start_date, end_date, round_minimum, duration, lap_profile, "
				+ "default_result_mode, auto_finish_mode, auto_finish_lap_offset, disable_lap_after_minutes, "
				+ "first_lap_start_flag, party_pool_flag, bulk_export_flag, race_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from races where race_id = ?"));
		setExistsStatement(getConn().prepareStatement(
				"select 1 from races where event_id = ? and race_number = ? and race_id <> ?"));
	}

	@Override
	public void requery() throws Exception
	{
		getQueryStatement().setInt(1, raceID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next())
		{
			eventID = rs.getInt("event_id");
			raceNumber = rs.getInt("race_number");
			raceName = rs.getString("race_name");
			startDate = rs.getTimestamp("start_date");
			endDate = rs.getTimestamp("end_date");
			roundMinimum = rs.getString("round_minimum");
			duration = rs.getLong("duration");
			lapProfile = rs.getString("lap_profile");
			defaultResultMode = rs.getString("default_result_mode");
			autoFinishMode = rs.getString("auto_finish_mode");
			autoFinishLapOffset = rs.getInt("auto_finish_lap_offset");
			disableLapAfterMinutes = rs.getInt("disable_lap_after_minutes");
			firstLapStart = "Y".equals(rs.getString("first_lap_start_flag"));
			partyPool = "Y".equals(rs.getString("party_pool_flag"));
			bulkExport = "Y".equals(rs.getString("bulk_export_flag"));
		}
		rs.close();
	}

	@Override
	public void saveData() throws Exception
	{
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception
	{
		checkExists();
		PreparedStatement ps = raceID > 0 ? getUpdateStatement() : getInsertStatement();
		// For a new race the sequence is read only after checkExists has passed.
		int id = raceID > 0 ? raceID : getDBConn().getNextSequenceValue(SEQUENCE);
		ps.setInt(1, eventID);
		ps.setInt(2, raceNumber);
		ps.setString(3, raceName);
		ps.setTimestamp(4, startDate);
		ps.setTimestamp(5, endDate);
		// An empty lap minimum is stored as null rather than as an empty string.
		ps.setString(6, StringUtils.isEmpty(roundMinimum) ? null : roundMinimum);
		ps.setLong(7, duration);
		ps.setString(8, lapProfile);
		ps.setString(9, defaultResultMode);
		ps.setString(10, autoFinishMode);
		ps.setInt(11, autoFinishLapOffset);
		ps.setInt(12, disableLapAfterMinutes);
		ps.setString(13, StringUtils.toFlag(firstLapStart));
		ps.setString(14, StringUtils.toFlag(partyPool));
		ps.setString(15, StringUtils.toFlag(bulkExport));
		ps.setInt(16, id);
		ps.executeUpdate();
		// The ID is adopted only after the statement succeeds, so a failed insert leaves the race
		// unsaved.
		raceID = id;
		if (commit)
			getDBConn().commit();
	}

	/**
	 * Die Laufnummer darf in einer Veranstaltung nur einmal vorkommen.
	 */
	@Override
	public void checkExists() throws RaceExistsException, Exception
	{
		getExistsStatement().setInt(1, eventID);
		getExistsStatement().setInt(2, raceNumber);
		getExistsStatement().setInt(3, raceID);
		ResultSet rs = getExistsStatement().executeQuery();
		boolean exists = rs.next();
		rs.close();
		if (exists)
			throw new RaceExistsException();
	}

	@Override
	public void deleteData() throws Exception
	{
		deleteData(true);
	}

	/**
	 * Loescht den Lauf samt seiner Teams.
	 */
	@Override
	public void deleteData(boolean commit) throws Exception
	{
		// The teams go first, on the same connection and without their own commit, so with commit
		// true both deletes are committed together; with commit false the caller commits both.
		update("delete from teams where race_id = ?", raceID);
		getDeleteStatement().setInt(1, raceID);
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();
	}

	/**
	 * Liefert die Nummer eines anderen Laufs der Veranstaltung, dessen Zeitraum sich mit diesem
	 * ueberschneidet (Grenzen eingeschlossen, wie bei der Zuordnung der Buchungen), sonst 0.
	 */
	public int isRaceOverlap() throws Exception
	{
		// The other race's start is compared with this end and its end with this start: for this
		// race from 10:00 to 12:00, one from 12:00 to 14:00 overlaps because 12:00 <= 12:00. Null
		// dates match nothing under SQL rules, giving 0, and ordering by start_date returns the
		// earliest-starting overlap.
		return queryInt("select race_number from races where event_id = ? and race_id <> ? "
				+ "and start_date <= ? and end_date >= ? order by start_date", eventID, raceID, endDate, startDate);
	}

	/**
	 * Naechste freie Laufnummer der Veranstaltung (hoechste + 1).
	 */
	public int getNextRaceNumber() throws Exception
	{
		// With no races yet nvl yields 0 + 1 = 1; otherwise the highest number plus one, so gaps
		// stay unused.
		return queryInt("select nvl(max(race_number), 0) + 1 from races where event_id = ?", eventID);
	}

	/**
	 * Die Klasse nach <code>currentTeamClass</code> unter den Klassen der Teams dieses Laufs
	 * (alphabetisch, nach der letzten wieder die erste); ohne Teams oder bei einem Fehler "".
	 */
	public String getNextTeamClass(String currentTeamClass)
	{
		try
		{
			PreparedStatement ps = getConn().prepareStatement(
					"select distinct team_class from teams where race_id = ? and team_class is not null order by team_class");
			try
			{
				ps.setInt(1, raceID);
				ResultSet rs = ps.executeQuery();
				String first = null;
				boolean found = false;
				// found is set after the check, so the row following the match is returned: with
				// classes A, B and C, current B gives C; current C ends the loop and falls back to
				// A; a class not in the list, or null, also gives A.
				while (rs.next())
				{
					if (first == null)
						first = rs.getString(1);
					if (found)
						return rs.getString(1);
					found = rs.getString(1).equals(currentTeamClass);
				}
				return first == null ? "" : first;
			}
			finally
			{
				ps.close();
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Letzte verarbeitete Buchung dieses Laufs fuer den Ergebnistyp (FINAL, IM, PARTY_LAP), -1 wenn keine.
	 */
	public int getLastBookingID(String resultType) throws Exception
	{
		// A separate statement instead of queryInt lets a missing row come back as -1, distinct
		// from a stored booking ID of 0.
		PreparedStatement ps = getConn().prepareStatement(
				"select booking_id from last_bookings where race_id = ? and result_type = ?");
		try
		{
			ps.setInt(1, raceID);
			ps.setString(2, resultType);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Merkt die letzte verarbeitete Buchung (ohne Commit).
	 */
	public void setLastBookingID(int bookingID, String resultType) throws Exception
	{
		// Update first and insert only when no row changed, so each race and result type keeps a
		// single row; the caller must commit.
		if (update("update last_bookings set booking_id = ? where race_id = ? and result_type = ?", bookingID, raceID, resultType) == 0)
			update("insert into last_bookings (race_id, result_type, booking_id) values (?,?,?)", raceID, resultType, bookingID);
	}

	/**
	 * Laeuft der Lauf gerade (jetzt zwischen Start- und Enddatum)?
	 */
	public boolean isRunning()
	{
		long now = System.currentTimeMillis();
		// Both bounds count as running, as in the lookup of a race by time; a missing date gives
		// false.
		return startDate != null && endDate != null && startDate.getTime() <= now && now <= endDate.getTime();
	}

	/**
	 * Vergangene Laufzeit als HH:mm:ss: vor dem Start 00:00:00, nach dem Ende die ganze Laufzeit.
	 */
	public String getTimeElapsed()
	{
		if (startDate == null)
			return "";
		long now = System.currentTimeMillis();
		// Clamping to the end date freezes the value after the race: with start 10:00 and end
		// 12:00, at 13:00 the span is 7,200,000 ms. Before the start the difference is negative
		// and max turns it into 0.
		if (endDate != null && now > endDate.getTime())
			now = endDate.getTime();
		return JxMath.convertMillisToTime(Math.max(0, now - startDate.getTime()), false);
	}

	/**
	 * Hinweis fuer die Live-Anzeige: Lauf beendet bzw. Zielflagge (ein Team ist im Ziel), sonst "".
	 */
	public String getFinishedMessage() throws Exception
	{
		// The end-date check comes first, so an ended race reports that even when teams have
		// finished.
		if (endDate != null && System.currentTimeMillis() > endDate.getTime())
			return "Lauf beendet";
		if (queryInt("select count(*) from teams where race_id = ? and finished_flag = 'Y'", raceID) > 0)
			return "Zielflagge";
		return "";
	}

	/**
	 * "HH:mm:ss" (Stunden auch ueber 24) in Millisekunden; leer ergibt 0.
	 */
	private static long parseTimeMillis(String time)
	{
		if (StringUtils.isBlank(time))
			return 0;
		String[] parts = time.trim().split(":");
		long millis = 0;
		// Each part multiplies the running value by 60 before adding: "01:30:15" gives
		// (1*60+30)*60+15 = 5415 seconds, i.e. 5,415,000 ms. The last part is always seconds, so
		// "5:30" is 330 seconds and "90" is 90 seconds. A non-numeric part throws
		// NumberFormatException.
		for (String part : parts)
			millis = millis * 60 + Long.parseLong(part.trim());
		return millis * 1000;
	}

	// Getter + Setter
	public int getRaceID()
	{
		return raceID;
	}

	public int getEventID()
	{
		return eventID;
	}

	public int getRaceNumber()
	{
		return raceNumber;
	}

	public void setRaceNumber(int raceNumber)
	{
		this.raceNumber = raceNumber;
	}

	public String getRaceName()
	{
		return raceName;
	}

	public void setRaceName(String raceName)
	{
		this.raceName = raceName;
	}

	public Timestamp getStartDate()
	{
		return startDate;
	}

	/**
	 * @param startDate "dd.MM.yyyy HH:mm:ss"
	 */
	public void setStartDate(String startDate) throws Exception
	{
		this.startDate = new Timestamp(Format.parseDate(startDate, DATETIME_FORMAT).getTime());
	}

	public Timestamp getEndDate()
	{
		return endDate;
	}

	/**
	 * @param endDate "dd.MM.yyyy HH:mm:ss"
	 */
	public void setEndDate(String endDate) throws Exception
	{
		this.endDate = new Timestamp(Format.parseDate(endDate, DATETIME_FORMAT).getTime());
	}

	public String getStartDateDsp()
	{
		return Format.formatDate(startDate);
	}

	public String getStartTimeDsp()
	{
		return Format.formatTime(startDate);
	}

	public String getEndDateDsp()
	{
		return Format.formatDate(endDate);
	}

	public String getEndTimeDsp()
	{
		return Format.formatTime(endDate);
	}

	/**
	 * Rundenminimum als HH:mm:ss.
	 */
	public String getRoundMinimum()
	{
		return roundMinimum;
	}

	public void setRoundMinimum(String roundMinimum)
	{
		this.roundMinimum = roundMinimum;
	}

	public long getRoundMinimumMillis()
	{
		// Uses the same parsing as setDurationString, so a blank minimum yields 0.
		return parseTimeMillis(roundMinimum);
	}

	/**
	 * Fahrzeit in Millisekunden.
	 */
	public long getDuration()
	{
		return duration;
	}

	public String getDurationString()
	{
		return JxMath.convertMillisToTime(duration, false);
	}

	/**
	 * @param duration Fahrzeit als HH:mm:ss
	 */
	public void setDurationString(String duration)
	{
		// Only the milliseconds are kept; getDurationString formats them back, so the entered text
		// itself is not stored.
		this.duration = parseTimeMillis(duration);
	}

	public String getLapProfile()
	{
		return lapProfile;
	}

	public void setLapProfile(String lapProfile)
	{
		this.lapProfile = lapProfile;
	}

	public String getDefaultResultMode()
	{
		return defaultResultMode;
	}

	public void setDefaultResultMode(String defaultResultMode)
	{
		this.defaultResultMode = defaultResultMode;
	}

	public String getAutoFinishMode()
	{
		return autoFinishMode;
	}

	public void setAutoFinishMode(String autoFinishMode)
	{
		this.autoFinishMode = autoFinishMode;
	}

	public boolean isLeaderFinish()
	{
		// The constant comes first so a null mode read from the database gives false instead of
		// throwing.
		return "LEADER".equals(autoFinishMode);
	}

	public boolean isTimeFinish()
	{
		return "TIME".equals(autoFinishMode);
	}

	public int getAutoFinishLapOffset()
	{
		return autoFinishLapOffset;
	}

	public void setAutoFinishLapOffset(int autoFinishLapOffset)
	{
		this.autoFinishLapOffset = autoFinishLapOffset;
	}

	public int getDisableLapAfterMinutes()
	{
		return disableLapAfterMinutes;
	}

	public void setDisableLapAfterMinutes(int disableLapAfterMinutes)
	{
		this.disableLapAfterMinutes = disableLapAfterMinutes;
	}

	public boolean isFirstLapStart()
	{
		return firstLapStart;
	}

	public void setFirstLapStart(boolean firstLapStart)
	{
		this.firstLapStart = firstLapStart;
	}

	public boolean isPartyPool()
	{
		return partyPool;
	}

	public void setPartyPool(boolean partyPool)
	{
		this.partyPool = partyPool;
	}

	public boolean isBulkExport()
	{
		return bulkExport;
	}

	public void setBulkExport(boolean bulkExport)
	{
		this.bulkExport = bulkExport;
	}
}
