package net.xeoh.plugins.base.impl;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.xeoh.plugins.base.Plugin;
import net.xeoh.plugins.base.PluginManager;

/**
 * Stand-in for the plugin framework's manager: opens each jar, loads its classes with a class
 * loader over the jar and creates one instance of every public, concrete class that implements
 * Plugin and has a public no-arg constructor. Faults in one jar or class are logged and skipped.
 */
class PluginManagerImpl implements PluginManager {

	private static final Logger LOG = Logger.getLogger(PluginManagerImpl.class.getName());

	private final List<Plugin> plugins = new ArrayList<Plugin>();

	public PluginManager addPluginsFrom(URI uri) {
		File place;
		try {
			place = new File(uri);
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Keine Plugins aus " + uri, e);
			return this;
		}
		List<File> jars = new ArrayList<File>();
		if (place.isDirectory()) {
			File[] files = place.listFiles();
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(".jar")) {
					jars.add(f);
				}
			}
		} else if (place.isFile()) {
			jars.add(place);
		}
		for (File jar : jars) {
			loadJar(jar);
		}
		return this;
	}

	private void loadJar(File jar) {
		try {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
					Plugin.class.getClassLoader());
			JarFile jarFile = new JarFile(jar);
			try {
				Enumeration<JarEntry> entries = jarFile.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					if (!name.endsWith(".class") || name.contains("$")) {
						continue;
					}
					String className = name.substring(0, name.length() - 6).replace('/', '.');
					try {
						Class<?> c = Class.forName(className, false, loader);
						if (Plugin.class.isAssignableFrom(c) && !c.isInterface()
								&& Modifier.isPublic(c.getModifiers())
								&& !Modifier.isAbstract(c.getModifiers())) {
							plugins.add((Plugin) c.getConstructor().newInstance());
						}
					} catch (Throwable t) {
						LOG.log(Level.WARNING, "Klasse " + className + " aus " + jar + " nicht geladen", t);
					}
				}
			} finally {
				jarFile.close();
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Plugin-Archiv " + jar + " nicht lesbar", e);
		}
	}

	public Collection<Plugin> getPlugins() {
		return new ArrayList<Plugin>(plugins);
	}
}
