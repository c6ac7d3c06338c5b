/*
 * Holds process-wide state as a lazily created singleton: the config files, the database
 * connection, the current event and race, the registries of terminal and import profiles, and the
 * loaded plugins. Construction registers icon fonts, reads the three config files and loads
 * plugins from the plugins directory. The profile registries and the patch register are built only
 * when setMain is called, so their getters return null before then. Changing the current event or
 * race ID publishes an EventBus topic, and choosing an event also re-resolves the race so that it
 * belongs to that event. Plugin activation depends on each plugin's PluginOption and on the
 * version it requires.
 */
package global;

import config.Config;

import data.Event;
import data.Laps;
import data.PatchRegister;
import data.PluginOption;
import data.Race;
import data.lookup.Country;
import data.terminal.profile.DeisterProfileA;
import data.terminal.profile.DeisterProfileB;
import data.terminal.profile.FeigProfile;
import data.terminal.profile.KathreinProfileA;
import data.terminal.profile.KathreinProfileB;
import data.terminal.profile.SiemensProfile;
import data.terminal.profile.SpeedwayProfileA;
import data.terminal.profile.SpeedwayProfileB;
import data.terminal.profile.TerminalProfileRegister;
import data.terminal.profile.TimeTouchProfileA;
import data.terminal.profile.TimeTouchProfileB;

import database.DBConnection;

import gui.Main;
import gui.MainMenu;

import importing.profile.CCAPartyImportProfile;
import importing.profile.JxPartyImportProfile;
import importing.profile.PartyImportProfileRegister;

import java.io.File;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.StringTokenizer;

import jiconfont.icons.FontAwesome;
import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

import net.xeoh.plugins.base.Plugin;
import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;
import net.xeoh.plugins.base.util.PluginManagerUtil;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.AnnotationProcessor;

import plugin.JxPlugin;

import util.Licence;
import de.obbevo.util.Nvl;
import de.obbevo.util.StringUtils;

import version.Version;

/**
 * Singleton-Klasse fuer globale Variablen.
 */
public class Globals
{

	// Program-Infos
	public static final String TITLE 						= "Jexa";
	
	public static final String AUTOR 						= "Alex Muster, 12345 Beispielstadt (D) ";
	
	/**
	 * handleAllJxPlugins and handlePluginOptionUpdated pass this value to
	 * checkRequiredJexaVersion.
	 */
	public static final Version VERSION 					= Version.valueOf("1.19.11");
	
	public static final Version DB_VERSION 					= Version.valueOf("1.19.0");
	
	public static final String COPYRIGHTS 					= "\u00A9 Copyrights Alex Muster, 2007-2023";

	// PfadInfos
	public static final String CONFIG_PATH 					= "./cfg/jexa.cfg";
	
	public static final String POSITIONS_PATH 				= "./cfg/positions.cfg";
	
	public static final String ADDINS_PATH 					= "./cfg/addins.cfg";

	public static final String LOGGER_CONFIG 				= "./cfg/log4j.xml";
	
	public static final String LOGGER_FILE 					= "./log/jexa.log";
	
	// Logger
	private Logger log = Logger.getLogger(getClass());

	// QuickLinks-Types fuer die Updatefunktion
	public static final int QUICKLINK_RACECOMBOBOX 			= 0;
	
	public static final int QUICKLINK_EVENTCOMBOBOX 		= 0;
	
	// Attribute fuer die Singleton-Instanz
	private static Globals instance 						= null;

	/**
	 * Relative path, so it resolves against the process working directory.
	 */
	private String defaultOutputDirectory 					= "./Austausch/";
	
	/**
	 * Fallback for getResultOutputDirectory when the current event has no export path or cannot be
	 * loaded.
	 */
	private String defaultResultOutputDirectory 			= "./Ergebnisse/";

	private DBConnection dbConn;
	
	private Main main;
	
	private MainMenu mainMenu;

	/**
	 * -1 means no race is chosen; setCurrentRaceID() queries the database only while the value is
	 * -1.
	 */
	private int currentRaceID 								= -1;
	
	/**
	 * -1 means no event is chosen; the no-argument setCurrentEventID picks the smallest event_id
	 * only while the value is -1.
	 */
	private int currentEventID 								= -1;
	
	/**
	 * Starts true, is replaced in init by the OfficialReportMode config value, and is written back
	 * to the config file by setOfficialReportMode.
	 */
	private boolean officialReportMode 						= true;

	private Country country;
	
	private TerminalProfileRegister terminalProfileRegister;
	
	private PartyImportProfileRegister partyImportProfileRegister;
	
	private Config config;
	
	private Config addins;
	
	private Config positions;
	
	/**
	 * Created on the first call of getIMResultLaps and reused afterwards.
	 */
	private Laps IMResultLaps;
	
	private Licence licence;
	
	private PatchRegister patchRegister;
	
	// util
	private PluginManagerUtil pluginManagerUtil;

	// prevent from new
	private Globals()
	{
		init();
	}

	// create and return the Singleton-Instance
	public static Globals getInstance()
	{
		// The first call builds the instance, which runs init and therefore reads the configs and
		// loads the plugins.
		if (instance == null)
		{
			instance = new Globals();
		}
		return instance;
	}

	private void init()
	{
		// register Icon-Fonts
		IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
		IconFontSwing.register(FontAwesome.getIconFont());
		// Create Objects and load Data
		licence = new Licence();
		// A failure here is only logged, so fields assigned later in this block stay null; for
		// example, if reading jexa.cfg throws, then country, positions, addins and the plugin
		// manager util are never set.
		try
		{
			config = new Config(CONFIG_PATH);
			officialReportMode = config.getBooleanProperty("OfficialReportMode", true);
			country = new Country();
			positions = new Config(POSITIONS_PATH, true);
			addins = new Config(ADDINS_PATH, true);
			// load Plugins
			loadPlugins();
		} 
		catch (Exception e)
		{
			log.fatal(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Laedt alle Plugins aus dem Plugin-Verzeichnis.
	 */
	private void loadPlugins()
	{
		log.debug("loadPlugins() called");
		
		// Create PluginManager
		PluginManager pm = PluginManagerFactory.createPluginManager();
		
		// Get PluginDirectory
		File pluginDirectory = new File("plugins/");
		// The plugins directory is a relative path, so it resolves against the working directory,
		// as the logged absolute path shows.
		log.debug("pluginDirectory: " + pluginDirectory.getAbsolutePath());
		
		// installate Plugins
		pm.addPluginsFrom(pluginDirectory.toURI());
		
		// create PluginManagerUtil
		pluginManagerUtil = new PluginManagerUtil(pm);
	}
	
	/**
	 * handleAllJxPlugins and findJxPlugin use this util directly, so they need loadPlugins to have
	 * run during init.
	 */
	public PluginManagerUtil getPluginManagerUtil()
	{
		return pluginManagerUtil;
	}
	
	/**
	 * Always throws a plain Exception with the message Test-Exception.
	 */
	public static final void throwTestException() throws Exception
	{
		throw new Exception("Test-Exception");
	}

	/**
	 * Called from setMain. Each terminal family is registered only when its ...Enabled flag is set
	 * in jexa.cfg, while both party import profiles are registered every time. Each call builds
	 * new registers that replace the previous ones.
	 */
	private void registerProfiles()
	{
		terminalProfileRegister = new TerminalProfileRegister();

		// register Deister-Terminal-Profiles
		if (config.getBooleanProperty("DeisterTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new DeisterProfileA());
			terminalProfileRegister.registerProfile(new DeisterProfileB());
		}

		// register TimeTouch-Terminal-Profiles
		if (config.getBooleanProperty("TimeTouchTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new TimeTouchProfileA());
			terminalProfileRegister.registerProfile(new TimeTouchProfileB());
		}

		// register Siemens-Terminal-Profiles
		if (config.getBooleanProperty("SiemensTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new SiemensProfile());

		}

		// register Speedway-Terminal-Profiles
		if (config.getBooleanProperty("SpeedwayTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new SpeedwayProfileA());
			terminalProfileRegister.registerProfile(new SpeedwayProfileB());
		}

		// register Feig-Terminal-Profiles
		if (config.getBooleanProperty("FeigTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new FeigProfile());
		}

		// register Kathrein-Terminal-Profiles
		if (config.getBooleanProperty("KathreinTerminalEnabled"))
		{
			terminalProfileRegister.registerProfile(new KathreinProfileA());
			terminalProfileRegister.registerProfile(new KathreinProfileB());
		}

		partyImportProfileRegister = new PartyImportProfileRegister();
		partyImportProfileRegister.registerProfile(new JxPartyImportProfile());
		partyImportProfileRegister.registerProfile(new CCAPartyImportProfile());
	}

	/**
	 * Removes every EventBus subscriber and then re-registers only the annotated handlers of the
	 * main menu's event and race combo boxes, so any other subscriber has to subscribe again.
	 * Needs setMainMenu to have been called first.
	 */
	public void resetMembers()
	{
		EventBus.clearAllSubscribers();
		AnnotationProcessor.process(mainMenu.getEventComboBox());
		AnnotationProcessor.process(mainMenu.getRaceComboBox());
	}

	// Datenbankverbindung
	public void setDBConn(DBConnection conn)
	{
		dbConn = conn;
	}

	public DBConnection getDBConn()
	{
		return dbConn;
	}

	// EventID
	public void setCurrentEventID()
	{
		ResultSet rs;
		try
		{
			// Runs only while no event is chosen. On an empty table min() yields SQL NULL, which
			// getInt returns as 0, so the event becomes 0. Any exception is only logged.
			if (getCurrentEventID() == -1)
			{
				rs = dbConn.execResultSet("select min(event_id) from events");
				rs.next();
				// Goes through the setter, which publishes EVENT_ID_CHANGED when the ID changes
				// and then resolves a race of that event.
				setCurrentEventID(rs.getInt(1));
				DBConnection.closeResultSet(rs, true);
			}
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Order matters: the new ID is stored and published first, then a current race from another
	 * event is cleared to -1, so the final setCurrentRaceID() picks the lowest race number of the
	 * new event. Example: race 12 belongs to event 3 and the event changes to 4; the race is reset
	 * to -1 (publishing RACE_ID_CHANGED) and then set to event 4's first race (publishing it
	 * again).
	 */
	public void setCurrentEventID(int currentEventID)
	{
		log.debug("setCurrentEventID: " + currentEventID);
		int oldEventID = getCurrentEventID();
		this.currentEventID = currentEventID;
		// EventBus: fire proactive event, when new EventID is set
		if(currentEventID != oldEventID)
		{	
			EventBus.publish(EventBusTopic.EVENT_ID_CHANGED , currentEventID);
		}
		try
		{
			// Race IDs 0 and -1 are skipped; a Race is loaded to compare its event only for a
			// positive ID.
			if (getCurrentRaceID() > 0)
			{
				Race r = new Race(getCurrentRaceID());
				if (r.getEventID() != getCurrentEventID())
				{
					setCurrentRaceID(-1);
				}
			}
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		// Runs even when the event did not change, but does nothing unless the race is -1.
		setCurrentRaceID();
	}

	public int getCurrentEventID()
	{
		return currentEventID;
	}

	// RaceID
	public void setCurrentRaceID()
	{
		ResultSet rs;
		String sql;
		try
		{
			if (getCurrentRaceID() == -1)
			{
				// Takes the lowest race_number of the current event. If the event has no races,
				// min() yields SQL NULL, which getInt reads as 0.
				sql = "select min(race_number) from races where event_id = "
						+ getCurrentEventID();
				rs = dbConn.execResultSet(sql);
				if (rs.next())
				{
					// The String constructor receives a race number here, whereas the int
					// constructor in setCurrentEventID receives a race ID; the race_id is read
					// back from the loaded Race.
					Race race = new Race("" + rs.getInt(1));
					setCurrentRaceID(race.getRaceID());
					race = null;
				} else
				{
					setCurrentRaceID(0);
				}
				DBConnection.closeResultSet(rs, true);
			}
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * RACE_ID_CHANGED is published only on a real change, so setting the same ID again is silent.
	 */
	public void setCurrentRaceID(int currentRaceID)
	{
		int oldRaceID = getCurrentRaceID();
		this.currentRaceID = currentRaceID;
		// EventBus: fire proactive event, when new RaceID is set
		if(oldRaceID != currentRaceID)
		{
			EventBus.publish(EventBusTopic.RACE_ID_CHANGED, currentRaceID);
		}
	}

	public int getCurrentRaceID()
	{
		return currentRaceID;
	}

	// MainFrame
	public void setMain(Main main)
	{
		// Besides storing the frame, builds the profile registries and the patch register, so
		// their getters return null until this runs; a second call rebuilds them. A failing
		// PatchRegister is only logged, and the field keeps its previous value.
		this.main = main;
		// Register Profiles
		registerProfiles();
		// Initialize PatchRegister
		try
		{
			patchRegister = new PatchRegister(true);
		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public Main getMain()
	{
		return main;
	}

	// Diverses
	public static String formatKeyword(String keyword)
	{
		// Turns a space-separated string into words that each get one leading '+', after one
		// existing leading '+' is stripped. Example: "  foo +bar ++baz" gives "+foo +bar ++baz".
		// Repeated spaces collapse to one, and null or blank input gives an empty string.
		keyword = Nvl.nvl(keyword, "").trim();
		StringTokenizer st = new StringTokenizer(keyword, " ", false);
		StringBuffer sb = new StringBuffer();
		String tmp;
		while (st.hasMoreTokens())
		{
			tmp = st.nextToken();
			// jedes Wort muss mit +...xy... beginnen
			if (tmp.startsWith("+"))
			{
				tmp = tmp.substring(1);
			}
			sb.append(" ");
			sb.append("+");
			sb.append(tmp);
		}
		return sb.toString().trim();
	}

	public String getOutputDirectory()
	{
		return defaultOutputDirectory;
	}

	public String getResultOutputDirectory()
	{
		// Prefers the current event's non-empty export path. If loading the event throws, the
		// exception is swallowed and the default directory is returned.
		String dir = defaultResultOutputDirectory;
		try
		{
			Event event = new Event(getCurrentEventID());
			String exportPath = Nvl.nvl(event.getExportPath(), "");
			if (!exportPath.isEmpty())
			{
				dir = exportPath;
			}
		} catch (Exception e)
		{
		}
		return dir;
	}

	public void setMainMenu(MainMenu mainMenu)
	{
		this.mainMenu = mainMenu;
	}

	public MainMenu getMainMenu()
	{
		return mainMenu;
	}

	public Config getConfig()
	{
		return config;
	}
	
	public Config getAddins()
	{
		return addins;
	}
	
	public Config getPositions()
	{
		return positions;
	}
	
	/**
	 * Creates the Laps object with "IM" only once, but calls setCurrentRaceInfos on every call,
	 * not only on creation.
	 */
	public Laps getIMResultLaps() throws Exception
	{
		if(IMResultLaps==null)
		{
			IMResultLaps = new Laps("IM");
		}
		IMResultLaps.setCurrentRaceInfos();
		return IMResultLaps;
	}
	
	/**
	 * Setzt alle letzten Buchungen zurueck.
	 * @param commit Aenderungen direkt committen
	 * @param resetFinishedFlag auch das Finished-Flag aller Teams zuruecksetzen
	 */
	public synchronized void resetAllLastBookings(boolean commit, boolean resetFinishedFlag)
	{
		// Sets booking_id to -1 in every last_bookings row and can also set finished_flag back to
		// 'N' for finished teams. Without commit, the updates wait for a later commit on the same
		// connection. A failure is only logged here, with no rollback. The method is synchronized
		// on the singleton, so two callers cannot interleave these updates.
		try
		{
			getDBConn().exec("update last_bookings set booking_id = -1");
			if(resetFinishedFlag)
			{
				getDBConn().exec("update teams set finished_flag = 'N' where finished_flag='Y'");
			}
			if(commit)
			{
				getDBConn().commit();
			}
		} catch (Exception e)
		{
			log.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public TerminalProfileRegister getTerminalProfileRegister()
	{
		return terminalProfileRegister;
	}
	
	public PartyImportProfileRegister getPartyImportProfileRegister()
	{
		return partyImportProfileRegister;
	}
	
	public Country getCountry()
	{
		return country;
	}
	
	public Licence getLicence()
	{
		return licence;
	}
	
	public PatchRegister getPatchRegister()
	{
		return patchRegister;
	}

	public void setOfficialReportMode(boolean officialReportMode)
	{
		// Persists the value to jexa.cfg at once, so init reads it back on the next start.
		this.officialReportMode = officialReportMode;
		// config speichern
		config.setBooleanProperty("OfficialReportMode", officialReportMode);
		config.saveConfig();
	}
	
	public boolean isOfficialReportMode()
	{
		return officialReportMode;
	}
	
	// --------------------- Methoden fuer JxPlugins ---------------------
	
	/**
	 * Aktiviert alle Plugins, welche laut Konfiguration auch aktiviert sein sollen.
	 */
	public void handleAllJxPlugins()
	{
		// Only JxPlugin instances are handled. The version check comes first, so a plugin whose
		// required version is not met is neither activated nor deactivated, whatever its option
		// says. An exception from one plugin is logged, and the loop goes on with the rest.
		Collection<Plugin> plugins = pluginManagerUtil.getPlugins();
		for (Plugin plugin : plugins)
		{
			if(plugin instanceof JxPlugin)
			{
				JxPlugin jxPlugin = (JxPlugin) plugin;
				try
				{
					PluginOption pluginOption = new PluginOption(jxPlugin.getGuid());
					if(!jxPlugin.checkRequiredJexaVersion(VERSION))
					{
						log.warn("Plugin " + jxPlugin.getName() + " konnte nicht aktiviert werden, da die erforderliche Version nicht vorliegt.");
					}
					else if(pluginOption.isActivated())
					{
						jxPlugin.activate();
					}
					else 
					{
						jxPlugin.deactivate();
					}
				}
				catch (Exception e)
				{
					log.error("Fehler beim Aktivieren des Plugins: " + plugin, e);
				}
			}
		}
	}
	
	/**
	 * Durchsucht die Liste der bereits geladenen Plugins nach der GUID und gibt das Plugin zurueck.
	 * Wenn kein passendes Plugin gefunden wird, wird <code>null</code> zurueckgegeben.
	 * @param guid GUID des gesuchten Plugins
	 * @return das gefundene Plugin oder <code>null</code>
	 */
	public JxPlugin findJxPlugin(String guid)
	{
		// When StringUtils.isEmpty accepts the guid, null is returned without a scan. Otherwise
		// the first loaded JxPlugin with an equal GUID is returned, so a later plugin with the
		// same GUID is never returned.
		if(!StringUtils.isEmpty(guid))
		{
			Collection<Plugin> plugins = pluginManagerUtil.getPlugins();
			for (Plugin plugin : plugins)
			{
				if(plugin instanceof JxPlugin)
				{
					if(((JxPlugin) plugin).getGuid().equals(guid))
					{
						return (JxPlugin) plugin;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Auszuführen, wenn PluginOption des uebergebenen Plugins aktualisiert wurde.
	 * @param pluginOption die aktualisierte PluginOption
	 */
	public void handlePluginOptionUpdated(PluginOption pluginOption)
	{
		System.out.println("handlePluginOptionUpdated called");
		if(pluginOption!=null)
		{
			// Makes the same decision as handleAllJxPlugins, but for a single plugin; a GUID that
			// matches no loaded plugin is ignored.
			JxPlugin jxPlugin = findJxPlugin(pluginOption.getGuid());
			System.out.println("jxPlugin: " + jxPlugin);
			if(jxPlugin!=null)
			{
				if (!jxPlugin.checkRequiredJexaVersion(VERSION))
				{
					log.warn("Plugin " + jxPlugin.getName()
							+ " konnte nicht aktiviert werden, da die erforderliche Version nicht vorliegt, gefunden " + VERSION + ", benötigt");
				}
				else if (pluginOption.isActivated())
				{
					jxPlugin.activate();
				}
				else
				{
					jxPlugin.deactivate();
				}
			}
		}
	}
}
