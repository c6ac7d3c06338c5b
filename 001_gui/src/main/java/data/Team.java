package data;

import data.exception.TeamExistsException;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Ein Team (Tabelle teams) eines Laufs mit seinen Teilnehmern. Eine ID <= 0 bedeutet: noch nicht
 * gespeichert; ein neues Team gehoert zum aktuellen Lauf. Box 999 bedeutet: keine Box.
 */
public class Team extends Data
{
	public static final String SEQUENCE = "teams_s";

	public static final int NO_BOX = 999;

	private int teamID;
	private int raceID;
	private int teamNumber;
	private String teamClass;
	private String teamName;
	private String sponsor;
	private String group;
	private int boxNumber = NO_BOX;
	private boolean finished;
	private String partyName;
	private String vehicleBrand;
	private String vehicleModel;
	private ArrayList<Party> parties;

	public Team() throws Exception
	{
		this(-1);
	}

	/**
	 * Laedt das Team bei einer ID > 0.
	 */
	public Team(int teamID) throws Exception
	{
		this.teamID = teamID;
		this.raceID = globals.getCurrentRaceID();
		if (this.teamID > 0)
			requery();
	}

	/**
	 * Das Team mit dieser Startnummer im Lauf.
	 * @throws Exception wenn es im Lauf kein Team mit dieser Startnummer gibt
	 */
	public Team(int teamNumber, int raceID) throws Exception
	{
		this(queryTeamID("select team_id from teams where team_number = ? and race_id = ?", teamNumber, raceID));
	}

	/**
	 * Das Team des Teilnehmers mit diesem Transponder im Lauf.
	 * @throws Exception wenn der Transponder im Lauf keinem Team gehoert
	 */
	public Team(String transponderToken, int raceID) throws Exception
	{
		this(queryTeamID("select t.team_id from transponders tr, parties p, teams t where tr.party_id = p.party_id "
				+ "and p.team_id = t.team_id and tr.transponder_number = lpad(?,6,'0') and t.race_id = ?", transponderToken, raceID));
	}

	private static int queryTeamID(String sql, Object... params) throws Exception
	{
		int teamID = queryInt(sql, params);
		if (teamID <= 0)
			throw new Exception("Kein Team gefunden");
		return teamID;
	}

	/**
	 * Kopie eines Teams als neues Team (ID -1) samt Kopien seiner Teilnehmer und deren Transponder.
	 */
	public static Team createCopy(Team team) throws Exception
	{
		Team copy = new Team(-1);
		copy.raceID = team.raceID;
		copy.teamNumber = team.teamNumber;
		copy.teamClass = team.teamClass;
		copy.teamName = team.teamName;
		copy.sponsor = team.sponsor;
		copy.group = team.group;
		copy.boxNumber = team.boxNumber;
		copy.partyName = team.partyName;
		copy.vehicleBrand = team.vehicleBrand;
		copy.vehicleModel = team.vehicleModel;
		copy.parties = new ArrayList<Party>();
		for (Party party : team.queryParties())
		{
			Party partyCopy = party.clone();
			for (Transponder transponder : party.queryTransponders())
			{
				Transponder transponderCopy = transponder.clone();
				transponderCopy.setTransponderID(-1);
				partyCopy.getTransponders().add(transponderCopy);
			}
			partyCopy.setPartyID(-1);
			partyCopy.setTeamID(-1);
			copy.parties.add(partyCopy);
		}
		return copy;
	}

	@Override
	public void prepareStatements() throws Exception
	{
		setQueryStatement(getConn().prepareStatement(
				"select t.race_id, t.team_number, t.team_class, t.teamname, t.sponsor, t.group_code, t.box, t.finished_flag, "
				+ "(select tl.party_name from teams_list tl where tl.team_id = t.team_id) party_name, "
				+ "p.vehicle_brand, p.vehicle_model "
				+ "from teams t left join parties p on p.team_id = t.team_id and p.party_number = 1 where t.team_id = ?"));
		setUpdateStatement(getConn().prepareStatement(
				"update teams set race_id = ?, team_number = ?, team_class = ?, teamname = ?, sponsor = ?, group_code = ?, "
				+ "box = ?, finished_flag = ? where team_id = ?"));
		setInsertStatement(getConn().prepareStatement(
				"insert into teams (race_id, team_number, team_class, teamname, sponsor, group_code, box, finished_flag, team_id) "
				+ "values (?,?,?,?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from teams where team_id = ?"));
		setExistsStatement(getConn().prepareStatement(
				"select 1 from teams where race_id = ? and team_number = ? and team_id <> ?"));
	}

	@Override
	public void requery() throws Exception
	{
		getQueryStatement().setInt(1, teamID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next())
		{
			raceID = rs.getInt("race_id");
			teamNumber = rs.getInt("team_number");
			teamClass = rs.getString("team_class");
			teamName = rs.getString("teamname");
			sponsor = rs.getString("sponsor");
			group = rs.getString("group_code");
			boxNumber = rs.getInt("box");
			finished = "Y".equals(rs.getString("finished_flag"));
			partyName = rs.getString("party_name");
			vehicleBrand = rs.getString("vehicle_brand");
			vehicleModel = rs.getString("vehicle_model");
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
		java.sql.PreparedStatement ps = teamID > 0 ? getUpdateStatement() : getInsertStatement();
		int id = teamID > 0 ? teamID : getDBConn().getNextSequenceValue(SEQUENCE);
		ps.setInt(1, raceID);
		ps.setInt(2, teamNumber);
		ps.setString(3, teamClass);
		ps.setString(4, teamName);
		ps.setString(5, sponsor);
		ps.setString(6, group);
		ps.setInt(7, boxNumber);
		ps.setString(8, finished ? "Y" : "N");
		ps.setInt(9, id);
		ps.executeUpdate();
		teamID = id;
		if (commit)
			getDBConn().commit();
	}

	/**
	 * Gibt es die Startnummer im Lauf schon fuer ein anderes Team?
	 */
	public boolean exists() throws Exception
	{
		getExistsStatement().setInt(1, raceID);
		getExistsStatement().setInt(2, teamNumber);
		getExistsStatement().setInt(3, teamID);
		ResultSet rs = getExistsStatement().executeQuery();
		boolean exists = rs.next();
		rs.close();
		return exists;
	}

	/**
	 * @throws TeamExistsException wenn die Startnummer im Lauf schon vergeben ist
	 */
	@Override
	public void checkExists() throws TeamExistsException, Exception
	{
		if (exists())
			throw new TeamExistsException();
	}

	@Override
	public void deleteData() throws Exception
	{
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception
	{
		getDeleteStatement().setInt(1, teamID);
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();
	}

	/**
	 * Naechste freie Startnummer im Lauf des Teams (hoechste + 1); bei einem Fehler 1.
	 */
	public int getNextTeamNumber()
	{
		return getNextTeamNumber(raceID, null);
	}

	/**
	 * Naechste Startnummer der Klasse im Lauf (hoechste der Klasse + 1); hat die Klasse noch
	 * kein Team (oder ist keine angegeben), die naechste freie des Laufs. Bei einem Fehler 1.
	 */
	public int getNextTeamNumber(int raceID, String classCode)
	{
		try
		{
			int next = queryInt("select max(team_number) + 1 from teams where race_id = ? and team_class = ?", raceID, classCode);
			if (next == 0)
				next = queryInt("select nvl(max(team_number), 0) + 1 from teams where race_id = ?", raceID);
			return next;
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			return 1;
		}
	}

	/**
	 * Liest die Teilnehmer des Teams (nach Teilnehmernummer) neu ein.
	 */
	public ArrayList<Party> queryParties() throws Exception
	{
		parties = new ArrayList<Party>();
		java.sql.PreparedStatement ps = getConn().prepareStatement(
				"select party_id from parties where team_id = ? order by party_number");
		try
		{
			ps.setInt(1, teamID);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				parties.add(new Party(rs.getInt(1)));
		}
		finally
		{
			ps.close();
		}
		return parties;
	}

	/**
	 * Die Teilnehmer des Teams; beim ersten Aufruf aus der Datenbank gelesen.
	 */
	public ArrayList<Party> getParties()
	{
		if (parties == null)
		{
			try
			{
				queryParties();
			}
			catch (Exception e)
			{
				logger.error(e.getMessage(), e);
				parties = new ArrayList<Party>();
			}
		}
		return parties;
	}

	/**
	 * Die Box des Teams; ohne Box eine leere mit Versatz 0.
	 */
	public Box getBox() throws Exception
	{
		int boxID = queryInt("select box_id from boxes where race_id = ? and box_number = ?", raceID, boxNumber);
		return boxID > 0 ? new Box(boxID) : new Box();
	}

	// Getter + Setter
	public int getTeamID()
	{
		return teamID;
	}

	public void setTeamID(int teamID)
	{
		this.teamID = teamID;
	}

	public int getRaceID()
	{
		return raceID;
	}

	public void setRaceID(int raceID)
	{
		this.raceID = raceID;
	}

	public int getTeamNumber()
	{
		return teamNumber;
	}

	public void setTeamNumber(int teamNumber)
	{
		this.teamNumber = teamNumber;
	}

	public String getTeamClass()
	{
		return teamClass;
	}

	public void setTeamClass(String teamClass)
	{
		this.teamClass = teamClass;
	}

	public String getTeamName()
	{
		return teamName;
	}

	public void setTeamName(String teamName)
	{
		this.teamName = teamName;
	}

	public String getSponsor()
	{
		return sponsor;
	}

	public void setSponsor(String sponsor)
	{
		this.sponsor = sponsor;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public int getBoxNumber()
	{
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber)
	{
		this.boxNumber = boxNumber;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}

	/**
	 * Namen der Teilnehmer ("Vorname Nachname / ...").
	 */
	public String getPartyName()
	{
		return partyName;
	}

	/**
	 * Fahrzeugmarke des ersten Teilnehmers.
	 */
	public String getVehicleBrand()
	{
		return vehicleBrand;
	}

	/**
	 * Fahrzeugtyp des ersten Teilnehmers.
	 */
	public String getVehicleModel()
	{
		return vehicleModel;
	}
}
