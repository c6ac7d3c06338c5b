package data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

import database.DBConnection;
import global.Globals;

/**
 * Basisklasse der Datenobjekte: haelt die globale Datenbankverbindung und die vorbereiteten
 * Statements (Abfrage, Aenderung, Einfuegen, Loeschen, Existenzpruefung). Der Konstruktor bereitet
 * die Statements vor, damit die Unterklassen in ihrem Konstruktor sofort lesen koennen; die
 * Datenbank muss dazu geoeffnet sein.
 */
public abstract class Data
{
	protected Globals globals;

	protected Logger logger;

	private DBConnection dbConn;

	private PreparedStatement queryStatement;
	private PreparedStatement updateStatement;
	private PreparedStatement insertStatement;
	private PreparedStatement deleteStatement;
	private PreparedStatement existsStatement;

	public Data() throws Exception
	{
		globals = Globals.getInstance();
		logger = Logger.getLogger(getClass());
		dbConn = globals.getDBConn();
		prepareStatements();
	}

	public abstract void prepareStatements() throws Exception;

	public abstract void requery() throws Exception;

	public abstract void saveData() throws Exception;

	public abstract void saveData(boolean commit) throws Exception;

	public abstract void checkExists() throws Exception;

	public abstract void deleteData() throws Exception;

	public abstract void deleteData(boolean commit) throws Exception;

	/**
	 * Fuehrt eine Abfrage mit Parametern aus und liefert die erste Spalte der ersten Zeile als
	 * int, 0 ohne Zeile.
	 */
	protected static int queryInt(String sql, Object... params) throws Exception
	{
		PreparedStatement ps = Globals.getInstance().getDBConn().getConn().prepareStatement(sql);
		try
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Fuehrt eine Aenderung mit Parametern aus (ohne Commit) und liefert die Anzahl der Zeilen.
	 */
	protected int update(String sql, Object... params) throws Exception
	{
		PreparedStatement ps = getConn().prepareStatement(sql);
		try
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	public DBConnection getDBConn()
	{
		return dbConn;
	}

	public Connection getConn()
	{
		return dbConn.getConn();
	}

	public PreparedStatement getQueryStatement()
	{
		return queryStatement;
	}

	protected void setQueryStatement(PreparedStatement queryStatement)
	{
		this.queryStatement = queryStatement;
	}

	public PreparedStatement getUpdateStatement()
	{
		return updateStatement;
	}

	protected void setUpdateStatement(PreparedStatement updateStatement)
	{
		this.updateStatement = updateStatement;
	}

	public PreparedStatement getInsertStatement()
	{
		return insertStatement;
	}

	protected void setInsertStatement(PreparedStatement insertStatement)
	{
		this.insertStatement = insertStatement;
	}

	public PreparedStatement getDeleteStatement()
	{
		return deleteStatement;
	}

	protected void setDeleteStatement(PreparedStatement deleteStatement)
	{
		this.deleteStatement = deleteStatement;
	}

	public PreparedStatement getExistsStatement()
	{
		return existsStatement;
	}

	protected void setExistsStatement(PreparedStatement existsStatement)
	{
		this.existsStatement = existsStatement;
	}
}
