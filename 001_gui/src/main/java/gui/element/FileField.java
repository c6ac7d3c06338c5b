/*
 * Combines a text field holding a file or directory path with a "..." button that opens a
 * JFileChooser. The chooser starts at the path currently entered and writes the selected path back
 * into the field. getFileName returns the entered path and appends a "/" in directory mode.
 */
package gui.element;

import gui.element.button.SmallButton;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Textfeld für einen Datei- oder Verzeichnispfad mit Auswahldialog.
 */
public class FileField extends JPanel {

	private Frame owner;
	private JTextField fileInput;
	private int fileSelectionMode;
	/**
	 * When set, this filter replaces the chooser's accept-all filter, so only matching files are
	 * offered.
	 */
	private FileFilter filter;

	/**
	 * @param fileSelectionMode JFileChooser.FILES_ONLY, DIRECTORIES_ONLY oder FILES_AND_DIRECTORIES
	 */
	public FileField(Frame owner, String fileName, int columns, int fileSelectionMode, FileFilter filter) {
		super(new BorderLayout(2, 0));
		this.owner = owner;
		this.fileSelectionMode = fileSelectionMode;
		this.filter = filter;

		fileInput = new JTextField(fileName, columns);
		add(fileInput, BorderLayout.CENTER);

		SmallButton chooseButton = new SmallButton("...");
		chooseButton.setToolTipText("Auswählen");
		chooseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				chooseFile();
			}
		});
		add(chooseButton, BorderLayout.EAST);
	}

	private void chooseFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(fileSelectionMode);
		if (filter != null) {
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(filter);
		}
		// Der Dialog startet beim eingetragenen Pfad.
		File current = new File(getFileName());
		// An existing directory is preselected when directories may be chosen, but only opened as
		// the start location in FILES_ONLY mode. For anything else, the chooser starts in the
		// parent directory if it exists and preselects the path only if it is an existing file.
		if (current.isDirectory() && fileSelectionMode != JFileChooser.FILES_ONLY) {
			chooser.setSelectedFile(current);
		} else if (current.isDirectory()) {
			chooser.setCurrentDirectory(current);
		} else if (current.getParentFile() != null && current.getParentFile().isDirectory()) {
			chooser.setCurrentDirectory(current.getParentFile());
			if (current.isFile()) chooser.setSelectedFile(current);
		}
		// Cancelling, or approving without a selection, leaves the field unchanged.
		if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			fileInput.setText(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Ein Verzeichnis endet mit einem Trenner, denn die Aufrufer haengen Unterordner und
	 * Dateinamen direkt an (z.B. der Exportpfad der Veranstaltung).
	 */
	public String getFileName() {
		String fileName = fileInput.getText();
		// Example: "export" in DIRECTORIES_ONLY mode becomes "export/"; "export/" and an empty
		// field are returned unchanged, as is any path in the other modes.
		if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY && !fileName.isEmpty()
				&& !fileName.endsWith("/") && !fileName.endsWith(File.separator)) {
			return fileName + "/";
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		fileInput.setText(fileName);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Passes the enabled state on to both the text field and the button, since disabling only
		// the panel would not disable its children.
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setEnabled(enabled);
		}
	}
}
