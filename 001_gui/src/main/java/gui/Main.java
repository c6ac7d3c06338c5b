/*
 * Builds and runs the main window, with a desktop pane that holds the internal manager frames.
 * main sets up log4j and the look and feel, then calls the constructor, which does every startup
 * step in a fixed order: splash screen, native HID library, config, menus, the last database, the
 * licence check and the PDF viewer check. During these steps it writes progress text onto the
 * splash screen. Helper methods find, close or repaint frames on the desktop and collect every
 * JxTable. doExit shuts down the managers, the database, the menu's date thread and the licence
 * thread. The class is also the Runnable for the licence thread, which exits the program after
 * fifteen minutes if the licence is still invalid.
 */
package gui;

import com.codeminders.hidapi.ClassPathLibraryLoader;

import database.DBConnection;
import database.DBConnectionHandler;

import global.Globals;

import gui.dialog.PDFViewChooser;
import gui.element.list.common.JxTable;
import gui.manager.common.Manager;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.sf.image4j.codec.ico.ICODecoder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import version.Version;

/*****************************************************
* In dieser Algemeinklasse wird das Hauptfenster angelegt
* mit dem Desktop als Herzstück
*****************************************************/

public class Main extends JFrame implements Runnable
{
  private JPanel          mainPanel;
  private JDesktopPane		desktopPane;
  private Globals         globals;
  private Logger					logger = Logger.getLogger(Main.class);

  /**
   * Set only when the licence is invalid at startup, so doExit must check it for null.
   */
  private Thread      licenceCheckThread;
  /**
   * Both splash fields are written by the splash thread and stay null when no splash screen
   * exists, and showLoadingText checks both before drawing.
   */
  private SplashScreen splash;
  private Graphics2D  splashGraphics;
  /**
   * Released by the splash thread once the splash fields are set or have failed, so the
   * constructor can draw text straight away.
   */
  private final CountDownLatch splashReady = new CountDownLatch( 1 );

	public Main()
	{
		super( "Jexa" );
		setDefaultCloseOperation( EXIT_ON_CLOSE );

		// Blocks until the splash thread has counted the latch down, which makes the next loading
		// text visible.
		showSplashScreen();
			showLoadingText( "Native HID library" );
			ClassPathLibraryLoader.loadNativeHIDLibrary();

		globals = Globals.getInstance();

    showLoadingText( "Erstelle Hauptfenster ..." );

    mainPanel = new JPanel( new BorderLayout( 0, 0 ) );
		
		desktopPane = new JDesktopPane();
		desktopPane.setDesktopManager( new DefaultDesktopManager() );
		desktopPane.setBackground( new Color( 80, 80, 80 ) );
    mainPanel.add( desktopPane, BorderLayout.CENTER );

		addWindowListener(new WindowClosingAdapter(true));
		setLocation( 25, 25);
		// Fenster an die Bildschirmgröße anpassen
		Dimension screen = getToolkit().getScreenSize();
		// This is the size the frame uses when it is not maximized: the screen minus 100 pixels in
		// each dimension, for example 1920x1080 becomes 1820x980.
		screen.setSize(
				getToolkit().getScreenSize().getWidth() - 100,
				getToolkit().getScreenSize().getHeight() - 100);

		setSize(screen);

    // Fenster immer maximiert anzeigen
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
    
    // Icon setzen
    showLoadingText( "Lade Icons ..." );
    try 
    {
      // Uses the first image in the ICO whose height is from 16 to 23 pixels. If no image fits, no
      // icon is set, and a read error is only logged.
      List<BufferedImage> imageList = ICODecoder.read(new File( "./icon/jexa.ico" ));

      for( BufferedImage img : imageList )
      {
      	if( img.getHeight() >= 16 && img.getHeight() < 24 )
        {
          setIconImage( img );
          break;
        }
      }
    }
    catch (IOException ioe)
    {
      logger.error( ioe.getMessage(), ioe );
    }
		
		// Globale Kontrollklasse setzen
		globals.setMain( this );

		// globale Einstellungen auslesen
		try
		{
			// The config must be readable for the later steps, so any error here is shown to the
			// user and ends the program with status 1.
			if( globals.getConfig().getBooleanProperty( "DebugLevel" ) )
			{
				Logger.getRootLogger().setLevel( Level.DEBUG );
			}
		}
		catch( Exception e )
		{
			logger.error( e.getMessage() );
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			// Fehler aufgetreten -> Programm beenden
			System.exit(1);
		}

		showLoadingText( "Erstelle Menüs" );

		MainMenu menu = new MainMenu();
		menu.createMenu();

		setContentPane( mainPanel );

		// Datenbankverbindung aufbauen, globale Instanz speichern
		showLoadingText( "Lade letzte Datenbank ..." );
		// Stores the connection globally before it is filled with the last used mode, file, host
		// and name, which the handler then uses to open it.
		globals.setDBConn( new DBConnection() );
		DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();

		// letzte Datenbank öffnen
		globals.getDBConn().setDBMode( globals.getConfig().getIntegerProperty( "lastDBMode" ) );
		globals.getDBConn().setDBFile( globals.getConfig().getProperty( "lastDBFile" ) );
		globals.getDBConn().setDBHost( globals.getConfig().getProperty( "lastDBHost" ) );
		globals.getDBConn().setDBName( globals.getConfig().getProperty( "lastDBName" ) );

		try
		{
			// An older database version only triggers a warning and the event manager still opens.
			// If opening or the version check fails, the database manager opens instead.
			dbConnectionHandler.openConnection();

			Version dbVersion = globals.getDBConn().getDBVersion(); 
			if( dbVersion.isLowerThan( Globals.DB_VERSION ) )
			{
				// Achtung: Kompatibiltaetsprobleme
				JOptionPane.showMessageDialog( this,
						"Die Datenbankdatei liegt in einer falschen Version vor.\n" +
						"Gefunden: " + dbVersion + "\n" +
						"Erwartet: " + Globals.DB_VERSION + "\n" +
						"Die Datenbankdatei ist zur bestehenden Anwendung nicht vollständig kompatibel.\n" +
						"Patchen Sie diese Datenbankdatei über \"Menü->Datei->Datenbank patchen\".",
						"Achtung", JOptionPane.WARNING_MESSAGE);
			}
			

			showLoadingText( "Öffne Veranstaltungs-Manager ..." );
			menu.openEventManager();
		}
		catch(Exception e)
		{
			logger.error( e.getMessage() );
			JOptionPane.showMessageDialog( this, e.getMessage(), "Datenbankfehler", JOptionPane.ERROR_MESSAGE );
			menu.openDatabaseManager();
		}

		showLoadingText( "Prüfe Lizens ..." );
		// Lizenz prüfen
		if( !globals.getLicence().isValid() )
		{
			// The warning is shown first, then a background thread runs this object's run method
			// and rechecks the licence later.
			JOptionPane.showMessageDialog(this, "Dieses Produkt ist nicht registeriert oder die Lizenzierung ist abgelaufen.\n\nDas Programm wird nach 15 Minuten beendet.", "Registerungsfehler", JOptionPane.INFORMATION_MESSAGE);
			// Thread fuer Beenden des Programms gestartet
			licenceCheckThread = new Thread(this);
			licenceCheckThread.setName("LicenceCheck");
			licenceCheckThread.start();
		}

		showLoadingText( "Prüfe PDV-Viewer ..." );

		// Pruefe ob eine Datei zum PDV-Anzeigen gefunden wurde
		PDFViewChooser.checkExecutable( globals );

		// The root level is ERROR unless the config flag or the watched log4j file raised it, so
		// this warning appears only in debug mode.
		if( Logger.getRootLogger().getLevel().equals( Level.DEBUG ) )
		{
			// Hinweis wenn der DebugLevel gesetzt wird (es wird vieles geloggt)
			JOptionPane.showMessageDialog( this,
					"Debugmodus ist aktiviert. Es werden umfangreiche Logdateien geschrieben.\n" +
					"Deaktivieren Sie bei Bedarf den Debugmodus über \"Extras -> Debug ausschalten\".", "Achtung", JOptionPane.INFORMATION_MESSAGE);
		}

		// The splash screen may already be closed, so it is closed only while still visible.
		if( splash != null && splash.isVisible() )
		{
			splash.close();
		}

		// Hauptfenster anzeigen
		setVisible( true );
		menu.run();
	}

  /*********************************************************
   * Main-Methode
   *
   *********************************************************/
  public static void main( String args[] )
  {
  	// log4j laden
    DOMConfigurator.configureAndWatch( "./cfg/log4j.xml", 60000 );
    
    // default Level setzten
    Logger.getRootLogger().setLevel( Level.ERROR );

		// Look and Feel setzen
		try
		{
			// If this look and feel cannot be loaded, the stack trace is printed and the default
			// look and feel stays.
			String lafString = "com.jtattoo.plaf.aero.AeroLookAndFeel";
			UIManager.setLookAndFeel( lafString );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// Standard-Darstellung
		JFrame.setDefaultLookAndFeelDecorated( false );
		JDialog.setDefaultLookAndFeelDecorated( true );

		// Hauptfenster starten
		new Main();
  }
  
	// Hilfsmethode, ob Fenster schon existiert
	public boolean existsInternalFrame( Class c )
	{
		// Checks only direct children of the desktop and compares exact classes, so a subclass of
		// c does not count; the loop checks every child and does not stop at the first match.
		boolean found = false;

		for( int i = 0; i < desktopPane.getComponentCount(); i++ )
		{
			logger.debug( "class: " + desktopPane.getComponent( i ).getClass() );
			if( desktopPane.getComponent( i ).getClass().equals( c ) )
			{
				found = true;
			}
		}

		return found;
	}
	
	public void closeManager( Class c )
	{
		// Loops over a snapshot of the children, so the loop is not disturbed when disposing
		// removes frames. Any child whose class is exactly c is cast to Manager, so c must be a
		// Manager class.
		ArrayList<Component> components = new ArrayList<Component>( Arrays.asList( desktopPane.getComponents() ) );

		for( Component component : components )
		{
			if( component.getClass().equals( c ) )
			{
				((Manager) component).dispose();
			}
		}
	}

	public void closeManagers( Class c )
	{
		ArrayList<Component> components = new ArrayList<Component>( Arrays.asList( desktopPane.getComponents() ) );
		
		for( Component component : components )
		{
			// Every Manager whose class differs from c is disposed. Other desktop children are
			// left alone.
			if( !component.getClass().equals( c ) && component instanceof Manager )
			{
				((Manager) component).dispose();
			}
		}
	}

	public void closeAllManagers()
	{
		ArrayList<Component> components = new ArrayList<Component>( Arrays.asList( desktopPane.getComponents() ) );

		for( Component component : components )
		{
			// A Manager is disposed through its own type before the general internal frame case;
			// children that are neither are left on the desktop.
			if( component instanceof Manager )
			{
				((Manager) component).dispose();
			}
			else if( component instanceof JInternalFrame )
			{
				((JInternalFrame) component).dispose();
			}
		}

	}

	public JPanel getMainPanel()
	{
		return mainPanel;
	}

	public JDesktopPane getDesktopPane()
	{
		return desktopPane;
	}
	
	public void doExit()
	{
		logger.debug( "Exiting..." );
		// Managers are closed before the database connection. Interrupting the licence thread ends
		// its sleep, and it then returns without exiting a second time.
		closeAllManagers();
		globals.getDBConn().closeConnection();
		globals.getMainMenu().stopDateThread();
		if( licenceCheckThread != null )
		{
			licenceCheckThread.interrupt();
		}
		setVisible( false );
		dispose();
		System.exit( 0 );
	}
	
	// run-Methode für LicenceCheckThread
	@Override
	public void run()
	{
		try
		{
			// 1000 * 60 * 15 is 900,000 ms, or fifteen minutes; the licence is checked again
			// because a valid one may have been entered in that time.
			Thread.sleep( 1000 * 60 * 15 );
			// Lizenz wieder prüfen, ob bis jetzt eine gültige eingegeben wurde
			if( !globals.getLicence().isValid() )
			{
				JOptionPane.showMessageDialog( this, "Dieses Produkt ist nicht registeriert oder die Lizenzierung ist abgelaufen.\n\nDas Programm wird jetzt beendet.",
						"Registerungsfehler", JOptionPane.INFORMATION_MESSAGE );

				doExit();
			}
		}
		catch( InterruptedException e )
		{
		}
	}
	
	public void repaint()
	{
		// Each direct desktop child is repainted explicitly before the frame itself.
		for( int i = 0; i < desktopPane.getComponentCount(); i++ )
		{
			desktopPane.getComponent( i ).repaint();
		}

		super.repaint();
	}

	/*******************************************************
	* Windows-Listener definieren
	*******************************************************/

	public class WindowClosingAdapter extends WindowAdapter
	{
		private boolean exitSystem;

		public WindowClosingAdapter( boolean exitSystem )
		{
			this.exitSystem = exitSystem;
		}

		public WindowClosingAdapter()
		{
			this( false );
		}

		public void windowClosing( WindowEvent event )
		{
			// The window is hidden and disposed in every case, but only an adapter built with true
			// calls doExit, as the one the constructor registers does.
			event.getWindow().setVisible(false);
			event.getWindow().dispose();

			if( exitSystem )
			{
				doExit();
			}
		}
	}

	public Vector<JxTable> getJxTables()
	{
		Vector<JxTable> jxTables = new Vector<JxTable>();
		
		findJxTables( null, jxTables );
		
		return jxTables;
	}

	private void findJxTables( JComponent parentComponent, Vector<JxTable> jxTables )
	{
		// A null parent means the search starts at the desktop pane. A JxTable is collected but
		// not searched inside, and children that are not JComponents are skipped.
		if( parentComponent == null )
		{
			parentComponent = getDesktopPane();
		}

		int childs = parentComponent.getComponentCount();

		for( int c = 0; c < childs; c++ )
		{
			if( parentComponent.getComponent( c ) instanceof JxTable )
			{
				jxTables.add( (JxTable) parentComponent.getComponent( c ) );
			}
			else if( parentComponent.getComponent( c ) instanceof JComponent )
			{
				findJxTables( (JComponent) parentComponent.getComponent( c ), jxTables );
			}
		}
	}

	private void showSplashScreen()
	{
		// Sets up the splash fields on its own thread. The latch is counted down in finally, so
		// the constructor is released even when no splash screen exists or setup throws; the
		// thread then idles for ten seconds before it ends.
		Thread t = new Thread()
		{
			public void run()
			{
				int SHOW_FOR = 10000;

				try
				{
					splash = SplashScreen.getSplashScreen();

					if (splash == null )
					{
						logger.warn("SplashScreen kann nicht erzeugt werden.");
						return;
					}

					// Schriftart fuer Ladetext
					Font font = new Font( "Calibri", Font.PLAIN, 18 );

					splashGraphics = splash.createGraphics();
					splashGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

					splashGraphics.setFont( font );
				}
				finally
				{
					splashReady.countDown();
				}
				logger.debug( "SplashScreen loaded" );
				try
				{
					Thread.sleep(SHOW_FOR);
				}
				catch( InterruptedException e )
				{
					System.err.println("Thread unterbrochen");
				}
			}
		};
		
		t.setName( "SplashScreen" );
		t.start();
		try
		{
			splashReady.await();
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
	}

	private void showLoadingText( String text )
	{
		if( splash != null && splashGraphics != null )
		{
			try
			{
				// Clears the strip from x 100 to 300 and y 180 to 220 to transparent, then draws
				// the new text in light grey on the baseline at y 200, so the old text does not
				// show through. update throws IllegalStateException once the splash screen is
				// closed, and that case is only logged.
				splashGraphics.setComposite(AlphaComposite.Clear);
				splashGraphics.fillRect(100, 180, 200, 40);
				splashGraphics.setPaintMode();
				splashGraphics.setColor( new Color( 217, 217, 217 ) );
				splashGraphics.drawString(text, 100, 200);
				splash.update();
			}
			catch( IllegalStateException ise )
			{
				logger.warn( ise );
			}
		}
		else
		{
			logger.warn( "Splash or Graphics is null" );
		}
	}
}
