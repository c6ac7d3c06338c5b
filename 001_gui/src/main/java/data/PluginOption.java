/*
 * Keeps the activation state of one plugin, identified by a GUID string, in the plugins table as a
 * Y/N status flag. The constructor loads the row when a GUID is given, and the exists flag records
 * whether the row is known to be stored. saveData uses that flag to pick update or insert, and
 * sets it after inserting. A plugin without a stored row counts as activated.
 */
package data;

import java.sql.ResultSet;

import de.obbevo.util.StringUtils;

/**
 * Represents a plugin.<br>
 * <br>
 */
public class PluginOption extends Data {
	private String guid;
	private boolean isActivated = true;
	/**
	 * False until requery finds the row or saveData inserts it.
	 */
	private boolean exists = false;

	public PluginOption() throws Exception {
		this(null);
	}

	/**
	 * A null or empty GUID skips the query, leaving the plugin activated and not existing.
	 */
	public PluginOption(String guid) throws Exception {
		this.guid = guid;
		if (!StringUtils.isEmpty(guid)) {
			requery();
		}
	}

	@Override
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement(
				"select guid, status_flag from plugins where guid = ?"));
		setUpdateStatement(getConn().prepareStatement(
				"update plugins set status_flag = ? where guid = ?"));
		setInsertStatement(getConn().prepareStatement(
				"insert into plugins (guid, status_flag) values (?,?)"));
		setDeleteStatement(getConn().prepareStatement(
				"delete from plugins where guid = ?"));
	}

	@Override
	public void requery() throws Exception {
		// On a miss exists is set to false and isActivated keeps its previous value; a hit reads
		// true only for a status flag of "Y".
		getQueryStatement().setString(1, guid);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next()) {
			exists = true;
			guid = rs.getString("guid");
			isActivated = rs.getString("status_flag").equals("Y");
		} else
			exists = false;
		rs.close();
	}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception {
		// exists is set by requery and by the insert below; setGuid does not refresh it, so it
		// decides between update and insert.
		if (!StringUtils.isEmpty(guid) && exists) {
			if (isActivated) {
				getUpdateStatement().setString(1, "Y");
			} else {
				getUpdateStatement().setString(1, "N");
			}
			getUpdateStatement().setString(2, guid);
			getUpdateStatement().executeUpdate();
		} else {
			// The GUID is the key of the insert, so an empty one is rejected before any statement
			// runs.
			if (StringUtils.isEmpty(guid)) {
				throw new Exception("Das Feld \"GUID\" ist nicht gesetzt.");
			}
			getInsertStatement().setString(1, guid);
			if (isActivated) {
				getInsertStatement().setString(2, "Y");
			} else {
				getInsertStatement().setString(2, "N");
			}
			getInsertStatement().executeUpdate();
			// Setting the flag here makes the next saveData on the same object update rather than
			// insert again.
			exists = true;
		}
		if (commit) {
			getDBConn().commit();
		}
	}

	@Override
	public void deleteData() throws Exception {
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception {
		// Deletes by GUID only.
		getDeleteStatement().setString(1, guid);
		getDeleteStatement().executeUpdate();
		if (commit) {
			getDBConn().commit();
		}
	}

	@Override
	public void checkExists() throws Exception {
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public boolean exists() {
		return exists;
	}
}
