/*
 * Shows a window for adding up run times per event. The event combo box, the list of sum
 * definitions and the result list are chained with addDependency. The definition list starts
 * filtered by the current event ID and is queried once the window is visible. Print and Export
 * pass the selected definition's parameter to a report or to an export dialog, and Close disposes
 * the window.
 */
package gui.manager;

import exporting.report.TimeSumResultReport;

import global.Parameter;

import gui.Layout;
import gui.dialog.TimeSumResultExport;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.list.TimeSumResultDefinitionList;
import gui.element.list.TimeSumResultList;
import gui.manager.common.Manager;
import gui.util.PercentLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class TimeSumResultManager extends Manager {

	public static final String ACTION = "TimeSumResultManager";
	
	protected EventComboBox eventComboBox;
	
	protected TimeSumResultDefinitionList definitionList;

	protected TimeSumResultList resultList;

	/**
	 * Defaults for the window position and size; the default size equals the minimum size of 630
	 * by 400.
	 */
	public TimeSumResultManager() {
		super("Laufzeiten addieren");
		
		this.setMinimumSize(new Dimension(630, 400));
		
		this.defaultPosX = 100;
		this.defaultPosY = 40;
		this.defaultWidth = 630;
		this.defaultHeight = 400;
	}

	public void createForm() {
		setPosition();
		setLayout(new GridLayout(1, 1));

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout());

		JPanel eventPanel = new JPanel();
		eventPanel.setBorder(BorderFactory.createEmptyBorder(10, -20, 0, 10));
		eventPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 0));
		eventComboBox = new EventComboBox();
		LabeledComponent eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 90);
		eventPanel.add(eventChooser);
		mainPanel.add(eventPanel, BorderLayout.NORTH);		

		
		JPanel listPanel = new JPanel();
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		PercentLayout pl = new PercentLayout();
		listPanel.setLayout(pl);

		JPanel definitionListPanel = new JPanel();
		definitionListPanel.setLayout(new GridLayout(1, 1));
		definitionListPanel.setBorder(Layout.createListBorder());
		try {
			definitionList = new TimeSumResultDefinitionList();
			// The first filter uses the global current event ID, before the combo box has been
			// changed.
			definitionList.setParameter(Parameter.createSimple("event_id", globals.getCurrentEventID()));
			
			definitionListPanel.add(definitionList);
			definitionListPanel.add(new JScrollPane(definitionList));
			eventComboBox.addDependency(definitionList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Definitionsliste", JOptionPane.ERROR_MESSAGE);
		}
		
		// PercentLayout gives the definition list the vertical constraint 30 and the result list
		// 70, so the two lists share the height between them.
		GridBagConstraints gbc = pl.makeVertical(30);
		pl.setConstraints(definitionListPanel,gbc);
		listPanel.add(definitionListPanel);
		
		JPanel resultListPanel = new JPanel();
		resultListPanel.setLayout(new GridLayout(1, 1));
		resultListPanel.setBorder(Layout.createListBorder());
		try {
			resultList = new TimeSumResultList();
			resultListPanel.add(resultList);
			resultListPanel.add(new JScrollPane(resultList));
			// The result list is registered on the definition list, which completes the chain from
			// event to definitions to results.
			definitionList.addDependency(resultList);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			JOptionPane.showMessageDialog(this, "Fehler in Auswertung: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		
		gbc = pl.makeVertical(70);
		pl.setConstraints(resultListPanel,gbc);
		listPanel.add(resultListPanel);
		
		mainPanel.add(listPanel);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);
		buttonPanel.add(helpButton);
		JxButton printButton = new JxButton("Drucken");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handlePrint();
			}
		});
		buttonPanel.add(printButton);
		JxButton exportButton = new JxButton("Exportieren");
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleExport();
			}
		});
		buttonPanel.add(exportButton);
		
		JxButton closeButton = new JxButton("Schließen");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		

		add(mainPanel);
		setVisible(true);
		
		// Queries only after the window is visible and every dependency has been registered.
		if (definitionList != null) {
			definitionList.requery();
		}
	}

	public void handleCancel(){
		this.dispose();
	}
	
	/**
	 * Builds the report from the selected definition's parameter; any error thrown here is logged,
	 * printed and shown in a dialog.
	 */
	public void handlePrint() {
		try {
			new TimeSumResultReport(definitionList.getSelectedParameter());
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Opens the export dialog with the same parameter that printing uses, and handles errors the
	 * same way.
	 */
	public void handleExport() {
		try {
			new TimeSumResultExport(definitionList.getSelectedParameter());
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Clears the event combo box reference before the inherited dispose runs.
	 */
	@Override
	public void dispose() {
		eventComboBox = null;
		super.dispose();
	}
	
}
