package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.PluginOption;
import data.model.list.PluginListModel;

import global.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;
import net.xeoh.plugins.base.util.PluginManagerUtil;

import org.junit.Test;

import testutil.TestDb;

/**
 * A plugin jar found in the plugin folder is loaded and activated or deactivated by Globals as its
 * stored option says; a missing folder gives no plugins.
 */
public class PluginLoadTest
{
	private static void addClass(JarOutputStream jar, Class<?> c) throws Exception
	{
		String name = c.getName().replace('.', '/') + ".class";
		jar.putNextEntry(new JarEntry(name));
		InputStream in = c.getClassLoader().getResourceAsStream(name);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			jar.write(buffer, 0, n);
		in.close();
		jar.closeEntry();
	}

	private static PluginManagerUtil load(File folder)
	{
		PluginManager pm = PluginManagerFactory.createPluginManager();
		pm.addPluginsFrom(folder.toURI());
		return new PluginManagerUtil(pm);
	}

	/** A plugin folder holding one jar with SamplePlugin, set as the program's plugins. */
	private static PluginManagerUtil sampleFolder() throws Exception
	{
		File folder = Files.createTempDirectory("plugins").toFile();
		File jarFile = new File(folder, "sample.jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile));
		addClass(jar, SamplePlugin.class);
		addClass(jar, PluginLoadTest.class);
		jar.close();
		jarFile.deleteOnExit();
		folder.deleteOnExit();
		PluginManagerUtil util = load(folder);
		Field field = Globals.class.getDeclaredField("pluginManagerUtil");
		field.setAccessible(true);
		field.set(Globals.getInstance(), util);
		return util;
	}

	@Test
	public void pluginJarInFolder() throws Exception
	{
		assertTrue(load(new File(Files.createTempDirectory("plugins").toFile(), "missing")).getPlugins().isEmpty());
		TestDb.open();
		assertEquals(1, sampleFolder().getPlugins().size());
		Globals globals = Globals.getInstance();
		PluginOption option = new PluginOption("sample-guid");
		option.setActivated(true);
		option.saveData();
		globals.handleAllJxPlugins();
		assertEquals("activated", SamplePlugin.state);
		option = new PluginOption("sample-guid");
		option.setActivated(false);
		option.saveData();
		globals.handleAllJxPlugins();
		assertEquals("deactivated", SamplePlugin.state);
	}

	/** Extras -> Plugins: the list's first opening stores the new plugin, then "Aktiv" is unticked. */
	@Test
	public void newPluginSwitchedOffOnFirstOpeningOfList() throws Exception
	{
		TestDb.open();
		sampleFolder();
		PluginListModel model = new PluginListModel();
		model.requery();
		PluginOption option = (PluginOption) model.getValueAt(0, PluginListModel.COL_PLUGIN_OPTION);
		option.setActivated(false);
		option.saveData(true);
		Globals.getInstance().handlePluginOptionUpdated(option);
		assertEquals("deactivated", SamplePlugin.state);
		assertFalse(new PluginOption("sample-guid").isActivated());
	}
}
