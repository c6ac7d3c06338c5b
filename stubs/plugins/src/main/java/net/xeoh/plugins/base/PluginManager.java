package net.xeoh.plugins.base;

import java.net.URI;
import java.util.Collection;

/**
 * Stand-in for the plugin framework's manager: collects the plugins found at the given places.
 */
public interface PluginManager {

	/**
	 * Loads the plugins from a jar file or from all jar files in a folder. A missing place gives
	 * no plugins.
	 */
	public PluginManager addPluginsFrom(URI uri);

	/** All plugins loaded so far. */
	public Collection<Plugin> getPlugins();
}
