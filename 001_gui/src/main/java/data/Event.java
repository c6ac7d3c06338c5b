/*
 * Loads and saves one row of the events table through statements that prepareStatements registers
 * with the Data base class. A positive id makes the constructor load the row through requery; zero
 * marks an event that is not stored yet. saveData binds all fields and either updates the row or
 * draws a new id from the events_s sequence and inserts it. setEventID, which the insert path
 * uses, also publishes the id as the global current event, and a committed delete resets that
 * global to 0. Both saveData and deleteData commit by default; their boolean overloads leave the
 * commit to the caller.
 */
package data;

import data.exception.EventExistsException;

import java.sql.ResultSet;

public class Event extends Data
{
	
	public static final String DEFAULT_LOGO = "./images/logo.jpg";
	public static final String DEFAULT_EXPORT_PATH = "./Ergebnisse";
	
	/**
	 * Sequence that saveData draws a new event id from before inserting.
	 */
	public static final String SEQUENCE = "events_s";
	
	// Variablen
	private int EventID;
	private String Title;
	private String Location;
	private String Address;
	private String ExportPath;
	private String EventCode;
	private String Logo;
	
	///////////
	// Methoden

	public Event() throws Exception
	{
		// Id 0 marks a new event, so nothing is loaded.
		this(0);
	}

	public Event(int EventID) throws Exception
	{
		this.EventID = EventID;
		// Only positive ids are loaded; zero or negative ids stay unsaved, and saveData will
		// insert them.
		if(this.EventID > 0)
			requery();
	}
	
	public void prepareStatements() throws Exception
	{
		setQueryStatement(getConn().prepareStatement(
				"select title, location, address, export_path, event_code, logo from events where event_id = ?"));
		setUpdateStatement(getConn().prepareStatement(
				"update events set title = ?, location= ?, address = ?, export_path = ?, event_code = ?, logo = ? where event_id = ?"));
		setInsertStatement(getConn().prepareStatement(
				"insert into events (event_id,title,location,address,export_path,event_code,logo) values (?,?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement(
				"delete from events where event_id = ?"));
	}
	
	/**
	 * If no row matches the id, the fields keep their previous values and no error is raised.
	 */
	public void requery() throws Exception
	{
		getQueryStatement().setInt(1, EventID);
		ResultSet rs = getQueryStatement().executeQuery();
		if(rs.next())
		{
			Title = rs.getString("title");
			Location = rs.getString("location");
			Address = rs.getString("address");
			ExportPath = rs.getString("export_path");
			EventCode = rs.getString("event_code");
			Logo = rs.getString("logo");
		}
		rs.close();
	}
	
	public void saveData() throws Exception
	{
		saveData(true);
	}
	
	public void saveData(boolean commit) throws Exception
	{
		// The id decides between update and insert; after an insert the id is positive, so the
		// next save updates the same row.
		if(EventID > 0)
		{
			getUpdateStatement().setString(1, Title);
			getUpdateStatement().setString(2, Location);
			getUpdateStatement().setString(3, Address);
			getUpdateStatement().setString(4, ExportPath);
			getUpdateStatement().setString(5, EventCode);
			getUpdateStatement().setString(6, Logo);
			getUpdateStatement().setInt(7, EventID);
			
			// checkExists runs after the parameters are bound and before the statement executes,
			// so an exception thrown there stops the write.
			checkExists();
			getUpdateStatement().executeUpdate();
		}
		else
		{
			// setEventID also sets the global current event id, and it does so before the insert
			// has executed.
			setEventID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, EventID);
			getInsertStatement().setString(2, Title);
			getInsertStatement().setString(3, Location);
			getInsertStatement().setString(4, Address);
			getInsertStatement().setString(5, ExportPath);
			getInsertStatement().setString(6, EventCode);
			getInsertStatement().setString(7, Logo);
			
			checkExists();
			getInsertStatement().executeUpdate();
		}
		// With commit false the write stays in the open transaction, so the caller can commit it
		// together with other changes.
		if(commit)
			getDBConn().commit();
	}
	
	public void checkExists() throws EventExistsException, Exception
	{
	}
	
	public void deleteData() throws Exception
	{
		deleteData(true);
	}
	
	public void deleteData(boolean commit) throws Exception
	{
		// Deletes by the current id only; the fields of this object keep their values.
		getDeleteStatement().setInt(1, EventID);
		getDeleteStatement().executeUpdate();
		// Only with commit is the delete committed and the global current event reset to 0.
		if(commit)
		{
			getDBConn().commit();
			globals.setCurrentEventID(0);
		}
	}
	
	// Getter + Setter
	public void setEventID(int EventID)
	{
		this.EventID = EventID;
		// Every id change, including the one made by an insert, becomes the global current event.
		globals.setCurrentEventID(this.EventID);
	}
	
	public int getEventID()
	{
		return EventID;
	}
	
	public void setLocation(String location)
	{
		this.Location = location;
	}
	
	public String getLocation()
	{
		return this.Location;
	}
	
	public void setExportPath(String exportPath)
	{
		ExportPath = exportPath;
		// Adds a trailing slash only to a non-empty path: "out" becomes "out/", while "out/" and
		// "" stay unchanged; a null path throws NullPointerException at length().
		if((ExportPath.length() > 0) && !ExportPath.endsWith("/"))
			ExportPath += "/";
	}
	
	public String getExportPath()
	{
		return ExportPath;
	}
	
	public void setTitle(String title)
	{
		Title = title;
	}
	
	public String getTitle()
	{
		return Title;
	}
	
	public void setAddress(String address)
	{
		Address = address;
	}
	
	public String getAddress()
	{
		return Address;
	}
	
	public void setEventCode(String eventCode)
	{
		EventCode = eventCode;
	}
	
	public String getEventCode()
	{
		return EventCode;
	}
	
	public void setLogo(String logo)
	{
		Logo = logo;
	}
	
	public String getLogo()
	{
		return Logo;
	}
	
}
