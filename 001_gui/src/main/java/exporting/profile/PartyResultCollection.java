/*
 * Builds, for one race, a per-team export bundle (lap list, penalty list, ranking excerpt and lap
 * statistics) for each team whose start number lies in an inclusive range. The constructor queries
 * a race-wide result list model chosen by the result mode (RACE, FASTEST_LAP or MIXED), walks its
 * rows and adds one TeamResults per matching team to this Vector. Each TeamResults builds four
 * ExportProfile tables from SQL. The inner classes are non-static and read the outer race,
 * teamClasses, resultMode and resultListModel, so collectData must fill the model before any
 * TeamResults is created. StatisticProfile also reads leader and team figures from that shared
 * model to append a deficit row, and caches the leader figures in leaderInfoCache.
 */
package exporting.profile;

import data.Race;
import data.Team;
import data.model.list.FastestLapResultListModel;
import data.model.list.MixedResultListModel;
import data.model.list.RaceResultListModel;
import data.model.list.ResultListModel;

import global.Globals;
import global.Parameter;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

import util.JxMath;

/**
 * Elements are added only by collectData, in the row order of the result list model, so the order
 * follows that model rather than start numbers.
 */
public class PartyResultCollection extends Vector<PartyResultCollection.TeamResults> {

	/**
	 * Source of the database connection and of the configuration flag read in fillDeficit;
	 * transient, so it is left out when this Vector is serialized.
	 */
	private transient Globals globals = Globals.getInstance();
	
	/**
	 * Loaded once in the constructor; its id parameterises the result list model and its
	 * isRunning() flag is passed to the deficit calculation.
	 */
	private transient Race race;
	/**
	 * Inclusive start-number bounds; the constructor guarantees teamNumberFrom <= teamNumberTo.
	 */
	private int teamNumberFrom;
	private int teamNumberTo;
	
	/**
	 * Leader figures keyed by buildCacheKey. It lives on the collection, not on each profile, so
	 * every team's StatisticProfile shares it and row 0 of the model is turned into a ResultInfo
	 * only once per key.
	 */
	private transient HashMap<String,ResultInfo> leaderInfoCache = new HashMap<String,ResultInfo>();
	
	/**
	 * Race-wide result list selected by resultMode and queried once in collectData;
	 * StatisticProfile later reads leader and team rows from it, so it must stay unchanged while
	 * the TeamResults are built.
	 */
	private ResultListModel resultListModel;
	/**
	 * Pasted verbatim into the "in (...)" clauses of the ranking SQL and handed to the model, so
	 * it must already be a comma-separated list of SQL literals.
	 */
	String teamClasses;
	/**
	 * Expected to be RACE, FASTEST_LAP or MIXED; collectData throws for any other value, including
	 * null.
	 */
	String resultMode;
	
	/**
	 * Loads the race, stores the filters, normalises the range and collects the data; any
	 * exception from Race, the model or a profile propagates, so no half-filled collection is
	 * returned.
	 */
	public PartyResultCollection (int raceID, int teamNumberFrom, int teamNumberTo, String teamClasses, String resultMode) throws Exception{
		//set all the internal attributes
		this.race = new Race (raceID);
		this.teamClasses = teamClasses;
		this.resultMode = resultMode;
		
		// Reversed bounds are swapped, e.g. 30..10 becomes 10..30, so the inclusive check in
		// collectData still matches teams.
		if (teamNumberTo < teamNumberFrom){
			this.teamNumberFrom = teamNumberTo;
			this.teamNumberTo = teamNumberFrom;
		} else{
			this.teamNumberFrom = teamNumberFrom;
			this.teamNumberTo = teamNumberTo;
		}
		
		// Must stay last: collectData reads the bounds, mode and class list assigned above.
		collectData();
	}
	
	/**
	 * Picks the list model for the mode, runs it for this race and class list, then keeps the
	 * teams in range. The model is assigned before the loop because each TeamResults constructor
	 * reaches it through StatisticProfile.
	 */
	private void collectData() throws Exception {
		//gather the data
		
		if ("RACE".equals(resultMode)) {
			
			//first gather the info for the rankingprofile
			resultListModel = new RaceResultListModel(globals.getDBConn());
			
		} else if ("FASTEST_LAP".equals(resultMode)) {
			//first gather the info for the rankingprofile
			resultListModel = new FastestLapResultListModel(globals.getDBConn());
			
		} else if ("MIXED".equals(resultMode)) {
			//first gather the info for the rankingprofile
			resultListModel = new MixedResultListModel(globals.getDBConn());
			
		} else {
			// Unknown modes are rejected before any query runs, with a German message that names
			// the mode.
			throw new Exception ("Auswertungsmodus " + resultMode + " ist nicht implementiert.");
		}
			
		// Parameters are attached before requery so that the single query runs for this race and
		// class list only.
		Parameter resultListParameter = new Parameter();
		resultListParameter.setValue("race_id", race.getRaceID());
		resultListParameter.setValue("team_classes", teamClasses);
		
		resultListModel.setParameter(resultListParameter);
		resultListModel.requery();
		
		
		//than walk through the team-range
		for (int r = 0; r < this.resultListModel.getRowCount(); r++ ) {
			// A Team is loaded for every row, including rows that the range check then discards.
			Team team = new Team (resultListModel.getIntegerValueAt(r, "team_id"));
			if (team.getTeamNumber() >= teamNumberFrom && team.getTeamNumber() <= teamNumberTo) {
				//this team is required for the export
				add(new TeamResults (team, resultMode));
			}
		}
	}
	
	/**
	 * Groups the four export tables of one team. Being an inner class, it and its profiles share
	 * the enclosing collection's race, mode, class list, model and cache.
	 */
	public class TeamResults {
		private LapProfile lapProfile;
		private PenaltyProfile penaltyProfile;
		private ExportProfile rankingProfile;
		private StatisticProfile statisticProfile;
		
		private Team team;
		
		
		/**
		 * The profiles are built eagerly here, so creating one TeamResults runs every profile's
		 * query; a failing query aborts the whole collection.
		 */
		public TeamResults (Team team, String resultMode) throws Exception{
			this.team = team;
			
			//create the profiles right here
			lapProfile = new LapProfile(team);
			penaltyProfile = new PenaltyProfile(team);
			
			// Chooses the ranking table by mode; collectData has already thrown for unknown modes,
			// so the final else is reached only for RACE.
			if(resultMode.equals("FASTEST_LAP")){
				rankingProfile = new FastestLapRankingProfile (team);
			} else if(resultMode.equals("MIXED")){
				rankingProfile = new MixedRankingProfile (team);
			}
			else {
				rankingProfile = new RaceRankingProfile(team);
			}
			
			// Built last; its constructor may append a deficit row computed from the collection's
			// result list model.
			statisticProfile = new StatisticProfile (team);
		}
		
		public LapProfile getLapProfile(){
			return lapProfile;
		}
		
		public PenaltyProfile getPenaltyProfile(){
			return penaltyProfile;
		}
		
		public ExportProfile getRankingProfile(){
			return rankingProfile;
		}
		
		public StatisticProfile getStatisticProfile(){
			return statisticProfile;
		}
		
		public Team getTeam(){
			return team;
		}
	}
	
	/**
	 * Chronological list of one team's counted laps, with three columns: lap, booking timestamp
	 * and lap time.
	 */
	public class LapProfile extends ExportProfile {
		
		private Team team;
		
		public LapProfile(Team team) throws Exception{
			super();
			
			//populate the header information
			this.team = team;
			
			addColumn ("Runde");
			// The SQL returns a constant 0 for this column, so what is shown here comes only from
			// SequenceRenderer.
			getColumn(0).setCellRenderer(new SequenceRenderer ());
			
			addColumn ("Uhrzeit");
			// Timestamps are shown down to milliseconds, with a comma before the fraction.
			getColumn(1).setCellRenderer(new TimestampRenderer ("dd.MM.yyyy HH:mm:ss,SSS"));
			
			addColumn ("Rundenzeit");
			getColumn(2).setCellRenderer(new TimeRenderer(true));
			
			//now initialize the model
			getModel().initList(prepareSQL());
		}
		
		/**
		 * Keeps only laps with start_flag 'N' and status_flag 'A' for this team and race, ordered
		 * by booking time; the ids are concatenated in as numbers.
		 */
		public String prepareSQL () {
		
			String sql =	"select 0 as lab,l.booking_time,l.lap_time\n" + 
							"from laps l\n" +
							"where l.start_flag='N'\n" + 
							"  and l.status_flag = 'A'\n" +
							"  and l.team_id = " + team.getTeamID() + "\n" +
							"  and l.race_id = " + team.getRaceID() + "\n" +
							"order by l.booking_time";
		
			return sql;
		}
		
		
	}
	
	/**
	 * Lists the penalties booked against one team: description, penalty laps, penalty seconds and
	 * the out flag.
	 */
	public class PenaltyProfile extends ExportProfile {
		
		private Team team;
				
		public PenaltyProfile(Team team) throws Exception{
			super();
			
			//populate the header information	
			this.team = team;			
			addColumn ("Strafe");
			addColumn ("Runden");
			// Only the laps column gets a two-decimal format, since penalty laps may be
			// fractional.
			getColumn(1).setCellRenderer(new DecimalRenderer(new DecimalFormat("0.00")));
			addColumn ("Sekunden");
			addColumn ("AdW");
		
			//now initialize the model
			getModel().initList(prepareSQL());
		}
		
		/**
		 * A zero laps or seconds value is shown as '-', otherwise the number is turned into text
		 * by concatenating an empty string; an out_flag of 'Y' becomes 'X'. Rows are filtered by
		 * team id alone, not by race.
		 */
		public String prepareSQL () {
		
			String sql =	"select pt.description,\n" + 
							"case when pt.laps = 0 then '-' else pt.laps||'' end laps,\n" + 		
							"case when pt.seconds = 0 then '-' else pt.seconds||'' end seconds,\n" +
							"case when pt.out_flag = 'Y' then 'X' else '-' end out_flag\n" + 
							"from jexa.penalties p join jexa.penalty_types pt on p.penalty_type_id = pt.penalty_type_id\n" +
							"where p.team_id = " + team.getTeamID() + "\n" +
							"order by nvl(pt.out_flag),nvl(pt.seconds,0),lower(nvl(pt.description))";
		
			return sql;
		}
		
		
	}
	
	/**
	 * Two-column summary of one team's laps: fastest, slowest and average lap time, plus an
	 * optional deficit row appended by fillDeficit.
	 */
	public class StatisticProfile extends ExportProfile {
		private Team team;
		
		
		public StatisticProfile(Team team) throws Exception{
			super();
			
			//populate the header information
			this.team = team;	
			
			addColumn ("STATS_TITLE");
			addColumn ("VALUE");
			// The value column is rendered as a time, which fits the three lap-time rows; the
			// deficit row puts a preformatted string in the same column.
			getColumn(1).setCellRenderer(new TimeRenderer(true, true));
			
			//first we initialize the model
			getModel().initList(prepareSQL());

			//than we add the data about the deficit
			fillDeficit();
		}
		
		
		/**
		 * Three aggregate selects joined with union all and no group by, so the result always has
		 * exactly three rows in fixed order. A value is null when the team has no counted laps or
		 * the aggregate is not positive.
		 */
		public String prepareSQL () {
		
			String sql =	"select 'Schnellste Runde:' as stats_title,\n" +
							"       case when min(l.lap_time) > 0 then min(l.lap_time) else null end as value\n" +
							"from laps l\n" +
							"where l.start_flag='N'\n" +
							"  and l.status_flag = 'A'" +
							" " +
							" and l.team_id = " + team.getTeamID() + "\n" +
							"  and l.race_id = " + team.getRaceID() + "\n" +
							
							"union all\n" +
							
							"select 'Langsamste Runde:' as stats_title,\n" +
							"       case when max(l.lap_time) > 0 then max(l.lap_time) else null end as value\n" +
							"from laps l\n" +
							"where l.start_flag='N'\n" +
							"  and l.status_flag = 'A'" +
							" " +
							" and l.team_id = " + team.getTeamID() + "\n" +
							"  and l.race_id = " + team.getRaceID() + "\n" +
							
							"union all\n" +
							
							"select 'Rundendurchschnitt:' as stats_title,\n" +
							"       case when avg(l.lap_time) > 0 then avg(l.lap_time) else null end as value\n" +
							"from laps l\n" +
							"where l.start_flag='N'\n" +
							"  and l.status_flag = 'A'" +
							" " +
							" and l.team_id = " + team.getTeamID() + "\n" +
							"  and l.race_id = " + team.getRaceID();
		
			return sql;
		}
		
		
		/**
		 * Leader figures for RACE mode: start number, laps after penalty laps and racing time
		 * including penalty seconds, all read from row 0 of the shared model.
		 */
		private ResultInfo getLeaderInfoRace(){
			String key = buildCacheKey(team.getRaceID(), "RACE", teamClasses);
			
			if(leaderInfoCache.containsKey(key)){
				return leaderInfoCache.get(key);
			}
			
			// Row 0 is treated as the leader, which relies on the model returning rows in ranking
			// order.
			int rowNum = 0;
			// assuming the first team in the list is the leader, because the list is ordered 
			ResultInfo leaderInfo = new ResultInfo(resultListModel.getIntegerValueAt(rowNum, "team_number"), 
					resultListModel.getDoubleValueAt(rowNum, "laps_in"), 
					resultListModel.getLongValueAt(rowNum, "racing_time"));
			
			// cache the leader info
			leaderInfoCache.put(key, leaderInfo);
			
			return leaderInfo;
		}
		
		/**
		 * The team came from this same model in collectData, so a row with its team_id is expected
		 * here; the figures are recomputed on each call, not cached.
		 */
		private ResultInfo getRiderInfoRace(){
			
				int rowNum = resultListModel.findRowByValue("team_id", team.getTeamID());
				
				ResultInfo riderInfo = new ResultInfo(resultListModel.getIntegerValueAt(rowNum, "team_number"), 
						resultListModel.getDoubleValueAt(rowNum, "laps_in"), 
						resultListModel.getLongValueAt(rowNum, "racing_time"));
				
				return riderInfo;
		}
		
		/**
		 * In FASTEST_LAP mode both leader and team get laps fixed at 1, so the deficit depends
		 * only on the difference between their lap_time values.
		 */
		private ResultInfo getLeaderInfoFastestLap(){
			String key = buildCacheKey(team.getRaceID(), "FASTEST_LAP", teamClasses);
			
			if(leaderInfoCache.containsKey(key)){
				return leaderInfoCache.get(key);
			}
			int rowNum = 0;
			// assuming the first team in the list is the leader, because the list is ordered 
			ResultInfo leaderInfo = new ResultInfo(resultListModel.getIntegerValueAt(rowNum, "team_number"), 
					                               1D, 
					                               resultListModel.getLongValueAt(rowNum, "lap_time"));
			
			// cache the leader info
			leaderInfoCache.put(key, leaderInfo);
			
			return leaderInfo;
		}
		
		
		/**
		 * Team-side counterpart of getLeaderInfoFastestLap, again with laps fixed at 1 so both
		 * sides compare equal lap counts.
		 */
		private ResultInfo getRiderInfoFastestLap(){
			
			int rowNum = resultListModel.findRowByValue("team_id", team.getTeamID());
			
			ResultInfo riderInfo = new ResultInfo(resultListModel.getIntegerValueAt(rowNum, "team_number"), 
												  1D, 
												  resultListModel.getLongValueAt(rowNum, "lap_time"));
			
			return riderInfo;
		}
		
		/**
		 * MIXED mode pairs laps after penalties with the fastest lap time instead of the total
		 * racing time.
		 */
		private ResultInfo getLeaderInfoMixed(){
			String key = buildCacheKey(team.getRaceID(), "MIXED", teamClasses);
			
			if(leaderInfoCache.containsKey(key)){
				return leaderInfoCache.get(key);
			}
			
			int rowNum = 0;
			// assuming the first team in the list is the leader, because the list is ordered 
			ResultInfo leaderInfo = new ResultInfo(resultListModel.getIntegerValueAt(rowNum, "team_number"), 
					resultListModel.getDoubleValueAt(rowNum, "laps_in"), 
					resultListModel.getLongValueAt(rowNum, "fastest_lap_time"));
			
			// cache the leader info
			leaderInfoCache.put(key, leaderInfo);
			
			return leaderInfo;
		}
		
		/**
		 * Same row lookup as the other rider methods, but it reads fastest_lap_time to match
		 * getLeaderInfoMixed.
		 */
		private ResultInfo getRiderInfoMixed(){
			
			int rowNum = resultListModel.findRowByValue("team_id", team.getTeamID());
			
			ResultInfo riderInfo = new ResultInfo(resultListModel.getIntegerValueAt(rowNum, "team_number"), 
					resultListModel.getDoubleValueAt(rowNum, "laps_in"), 
					resultListModel.getLongValueAt(rowNum, "fastest_lap_time"));
			
			return riderInfo;
		}
		
		/**
		 * Appends a "Rückstand" row only when the showDeficitOnPartyResults flag is on; otherwise
		 * the profile keeps its three SQL rows. Leader and team figures come from the
		 * mode-specific getters so that both sides use the same columns.
		 */
		protected void fillDeficit() {
			if (globals.getConfig().getBooleanProperty("showDeficitOnPartyResults")) {
				
				Vector<String> row = new Vector<String>();
				ResultInfo leaderInfo = null;
				ResultInfo riderInfo =null;
				
				// runs on the 'fastest lap' mode
				if (resultMode.equals("FASTEST_LAP")) {
					//get the info on the first place
					leaderInfo = getLeaderInfoFastestLap();				
					//get the info on the current rider
					riderInfo = getRiderInfoFastestLap();
				}
				// runs on the 'mixed' mode
				else if (resultMode.equals("MIXED")) {
					//get the info on the first place
					leaderInfo = getLeaderInfoMixed();
					//get the info on the current rider
					riderInfo= getRiderInfoMixed();
				}
				// default: runs on the 'race' mode
				else {
					//get the info on the first place
					leaderInfo = getLeaderInfoRace();
					//get the info on the current rider
					riderInfo = getRiderInfoRace();
				}
							

				//now calculate the deficit    
				String deficit="";
				
				// The leader gets an empty deficit, decided by equal start numbers, e.g. when this
				// team has the same start number as the row-0 team.
				if (leaderInfo== null || riderInfo == null || leaderInfo.getTeamNumber() == riderInfo.getTeamNumber()) {
					deficit = "";
				} else {
					// Arguments go team first, then leader, then whether the race is still
					// running; the result is used directly as the display text.
					deficit = JxMath.calcDeficit(riderInfo.getLaps(), riderInfo.getRunningTime(), leaderInfo.getLaps(), leaderInfo.getRunningTime(), race.isRunning());
				}

				
				//construct the row to be added
				row.add(0,"R\u00fcckstand:");
				// Two strings for the two columns: label in column 0, deficit text in column 1.
				row.add(1,deficit);
				
				//add it at the last position
				getModel().insertRow(getModel().getRowCount(),row);
			}
		}
	}
	
	/**
	 * Ranking excerpt for RACE mode: place, start number, racing time and laps, cut down by
	 * limitModel to the rows around this team.
	 */
	public class RaceRankingProfile extends ExportProfile {

		private Team team;
		
		public RaceRankingProfile(Team team) throws Exception{ 
			super();
			this.team = team;
			addColumn("Platzierung");
			addColumn("Start-Nr.");
			addColumn("Zeit");
			getColumn(2).setCellRenderer(new TimeRenderer(true));
			addColumn("Runden");
			getColumn(3).setCellRenderer(new DecimalRenderer());
			
			//now initialize the model
			getModel().initList(prepareSQL());
			
			//go and remove the team-records that shall not be printed
			limitModel();
		}
		
		/**
		 * Keeps this team's row plus up to three rows above and three below. Example with 20 rows
		 * and the team at index 10: 6 rows are removed from the end (rows 0..13 remain), then 7
		 * from the top, leaving rows 7..13. With the team at index 1, rows 0..4 remain.
		 */
		private void limitModel (){
			//remove any team-rows more than three positions above or below the team - beware: this might lead to different numbers of rows on the report
			
			//first find the position for the team where we print to
			int position = 0;
			// Column 1 holds the start number; if no row matches, position stays 0 and the window
			// is taken from the top.
			for(int i = 0; i < getModel().getRowCount(); i++) {
				int teamNumberCheck = getModel().getIntegerValueAt(i, 1);
				if (teamNumberCheck == this.team.getTeamNumber()) {
					position = i;
					// Setting i to the row count ends the loop at the first match.
					i = getModel().getRowCount();
				}
			}
			
			//than remove the records below
			int rowCount = getModel().getRowCount(); 
			// The bound is captured before removal because each pass shrinks the model; this runs
			// rowCount - position - 4 times, leaving rows 0..position+3.
			for (int i = position + 4; i < rowCount; i++) {
				getModel().removeRow(getModel().getRowCount() - 1);
			}
			
			//and the records above
			for (int i = position-3; i > 0; i--){
				// Runs position - 3 times (not at all for positions below 4), so the surviving
				// rows start at position - 3.
				getModel().removeRow(0);
			}
						
		}
		
		/**
		 * The inner query sums each team's counted laps, subtracts penalty laps (laps_in) and adds
		 * penalty seconds times 1000 to the racing time. It then filters by race and class and
		 * orders teams not out first, then by laps_in descending and racing time ascending.
		 */
		public String prepareSQL () {
		
		// rownum is numbered in the outer select over the already ordered subquery, so it follows
		// the ranking; teams flagged out show 999 but still use up a rownum. Example: a team with
		// 50 laps, 1.5 penalty laps and 30 penalty seconds gets laps_in 48.5 and 30000 added to
		// its time.
		String sql =	"select case when sub.out_flag = 'Y' then 999 else rownum end as place,\n" + 
						"       sub.team_number,\n" +
						"       sub.racing_time,\n" +
						"       sub.laps_in\n" +
						"from\n" + 
						"( \n" +						
						"    select res.team_number,\n" +
						"           res.racing_time,\n" +
						"           res.laps_in,\n" +
						"           res.out_flag\n" +
						"    from ( \n" +						
						"select\n" +
						"       a.team_id,\n" +
						"       a.team_number,\n" +
						"       a.team_class,\n" +
						"       a.party_name,\n" +
						"       a.teamname,\n" +
						"       a.sponsor,\n" +
						"       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
						"       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
						"       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
						"       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
						"       a.laps,\n" +
						"       a.laps - a.penalty_laps laps_in,\n" +
						"       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
						"       a.fastest_lap_time,\n" +
						"       a.avg_lap_time,\n" +						
						"       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
						"       a.penalty_sec,\n" +
						"       a.finished_flag,\n" +
						"       a.group_code,\n" +
						"       a.out_flag,\n" +
						"       a.event_id,\n" +
						"       a.race_id\n" +
						"from\n" + 
						"(\n" +
						"  select t.team_id,\n" +
						"         t.team_number,\n" +
						"         t.team_class,\n" +
						"         tl.party_name,\n" +
						"         t.teamname,\n" +
						"         t.sponsor,\n" +
						"         t.member_number1,\n" +
						"         t.first_name1,\n" +
						"         t.last_name1,\n" +
						"         t.street1,\n" +
						"         t.postal_code1,\n" +
						"         t.city1,\n" +
						"         t.country_code1,\n" +
						"         t.vehicle_brand1,\n" +
						"         t.vehicle_model1,\n" +
						"         t.member_number2,\n" +
						"         t.first_name2,\n" +
						"         t.last_name2,\n" +
						"         t.street2,\n" +
						"         t.postal_code2,\n" +
						"         t.city2,\n" +
						"         t.country_code2,\n" +
						"         t.vehicle_brand2,\n" +
						"         t.vehicle_model2,\n" +
						"         t.member_number3,\n" +
						"         t.first_name3,\n" +
						"         t.last_name3,\n" +
						"         t.street3,\n" +
						"         t.postal_code3,\n" +
						"         t.city3,\n" +
						"         t.country_code3,\n" +
						"         t.vehicle_brand3,\n" +
						"         t.vehicle_model3,\n" +
						"         t.member_number4,\n" +
						"         t.first_name4,\n" +
						"         t.last_name4,\n" +
						"         t.street4,\n" +
						"         t.postal_code4,\n" +
						"         t.city4,\n" +
						"         t.country_code4,\n" +
						"         t.vehicle_brand4,\n" +
						"         t.vehicle_model4,\n" +
						"         t.box_offset,\n" +
						"         t.finished_flag,\n" +
						"         t.group_code,\n" +
						"         count(1) laps,\n" +
						"         max(l.booking_time) last_booking,\n" +
						"         min(l.lap_time) fastest_lap_time,\n" +
						"         avg(l.lap_time) avg_lap_time,\n" +
						"         l.event_id,\n" +
						"         l.race_id,\n" +
						"         sum(l.lap_time) racing_time,\n" +
						"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
						"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
						"         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
						"  from jexa.laps l\n" +
						"  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
						"  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
						"  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
						"           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
						"           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
						"           t.box_offset, l.event_id,l.race_id\n" +
						") a) res\n" +
						"    where race_id = " + team.getRaceID() + "\n" +
						"      and team_class in (" + teamClasses + ")\n" +
						"    order by nvl(out_flag,'N'), laps_in desc, racing_time \n" +
						") sub";
	
		return sql;
		}
	
	}
	
	
	/**
	 * Ranking excerpt for FASTEST_LAP mode: place, start number and best lap time including
	 * penalty seconds, cut to the rows around this team.
	 */
	public class FastestLapRankingProfile	 extends ExportProfile {

		private Team team;
		
		public FastestLapRankingProfile	 (Team team) throws Exception{ 
			super();
			this.team = team;
			addColumn("Platzierung");
			addColumn("Start-Nr.");
			addColumn("Zeit");
			getColumn(2).setCellRenderer(new TimeRenderer(true));
			
			//now initialize the model
			getModel().initList(prepareSQL());
			
			//go and remove the team-records that shall not be printed
			limitModel();
		}
		
		/**
		 * Same window as in the race ranking: the row at position plus at most three rows on each
		 * side, e.g. team at index 2 of 10 keeps rows 0..5.
		 */
		private void limitModel (){
			//remove any team-rows more than three positions above or below the team - beware: this might lead to different numbers of rows on the report
			
			//first find the position for the team where we print to
			int position = 0;
			for(int i = 0; i < getModel().getRowCount(); i++) {
				int teamNumberCheck = getModel().getIntegerValueAt(i, 1);
				if (teamNumberCheck == this.team.getTeamNumber()) {
					position = i;
					i = getModel().getRowCount();
				}
			}
			
			//than remove the records below
			int rowCount = getModel().getRowCount(); 
			// Runs rowCount - position - 4 times against the shrinking model, leaving rows
			// 0..position+3.
			for (int i = position + 4; i < rowCount; i++) {
				getModel().removeRow(getModel().getRowCount() - 1);
			}
			
			//and the records above
			for (int i = position-3; i > 0; i--){
				// Removes the position - 3 topmost rows, so the remaining rows start at position -
				// 3.
				getModel().removeRow(0);
			}
						
		}
		
		/**
		 * Takes each team's minimum counted lap, adds penalty seconds times 1000 and orders teams
		 * not out first, then by that time ascending. Penalty laps are not considered in this
		 * mode.
		 */
		public String prepareSQL () {
		
		// Place follows the ordered subquery through rownum; teams flagged out get 999, e.g. three
		// teams with the third out yield places 1, 2, 999.
		String sql =	"select case when sub.out_flag = 'Y' then 999 else rownum end as place,\n" + 
						"       sub.team_number,\n" +
						"       sub.lap_time\n" +
						"from\n" + 
						"( \n" +						
						"    select res.team_number,\n" +
						"           res.lap_time,\n" +
						"           res.out_flag\n" +
						"    from ( \n" +						
						"select\n" +
						"       a.team_id,\n" +
						"       a.team_number,\n" +
						"       a.team_class,\n" +
						"       a.party_name,\n" +
						"       a.teamname,\n" +
						"       a.sponsor,\n" +
						"       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
						"       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
						"       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
						"       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
						"       (a.lap_time+a.penalty_sec*1000) lap_time,\n" +						
						"       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
						"       a.finished_flag,\n" +
						"       a.group_code,\n" +
						"       a.out_flag out_flag,\n" +
						"       a.event_id,\n" +
						"       a.race_id\n" +
						"from\n" + 
						"(\n" +
						"  select t.team_id,\n" +
						"         t.team_number,\n" +
						"         t.team_class,\n" +
						"         tl.party_name,\n" +
						"         t.teamname,\n" +
						"         t.sponsor,\n" +
						"         t.member_number1,\n" +
						"         t.first_name1,\n" +
						"         t.last_name1,\n" +
						"         t.street1,\n" +
						"         t.postal_code1,\n" +
						"         t.city1,\n" +
						"         t.country_code1,\n" +
						"         t.vehicle_brand1,\n" +
						"         t.vehicle_model1,\n" +
						"         t.member_number2,\n" +
						"         t.first_name2,\n" +
						"         t.last_name2,\n" +
						"         t.street2,\n" +
						"         t.postal_code2,\n" +
						"         t.city2,\n" +
						"         t.country_code2,\n" +
						"         t.vehicle_brand2,\n" +
						"         t.vehicle_model2,\n" +
						"         t.member_number3,\n" +
						"         t.first_name3,\n" +
						"         t.last_name3,\n" +
						"         t.street3,\n" +
						"         t.postal_code3,\n" +
						"         t.city3,\n" +
						"         t.country_code3,\n" +
						"         t.vehicle_brand3,\n" +
						"         t.vehicle_model3,\n" +
						"         t.member_number4,\n" +
						"         t.first_name4,\n" +
						"         t.last_name4,\n" +
						"         t.street4,\n" +
						"         t.postal_code4,\n" +
						"         t.city4,\n" +
						"         t.country_code4,\n" +
						"         t.vehicle_brand4,\n" +
						"         t.vehicle_model4,\n" +
						"         t.box_offset,\n" +
						"         t.finished_flag,\n" +
						"         t.group_code,\n" +
						"         min(l.lap_time) as lap_time,\n" +
						"         l.event_id,\n" +
						"         l.race_id,\n" +
						"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
						"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n" +
						"  from jexa.laps l\n" +
						"  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
						"  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
						"  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
						"           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n" +
						"           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n" +
						"           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n" +
						"           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n" +
						"           t.box_offset, l.event_id,l.race_id\n" +
						") a) res\n" +
						"    where race_id = " + team.getRaceID() + "\n" +
						"      and team_class in (" + teamClasses + ")\n" +
						"    order by nvl(out_flag,'N'), lap_time \n" +
						") sub";
	
	return sql;
		}
	
	}

	/**
	 * Ranking excerpt for MIXED mode: place, start number, fastest lap plus penalty seconds, and
	 * laps after penalties, cut to the rows around this team.
	 */
	public class MixedRankingProfile extends ExportProfile {

		private Team team;
		
		public MixedRankingProfile(Team team) throws Exception{ 
			super();
			this.team = team;
			addColumn("Platzierung");
			addColumn("Start-Nr.");
			addColumn("Zeit");
			getColumn(2).setCellRenderer(new TimeRenderer(true));
			addColumn("Runden");
			getColumn(3).setCellRenderer(new DecimalRenderer());
			
			//now initialize the model
			getModel().initList(prepareSQL());
			
			//go and remove the team-records that shall not be printed
			limitModel();
		}
		
		/**
		 * Same three-rows-each-side window as the other rankings, e.g. team at index 5 of 12 keeps
		 * rows 2..8.
		 */
		private void limitModel (){
			//remove any team-rows more than three positions above or below the team - beware: this might lead to different numbers of rows on the report
			
			//first find the position for the team where we print to
			int position = 0;
			for(int i = 0; i < getModel().getRowCount(); i++) {
				int teamNumberCheck = getModel().getIntegerValueAt(i, 1);
				if (teamNumberCheck == this.team.getTeamNumber()) {
					position = i;
					i = getModel().getRowCount();
				}
			}
			
			//than remove the records below
			int rowCount = getModel().getRowCount(); 
			// Runs rowCount - position - 4 times, trimming the end of the model one row at a time.
			for (int i = position + 4; i < rowCount; i++) {
				getModel().removeRow(getModel().getRowCount() - 1);
			}
			
			//and the records above
			for (int i = position-3; i > 0; i--){
				// Removes position - 3 rows from the top; nothing is removed for positions 0..3.
				getModel().removeRow(0);
			}
						
		}
		
		/**
		 * Builds the same per-team aggregates as the race ranking but ranks teams not out first,
		 * then by laps_in descending, then by fastest lap time. Penalty seconds times 1000 are
		 * added to the fastest lap.
		 */
		public String prepareSQL () {
		
		// rownum again numbers the ordered subquery, and teams flagged out are shown with 999
		// instead of their rownum.
		String sql =	"select case when sub.out_flag = 'Y' then 999 else rownum end as place,\n" + 
						"       sub.team_number,\n" +
						"       sub.fastest_lap_time,\n" +
						"       sub.laps_in\n" +
						"from\n" + 
						"( \n" +						
						"    select res.team_number,\n" +
						"           (res.fastest_lap_time + penalty_sec*1000) fastest_lap_time,\n" +
						"           res.laps_in,\n" +
						"           res.out_flag\n" +
						"    from ( \n" +						
						"select\n" +
						"       a.team_id,\n" +
						"       a.team_number,\n" +
						"       a.team_class,\n" +
						"       a.party_name,\n" +
						"       a.teamname,\n" +
						"       a.sponsor,\n" +
						"       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
						"       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
						"       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
						"       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
						"       a.laps,\n" +
						"       a.laps - a.penalty_laps laps_in,\n" +
						"       a.racing_time + a.penalty_sec*1000 racing_time,\n" +
						"       a.fastest_lap_time,\n" +
						"       a.avg_lap_time,\n" +						
						"       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
						"       a.penalty_sec,\n" +
						"       a.finished_flag,\n" +
						"       a.group_code,\n" +
						"       a.out_flag,\n" +
						"       a.event_id,\n" +
						"       a.race_id\n" +
						"from\n" + 
						"(\n" +
						"  select t.team_id,\n" +
						"         t.team_number,\n" +
						"         t.team_class,\n" +
						"         tl.party_name,\n" +
						"         t.teamname,\n" +
						"         t.sponsor,\n" +
						"         t.member_number1,\n" +
						"         t.first_name1,\n" +
						"         t.last_name1,\n" +
						"         t.street1,\n" +
						"         t.postal_code1,\n" +
						"         t.city1,\n" +
						"         t.country_code1,\n" +
						"         t.vehicle_brand1,\n" +
						"         t.vehicle_model1,\n" +
						"         t.member_number2,\n" +
						"         t.first_name2,\n" +
						"         t.last_name2,\n" +
						"         t.street2,\n" +
						"         t.postal_code2,\n" +
						"         t.city2,\n" +
						"         t.country_code2,\n" +
						"         t.vehicle_brand2,\n" +
						"         t.vehicle_model2,\n" +
						"         t.member_number3,\n" +
						"         t.first_name3,\n" +
						"         t.last_name3,\n" +
						"         t.street3,\n" +
						"         t.postal_code3,\n" +
						"         t.city3,\n" +
						"         t.country_code3,\n" +
						"         t.vehicle_brand3,\n" +
						"         t.vehicle_model3,\n" +
						"         t.member_number4,\n" +
						"         t.first_name4,\n" +
						"         t.last_name4,\n" +
						"         t.street4,\n" +
						"         t.postal_code4,\n" +
						"         t.city4,\n" +
						"         t.country_code4,\n" +
						"         t.vehicle_brand4,\n" +
						"         t.vehicle_model4,\n" +
						"         t.box_offset,\n" +
						"         t.finished_flag,\n" +
						"         t.group_code,\n" +
						"         count(1) laps,\n" +
						"         max(l.booking_time) last_booking,\n" +
						"         min(l.lap_time) fastest_lap_time,\n" +
						"         avg(l.lap_time) avg_lap_time,\n" +
						"         l.event_id,\n" +
						"         l.race_id,\n" +
						"         sum(l.lap_time) racing_time,\n" +
						"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
						"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
						"         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
						"  from jexa.laps l\n" +
						"  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
						"  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
						"  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
						"           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
						"           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
						"           t.box_offset, l.event_id,l.race_id\n" +
						") a) res\n" +
						"    where race_id = " + team.getRaceID() + "\n" +
						"      and team_class in (" + teamClasses + ")\n" +
						"    order by nvl(out_flag,'N'), laps_in desc, fastest_lap_time\n" +
						") sub";
	
		return sql;
		}
	
	}

	
	/**
	 * Start number, laps and time of one team, as read by the leader and rider getters and passed
	 * to the deficit calculation.
	 */
	protected class ResultInfo{
		private int teamNumber;
		private double laps;
		private long runningTime;
		
		public ResultInfo(){
			// The default uses -1 as the start number, which matches no team.
			this.teamNumber = -1;
			this.laps = 0.0;
			this.runningTime = 0;
		}
		
		public ResultInfo(int teamNumber, double laps, long runningTime){
			this.teamNumber = teamNumber;
			this.laps = laps;
			this.runningTime = runningTime;
		}
		
		public int getTeamNumber()  {
			return teamNumber;
		}
		public double getLaps() {
			return laps;
		}
		public long getRunningTime() {
			return runningTime;
		}
		public void setTeamNumber(int teamNumber) {
			this.teamNumber = teamNumber;
		}
		public void setLaps(double laps) {
			this.laps = laps;
		}
		public void setRunningTime(long runningTime) {
			this.runningTime = runningTime;
		}
	}
	
	/**
	 * Builds the leaderInfoCache key by appending '#', the mode, '#' and the class list, e.g. mode
	 * RACE with classes 'A' gives #RACE#'A'; the int passed to StringBuilder is its initial
	 * capacity.
	 */
	private static String buildCacheKey (int raceId, String resultMode, String teamClasses) {
		StringBuilder sb = new StringBuilder(raceId);
		sb.append("#").append(resultMode);
		sb.append("#").append(teamClasses);
		
		return sb.toString();
	}
}
