/*
 * Opens and closes the shared connection held by Globals and updates the rest of the application
 * around it. After a successful open, listeners get a DATABASE_CHANGED event with the database
 * name, the cached event ID is cleared and reloaded, the current race is loaded, mode, file and
 * name (plus the host in server mode) are saved to the config, the window title shows name and
 * mode, and plugin tables are created. A failed open throws before any of this.
 */
package database;

import global.Globals;

import org.apache.log4j.Logger;
import org.bushe.swing.event.EventBus;

public class DBConnectionHandler
{
  Logger log = Logger.getLogger(getClass());
  private Globals globals = Globals.getInstance();

  public DBConnectionHandler()
  {

  }

  public void openConnection() throws Exception
  {
    globals.getDBConn().openConnection();
    //Notifiziere Listener über Database Connected
    log.debug("send Database changed for "+globals.getDBConn().getDBName());
    EventBus.publish("DATABASE_CHANGED", globals.getDBConn().getDBName());
    globals.setCurrentEventID(-1); //Cache löschen
    globals.setCurrentEventID(); //Neue Event_ID laden
    globals.setCurrentRaceID();
    globals.getConfig().setProperty("lastDBMode",globals.getDBConn().getDBMode()+"");
    globals.getConfig().setProperty("lastDBFile", globals.getDBConn().getDBFileName());
    globals.getConfig().setProperty("lastDBName", globals.getDBConn().getDBName());
    if (globals.getDBConn().getDBMode() == DBConnection.FILE_MODE)
    {

      try
      {
        globals.getMain().setTitle("Jexa - "+globals.getDBConn().getDBName()+" (Dateimodus)");
      }
      catch (NullPointerException e)
      {
      }
    }
    else if (globals.getDBConn().getDBMode() == DBConnection.SERVER_MODE)
    {
      globals.getConfig().setProperty("lastDBHost", globals.getDBConn().getDBHost());
      globals.getMain().setTitle("Jexa - "+globals.getDBConn().getDBName()+" (Servermodus)");
    }
    globals.getConfig().saveConfig();
    globals.handleAllJxPlugins(); //Extended Tables für JxPlugins erzeugen

  }

  public void closeConnection()
  {
    globals.getDBConn().closeConnection();
    globals.getMain().setTitle("Jexa");
  }

}
