package importing;

import data.model.list.ImportErrorListModel;

import global.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Basis aller Importe: liest eine ";"-getrennte Datei zeilenweise (Zeichensatz der Plattform, wie
 * der CSVExporter schreibt) und importiert jede Zeile in einem eigenen Thread. Jede Zeile wird
 * einzeln festgeschrieben oder zurueckgerollt; fehlerhafte Zeilen kommen in das Fehlerprotokoll.
 * Die Zaehler werden erst erhoeht, wenn die Zeile festgeschrieben ist, so dass alle Werte endgueltig
 * sind, sobald processedCount den maxCount erreicht.
 */
public abstract class Importer implements Runnable {

	protected Logger logger = Logger.getLogger(getClass());

	protected Globals globals = Globals.getInstance();

	private ImportErrorListModel errorLog;

	private File inputFile;

	// Zeilen der Datei ohne Kopfzeile und ohne Leerzeilen, mit ihrer Zeilennummer
	private ArrayList<String> lines = new ArrayList<String>();
	private ArrayList<Integer> lineNumbers = new ArrayList<Integer>();

	private volatile int okCount = 0;
	private volatile int errorCount = 0;
	private volatile int processedCount = 0;
	private volatile int maxCount = 0;
	private volatile boolean cancelled = false;
	private volatile boolean finished = false;

	/**
	 * true, wenn die erste Zeile der Datei eine Kopfzeile ist.
	 */
	protected abstract boolean hasHeader();

	/**
	 * Importiert die Felder einer Zeile ohne Commit. Eine Exception verwirft die Zeile.
	 */
	protected abstract void importLine(String[] fields) throws Exception;

	public void setErrorLog(ImportErrorListModel errorLog) {
		this.errorLog = errorLog;
	}

	/**
	 * Liest die Datei ein; eine fehlende oder unlesbare Datei wirft eine Exception.
	 */
	public void setInputFile(File inputFile) throws Exception {
		if (!inputFile.isFile() || !inputFile.canRead()) {
			throw new FileNotFoundException(inputFile.getPath());
		}
		ArrayList<String> newLines = new ArrayList<String>();
		ArrayList<Integer> newNumbers = new ArrayList<Integer>();
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		try {
			String line;
			int lineNr = 0;
			while ((line = reader.readLine()) != null) {
				lineNr++;
				if (lineNr == 1 && hasHeader()) {
					continue;
				}
				if (!line.trim().isEmpty()) {
					newLines.add(line);
					newNumbers.add(lineNr);
				}
			}
		} finally {
			reader.close();
		}
		this.inputFile = inputFile;
		lines = newLines;
		lineNumbers = newNumbers;
	}

	public File getInputFile() {
		return inputFile;
	}

	/**
	 * Startet den Import in einem eigenen Thread und kehrt sofort zurueck. maxCount ist bereits
	 * gesetzt, wenn die Methode zurueckkehrt.
	 */
	public void importDataThread() {
		okCount = 0;
		errorCount = 0;
		processedCount = 0;
		cancelled = false;
		finished = false;
		maxCount = lines.size();
		Thread thread = new Thread(this);
		thread.setName(getClass().getSimpleName());
		thread.start();
	}

	public void run() {
		try {
			for (int i = 0; i < lines.size() && !cancelled; i++) {
				String line = lines.get(i);
				try {
					importLine(line.split(";", -1));
					globals.getDBConn().commit();
					okCount++;
				} catch (Exception e) {
					logger.warn("Zeile " + lineNumbers.get(i) + ": " + e.getMessage());
					try {
						globals.getDBConn().rollback();
					} catch (Exception re) {
						logger.error(re.getMessage());
					}
					if (errorLog != null) {
						errorLog.addRow(String.valueOf(lineNumbers.get(i)), line, getErrorMessage(e));
					}
					errorCount++;
				}
				processedCount++;
			}
		} finally {
			finished = true;
		}
	}

	private String getErrorMessage(Exception e) {
		if (e.getMessage() == null || e.getMessage().isEmpty()) {
			return e.getClass().getSimpleName();
		}
		return e.getMessage();
	}

	/**
	 * Wirft eine Exception, wenn die Zeile weniger Felder als erwartet hat. Der CSVExporter
	 * schliesst jede Zeile mit einem Trennzeichen ab, daher darf ein leeres Feld mehr folgen.
	 */
	protected void checkColumnCount(String[] fields, int count) throws Exception {
		if (fields.length < count || (fields.length > count && !(fields.length == count + 1 && fields[count].trim().isEmpty()))) {
			throw new Exception("Falsche Spaltenanzahl: " + fields.length + " statt " + count);
		}
	}

	public int getOkCount() {
		return okCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getProcessedCount() {
		return processedCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean getCancelled() {
		return cancelled;
	}

	public boolean isFinished() {
		return finished;
	}
}
