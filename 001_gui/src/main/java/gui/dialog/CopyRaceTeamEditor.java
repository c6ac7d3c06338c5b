package gui.dialog;

import data.Party;
import data.Team;
import data.Transponder;

import global.Globals;
import global.Parameter;

import gui.common.Requeryable;
import gui.element.LabeledComponent;
import gui.element.PartyPanel;
import gui.element.combobox.RaceComboBox;
import gui.element.list.TeamList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import projet.util.TabbedPane.JMyTabbedPane;

import de.obbevo.util.Nvl;

/**
 * Diese Klasse stellt einen die erweiterte Funktionalität des Teameditors dar.
 *
 */
public class CopyRaceTeamEditor extends TeamEditor
{
  /**
   * Target race for the copy. Changing the selection also changes the proposed team number.
   */
  protected RaceComboBox raceComboBox;

  private LabeledComponent raceInput;

  /**
   * leerer Konstruktor
   *
   */
  public CopyRaceTeamEditor()
  {
    super();
  }

  /**
   * Konstruktor
   *
   * @param parent Aufrufendes Objekt der erbenden Klasse Requeryable
   */
  public CopyRaceTeamEditor(Requeryable parent)
  {
    super(parent);
  }

  /**
   * Konstruktor
   *
   * @param parent    Aufrufendes Objekt der erbenden Klasse Requeryable
   * @param parameter Parameter mit der ID des zu kopierenden Teams
   */
  public CopyRaceTeamEditor(Requeryable parent, Parameter parameter)
  {
    super(parent, parameter);
  }

  /**
   * Diese Methode passt allgemeine Eigenschaften des Editors an.
   * 
   */
  @Override
  public void customize()
  {
    // per default wird ein neues Team erzeugt
    if(this.parameter == null)
      this.teamID = -1;
    else
      this.teamID = this.parameter.getIntValue("team_id");
    try
    {
      // A positive team_id edits a copy made by Team.createCopy. Otherwise an empty Team(-1) is
      // edited. If loading fails the error is shown and the form is still built.
      if(this.teamID > 0) 
        this.team = Team.createCopy(new Team(this.teamID));
      else
        this.team = new Team(-1);
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(this, "Fehler beim Erstellen der Team-Kopie: "+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      // mit einem leeren Team weitermachen
      this.teamID = -1;
      try
      {
        this.team = new Team(-1);
      }
      catch (Exception e2)
      {
        this.log.error(e2.getMessage());
      }
    }
    this.setSize(380,565);
    this.setLocation(150,150);
    this.setTitle("Teilnehmer kopieren");
    
    // This method does not call super.customize(), so it sets up teamPanel, partyPanels and
    // labelWidth itself before createForm() adds to them.
    this.teamPanel = new JPanel();
    this.partyPanels = new ArrayList<PartyPanel>();
    this.labelWidth = 95;
    createForm();
    fillFields();
    this.setFocus(this.teamClassInput.getTextField());
  }

  /**
   *  Diese Methode baut das eigentliche Datenfenster auf. Die Methode createForm
   *  greift hierbei auf die Basis-Methode von TeamEditor zurück.
   *
   */
  @Override
  public void createForm()
  {
    // Comboboxen
    this.raceComboBox = new RaceComboBox(false);
    this.raceComboBox.addActionListener(new ActionListener()
                                         {
                                            public void actionPerformed(ActionEvent ae)
                                            {
                                              // Choosing a race proposes the next team number for
                                              // that race and the current team class. The
                                              // NullPointerException catch covers having no
                                              // selected item.
                                              try
                                              {
                                                // Lauf holen
                                                int raceID = Integer.parseInt(CopyRaceTeamEditor.this.raceComboBox.getSelectedItem().getValue());
                                                // Teamklasse holen
                                                String teamClassCode = CopyRaceTeamEditor.this.teamClassInput.getText();
                                                // Einstellen
                                                CopyRaceTeamEditor.this.teamNumberInput.getTextField().setText(String.valueOf(CopyRaceTeamEditor.this.team.getNextTeamNumber(raceID,teamClassCode)));
                                              }
                                              catch (NullPointerException npe) {}
                                            }
                                         });
    // The race row is added before super.createForm(), so it comes ahead of anything the base form
    // adds to teamPanel.
    this.raceInput = new LabeledComponent("Neuer Lauf",this.raceComboBox,this.labelWidth);
    this.teamPanel.add(this.raceInput);
    // teamClassInput is used right after this call, so the base form must have created it by then.
    super.createForm();
    //Listener
    this.teamClassInput.getTextField().addKeyListener(new KeyListener()
                                                 {
                                                   public void keyPressed(KeyEvent keyEvent) {}

                                                   public void keyReleased(KeyEvent keyEvent)
                                                   {
                                                     // Enter and Tab are ignored. Every other released
                                                     // key recomputes the proposed number from the class
                                                     // text typed so far.
                                                     if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER ||
                                                         keyEvent.getKeyCode() == KeyEvent.VK_TAB) return;
                                                     try
                                                     {
                                                       // Lauf holen
                                                       int raceID = Integer.parseInt(CopyRaceTeamEditor.this.raceComboBox.getSelectedItem().getValue());
                                                       // Teamklasse holen
                                                       String teamClassCode = CopyRaceTeamEditor.this.teamClassInput.getText();
                                                       // Einstellen
                                                       CopyRaceTeamEditor.this.teamNumberInput.getTextField().setText(String.valueOf(CopyRaceTeamEditor.this.team.getNextTeamNumber(raceID,teamClassCode)));
                                                     }
                                                     catch (NullPointerException e){}
                                                   }

                                                   public void keyTyped(KeyEvent keyEvent) {}
                                                 });
  }

  /**
   * Diese Methode befüllt die GUI-Elemente mit den Daten des kopierten Teams
   * bzw. mit Vorgabewerten für ein neues Team.
   *
   * @see TeamEditor
   * 
   */
  @Override
  protected void fillFields()
  {
    // nur Daten ändern, wenn vorhanden
    if(this.teamID > 0)
    {
      // For a copy, all fields come from the copied team. For a new team: the next team number,
      // box 0 and empty text fields.
      this.teamNumberInput.getTextField().setText(""+this.team.getTeamNumber());
      this.teamClassInput.getTextField().setText(this.team.getTeamClass());
      this.boxInput.getTextField().setText(""+this.team.getBoxNumber());
      this.teamnameInput.getTextField().setText(this.team.getTeamName());
      this.sponsorInput.getTextField().setText(this.team.getSponsor());
      this.groupInput.getTextField().setText(this.team.getGroup());
    }
    else
    {
      this.teamNumberInput.getTextField().setText(""+this.team.getNextTeamNumber());
      this.teamClassInput.getTextField().setText("");
      this.boxInput.getTextField().setText("0");
      this.teamnameInput.getTextField().setText("");
      this.sponsorInput.getTextField().setText("");
      this.groupInput.getTextField().setText("");
    }
  }

  /**
   * Diese Methode erzeugt für alle Teilnehmer des Teams ein PartyPanel und
   * speichert diese in den entsprechenden Container.
   * 
   * @see TeamEditor
   *
   * @throws Exception
   */
  @Override
  protected void queryParties() throws Exception
  {
    // Teilnehmer befüllen
    for (int i = 0; i < this.team.getParties().size(); i++)
      this.partyPanels.add(new PartyPanel(this.saveButton, this.team.getParties().get(i)));
  }

  /**
   * Diese Methode erstellt den TabbedPane für die Tabs mit Teilnehmerdaten
   * sowie einen zusätzlichen leeren Teilnehmer-Tab.
   *
   * @see TeamEditor
   *
   * @throws Exception
   */
  @Override
  protected JMyTabbedPane createPartyPane() throws Exception
  {
    String fn, ln, title;
    // Teilnehmerdaten abfragen
    this.queryParties();
    // Tabs erzeugen
    this.partyTab = new JMyTabbedPane(true);
    int i = 1;
    for (i = 1; i <= this.partyPanels.size(); i++)
    {
      // Tab title rule: first initial plus last name when both are set, so "anna" and "Berg" give
      // "A. Berg". Last name alone if there is no first name. Otherwise "Teilnehmer" and the
      // 1-based position.
      fn = this.partyPanels.get(i-1).getFirstNameInput().getTextField().getText().trim();
      ln = this.partyPanels.get(i-1).getLastNameInput().getTextField().getText().trim();
      fn = Nvl.nvl(fn,"");
      ln = Nvl.nvl(ln,"");
      if (!fn.isEmpty() && !ln.isEmpty())
        title = fn.substring(0,1).toUpperCase()+". "+ln;
      else if (!ln.isEmpty())
        title = ln;
      else
        title = "Teilnehmer "+i;
      this.partyTab.addTab(title,this.partyPanels.get(i-1));
    }
    // After the loop i is size+1. With 2 parties, the extra empty panel becomes tab "Teilnehmer 3"
    // and is read back with get(i-1), the element just added.
    this.partyPanels.add(new PartyPanel(this.saveButton,0,i));
    this.partyTab.addTab("Teilnehmer "+i,this.partyPanels.get(i-1));
    return this.partyTab;
  }

  /**
   * Diese Methode führt das Speichern der Daten des Dialogs durch. Das
   * Speichern des Teams wird hierbei von TeamEditor übernommen.
   * 
   * @see TeamEditor
   */
  @Override
  public void handleSave()
  {
    // Nothing is saved unless checkForm() passes.
    if (this.checkForm())
    {
      try
      {
        // The new race is set before super.handleSave(), so the team is stored under it.
        this.team.setRaceID(this.raceComboBox.getRaceId());
        super.handleSave();
        // zuletzt Transponder speichern. Müssen hier einzeln gespeichert werden
        for(Party party : this.team.getParties())
        {
          // Transponders are saved one by one after the team, each taking the team's race.
          for(Transponder transponder : party.getTransponders())
          {
            // Lauf nachziehen
            transponder.setRaceID(this.team.getRaceID());
            // speichern
            transponder.saveData();
          }
        }
        // aktuellen Lauf einstellen
        Globals globals = Globals.getInstance();
        // The chosen race becomes the current race, and a TeamList parent selects the saved team.
        globals.setCurrentRaceID(this.raceComboBox.getRaceId());
        if(this.parent != null && this.parent instanceof TeamList)
        {
          TeamList teamList = (TeamList)this.parent;
          teamList.setSelectedParameter(Parameter.createSimple("team_id", this.team.getTeamID()));
        }
        // letzte Buchungen zurücksetzen
        globals.resetAllLastBookings(true, true);
      }
      catch (Exception e)
      {
        // A failure here can come after super.handleSave() has already stored the team.
        this.log.error(e.getMessage());
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Teams: "+e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
