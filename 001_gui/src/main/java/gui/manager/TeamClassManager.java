/*
 * Lists the team classes of an event, filtered by class code, name, capacity and age, where age
 * can be typed in directly or derived from a birth year or a full birth date. createForm builds
 * the filter fields and the list, attaches an Enter-key listener to each text field and runs one
 * search before the window is shown. handleSearch rebuilds a fresh Parameter from the trimmed
 * fields on every call. It wraps the name in wildcards and turns a birth date or a four-digit year
 * into an age through getAge. A filled date field takes priority over the age field unless both
 * are filled, in which case the date is cleared first.
 */
package gui.manager;

import data.Laps;

import global.Parameter;

import gui.element.DefaultButtonPanel;
import gui.element.LabeledDateField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.list.TeamClassList;
import gui.manager.common.Manager;
import gui.util.DateVerifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.VerticalLayout;

import de.obbevo.util.Format;

/**
 * Show list of team classes
 * 
 */
public class TeamClassManager extends Manager
{
  /**
   * Public identifier string for this manager; nothing in this class reads it.
   */
  public static final String ACTION = "TeamClassManager";

  /**
   * Loaded in createForm with "FINAL"; transient, so it is skipped if the window is serialized.
   */
  private transient Laps laps;

  // Forms elements
  private EventComboBox eventComboBox;

  private TeamClassList teamClassList;

  private LabeledTextField teamClassCodeInput;
  private LabeledTextField teamClassNameInput;
  private LabeledTextField capacityInput;
  private LabeledTextField ageInput;
  private LabeledDateField dateOfBirthInput;

  /**
   * Shared by every labeled field so that the labels in both input columns line up.
   */
  private final int labelWidth = 115;

  /**
   * Constructor
   */
  public TeamClassManager()
  {
    // Create Manager
    super("Klassen");
    setMinimumSize(new Dimension(420, 200));
    // set default bounds
    defaultPosX = 100;
    defaultPosY = 40;
    defaultWidth = 850;
    defaultHeight = 365;
  }

  public void createForm()
  {
    try
    {
      laps = new Laps("FINAL");
    }
    catch (Exception e)
    {
      // A load failure is logged and shown, and the form is still built with laps left null.
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
    setPosition();

    this.setLayout(new GridLayout(1, 1));
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    mainPanel.setLayout(new BorderLayout());

    // create filter panels
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new BorderLayout());
    filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    eventComboBox = new EventComboBox();
    filterPanel.add(eventComboBox, BorderLayout.NORTH);

    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new BorderLayout());
    inputPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

    JPanel leftInputPanel = new JPanel();
    leftInputPanel.setLayout(new VerticalLayout(0));

    JPanel rightInputPanel = new JPanel();
    rightInputPanel.setLayout(new VerticalLayout(0));

    // team class input
    teamClassCodeInput = new LabeledTextField("Klasse:", "", 5, labelWidth);
    // Each text field gets its own SearchListener, so Enter in any filter field runs handleSearch.
    teamClassCodeInput.getTextField().addKeyListener(new SearchListener());
    leftInputPanel.add(teamClassCodeInput);

    // team class name input
    teamClassNameInput = new LabeledTextField("Bezeichnung:", "", 40, labelWidth);
    teamClassNameInput.getTextField().addKeyListener(new SearchListener());
    rightInputPanel.add(teamClassNameInput);

    // team class age input
    ageInput = new LabeledTextField("Alter/Geburtsjahr:", "", 5, labelWidth);
    ageInput.getTextField().addKeyListener(new SearchListener());
    leftInputPanel.add(ageInput);

    // team class date of birth input
    dateOfBirthInput = new LabeledDateField("Geburtsdatum:", null, 7, labelWidth, true);
    dateOfBirthInput.getTextField().addKeyListener(new SearchListener());
    rightInputPanel.add(dateOfBirthInput);

    // team class capacity input
    capacityInput = new LabeledTextField("Hubraum:", "", 5, labelWidth);
    capacityInput.getTextField().addKeyListener(new SearchListener());
    leftInputPanel.add(capacityInput);

    // search button panel
    JPanel lastRightInputPanel = new JPanel();
    lastRightInputPanel.setLayout(new BorderLayout());
    lastRightInputPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    lastRightInputPanel.add(new JLabel(""), BorderLayout.WEST);

    // buttons
    JPanel searchButtonPanel = new JPanel();
    searchButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    searchButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

    JxButton resetButton = new JxButton("X");
    resetButton.setToolTipText("Zur\u00fccksetzen");
    resetButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleReset();
      }
    });
    searchButtonPanel.add(resetButton);

    JxButton searchButton = new JxButton("Suche");
    searchButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleSearch();
      }
    });
    searchButtonPanel.add(searchButton);

    lastRightInputPanel.add(searchButtonPanel, BorderLayout.EAST);
    rightInputPanel.add(lastRightInputPanel);

    inputPanel.add(leftInputPanel, BorderLayout.WEST);
    inputPanel.add(rightInputPanel, BorderLayout.EAST);

    filterPanel.add(inputPanel, BorderLayout.CENTER);

    mainPanel.add(filterPanel, BorderLayout.NORTH);

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new GridLayout(1, 1));
    listPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 9));

    teamClassList = new TeamClassList();

    listPanel.add(teamClassList);
    JScrollPane scrollPane = new JScrollPane(teamClassList);
    listPanel.add(scrollPane);

    mainPanel.add(listPanel, BorderLayout.CENTER);

    // create button panel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);

    JxButton closeButton = new JxButton("Schlie\u00dfen");
    closeButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleCancel();
      }
    });
    buttonPanel.add(closeButton);

    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    // add panel to form
    this.add(mainPanel);

    // The date verifier is tied to the search button and attached only after the form is built;
    // its two boolean flags are passed as they stand.
    dateOfBirthInput.getTextField().setInputVerifier(new DateVerifier("dd.MM.yyyy", searchButton, false, true));

    // The initial search needs every field and the list to exist, so it runs after all of them are
    // created and before the window is shown, filling the list on first display.
    handleSearch();
    // set manager visible
    this.setVisible(true);
  }

  public void handleReset()
  {
    teamClassCodeInput.getTextField().setText("");
    teamClassNameInput.getTextField().setText("");
    ageInput.getTextField().setText("");
    capacityInput.getTextField().setText("");
    // Clearing the date with setDate(null) rather than setText keeps the date field's own value in
    // step with its empty text.
    dateOfBirthInput.setDate(null);

    handleSearch();
  }

  public void handleSearch()
  {
    // A fresh parameter on every call means that keys put by an earlier search do not carry over;
    // for example, team_class_age is put only when the date or age field has text.
    Parameter parameter = new Parameter();

    teamClassCodeInput.trim();
    teamClassNameInput.trim();
    ageInput.trim();
    capacityInput.trim();

    // When both a date and an age are given, the date is cleared, so the branch at the date check
    // is skipped and the age field wins.
    if (!dateOfBirthInput.getDateField().getText().isEmpty() && !ageInput.getText().isEmpty())
    {
      dateOfBirthInput.setDate(null);
    }

    // event_id is put only when an event is selected; otherwise the key is left out.
    if (eventComboBox.getSelectedItem() != null)
    {
      parameter.put("event_id", eventComboBox.getSelectedItem().getValue());
    }
    // Put even when empty, so the list always receives a team_class value, possibly "".
    parameter.put("team_class", teamClassCodeInput.getText());

    if (teamClassNameInput.getText().isEmpty())
    {
      // An empty name becomes a lone "%", and any other name is wrapped in "%" on both sides; for
      // example "Junior" becomes "%Junior%".
      parameter.put("team_class_name", "%");
    }
    else
    {
      parameter.put("team_class_name", "%" + teamClassNameInput.getText() + "%");
    }

    // Capacity is passed as raw trimmed text without any numeric check.
    parameter.put("team_class_capacity", capacityInput.getText());

    if (!dateOfBirthInput.getDateField().getText().isEmpty())
    {
      try
      {
        Date dateOfBirth = Format.parseDate(dateOfBirthInput.getText(), "dd.MM.yyyy");

        // getAge returns an int, so team_class_age here is a number, while the direct age branch
        // below puts the text as typed.
        parameter.put("team_class_age", getAge(dateOfBirth));
      }
      catch (ParseException pe)
      {
        // An unparsable date, or a future date that makes getAge throw, clears the date field and
        // sends team_class_age as null.
        dateOfBirthInput.setDate(null);
        parameter.put("team_class_age", null);
      }
      catch (IllegalArgumentException iae)
      {
        dateOfBirthInput.setDate(null);
        parameter.put("team_class_age", null);
      }
    }
    else if (!ageInput.getText().isEmpty())
    {
      // allow use of birth year as age
      if (ageInput.getText().length() == 4)
      {
        try
        {
          Date dateOfBirth = Format.parseDate("01.01." + ageInput.getText(), "dd.MM.yyyy");

          parameter.put("team_class_age", getAge(dateOfBirth));
        }
        catch (ParseException pe)
        {
          parameter.put("team_class_age", null);
        }
        catch (IllegalArgumentException iae)
        {
          parameter.put("team_class_age", null);
        }
      }
      else
      {
        // Any other length is sent as typed; for example "12" is passed as the text "12", and a
        // five-character entry is not checked.
        parameter.put("team_class_age", ageInput.getText());
      }
    }

    // The parameter must be set before requery, or the list would query with its previous filter.
    teamClassList.setParameter(parameter);
    teamClassList.requery();
  }

  /**
   * Handle cancel button click
   */
  public void handleCancel()
  {
    this.dispose();
  }

  /**
   * Releases the combo box reference before the parent dispose, and handleCancel also reaches this
   * path.
   */
  @Override
  public void dispose()
  {
    // release combo box
    eventComboBox = null;
    // call parents method
    super.dispose();
  }

  /**
   * Gets the age
   * 
   * @param date
   *          birthdate
   * @return age of the input date
   */
  private int getAge(Date date)
  {
    // Takes the difference of the calendar years and subtracts one if this year's birthday has not
    // yet come, judged by month and then by day of month.
    GregorianCalendar birthd = new GregorianCalendar();
    birthd.setTime(date);

    GregorianCalendar today = new GregorianCalendar();

    int year = today.get(Calendar.YEAR) - birthd.get(Calendar.YEAR);

    // For example, with a birth on day 15 and today on day 10 of the same month, the months are
    // equal and 10 < 15, so one year is subtracted.
    if (today.get(Calendar.MONTH) < birthd.get(Calendar.MONTH)
        || (today.get(Calendar.MONTH) == birthd.get(Calendar.MONTH) && today.get(Calendar.DATE) < birthd.get(Calendar.DATE)))
    {
      year--;
    }

    // A negative result means the birth date lies in the future; handleSearch catches this
    // exception and sends a null age.
    if (year < 0)
    {
      throw new IllegalArgumentException("invalid age: " + year);
    }

    return year;
  }

  /**
   * Reacts only to Enter in keyPressed; the other two callbacks are intentionally empty.
   */
  private class SearchListener implements KeyListener
  {

    @Override
    public void keyReleased(KeyEvent e)
    {
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        handleSearch();
      }
    }
  }
}
