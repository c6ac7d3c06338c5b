/*
 * Copies all teams of one race into a target race, together with each team's parties and each
 * party's transponders, after deleting the teams the target race already has. customize fixes the
 * target race first, either from the parameter destRaceID or from the global current race.
 * createForm then builds the source race combo box without that race, and the OK button runs
 * handleSave. handleSave reads the source from the combo box and asks for confirmation. It then
 * deletes, copies level by level while passing each newly saved ID down to the children, and
 * commits once on the shared global connection, rolling back on any exception.
 */
package gui.dialog;

import data.Party;
import data.Race;
import data.Team;
import data.Transponder;
import data.model.combobox.common.JxComboBoxModelValue;
import data.model.list.PartyListModel;
import data.model.list.TeamListModel;
import data.model.list.TransponderListModel;

import global.Parameter;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.RaceComboBox;
import gui.element.list.RaceList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class CopyTeamsEditor extends Editor
{
    // Members  
    private int srcRaceID;
    /**
     * Together with srcRaceID, -1 means no race chosen; handleSave refuses to copy while either ID
     * is still -1.
     */
    private int destRaceID;
    
    // components
    private RaceComboBox raceComboBox;
    private LabeledComponent raceInput;
        
    // buttons
    private JxButton saveButton;
    
    // switches
    private int labelWidth;
    
    public CopyTeamsEditor()
    {
       super();
       srcRaceID = -1;
       destRaceID = -1;
    }
    
    
    
    public CopyTeamsEditor(Requeryable parent)
    {
        super(parent);
        this.srcRaceID = -1;
        this.destRaceID = -1;
    }
    
    
    
    public CopyTeamsEditor(Requeryable parent, Parameter parameter)
    {
        super(parent, parameter);
        this.srcRaceID = -1;
        this.destRaceID = -1;    
    }
    
    
    
    protected void setLogger()
    {
        log = Logger.getLogger(getClass());
    }
    
    
    
    /**
     * All steps run inside one try block, so the first failing delete or save aborts the rest and
     * leads to the rollback in the catch. The statement after the catch runs on every path (copy,
     * cancel or error) and requeries the parent, so this method requires the parent to be a
     * RaceList.
     */
    public void handleSave()
    {   
        try
        {
            // The source is read at save time rather than in customize, so it follows the current
            // combo box selection; a -1 from getRaceId raises the first exception below.
            this.srcRaceID = raceComboBox.getRaceId();
            if(srcRaceID == -1) throw new Exception("Kein Quell-Lauf für den Kopiervorgang vorhanden");
            if(destRaceID == -1) throw new Exception("Kein Ziel-Lauf für den Kopiervorgang vorhanden");
                
            // Both races are loaded only to show their race numbers in the confirmation text.
            Race srcRace = new Race(this.srcRaceID);
            Race destRace = new Race(this.destRaceID);
            int confirm = JOptionPane.showConfirmDialog(getRootPane(), "Alle Teilnehmer von Lauf " + srcRace.getRaceNumber() + " kopieren?\n" + 
                                                                        "Alle vorhandenen Teilnehmer in Lauf " + destRace.getRaceNumber() + " werden vorher gelöscht!");
            // Any answer other than Yes, including closing the prompt, just closes the dialog
            // without touching the database.
            if(confirm == JOptionPane.YES_OPTION)
            {
                // alte Daten des Ziellaufs löschen
                TeamListModel teams = new TeamListModel(globals.getDBConn());
                // Lists every team of the target race; the model is not requeried inside the loop,
                // so deleting teams does not shift the rows being read.
                teams.setParameter(Parameter.createSimple("race_id", this.destRaceID));
                teams.requery();
                
                for(int t=0; t<teams.getRowCount(); t++)
                {
                    Team team = new Team(teams.getIntegerValueAt(t, "team_id"));
                    team.deleteData(false);
                }
                
                // neue Daten in den Ziellauf kopieren
                teams = new TeamListModel(globals.getDBConn());
                teams.setParameter(Parameter.createSimple("race_id", this.srcRaceID));
                teams.requery();
                // Kept in a variable because it is both the loop bound and the count shown in the
                // final message.
                int teamsRowCount = teams.getRowCount();
                
                // gehe durch alle Teams im Quelllauf durch
                for(int t=0; t<teamsRowCount; t++)
                {
                    // lese Quell-Team ein
                    int srcTeamID = teams.getIntegerValueAt(t, "team_id");
                    Team team = new Team(srcTeamID);

                    // speichere Team mit neuer ID (auto-increment)
                    team.setTeamID(-1);                                 // neu
                    team.setRaceID(this.destRaceID);                    // Gehört zum Ziellauf
                    // Both setters must run first, otherwise the saved record would still carry
                    // the source team's ID and race.
                    team.saveData(false);
                    
                    // Read after saveData, so it is the ID of the newly stored copy; it becomes
                    // the team ID of every copied party, while srcTeamID still selects the source
                    // parties.
                    int trgTeamID = team.getTeamID();
                    
                    PartyListModel parties = new PartyListModel(globals.getDBConn());
                    parties.setParameter(Parameter.createSimple("team_id", srcTeamID)); // Alle Teilnehmer holen, die zum Team gehören
                    parties.requery();
                    int partiesRowCount = parties.getRowCount();
                    
                    // gehe durch alle Teilnehmer im Quell-Team
                    for(int p=0; p<partiesRowCount; p++)
                    {
                        // lese Quell-Party ein
                        int srcPartyID = parties.getIntegerValueAt(p, "party_id");
                        Party party = new Party(srcPartyID);
                        
                        // speichere Party mit neuer ID (auto-increment)
                        party.setPartyID(-1);                   // neu
                        party.setTeamID(trgTeamID);             // gehört zum Ziel-Team
                        party.saveData(false);
                        
                        // Same pattern one level down: the copy's party ID links the copied
                        // transponders, whereas the query below still selects by srcPartyID.
                        int trgPartyID = party.getPartyID();
                        
                        // Transponder zum alten Teilnehmer holen
                        TransponderListModel transponders = new TransponderListModel(globals.getDBConn());
                        transponders.setParameter(Parameter.createSimple("party_id", srcPartyID));
                        transponders.requery();
                        int transpondersRowCount = transponders.getRowCount();
                        
                        // A party without transponders gives zero rows and the body never runs, as
                        // does a team without parties. Example: 2 teams with 3 parties each and 1
                        // transponder per party give 2 + 6 + 6 = 14 new rows.
                        for(int tr=0; tr<transpondersRowCount; tr++)
                        {
                            // lese Quell-Transponder ein
                            Transponder transponder = new Transponder(transponders.getIntegerValueAt(tr, "transponder_id"));

                            // speichere Transponder mit neuer ID (auto-increment)
                            transponder.setTransponderID(-1);
                            transponder.setPartyID(trgPartyID);
                            transponder.saveData(false);
                        }
                    }
                }

                // Transaktion committen.
                globals.getDBConn().commit();
                // The count shown is teamsRowCount, the number of source teams, not of parties or
                // transponders.
                JOptionPane.showMessageDialog(this, "Es wurden " + teamsRowCount + " Teilnehmer kopiert.", "Kopiervorgang abgeschlossen", JOptionPane.INFORMATION_MESSAGE);
                handleCancel();
            }
            else
            {
                handleCancel();
            }
        }
        catch(Exception e)
        {
            try
            {
                // Undoes uncommitted work on the shared connection; a failing rollback is only
                // logged, so the original error is still reported below.
                globals.getDBConn().rollback();
            }
            catch(Exception re)
            {
                log.error(re.getMessage());
            }
            log.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Kopieren der Teilnehmer: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
                
        ((RaceList)this.parent).requery();
    }
    
    
    
    public void handleCancel()
    {
        this.dispose();
    }
    
    
    
    public void customize()
    {
        // labelWidth has to be set before createForm, which passes it to the LabeledComponent.
        this.labelWidth = 115;
        this.srcRaceID = -1;
        
        // setze die Ziel-ID des auszuwählenden Rennens auf die aktuelle Rennen-ID falls in den Parametern nicht anders angegeben.
        if(this.parameter != null && this.parameter.containsKey("destRaceID"))
        {
            this.destRaceID = this.parameter.getIntValue("destRaceID");
        }
        else
        {
            this.destRaceID = this.globals.getCurrentRaceID();
        }

        setSize(215, 130);
        setLocation(150, 150);
        setResizable(false);
        
        setTitle("Alle Teilnehmer von Lauf kopieren");
        // createForm relies on destRaceID having been set above, because it removes that race from
        // the source choices; fillFields does nothing here.
        createForm();
        fillFields();
        
        setFocus(raceComboBox);
    }
    
    
    
    public void createForm()
    {
        setLayout(new BorderLayout());
        
        // Main Panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,5,5,5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10,10,10,10)));
        
        // Allgemeine Eingabefelder
        raceComboBox = new RaceComboBox(false);
                
        // Das aktuelle Rennen kann nicht in sich selber kopiert werden!
        for(int i = 0; i < raceComboBox.getModel().getSize(); i++)
        {
            // Each combo box entry carries the race ID as a string value, which is parsed for the
            // comparison; a non-numeric value would throw NumberFormatException.
            int tmpRaceID = Integer.parseInt((((JxComboBoxModelValue)raceComboBox.getModel().getElementAt(i)).getValue()));
            if(tmpRaceID ==this.destRaceID)
            {
                // Removing index i moves the next entry into slot i, so i is stepped back to check
                // it too, and getSize is re-read each pass because the model shrinks. Example: IDs
                // 3, 5, 7 with destRaceID 5 leave 3, 7, and the loop goes on at index 1 with 7.
                raceComboBox.removeItemAt(i);
                i--;
            }
        }
        
        raceInput = new LabeledComponent("Kopieren von Lauf:", raceComboBox, this.labelWidth);
        mainPanel.add(raceInput);
        
     
        // Button-Panel zufügen
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());
        saveButton = new JxButton("OK");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton= new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        
          // Listener
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleSave();
            }
        }); 
        
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleCancel();
            }
        }); 
        
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }
    
    
    
    /**
     * Nothing to preload: the combo box is filled when it is built, and the target race comes from
     * customize.
     */
    protected void fillFields()
    {
        
    }
}
