package net.xeoh.plugins.base.impl;

import net.xeoh.plugins.base.PluginManager;

/**
 * Stand-in for the plugin framework's factory.
 */
public class PluginManagerFactory {

	public static PluginManager createPluginManager() {
		return new PluginManagerImpl();
	}
}
