/*
 * Runs a file import from a dialog: the user may pick an import profile, chooses a file and
 * presses the import button. handleOk then settles on an Importer, gives it the error list's model
 * as its log and the chosen file, and opens a DefaultImportProgress dialog, which starts the
 * importer's thread and tracks it. After that constructor returns, the success and error counts
 * are copied into the read-only counter fields. A run without errors closes the dialog; otherwise
 * it stays open so each logged error can be selected and its message read below the list.
 */
package gui.dialog;

import data.exception.NoValidFileException;
import data.model.list.ImportErrorListModel;

import gui.Layout;
import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.FileField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.PartyImportProfileComboBox;
import gui.element.combobox.common.JxComboBox;
import gui.element.list.ImportErrorList;

import importing.CCAPartyImporter;
import importing.Importer;
import importing.JxPartyImporter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.VerticalLayout;

import util.FileFilterFactory;

public class DefaultImport extends JxDialog {

	// Formelemente
	private FileField FileInput;

	/**
	 * Read-only field that shows the message of the error row currently selected in ErrorList.
	 */
	private LabeledTextField errorMsg;

	/**
	 * Holds importer.getOkCount() after an import and starts at 0.
	 */
	private LabeledTextField okCount;

	/**
	 * Holds importer.getErrorCount() after an import; a value of 0 is what lets handleOk close the
	 * dialog.
	 */
	private LabeledTextField errorCount;

	private ImportErrorList ErrorList;

	// Buttons
	private JxButton OkButton = new JxButton("Importieren");

	/**
	 * Importer used by handleOk; it comes from the constructor or setImporter, but handleOk
	 * replaces it on every import when profileComboBox is a PartyImportProfileComboBox.
	 */
	private Importer importer;

	/**
	 * Optional profile selector; when it is null, createForm adds no profile row and the importer
	 * has to be supplied instead.
	 */
	private JxComboBox profileComboBox = null;

	static int progress;

	static Timer timer;

	/**
	 * Builds the whole form before setVisible, so the fields handleOk reads already exist when the
	 * dialog appears.
	 */
	public DefaultImport(Importer importer, JxComboBox profileComboBox, String title) {
		super(title);
		this.importer = importer;
		this.profileComboBox = profileComboBox;

		setSize(800, 600);
		setLocation(150, 150);

		createForm();
		setResizable(true);
		setVisible(true);
	}

	/**
	 * Fixed-importer variant: no profile selector is shown.
	 */
	public DefaultImport(Importer importer, String title) {
		this(importer, null, title);
	}

	/**
	 * Profile-driven variant: the importer starts as null and handleOk picks it from the
	 * selector's value.
	 */
	public DefaultImport(JxComboBox profileComboBox, String title) {
		this(null, profileComboBox, title);
	}

	public void createForm() {
		setLayout(new BorderLayout());

		JPanel MainPanel = new JPanel();
		MainPanel.setLayout(new BorderLayout());

		JPanel OptionPanel = new JPanel();
		OptionPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 1));
		OptionPanel.setLayout(new VerticalLayout(3));

		if (profileComboBox != null) {
			JPanel profilePanel = new JPanel();
			profilePanel.setLayout(new VerticalLayout(3));
			profilePanel.add(new JLabel("Import-Format:"));
			profilePanel.add(profileComboBox);
			OptionPanel.add(profilePanel);
		}

		OptionPanel.add(new JLabel("Import-Datei:"));
		// The file chooser starts in the globally configured output directory, accepts only files
		// and applies the import file filter.
		FileInput = new FileField(globals.getMain(), globals.getOutputDirectory(), 30, JFileChooser.FILES_ONLY,
				FileFilterFactory.createImportFileFilter());
		OptionPanel.add(FileInput);

		MainPanel.add(OptionPanel, BorderLayout.NORTH);

		JPanel errorListPanel = new JPanel();
		errorListPanel.setLayout(new GridLayout(1, 1));

		errorListPanel.setBorder(Layout.createListBorder());

		ErrorList = new ImportErrorList();
		// Once a selection settles, copies the fourth column (index 3) of the selected error row
		// into errorMsg. A failed lookup, for example with no row selected, is ignored and leaves
		// the previous message in place.
		ErrorList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					try {
						errorMsg.getTextField().setText(
								ErrorList.getValueAt(ErrorList.getSelectedRow(), 3).toString());
					} catch (Exception en) {
						// Leerzeile fängt Fehler ab
					}
				}
			}
		});

		errorListPanel.add(ErrorList);
		errorListPanel.add(new JScrollPane(ErrorList));

		MainPanel.add(errorListPanel, BorderLayout.CENTER);

		// ***************** InfoPanel *********

		JPanel InfoPanel = new JPanel();
		InfoPanel.setLayout(new GridLayout(2, 1));

		errorMsg = new LabeledTextField("Meldung:", "", 200, 70);
		errorMsg.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		errorMsg.getTextField().setEditable(false);
		errorMsg.getTextField().setFont(new Font("Arial", Font.BOLD, 12));
		errorMsg.getTextField().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// A null background makes the field take its parent's background, so the read-only value
		// looks like plain text.
		errorMsg.getTextField().setBackground(null);
		InfoPanel.add(errorMsg);

		JPanel CounterPanel = new JPanel();
		CounterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		okCount = new LabeledTextField("Erfolgreich:", "0", 5, 70);
		okCount.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		okCount.getTextField().setEditable(false);
		okCount.getTextField().setFont(new Font("Arial", Font.BOLD, 12));
		okCount.getTextField().setForeground(Layout.COLOR_GREEN);
		okCount.getTextField().setBackground(null);
		okCount.getTextField().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		CounterPanel.add(okCount);

		errorCount = new LabeledTextField("Fehler:", "0", 5, 45);
		errorCount.getTextField().setEditable(false);
		errorCount.getTextField().setFont(new Font("Arial", Font.BOLD, 12));
		errorCount.getTextField().setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		errorCount.getTextField().setForeground(Layout.COLOR_RED);
		errorCount.getTextField().setBackground(null);
		CounterPanel.add(errorCount);
		InfoPanel.add(CounterPanel);

		MainPanel.add(InfoPanel, BorderLayout.SOUTH);

		MainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(MainPanel, BorderLayout.CENTER);
		JPanel ButtonPanel = new DefaultButtonPanel();

		ButtonPanel.setLayout(new FlowLayout());

		JxButton CancelButton = new JxButton("Schließen");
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

	public void handleOk() {

		try {

			// determine which importer should be used
			if (profileComboBox != null && profileComboBox instanceof PartyImportProfileComboBox) {

				// Maps the selected profile key to an importer: "01_JEXA_PARTY_IMPORT_PROFILE"
				// gives JxPartyImporter, "02_CCA_PARTY_IMPORT_PROFILE" gives CCAPartyImporter, and
				// any other key throws, which the outer catch shows as an error message.
				PartyImportProfileComboBox partyImportProfileComboBox = (PartyImportProfileComboBox) profileComboBox;

				if (partyImportProfileComboBox.getValue().equals("01_JEXA_PARTY_IMPORT_PROFILE")) {
					importer = new JxPartyImporter();
				} else if (partyImportProfileComboBox.getValue().equals("02_CCA_PARTY_IMPORT_PROFILE")) {
					importer = new CCAPartyImporter();
				} else {
					throw new Exception("Importprofil für Schlüssel "
							+ partyImportProfileComboBox.getValue()
							+ " wurde nicht implementiert. Wenden Sie sich an den Entwickler.");
				}
			}

			// send log-list to the importer
			importer.setErrorLog((ImportErrorListModel) ErrorList.getModel());

			// Any failure while setting the input file is logged and reported to the user as
			// NoValidFileException instead of the original exception.
			try {
				importer.setInputFile(new File(FileInput.getFileName()));
			} catch (Exception eFile) {
				logger.warn(eFile.getMessage());
				eFile.printStackTrace();
				throw new NoValidFileException();
			}

			// create Importer-Thread and run the awaited process
			new DefaultImportProgress(importer);

			// The counts are read only after the DefaultImportProgress constructor has returned;
			// that progress dialog is what starts the importer's thread.
			okCount.getTextField().setText(importer.getOkCount() + "");
			errorCount.getTextField().setText(importer.getErrorCount() + "");

			// all done
			if (importer.getErrorCount() == 0) {
				// With no errors the dialog closes after the message; with errors it stays open so
				// the rows logged into ErrorList's model can be inspected.
				JOptionPane.showMessageDialog(this,
						"Die Datei wurde fehlerfrei importiert.", "Import",
						JOptionPane.PLAIN_MESSAGE);
				dispose();
			}

			else {
				JOptionPane.showMessageDialog(this,
						"Die Datei wurde mit Fehlern importiert.", "Import",
						JOptionPane.PLAIN_MESSAGE);
			}

		} catch (Exception e) {
			// Catches every failure above, including an unknown profile key and an invalid file,
			// and shows its localized message instead of letting it propagate.
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(),
					"Fehler beim Importieren", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void handleCancel() {
		dispose();
	}

	/**
	 * Only matters when profileComboBox is not a PartyImportProfileComboBox, because otherwise
	 * handleOk replaces the importer before each import.
	 */
	public void setImporter(Importer importer) {
		this.importer = importer;
	}

	public Importer getImporter() {
		return importer;
	}
}
