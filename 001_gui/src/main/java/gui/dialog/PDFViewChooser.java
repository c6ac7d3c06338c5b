/*
 * Makes sure a PDF viewer executable is configured under the PDFViewer key. The static
 * checkExecutable is the entry point. If the configured path is not an existing file, it first
 * probes a fixed set of install locations and opens this dialog only if none of them matches. The
 * dialog shows a hint text and a file field prefilled with the configured or default path. Saving
 * stores the chosen file and calls checkExecutable again, so an unusable choice leads back into
 * probing and, failing that, to a new dialog.
 */
package gui.dialog;

import config.Config;

import global.Globals;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.JxTitledBorder;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jdesktop.swingx.VerticalLayout;

import util.FileFilterFactory;
import de.obbevo.util.Nvl;

public class PDFViewChooser extends JxDialog {

	private FileField fileInput;

	/**
	 * Starting path for the file field when the config has no PDFViewer entry.
	 */
	private String DEFAULT_PATH = "C:/Programme/Adobe/";
	private JxButton OkButton = new JxButton("Speichern");

	public final static String ACTION = "PDFViewManager";
	
	/**
	 * The constructor shows the dialog itself, so creating an instance is enough to display it.
	 */
	public PDFViewChooser() {
		super("PDF Viewer wählen");
		setSize(455, 290);
		setLocation(200, 200);
		setResizable(false);
		createForm();
		setVisible(true);
	}

	public void createForm() {
		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout(10));
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 5, 5,
								5), BorderFactory
								.createEtchedBorder()), BorderFactory
								.createEmptyBorder(10, 10, 10, 10)));

		JPanel notePanel = new JPanel();
		notePanel.setLayout(new GridLayout(1, 1));
		notePanel.setBorder(new JxTitledBorder("Hinweis"));
		JTextArea noteArea = new JTextArea(5, 15);
		noteArea.setEditable(false);
		noteArea.setFocusable(false);
		noteArea.setBackground(null);
		noteArea.setMargin(new Insets(5, 5, 5, 5));
		String note = "Zum Druck von Starter- und Ergebnislisten wird ein installierter\n"
						+"PDF Viewer benötigt. Ein geeignetes Programm ist beispielsweise\n"
						+"der Acrobat Reader.\n"
						+"Bitte geben Sie den Pfad zur ausführbaren Datei an.\n"
						+"Der Acrobat Reader befindet sich normalerweise in einem\n"
						+"Unterververzeichnis unter C:/Programme/Adobe/ und"
						+"heißt AcroRead32.exe";
		noteArea.setText(note);
		notePanel.add(noteArea);

		mainPanel.add(notePanel);

		// A missing PDFViewer setting falls back to DEFAULT_PATH.
		String path = Nvl.nvl(globals.getConfig().getProperty("PDFViewer"),DEFAULT_PATH);
		fileInput = new FileField(globals.getMain(),path,30, JFileChooser.FILES_ONLY, FileFilterFactory.createExecutableFileFilter());
		mainPanel.add(fileInput);

		add(mainPanel);

		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());

		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		ButtonPanel.add(OkButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);

		OkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleOk();
			}
		});

		CancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});

		add(ButtonPanel, BorderLayout.SOUTH);
	}

	public static void checkExecutable(Globals globals) {
		Config conf = globals.getConfig();
		File file = new File(Nvl.nvl(conf.getProperty("PDFViewer"), ""));
		// Both a path that does not exist and one that names a directory count as unusable here.
		if (!file.exists() || !file.isFile()) {
			if (!checkDirList(conf)) {
				new PDFViewChooser();
			}
		}
	}

	/**
	 * Tries every combination of install root, subdirectory and executable name, 4 × 11 × 2 = 88
	 * candidates, in list order with the root as the outer loop. The first existing file is stored
	 * with backslashes turned into forward slashes, the config is saved and true is returned;
	 * otherwise the result is false.
	 */
	private static boolean checkDirList(Config conf) {
		ArrayList<String> programFiles = new ArrayList<String>();
		programFiles.add("c:/Program Files/Adobe/");
		programFiles.add("c:/Program Files/Foxit Software/");
		programFiles.add("c:/Program Files (x86)/Adobe/");
		programFiles.add("c:/Program Files (x86)/Foxit Software/");
		ArrayList<String> readerPaths = new ArrayList<String>();
		readerPaths.add("Reader 4.0/Reader/");
		readerPaths.add("Reader 5.0/Reader/");
		readerPaths.add("Reader 6.0/Reader/");
		readerPaths.add("Reader 7.0/Reader/");
		readerPaths.add("Reader 8.0/Reader/");
		readerPaths.add("Reader 9.0/Reader/");
		readerPaths.add("Reader 10.0/Reader/");
		readerPaths.add("Reader X/Reader/");
		readerPaths.add("Acrobat Reader X/Reader/");
		readerPaths.add("Acrobat Reader DC/Reader/");
		readerPaths.add("Foxit Reader/");
		ArrayList<String> exeFiles = new ArrayList<String>();
		exeFiles.add("AcroRd32.exe");
		exeFiles.add("FoxitReader.exe");
		for (String programFile : programFiles) {
			for (String readerPath : readerPaths) {
				for (String exeFile : exeFiles) {
					// The three parts are joined with no separator added, so each root and
					// subdirectory entry carries its own trailing slash; the first candidate is
					// the first root plus the first subdirectory plus the first executable name.
					File file = new File(programFile + readerPath + exeFile);
					if (file.exists() && file.isFile()) {
						conf.setProperty("PDFViewer", file.getAbsolutePath().replace("\\", "/"));
						conf.saveConfig();
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void handleCancel() {
		// Cancelling leaves the config unchanged and does not check the path again.
		dispose();
	}

	@Override
	public void handleOk() {
		Config conf = globals.getConfig();
		// The chosen name is stored without any check here; the checkExecutable call below does
		// the checking.
		conf.setProperty("PDFViewer", fileInput.getFileName());
		conf.saveConfig();
		// The dialog is disposed before the check, so a path that is still unusable opens a new
		// dialog in its place.
		dispose();
		checkExecutable(globals);
	}
}
