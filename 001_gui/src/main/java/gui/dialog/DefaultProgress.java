package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.button.JxButton;
import gui.util.WindowClosingAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Generic variant that starts the Progressable on its own thread and polls it every 200 ms for the
 * bar.
 */
public class DefaultProgress
		extends JxDialog
		implements Runnable {

	/**
	 * run() does the work. getOverAllCount is used as the bar maximum, and the work is expected to
	 * stop once isCancelled becomes true.
	 */
	public interface Progressable extends Runnable {

		public int getProcessedCount();

		public int getOverAllCount();

		public boolean isFinished();

		public boolean isCancelled();

		public void setCancelled(boolean cancelled);
	}

	private JProgressBar progressBar;

	private JLabel progressLabel;

	private Thread thread;

	private Thread processThread;

	private Progressable process;

	public DefaultProgress(Progressable process) {
		this(process, "Fortschritt");
	}

	public DefaultProgress(Progressable process, String title) {
		super(title, true);

		this.process = process;

		addWindowListener(new WindowClosingAdapter(false));

		setSize(300, 135);

		// Centers the dialog over the main window. For example, main x=100 and width 1000 with a
		// dialog width of 300 gives 100 + (1000 - 300) / 2 = 450.
		int x = globals.getMain().getX() + (globals.getMain().getWidth() - getWidth()) / 2;
		int y = globals.getMain().getY() + (globals.getMain().getHeight() - getHeight()) / 2;

		setLocation(x, y);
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

		// start process in own thread
		processThread = new Thread(process);
		processThread.setName("DefaultProgress");
		// The process starts before the polling thread, so the first poll reads live counts.
		processThread.start();

		// start own thread for progress-bar
		thread = new Thread(this);
		thread.start();

		setVisible(true);
	}

	/**
	 * Schliesst das Fenster und unterbricht den Fortschritts-Thread.
	 */
	@Override
	public void dispose() {
		try {
			super.dispose();
		} catch (Exception e) {
			// Exception wird geschluckt
		}

		try {
			// When reached from run(), this interrupts the polling thread itself after its loop
			// has already ended.
			thread.interrupt();
			thread = null;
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
		process.setCancelled(true);
		try {
			// The process receives both the cancelled flag and an interrupt, so it can stop
			// whether it checks the flag or is blocked in a sleep or wait.
			processThread.interrupt();
		} catch (Exception e) {

		} finally {
			// Disposing in finally closes the window even if the interrupt throws.
			dispose();
		}
	}

	/**
	 * Thread der den Fortschrittsbalken mit Inhalten fuellt.
	 */
	public void run() {
		boolean doLoop = true;

		while (doLoop) {
			try {

				// aktuelle Werte holen
				setProgressInfo(process.getProcessedCount(), process.getOverAllCount());
				progressBar.setMaximum(process.getOverAllCount());
				// The maximum is set before the value so the bar does not clamp the value to the
				// old range.
				progressBar.setValue(process.getProcessedCount());

				// Thread abbrechen/beenden wenn Prozess fertig ist
				if (process.getOverAllCount() == process.getProcessedCount()
						|| process.isCancelled() || process.isFinished()) {
					// The loop has no cancel flag of its own. It ends only on the process's counts
					// or state, and exceptions keep it looping.
					doLoop = false;
				} else {
					// und nu einen Happen chillen
					Thread.sleep(200L);
				}

			} catch (Exception e) {
				// Nix tun, durch dispose(). Equals NullPointerException
			}
		}// end: while
		try {
			dispose();
		} catch (Exception e) {
			// Exception wird geschluckt
		}
	}

	/**
	 * Setzt die Anzahl Zu importierender und die importierter Datensaetze
	 */
	public void setProgressInfo(int processedCount, int overALlCount) {
		progressLabel.setText("Fortschritt: " + processedCount + " von " + overALlCount);
	}
}
