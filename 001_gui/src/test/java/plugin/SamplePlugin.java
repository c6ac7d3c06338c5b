package plugin;

import version.Version;

/**
 * A plugin for PluginLoadTest: needs version 1.0.0 and remembers whether it was activated.
 */
public class SamplePlugin implements JxPlugin
{
	static volatile String state = "";

	public String getGuid() { return "sample-guid"; }

	public String getName() { return "Sample"; }

	public Version getVersion() { return Version.valueOf("1.0.0"); }

	public boolean checkRequiredJexaVersion(Version version) { return !version.isLowerThan(Version.valueOf("1.0.0")); }

	public void activate() { state = "activated"; }

	public void deactivate() { state = "deactivated"; }
}
