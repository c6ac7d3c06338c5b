package plugin;

import net.xeoh.plugins.base.Plugin;

import version.Version;

/**
 * Vertrag fuer Plugins, die aus dem Plugin-Verzeichnis geladen werden. Globals aktiviert oder
 * deaktiviert sie laut PluginOption, wenn die vorliegende Version ausreicht.
 */
public interface JxPlugin extends Plugin {

	/** eindeutige Kennung, unter der die PluginOption gespeichert wird */
	public String getGuid();

	public String getName();

	public Version getVersion();

	/** true, wenn das Plugin mit der uebergebenen Programmversion laeuft */
	public boolean checkRequiredJexaVersion(Version version);

	public void activate();

	public void deactivate();
}
