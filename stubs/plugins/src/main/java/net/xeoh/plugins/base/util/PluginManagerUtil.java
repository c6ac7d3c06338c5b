package net.xeoh.plugins.base.util;

import java.util.Collection;

import net.xeoh.plugins.base.Plugin;
import net.xeoh.plugins.base.PluginManager;

/**
 * Stand-in for the plugin framework's helper around a PluginManager.
 */
public class PluginManagerUtil {

	private final PluginManager pluginManager;

	public PluginManagerUtil(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	public Collection<Plugin> getPlugins() {
		return pluginManager.getPlugins();
	}
}
