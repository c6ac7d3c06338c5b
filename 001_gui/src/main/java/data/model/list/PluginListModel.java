/*
 * Builds a table of loaded plugins in memory rather than from SQL, one row per plugin manager
 * entry that is a JxPlugin. Each row holds the plugin's stored PluginOption and a Y/N active flag.
 * requery clears the rows and rebuilds them, and only the active column can be edited.
 */
package data.model.list;

import data.PluginOption;
import data.model.list.common.JxTableModel;

import global.Globals;

import java.util.Collection;
import java.util.Vector;

import net.xeoh.plugins.base.Plugin;

import plugin.JxPlugin;

public class PluginListModel extends JxTableModel {
	public final static String COL_GUID = "plugin_guid";
	public final static String COL_PLUGIN_OPTION = "plugin_option";
	public final static String COL_NAME = "name";
	public final static String COL_VERSION = "version";
	public final static String COL_ACTIVE = "active";

	/**
	 * The singleton is read when the model is created; being transient, it is skipped by
	 * serialization.
	 */
	private transient Globals globals = Globals.getInstance();

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only the active column can be edited, so name, version and option cannot be changed in
		// the table.
		return column == getColumnIndex(COL_ACTIVE);
	}

	protected void createModelData() {
		PluginOption pluginOption;
		JxPlugin jxPlugin;
		Collection<Plugin> plugins = globals.getPluginManagerUtil().getPlugins();
		for (Plugin plugin : plugins) {
			// Null entries and plugins that are not JxPlugin are skipped without a row.
			if (plugin != null && plugin instanceof JxPlugin) {
				jxPlugin = (JxPlugin) plugin;
				try {
					pluginOption = new PluginOption(jxPlugin.getGuid());
					System.out.println("pluginOption exists" + pluginOption.exists());
					// A plugin with no stored option is marked activated and saved first, so a
					// newly seen plugin starts out active.
					if (!pluginOption.exists()) {
						pluginOption.setActivated(true);
						pluginOption.saveData(true);
					}

					// Values are added in the same order as the columns in initColumns: guid,
					// option, name, version, active.
					Vector<Object> row = new Vector<Object>();
					row.add(pluginOption.getGuid());
					row.add(pluginOption);
					row.add(jxPlugin.getName());
					row.add(jxPlugin.getVersion().toString());
					if (pluginOption.isActivated()) {
						row.add("Y");
					} else {
						row.add("N");
					}
					addRow(row);
				} catch (Exception e) {
					e.printStackTrace();
					log.error(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void requery() {
		// The rows are cleared before rebuilding, so calling requery again does not add duplicate
		// rows.
		removeAllRows();
		createModelData();
	}

	@Override
	protected void initColumns() {
		addColumn(COL_GUID, "plugin_guid");
		addColumn(COL_PLUGIN_OPTION, "Option");
		addColumn(COL_NAME, "Plugin-Name");
		addColumn(COL_VERSION, "Version");
		addColumn(COL_ACTIVE, "Aktiv");

	}

}
