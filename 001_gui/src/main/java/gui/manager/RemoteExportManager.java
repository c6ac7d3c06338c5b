/*
 * Runs a repeating export on a background thread, controlled from a window with a profile
 * selector, a status log and a Start/Stop toggle. The toggle calls startImport, which starts a
 * thread executing run, or stopImport, which hands shutdown to a RemoteExportStopper on its own
 * thread. Each pass of run picks an exporter from the selected profile name, reads the refresh
 * interval from that profile's configuration, exports and then sleeps. The volatile flags doCancel
 * and isRunning, and the exporter and thread fields, are shared between the window, the worker
 * thread and the stopper thread.
 */
package gui.manager;

import config.Config;

import exporting.LocalRemoteExporter;
import exporting.PublicRemoteExporter;
import exporting.RemoteExporter;

import gui.dialog.PublicRemoteOptionEditor;
import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.button.JxButton;
import gui.element.button.JxToggleButton;
import gui.element.combobox.RemoteExportProfileComboBox;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import de.obbevo.util.Format;

/**
 * Die Oberflaeche, mit dem ein Export fuer
 * die Darstellung in einer Netzwerkumgebung erzeugt wird
 *
 */
public class RemoteExportManager extends Manager implements Runnable {

	public static final String ACTION = "RemoteExportManager";

	/**
	 * Status log of 5 rows by 15 columns, written by println from the worker and stopper threads.
	 */
	private JTextArea statusArea = new JTextArea(5,15);
	// Intervall in ms
	private long refresh = 10000;
	private JxToggleButton onOffButton;

	/**
	 * Worker thread executing run; the stopper interrupts it to end a sleep early and then sets it
	 * to null.
	 */
	private transient Thread thread;

	// Überprüfungsschleifen beenden?
	private volatile boolean doCancel = false;
	/**
	 * Set true when run starts and false by the stopper or when run ends through an exception;
	 * dispose and handleOnOff read it to decide what to do.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Replaced on each pass by the exporter that matches the profile; the initial local exporter
	 * gives the first pass's close call an object to act on.
	 */
	private transient RemoteExporter remoteExporter;

	private RemoteExportProfileComboBox profileBox;
	private JxButton profileEditButton;

	/**
	 * Konstruktor
	 *
	 */
	public RemoteExportManager() {

		super("Export zur Fernanzeige");

		setMinimumSize(new Dimension(330,210));
		defaultPosX		= 30;
		defaultPosY		= 60;
		defaultWidth	= 330;
		defaultHeight	= 280;

		remoteExporter = new LocalRemoteExporter();
	}

	/**
	 * Legt die Oberflaeche an
	 *
	 * @see gui.manager.common.Manager#createForm()
	 */
	public void createForm() {

		setPosition();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0,0));

			JPanel formPanel = new JPanel();
			formPanel.setLayout(new BorderLayout(5,5));
			formPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

				JPanel profilePanel = new JPanel();
				profileBox = new RemoteExportProfileComboBox();
				profilePanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
				profilePanel.setLayout(new BorderLayout(0,0));
				profilePanel.add(profileBox, BorderLayout.CENTER);
				profileEditButton = new JxButton("Einstellungen");
				profileEditButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						handleProfileEdit();
					}
				});
				profilePanel.add(profileEditButton, BorderLayout.EAST);
				formPanel.add(profilePanel, BorderLayout.NORTH);

				JPanel statusPanel = new JPanel();
				statusPanel.setLayout(new GridLayout(1,1));
				statusPanel.setBorder(
					BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(0,-2,0,-2),
					BorderFactory.createCompoundBorder(
						new JxTitledBorder("Status"),
						BorderFactory.createEmptyBorder(5,5,5,5)
				)));

					statusArea.setEditable(false);
					statusArea.setFocusable(false);
					statusArea.setBackground(null);
					statusArea.setMargin(new Insets(5,5,5,5));
					statusPanel.add(statusArea);
					JScrollPane statusScrollPane = new JScrollPane(statusArea);
					statusScrollPane.setHorizontalScrollBar(null);
					statusPanel.add(statusScrollPane);
				formPanel.add(statusPanel);
			mainPanel.add(formPanel,BorderLayout.CENTER);

			// Panel mit Buttons darunter
			JPanel buttonPanel = new DefaultButtonPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));

			JxButton helpButton = new JxButton("Hilfe");
			helpButton.setEnabled(false);
			buttonPanel.add(helpButton);

			onOffButton = new JxToggleButton("Start");
			onOffButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleOnOff();
				}
			});
			buttonPanel.add(onOffButton);

			JxButton closeButton = new JxButton("Schließen");
			closeButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent event) {
					handleCancel();
				}
			});

			buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);

		add(mainPanel);

		// Dialog anzeigen
		setVisible(true);
	}

	/**
	 * Startet den Export und führt diesen aus
	 *
	 * @see	java.lang.Runnable
	 */
	public void run() {

		// Set here in the worker thread, not in startImport, so it becomes true only once the
		// thread is executing.
		isRunning = true;
		// Solange den Export bis zum Abbruch ausführen
		try {
			// Schleife ausführen bis zum Abbruch
			while(isRunning && !doCancel) {
				// Locks the profile choice while the loop runs; the stopper enables it again.
				profileBox.setEnabled(false);
				onOffButton.setText("Stop");
				statusArea.setText("");

				String fileName=null;

				// Each pass connects anew, so the connection of the previous pass is closed first.
				remoteExporter.closeRemoteDBConnection();

				// The profile name chooses the exporter case-insensitively; LOCAL is tested first,
				// so a name containing both words is treated as local.
				if (profileBox.getValue().toUpperCase().indexOf("LOCAL")!=-1) {
					remoteExporter = new LocalRemoteExporter();
					fileName = profileBox.getValue();
					remoteExporter.init(profileBox.getValue(), this);
				} else if (profileBox.getValue().toUpperCase().indexOf("PUBLIC")!=-1) {
					remoteExporter = new PublicRemoteExporter();
					// For public profiles the configuration file is the text after the first
					// "###", e.g. "public###remote.cfg" gives index 6 + 3 = 9 and so "remote.cfg".
					fileName = profileBox.getValue().substring(profileBox.getValue().indexOf("###")+3);
					long profileID = profileBox.getSelectedItem().getId();
					((PublicRemoteExporter) remoteExporter).setProfileID(profileID);
					remoteExporter.init(fileName, this);
				} else {
					throw new Exception("Falsche Bezeichnung der Konfiguration \"" + profileBox.getValue() + "\" " +
					"sollte \"" + "LOCAL".toLowerCase() + "\" oder \"" + "PUBLIC".toLowerCase() + "\" enthalten.");
				}

				// Infos aus der Konfiguration lesen
				Config conf = new Config(fileName);
				// Re-read on every pass, so a changed Refresh value applies from the next sleep.
				refresh = conf.getIntegerProperty("Refresh");


				// Ausgaben erstellen
				exportIMResults();

				// Skips the sleep once a stop was requested; otherwise the stopper's interrupt
				// ends a running sleep with InterruptedException.
				if (!doCancel) {
					Thread.sleep(refresh);
				}
				// Hauptschleife wieder ganz oben anfangen
			}
		}
		catch (InterruptedException ie) {
			// The stopper interrupted the sleep, which is a normal stop, so it is only logged.
			logger.info("Abgebrochen");
			isRunning = false;
		}
		catch (Exception e) {
			// Any other failure, including a profile name with neither keyword, is logged and
			// shown in the status area, and stopImport then resets the controls through the
			// stopper thread.
			logger.error(e.getMessage());
			e.printStackTrace();
			println(e.getMessage());
			isRunning = false;
			stopImport();
		}
	}

	/**
	 * Gibt Statusmeldungen aus
	 *
	 * @param s String
	 */
	public void println(String s) {
		// A newline goes only between entries, so the log never starts with an empty line; each
		// entry is prefixed with the current time as dd.MM.yyyy HH:mm:ss.
		if(!statusArea.getText().isEmpty())
			statusArea.append("\n");
		statusArea.append("[" + Format.format(new Date(),"dd.MM.yyyy HH:mm:ss") + "] " + s);
	}

	/**
	 * Sobald ein Fenster geschlossen wird
	 *
	 */
	public void handleCancel() {
		// Set before dispose so that a pass that is still exporting skips its sleep and the loop
		// ends.
		doCancel = true;
		dispose();
	}

	/**
	 * Beendet die Uebernahme und schließt das Fenster
	 */
	public void dispose() {
		// Evtl. laufende Threads beenden
		if(isRunning)
			new RemoteExportStopper().run();

		// Nur zerstören, wenn Thread nicht mehr läuft
		if(!isRunning)
			super.dispose();
	}

	/**
	 * Startet die Uebernahme
	 */
	public void startImport() {
		try {
			// isRunning turns true only inside run, so this guard refuses a start once the worker
			// is executing.
			if(isRunning)
				throw new Exception("Übernahme bereits gestartet");

				// Cleared so that an earlier stop or close does not end the new loop at once.
				doCancel = false;
				// Thread anlegen
				thread = new Thread(this);
				// Thread starten
				thread.setName("RemoteExport");
				thread.start();
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
			// On error the stopper resets the toggle text and selection and enables the profile
			// box again.
			stopImport();
		}
	}

	/**
	 * Stoppt die Uebernahme
	 */
	public void stopImport() {
		// Stopping runs on its own thread, so closing the connection and interrupting the worker
		// do not block the caller.
		RemoteExportStopper remoteExportStopper = new RemoteExportStopper();
		remoteExportStopper.stop();
	}

	/**
	 * Ein oder Ausschalten der Uebernahme
	 *
	 */
	public void handleOnOff() {
		// Starten
		if(!isRunning) {
			// The toggle decides by isRunning, not by its own selected state.
			startImport();
		} else {
			// Export stoppen
			stopImport();
		}
	}

	public void handleProfileEdit() {
		// The editor receives the profile combo box itself.
		new PublicRemoteOptionEditor(profileBox);
	}


	// Private Methoden
	private void exportIMResults() {
		// Clears the log so it shows only the current pass, then logs the interval and runs the
		// export on the worker thread.
		statusArea.setText("");
		println("Interval: " + refresh + " ms");
		println("Lese Zwischenstand...");
		remoteExporter.export();
		println("fertig...");
	}

	// Stoppt den Export in einem eigenen Thread
	private class RemoteExportStopper implements Runnable{

		/**
		 * Holds a thread that never runs until stop replaces it; dispose calls run directly on the
		 * current thread instead.
		 */
		private Thread stopThread = new Thread();

		public RemoteExportStopper() {}

		public void stop() {
			stopThread = new Thread(this);
			stopThread.setName("RemoteExportStopper");
			stopThread.start();
		}

		public void run() {
			try {

				// Set first so the worker loop stops even if closing the connection below throws.
				doCancel = true;

				remoteExporter.closeRemoteDBConnection();

				// Interrupts only an active loop, waking the worker from its sleep; isRunning is
				// cleared before the interrupt.
				if (isRunning) {
					isRunning = false;
					thread.interrupt();
				}

				// Drops the worker reference; startImport creates a new thread for the next start.
				thread=null;

			} catch (Exception e) {
				println (e.getMessage());
			} finally  {
				// The controls are reset only when isRunning is false; if closing the connection
				// threw before it was cleared, the controls keep their running state and dispose
				// leaves the window open.
				if(!isRunning) {
					onOffButton.setText("Start");
					onOffButton.getModel().setSelected(false);
					profileBox.setEnabled(true);
					println("Übernahme gestoppt");
				}
			}
		}
	}
}
