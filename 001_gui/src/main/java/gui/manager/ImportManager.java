/*
 * Base window for import dialogs: it shows a read-only status area with Import and Close buttons
 * and leaves the import itself to subclasses. The Import button calls the abstract handleImport,
 * and subclasses report progress with println and clear the log with clearStatusArea, both of
 * which write into the same status area.
 */
package gui.manager;

import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.button.JxButton;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public abstract class ImportManager extends Manager {
	private JTextArea statusArea = new JTextArea(5, 15);
	private JxButton okButton;

	/**
	 * Subclasses pass the window title; the minimum size and the default size are both 365 by 260.
	 */
	public ImportManager(String title) {
		super(title);

		setMinimumSize(new Dimension(365, 260));
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 365;
		defaultHeight = 260;
	}

	@Override
	public void createForm() {
        setPosition();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0,0));

		JPanel formPanel = new JPanel();
		formPanel.setLayout(new BorderLayout(5,5));
		formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new GridLayout(1, 1));
		statusPanel.setBorder(BorderFactory.createCompoundBorder(
			new JxTitledBorder("Status"),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)
		));

		// Read-only but still focusable, so the user can select and copy the status text.
		statusArea.setEditable(false);
		statusArea.setFocusable(true);
		statusArea.setBackground(null);
		statusArea.setMargin(new Insets(5, 5, 5, 5));
		statusArea.setFont(new Font("Monospaced", Font.BOLD, 11)); 
		statusPanel.add(statusArea);
		statusPanel.add(new JScrollPane(statusArea));

		formPanel.add(statusPanel);

		mainPanel.add(formPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		JxButton helpButton = new JxButton(
			"Hilfe"
		);
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);

		okButton = new JxButton(
			"Importieren"
		);
		okButton.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent event) {
				handleImport();
		    }
		});
		buttonPanel.add(okButton);
		
		JxButton closeButton = new JxButton(
			"Schließen"
		);
		closeButton.addActionListener(new ActionListener() {
		    @Override
            public void actionPerformed(ActionEvent event) {
				handleCancel();
		    }
		});
		buttonPanel.add(closeButton);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		add(mainPanel);
		this.setVisible(true);
	}

	/**
	 * Appends s followed by a newline, so each call adds one line to the status area.
	 */
	public void println(String s) {
		try {
			statusArea.append(s + "\n");
		} catch (NullPointerException npe) {
			statusArea.append("NullPointerException\n");
		}
	}

	public void handleCancel() {
		dispose();
	}

	/**
	 * Called on the event dispatch thread when Importieren is pressed; the subclass performs the
	 * import and can report through println.
	 */
	public abstract void handleImport();

	/**
	 * Empties the status area, for example before a new import run.
	 */
	public void clearStatusArea() {
		statusArea.setText("");
	}
}
