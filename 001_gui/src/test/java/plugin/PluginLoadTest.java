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
 * A plugin jar found in the plugin folder is loaded, stored by the plugin list on its first opening
 * and activated or deactivated by Globals as its option says; a missing folder gives no plugins.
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

	@Test
	public void pluginJarInFolder() throws Exception
	{
		File folder = Files.createTempDirectory("plugins").toFile();
		assertTrue(load(new File(folder, "missing")).getPlugins().isEmpty());

		File jarFile = new File(folder, "sample.jar");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile));
		addClass(jar, SamplePlugin.class);
		addClass(jar, PluginLoadTest.class);
		jar.close();
		jarFile.deleteOnExit();
		folder.deleteOnExit();
		PluginManagerUtil util = load(folder);
		assertEquals(1, util.getPlugins().size());

		TestDb.open();
		Globals globals = Globals.getInstance();
		Field field = Globals.class.getDeclaredField("pluginManagerUtil");
		field.setAccessible(true);
		field.set(globals, util);
		// Extras -> Plugins, first opening: the new plugin is stored as active, then "Aktiv" is unticked
		PluginListModel model = new PluginListModel();
		model.requery();
		globals.handleAllJxPlugins();
		assertEquals("activated", SamplePlugin.state);
		PluginOption option = (PluginOption) model.getValueAt(0, PluginListModel.COL_PLUGIN_OPTION);
		option.setActivated(false);
		option.saveData(true);
		globals.handlePluginOptionUpdated(option);
		assertEquals("deactivated", SamplePlugin.state);
		assertFalse(new PluginOption("sample-guid").isActivated());
	}
}
