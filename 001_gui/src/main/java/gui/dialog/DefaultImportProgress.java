package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.button.JxButton;
import gui.util.WindowClosingAdapter;

import importing.Importer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress dialog that polls an Importer every 200 ms on its own thread. The import itself runs in
 * the thread started by importDataThread.
 */
public class DefaultImportProgress
		extends JxDialog
		implements Runnable {

	private Importer importer;

	private JProgressBar progressBar;

	private JLabel progressLabel;

	private Thread thread;

	/**
	 * Both flags are volatile because the polling thread writes them and handleCancel reads them
	 * on the event thread.
	 */
	private volatile boolean doCancel = false;

	private volatile boolean isRunning = false;

	private final long sleepingTime = 200L;

	public DefaultImportProgress(Importer importer) {
		super("Fortschritt", true);

		this.importer = importer;

		addWindowListener(new WindowClosingAdapter(false));

		setSize(300, 135);
		setLocation(200, 200);
		setResizable(false);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 10));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Fortschrittsbalken initialisieren
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		// Fortschrittsinfo initialisieren
		progressLabel = new JLabel(" ");
		setProgressInfo(0, 0);

		// Dialog zusammenstellen
		mainPanel.add(progressLabel, BorderLayout.NORTH);
		mainPanel.add(progressBar, BorderLayout.CENTER);

		JxButton cancelButton = new JxButton("Abbrechen");
		cancelButton
				.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						handleCancel();
					}
				});
		mainPanel.add(cancelButton, BorderLayout.SOUTH);

		add(mainPanel);

		// start importer-thread once
		this.importer.importDataThread();

		// start own thread for progress-bar
		doCancel = false;
		// The import is started first, so the first poll already sees the importer's counts.
		thread = new Thread(this);
		thread.setName("DefaultImportProgress");
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				thread.start();
			}
		});

		setVisible(true);
	}

	/**
	 * Bricht den Import ab und schliesst das Fenster.
	 */
	@Override
	public void dispose() {

		try {
			// Cancelling comes first, so closing the window always flags the importer as
			// cancelled. This also happens when run() disposes after a normal finish.
			handleCancel();
		} catch (Exception e) {
			// fuer den Ernstfall ;-)
		}

		try {
			setVisible(false);
			super.dispose();
		} catch (Exception e) {
			// Exception wird geschluckt
		}
	}

	/**
	 * OK gedrueckt, nix geaendert *
	 */
	public void handleOk() {
		/* nix ist zu tun */
	}

	/**
	 * Abbruch gedrueckt
	 */
	public void handleCancel() {
		doCancel = true;
		importer.setCancelled(true);

		if (isRunning) {
			// d.h. Thread ist noch nicht sauber gestoppt
			// Import 201ms ins Co legen (nur solange, bis der Importer den
			// cancelled-Status auswertet und sich beendet.)
			try {
				// 201 ms is just over sleepingTime (200 ms). That gives the polling loop one full
				// cycle to see doCancel and leave on its own.
				Thread.sleep(201);
			} catch (InterruptedException e) {
			}
		}

		if (isRunning) {
			// ist nun immer noch isRunning, dann den Thread jetzt aber hart
			// beenden
			isRunning = false;
			// The interrupt wakes the polling thread from its sleep. The exception is caught
			// inside the loop, and the loop then ends because doCancel is set.
			thread.interrupt();
		}
		thread = null;
		logger.debug("Import isRunning: " + isRunning);
	}

	/**
	 * Thread der den Fortschrittsbalken mit Inhalten fuellt.
	 */
	public void run() {
		isRunning = true;

		while (isRunning && !doCancel) {
			try {
				// aktuelle Werte holen
				setProgressInfo(importer.getProcessedCount(), importer.getMaxCount());
				// The maximum is set before the value because the bar clamps to its current range.
				// For example, 250 processed against the initial maximum of 100 would show as 100.
				progressBar.setMaximum(importer.getMaxCount());
				progressBar.setValue(importer.getProcessedCount());

				// Thread abbrechen/beenden wenn Importer fertig ist
				if (importer.getMaxCount() == importer.getProcessedCount()
						|| importer.getCancelled() || importer.isFinished()) {
					// The loop ends when processed equals max, or when the importer is cancelled
					// or finished. With max 0 and processed 0, it ends on the first pass.
					doCancel = true;
				} else {
					if (!doCancel) {
						// und nu einen Happen chillen
						Thread.sleep(sleepingTime);
					}
				}

			} catch (Exception e) {
				// Nix tun, durch dispose(). Equals NullPointerException
			}
		}// end: while
		isRunning = false;

		try {
			dispose();
		} catch (Exception e) {
			// Exception wird geschluckt
		}
	}

	/**
	 * Setzt die Anzahl Zu importierender und die importierter Datensaetze
	 */
	public void setProgressInfo(int imported, int totalRows) {
		progressLabel.setText("Fortschritt: " + imported + " von " + totalRows);
	}

	public void setImporter(Importer importer) {
		this.importer = importer;
	}

	public Importer getImporter() {
		return importer;
	}

}
