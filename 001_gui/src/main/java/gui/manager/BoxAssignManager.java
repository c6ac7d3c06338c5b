/*
 * Builds a Swing form that moves teams between a list of teams without a box and a list of teams
 * in the chosen box for the current race. The event, race and box combo boxes are chained through
 * addDependency, and the race and box selections are registered on the two lists. Each add or
 * remove handler builds a Team from an id in a list row, sets its box number or Team.NO_BOX, saves
 * it, commits the shared database connection, then requeries both lists, whose overridden requery
 * also refreshes the count labels. createForm has to run before any handler, because it creates
 * the lists, labels and auto-size input that the handlers read.
 */
package gui.manager;

import data.Box;
import data.Team;
import data.model.combobox.common.JxComboBoxModelValue;

import exporting.report.StarterReport;

import global.Parameter;

import gui.Layout;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.BoxComboBox;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.BoxAssignedList;
import gui.element.list.BoxUnassignedList;
import gui.manager.common.Manager;
import gui.util.IntegerVerifier;
import gui.util.PercentLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Form for assigning <code>Team</code> objects to <code>Box</code>es. Has two lists, one for
 * assigned Teams, one for unassigned.
 */
public class BoxAssignManager extends Manager
{
	// Action constant
	public static final String ACTION = "BoxAssignManager";

	// Event combo box
	private EventComboBox eventComboBox;

	// Race combo box
	private RaceComboBox raceComboBox;

	// Box combo box
	private BoxComboBox boxComboBox;

	/**
	 * Labeled wrapper around eventComboBox, placed at the west of the top panel.
	 */
	private LabeledComponent eventChooser;

	/**
	 * Labeled wrapper around raceComboBox, placed in the center of the top panel.
	 */
	private LabeledComponent raceChooser;

	// Box chooser
	private LabeledComponent boxChooser;

	// Unassigned Team list
	private BoxUnassignedList boxUnassignedList;

	// Assigned Team list
	private BoxAssignedList boxAssignedList;

	/**
	 * Shows "Anzahl: n" for the unassigned list and is rewritten on every requery of that list.
	 */
	private JLabel unassignedCountLabel;

	/**
	 * Shows "Anzahl: n" for the assigned list and is rewritten on every requery of that list.
	 */
	private JLabel assignedCountLabel;

	/**
	 * Holds the number of teams per box used by handleAddAuto; created in getActionButtonPanel
	 * with the value 15.
	 */
	private JTextField autoSizeInput;

	/**
	 * Created at declaration rather than in getActionButtonPanel because the same instance is
	 * passed to the IntegerVerifier of autoSizeInput.
	 */
	private JxButton autoSizeButton = new JxButton("Auto >>");

	// Constructor

	/**
	 * Constructs new instance of <code>BoxAssignManager</code>
	 */
	public BoxAssignManager()
	{
		// The window title is the configurable box field name followed by " zuweisen".
		super(Box.getBoxFieldName() + " zuweisen");
		// The minimum width equals defaultWidth (790), so the form cannot be made narrower than
		// its default; the default height is 100 pixels above the minimum.
		setMinimumSize(new Dimension(790, 500));
		defaultPosX = 30;
		defaultPosY = 60;
		defaultWidth = 790;
		defaultHeight = 600;
	}

	// Public methods

	/**
	 * @see gui.manager.common.Manager#createForm()
	 */
	@Override
	public void createForm()
	{
		setPosition();
		// The count labels must exist before the lists are built, because each list's overridden
		// requery writes to its label on the first requery in this method.
		unassignedCountLabel = initCounterLabel();

		assignedCountLabel = initCounterLabel();

		// Main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(10, 5));

		// Chooser panel
		JPanel topPanel = new JPanel();
		topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		topPanel.setLayout(new BorderLayout(10, 10));

		// Event chooser
		eventComboBox = new EventComboBox();
		eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 100);
		topPanel.add(eventChooser, BorderLayout.WEST);

		// Race chooser
		raceComboBox = new RaceComboBox();
		eventComboBox.addDependency(raceComboBox);
		raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
		topPanel.add(raceChooser, BorderLayout.CENTER);

		// Box chooser
		boxComboBox = new BoxComboBox();
		raceComboBox.addDependency(boxComboBox);
		boxChooser = new LabeledComponent(Box.getBoxFieldName() + ":", boxComboBox, 50);
		topPanel.add(boxChooser, BorderLayout.EAST);

		mainPanel.add(topPanel, BorderLayout.NORTH);

		// boxShift panel
		JPanel boxShiftPanel = new JPanel();
		boxShiftPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		PercentLayout percentLayout = new PercentLayout();

		boxShiftPanel.setLayout(percentLayout);

		// Unassigned Team panel
		JPanel unassignedBoxPanel = new JPanel();
		unassignedBoxPanel.setLayout(new BorderLayout());
		unassignedBoxPanel.setBorder(Layout.createListBorder());

		// Unassigned Team list
		try
		{
			// The anonymous subclass appends a count update to requery, so every requery from the
			// handlers below also refreshes the label.
			boxUnassignedList = new BoxUnassignedList()
			{
				@Override
				public void requery()
				{
					super.requery();
					unassignedCountLabel.setText("Anzahl: " + getRowCount());
				}
			};
			// The unassigned list is filtered only by the current race id from globals, not by
			// box.
			boxUnassignedList.setParameter(Parameter.createSimple("race_id", globals.getCurrentRaceID()));
			boxUnassignedList.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent event)
				{
					// A left double-click on a row assigns that team to the selected box, the same
					// as the ">" button.
					if (SwingUtilities.isLeftMouseButton(event) && (event.getClickCount() == 2))
					{
						handleAdd();
					}
				}
			});
			boxUnassignedList.getAddMenuItem().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					handleAdd();
				}
			});
			boxUnassignedList.getAddAllMenuItem().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					handleAddAll();
				}
			});
			unassignedBoxPanel.add(unassignedCountLabel, BorderLayout.NORTH);
			unassignedBoxPanel.add(boxUnassignedList, BorderLayout.CENTER);
			unassignedBoxPanel.add(new JScrollPane(boxUnassignedList), BorderLayout.CENTER);
			// Registers the unassigned list as dependent on the race box, next to the box chooser
			// registered earlier.
			raceComboBox.addDependency(boxUnassignedList);
			boxUnassignedList.requery();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			// A failure while building this list is logged and shown, and the form is still built
			// without stopping.
			JOptionPane.showMessageDialog(this, "Fehler in Tabelle der nicht zugeordneten Teilnehmer: " + e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}

		// Set grid bag constraints
		GridBagConstraints gbc = percentLayout.makeHorizontal(45d);
		// The three columns take 45, 10 and 45 percent of the width: unassigned list, button
		// column, assigned list.
		percentLayout.setConstraints(unassignedBoxPanel, gbc);
		boxShiftPanel.add(unassignedBoxPanel);

		// Button Panel
		JPanel actionButtonPanel = getActionButtonPanel();
		gbc = percentLayout.makeHorizontal(10d);
		percentLayout.setConstraints(actionButtonPanel, gbc);
		boxShiftPanel.add(actionButtonPanel);
		boxShiftPanel.setLayout(percentLayout);

		// Assigned Team panel
		JPanel assignedBoxPanel = new JPanel();
		assignedBoxPanel.setLayout(new BorderLayout());
		assignedBoxPanel.setBorder(Layout.createListBorder());

		// Assigned Team list
		try
		{
			boxAssignedList = new BoxAssignedList()
			{
				@Override
				public void requery()
				{
					super.requery();
					assignedCountLabel.setText("Anzahl: " + getRowCount());
				}
			};

			Parameter boxAssignedParameter = new Parameter();
			// box_id is added only when a box is selected, because getSelectedItem is dereferenced
			// here; race_id is always set.
			if (boxComboBox.getSelectedItem() != null)
			{
				// The item's value is parsed as the box_id filter, whereas the handlers parse the
				// item's description as the box number written to the team.
				boxAssignedParameter.put("box_id", Integer.parseInt(boxComboBox.getSelectedItem().getValue()));
			}
			boxAssignedParameter.put("race_id", globals.getCurrentRaceID());

			boxAssignedList.setParameter(boxAssignedParameter);
			boxAssignedList.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent event)
				{
					// A left double-click on an assigned row removes that team from its box, the
					// same as the "<" button.
					if (SwingUtilities.isLeftMouseButton(event) && (event.getClickCount() == 2))
					{
						handleRemove();
					}
				}
			});
			boxAssignedList.getRemoveMenuItem().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					handleRemove();
				}
			});

			boxAssignedList.getRemoveAllMenuItem().addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					handleRemoveAll();
				}
			});

			assignedBoxPanel.add(assignedCountLabel, BorderLayout.NORTH);
			assignedBoxPanel.add(boxAssignedList, BorderLayout.CENTER);
			assignedBoxPanel.add(new JScrollPane(boxAssignedList));

			// The assigned list depends on the box chooser, unlike the unassigned list, which
			// depends on the race chooser.
			boxComboBox.addDependency(boxAssignedList);
			boxAssignedList.requery();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Fehler in Tabelle der zugeordneten Teilnehmer: " + e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}

		// Set grid bag constraints
		gbc = percentLayout.makeHorizontal(45d);
		percentLayout.setConstraints(assignedBoxPanel, gbc);
		boxShiftPanel.add(assignedBoxPanel);
		mainPanel.add(boxShiftPanel, BorderLayout.CENTER);

		// Button panel
		mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);

		add(mainPanel);
		setVisible(true);
	}

	private JPanel getActionButtonPanel()
	{
		// Main panel
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new BorderLayout());
		actionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Button panel to have a little inset
		JPanel buttonPanel = new JPanel();
		// VerticalLayout with a gap of 10 stacks the buttons, the size input and the auto button
		// in the order they are added below.
		buttonPanel.setLayout(new VerticalLayout(10));

		// Buttons
		JxButton addButton = new JxButton(">");
		JxButton removeButton = new JxButton("<");
		JxButton addAllButton = new JxButton(">>");
		JxButton removeAllButton = new JxButton("<<");

		// Adjust tool tips
		addButton.setToolTipText("Zur aktuellen Box hinzufügen");
		removeButton.setToolTipText("Von aktueller Box entfernen");
		addAllButton.setToolTipText("Alle zur aktuellen Box hinzufügen");
		removeAllButton.setToolTipText("Alle von aktueller Box entfernen");
		autoSizeButton.setToolTipText("Boxen automatisch füllen");

		// Add ActionListeners to buttons
		autoSizeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				handleAddAuto();
			}
		});
		addButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				handleAdd();
			}
		});
		removeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				handleRemove();
			}
		});
		addAllButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				handleAddAll();
			}
		});
		removeAllButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				handleRemoveAll();
			}
		});

		// Add buttons to panel
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(addAllButton);
		buttonPanel.add(removeAllButton);
		autoSizeInput = new JTextField();
		// The default of 15 is read by handleAddAuto as the number of teams placed in each box.
		autoSizeInput.setText("15");
		autoSizeInput.setHorizontalAlignment(JTextField.RIGHT);
		// The IntegerVerifier is given the auto button together with the input.
		autoSizeInput.setInputVerifier(new IntegerVerifier(autoSizeButton));
		autoSizeInput.setFont(
				new Font(autoSizeInput.getFont().getName(), Font.BOLD, autoSizeInput.getFont().getSize()));
		autoSizeInput.setToolTipText("Anzahl Boxen für automatische Zuordnung");
		buttonPanel.add(autoSizeInput);
		buttonPanel.add(autoSizeButton);

		// Add button panel to main panel
		actionPanel.add(buttonPanel, BorderLayout.NORTH);

		return (actionPanel);
	}

	private JPanel getButtonPanel()
	{
		JPanel buttonPanel = new DefaultButtonPanel();
		// Left-aligned flow layout holding only the print button.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		JxButton printButton = new JxButton("Startaufstellung drucken");
		printButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				handlePrintStarterReport();
			}
		});
		buttonPanel.add(printButton);
		return buttonPanel;
	}

	// Private methods
	private void handleAdd()
	{
		try
		{
			// Reads the team id from column 0 of the selected row; an id of 0 or less leaves the
			// data unchanged and skips the commit.
			int newTeamID = boxUnassignedList.getIntegerValueAt(boxUnassignedList.getSelectedRow(), 0);
			if (newTeamID > 0)
			{
				Team team = new Team(newTeamID);
				// The box number is parsed from the selected box item's description, so the
				// description must hold an integer or the catch below shows the
				// NumberFormatException.
				team.setBoxNumber(Integer.parseInt(boxComboBox.getSelectedItem().getDescription()));
				// saveData(false) is followed by an explicit commit, and only then are both lists
				// requeried so they read the committed state.
				team.saveData(false);
				team = null;
				globals.getDBConn().commit();
				boxUnassignedList.requery();
				boxAssignedList.requery();
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			logger.error(e.getMessage(), e);
		}
	}

	private void handleAddAll()
	{
		try
		{

			// The loop reads rows from the list as it was before any save, because the requery
			// happens only after the loop; all saves share one commit.
			for (int i = 0; i < boxUnassignedList.getRowCount(); i++)
			{
				// Unlike handleAdd, the id column is taken from getSimplePrimaryColumnIndex
				// instead of a fixed column 0.
				int newTeamID = boxUnassignedList.getIntegerValueAt(i, boxUnassignedList.getSimplePrimaryColumnIndex());
				Team team = new Team(newTeamID);
				team.setBoxNumber(Integer.parseInt(boxComboBox.getSelectedItem().getDescription()));
				team.saveData(false);
				team = null;
			}
			globals.getDBConn().commit();
			boxUnassignedList.requery();
			boxAssignedList.requery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			logger.error(e.getMessage(), e);
		}
	}

	private void handleRemove()
	{
		try
		{
			int newTeamID = boxAssignedList.getIntegerValueAt(boxAssignedList.getSelectedRow(), 0);
			if (newTeamID > 0)
			{
				Team team = new Team(newTeamID);
				// Team.NO_BOX marks the team as unassigned, which moves it back to the unassigned
				// list on the next requery.
				team.setBoxNumber(Team.NO_BOX);
				team.saveData(false);
				team = null;
				globals.getDBConn().commit();
				boxUnassignedList.requery();
				boxAssignedList.requery();
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Writes Team.NO_BOX for every row of the assigned list, with a single commit at the end.
	 */
	private void handleRemoveAll()
	{
		try
		{

			for (int i = 0; i < boxAssignedList.getRowCount(); i++)
			{
				// Rows are read before any requery, so the indices stay stable while teams are
				// being cleared.
				int newTeamID = boxAssignedList.getIntegerValueAt(i, boxAssignedList.getSimplePrimaryColumnIndex());
				Team team = new Team(newTeamID);
				team.setBoxNumber(Team.NO_BOX);
				team.saveData(false);
				team = null;
			}
			globals.getDBConn().commit();
			boxUnassignedList.requery();
			boxAssignedList.requery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			logger.error(e.getMessage(), e);
		}
	}

	private void handleAddAuto()
	{
		try
		{
			// A non-numeric entry throws NumberFormatException and a value of 0 makes the division
			// below throw ArithmeticException; the catch reports either one in a dialog and saves
			// nothing.
			int autoSize = Integer.parseInt(autoSizeInput.getText());

			int allCount = boxUnassignedList.getRowCount();
			// Number of boxes needed, rounded up so a partly filled last box is included
			for (int b = 0; b < (allCount + autoSize - 1) / autoSize; b++)
			{
				logger.debug("b: " + b);
				// Boxes beyond the combo model's entries are skipped. Example: 32 teams and size
				// 15 give 3 boxes, rows 0-14, 15-29 and 30-31; with only 2 box entries, rows 30
				// and 31 stay unassigned.
				if (b < boxComboBox.getModel().getSize())
				{
					// Math.min caps the last box at allCount, so with 32 teams the third box
					// covers only rows 30 and 31.
					for (int i = b * autoSize; i < Math.min((b + 1) * autoSize, allCount); i++)
					{
						logger.debug("i: " + i);
						int newTeamID = boxUnassignedList.getIntegerValueAt(i,
								boxUnassignedList.getSimplePrimaryColumnIndex());
						Team team = new Team(newTeamID);
						// Boxes are filled in combo model order, and each team gets the number
						// parsed from the description of model entry b, whatever box is currently
						// selected.
						team.setBoxNumber(
								Integer.parseInt(((JxComboBoxModelValue) boxComboBox.getModel().getElementAt(b))
										.getDescription()));
						team.saveData(false);
						team = null;
					}
				}
			}
			// A single commit covers every team saved in the loops.
			globals.getDBConn().commit();
			boxUnassignedList.requery();
			boxAssignedList.requery();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			logger.error(e.getMessage(), e);
		}
	}

	private JLabel initCounterLabel()
	{
		// Shared factory for both count labels: right-aligned and bold at the default font size.
		JLabel label = new JLabel();
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
		return label;
	}

	/**
	 * @see gui.manager.common.Manager#dispose()
	 */
	@Override
	public void dispose()
	{
		// Drops the combo box references before the base class disposes the window.
		eventComboBox = null;
		raceComboBox = null;
		boxComboBox = null;
		super.dispose();
	}

	/**
	 * Starterliste drucken
	 */
	public void handlePrintStarterReport()
	{
		try
		{
			// The report is created with only the current race id from globals, whatever race is
			// selected in the combo box.
			new StarterReport(Parameter.createSimple("race_id", globals.getCurrentRaceID()));
		}
		catch (Exception e)
		{
			// Print failures are logged at debug level, unlike the other handlers, which log at
			// error level; the localized message is shown to the user.
			logger.debug("Fehler bei Druck der Startaufstellung", e);
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
}
