/*
 * Builds the window for evaluating an event: an event chooser on top, the result definitions over
 * the results of the selected definition, and on the right the point schemes over the points of
 * the selected scheme. Selections pass along dependencies: event box to definition list,
 * definition list to result list, scheme list to point list. createForm builds and shows the
 * window and then loads the definition and scheme lists. Print and export both take the parameters
 * of the selected definition. A failure while building either left-hand list is logged and shown,
 * and the rest of the window is still built.
 */
package gui.manager;

import exporting.report.MXResultReport;

import global.Parameter;

import gui.Layout;
import gui.dialog.MXResultExport;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.list.MXPointList;
import gui.element.list.MXPointTypeList;
import gui.element.list.MXResultDefinitionList;
import gui.element.list.MXResultList;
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

/**
 * MX Auswertung: Definitionen der Veranstaltung und die daraus berechneten Plaetze und Punkte,
 * daneben die Punkteschemata mit ihren Punkten je Platz.
 */
@SuppressWarnings("serial")
public class MXResultManager extends Manager {

	public static final String ACTION = "MXResultManager";
	
	protected EventComboBox eventComboBox;
	
	protected MXResultDefinitionList definitionList;

	protected MXResultList resultList;

	protected MXPointTypeList pointTypeList;

	protected MXPointList pointList;

	/**
	 * The minimum size equals the default size of 830 by 400, so a window opened on the defaults
	 * cannot shrink; setPosition uses the defaults only when nothing is stored for this class.
	 */
	public MXResultManager() {
		super("MX Auswertung");
		
		this.setMinimumSize(new Dimension(830, 400));
		
		this.defaultPosX = 100;
		this.defaultPosY = 40;
		this.defaultWidth = 830;
		this.defaultHeight = 400;
	}

	public void createForm() {
		setPosition();
		setLayout(new GridLayout(1, 1));

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout());

		JPanel eventPanel = new JPanel();
		// The negative left inset pulls the row 20 px left, while FlowLayout also puts its 30 px
		// gap before the first component, so the chooser starts 10 px in, in line with the 10 px
		// border of the lists below.
		eventPanel.setBorder(BorderFactory.createEmptyBorder(10, -20, 0, 10));
		eventPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 0));
		eventComboBox = new EventComboBox();
		LabeledComponent eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 90);
		eventPanel.add(eventChooser);
		mainPanel.add(eventPanel, BorderLayout.NORTH);		

		
		JPanel listPanel = new JPanel();
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Each panel needs its own PercentLayout, because it counts cells and every makeVertical
		// call takes the next row.
		PercentLayout pl = new PercentLayout();
		listPanel.setLayout(pl);

		JPanel definitionListPanel = new JPanel();
		definitionListPanel.setLayout(new GridLayout(1, 1));
		definitionListPanel.setBorder(Layout.createListBorder());
		try {
			definitionList = new MXResultDefinitionList();
			// Starts on the current event; changing the event box then updates the list through
			// the dependency.
			definitionList.setParameter(Parameter.createSimple("event_id", globals.getCurrentEventID()));
			
			// Adding the list to the scroll pane moves it there, because a component has one
			// parent; only the scroll pane stays in the panel.
			definitionListPanel.add(definitionList);
			definitionListPanel.add(new JScrollPane(definitionList));
			eventComboBox.addDependency(definitionList);
		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Definitionsliste", JOptionPane.ERROR_MESSAGE);
		}
		
		// The definition list gets 30 percent of the height and the result list 70.
		GridBagConstraints gbc = pl.makeVertical(30);
		// makeVertical(30) returns row 0 with weighty 0.3 and fill BOTH; the second call below
		// returns row 1 with weighty 0.7.
		pl.setConstraints(definitionListPanel,gbc);
		listPanel.add(definitionListPanel);
		
		JPanel resultListPanel = new JPanel();
		resultListPanel.setLayout(new GridLayout(1, 1));
		resultListPanel.setBorder(Layout.createListBorder());
		// This block also uses definitionList; if that list could not be built, addDependency
		// throws here and this catch reports it after the result list has already been added.
		try {
			resultList = new MXResultList();
			resultListPanel.add(resultList);
			resultListPanel.add(new JScrollPane(resultList));
			// Results follow the selection in the definition list.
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

		// Punkteschemata und ihre Punkte; die Punkte folgen dem gewaehlten Schema.
		JPanel pointPanel = new JPanel();
		// No left inset, since the lists' panel already ends with a 10 px right border.
		pointPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));
		// Two rows of equal height with 10 px between them.
		pointPanel.setLayout(new GridLayout(2, 1, 0, 10));
		// In the EAST slot BorderLayout uses only the preferred width, so the column stays 200 px
		// wide and the zero height is replaced by the full height between north and south.
		pointPanel.setPreferredSize(new Dimension(200, 0));

		JPanel pointTypeListPanel = new JPanel();
		pointTypeListPanel.setLayout(new GridLayout(1, 1));
		pointTypeListPanel.setBorder(Layout.createListBorder());
		// Built outside any try, so a failure here ends createForm and goes to the caller.
		pointTypeList = new MXPointTypeList();
		pointTypeListPanel.add(new JScrollPane(pointTypeList));
		pointPanel.add(pointTypeListPanel);

		JPanel pointListPanel = new JPanel();
		pointListPanel.setLayout(new GridLayout(1, 1));
		pointListPanel.setBorder(Layout.createListBorder());
		pointList = new MXPointList();
		pointListPanel.add(new JScrollPane(pointList));
		pointPanel.add(pointListPanel);

		pointTypeList.addDependency(pointList);
		mainPanel.add(pointPanel, BorderLayout.EAST);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		JxButton helpButton = new JxButton("Hilfe");
		// Help stays disabled and gets no listener.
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
		
		// Definitions are loaded only after the window is shown; later changes arrive through the
		// dependencies.
		if (definitionList != null) {
			definitionList.requery();
		}
		// Needs no null check: if the scheme list could not be built, this method would already
		// have ended.
		pointTypeList.requery();
	}

	public void handleCancel(){
		this.dispose();
	}
	
	public void handlePrint() {
		try {
			// The report is built from the selected definition's parameters; errors are shown to
			// the user.
			new MXResultReport(definitionList.getSelectedParameter());
		} catch (Exception e) {
			// If the definition list could not be built, definitionList is null and the resulting
			// NullPointerException is handled here as well.
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Same flow as printing, but it opens the export for the selected definition's parameters.
	 */
	public void handleExport() {
		try {
			new MXResultExport(definitionList.getSelectedParameter());
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public void dispose() {
		// Clears the reference; the base dispose then stores and saves the window position and
		// closes the window's closeables.
		eventComboBox = null;
		super.dispose();
	}
	
}
