/*
 * Shows a window for keyword search within one event and for rebuilding the full-text search
 * index. The constructor sets the window bounds and builds one search parameter holding the event
 * id that is current at that moment. createForm lays out the keyword row, the result list and the
 * bottom buttons, and it assigns the keyword field and the list. performSearch reads both of those
 * fields, so createForm must run before any search. Each search writes the trimmed keyword into
 * the same parameter object under "search_data" and requeries the list with it.
 */
package gui.manager;

import global.Parameter;

import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.list.SearchList;
import gui.manager.common.Manager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Searchmanager class, allows to search on keyword and
 * to create or recreate the search index
 * 
 */
public class SearchManager extends Manager
{

  /**
  Constructor
  */
  public SearchManager() 
  {
    // Create Manager
    super("Suche");
    // The default* fields set next are read by setPosition, so they must be assigned before that
    // call.
    setMinimumSize(new Dimension(300,200));
    // set default bounds
    defaultPosX = 30;
    defaultPosY = 60;
    defaultWidth = 460;
    defaultHeight = 310;
    setPosition();
    
    // Built once, so every search sends the event id that was current when the window was
    // constructed; changing the current event later does not update it.
    searchParameter=Parameter.createSimple("event_id",globals.getCurrentEventID());
  }

  /**
   Creates all main form elements
  */
  public void createForm()
  {
    setLayout(new BorderLayout());
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(10,5,5,5),
          BorderFactory.createEtchedBorder()),
        BorderFactory.createEmptyBorder(5,5,5,5)));

    JPanel KeywordPanel = new JPanel();
    KeywordPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,1));
    KeywordPanel.setLayout(new BorderLayout());
    
    SmallButton NewButton = new SmallButton("Neu");
    NewButton.setMargin(new Insets(0,2,0,2));
    NewButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // clear search field and perform empty search
        keywordInput.setText("");
        // Clearing first means the search sends an empty "search_data", so the list shows whatever
        // it returns for an empty keyword.
        performSearch();
      }
    });
    KeywordPanel.add(NewButton, BorderLayout.WEST);
    
    keywordInput = new JTextField("",20);
    keywordInput.setFont(new Font("Arial", Font.BOLD, 12));
    keywordInput.setText("");
    keywordInput.setMargin(new Insets(1,2,1,2));
    keywordInput.addKeyListener(new KeyListener() {
      
      @Override
      public void keyReleased(KeyEvent e) {
      }
      
      @Override
      public void keyTyped(KeyEvent e) {        
      }
      
      @Override
      public void keyPressed(KeyEvent e) {
        // Only Enter starts a search; the other key callbacks are empty, so typing alone never
        // requeries the list.
        if(e.getKeyCode()==KeyEvent.VK_ENTER) {
          performSearch();
        }
      }
    });
    KeywordPanel.add(keywordInput, BorderLayout.CENTER);

    SmallButton searchButton = new SmallButton("Suche");
    searchButton.setMargin(new Insets(0,2,0,2));
    searchButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        performSearch();
      }
    });
    KeywordPanel.add(searchButton, BorderLayout.EAST);

    
    mainPanel.add(KeywordPanel, BorderLayout.NORTH);
    JPanel searchListPanel = new JPanel();

    searchListPanel.setLayout(new GridLayout(1,1));
    // create and requery search list table
    try
    {
      searchListTable = new SearchList();
      // This first requery runs before any parameter is set on the list, so the initial rows come
      // from SearchList's own defaults rather than from searchParameter.
      searchListTable.requery();
      searchListPanel.add(searchListTable);
      JScrollPane scrollPane = new JScrollPane(searchListTable);
      searchListPanel.add(scrollPane);
    }
    catch (Exception e)
    {
      // A failing list is logged and reported in a dialog, and the rest of the form is still
      // built, so the window still opens.
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
                                    "Fehler in Suchliste: "+e.getMessage(),"Fehler",
                                    JOptionPane.ERROR_MESSAGE);
    }
    
    mainPanel.add(searchListPanel, BorderLayout.CENTER);
    this.add(mainPanel, BorderLayout.CENTER);
    // create button panel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());

    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);

    JxButton createIndexButton = new JxButton("Suchindex erstellen");
    buttonPanel.add(createIndexButton);
    createIndexButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleCreateIndex();
      }
    });

    JxButton CancelButton = new JxButton("Schlie\u00dfen");
    buttonPanel.add(CancelButton);
    CancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        handleCancel();
      }
    });

    this.add(buttonPanel, BorderLayout.SOUTH);
    setVisible(true);
    // Focus goes to the keyword field after the window is visible, so the user can type and press
    // Enter right away.
    setFocus(keywordInput);
  }

  /**
   * Perform search. Set parameter for search table with keyword.
   */
  public synchronized void performSearch()
  {
    // The requery runs on the calling thread, which is the event thread when a listener calls this
    // method, so the wait cursor stays up for the whole query.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // The trimmed text is written back into the field, so the user sees exactly the keyword that
    // is sent; for example "  race " becomes "race".
    keywordInput.setText(keywordInput.getText().trim());
    searchParameter.setValue("search_data",keywordInput.getText());
    // The same parameter object is passed every time, carrying the fixed event_id plus the latest
    // search_data.
    searchListTable.setParameter(searchParameter);
    searchListTable.requery();
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   Method for handling ok button action.
  */
  public void handleOk()
  {
    // Runs the same search as the Enter key and the search button.
    performSearch();
  }

  /**
   Method for handling cancel button action.
  */
  public void handleCancel()
  {
    dispose();
  }

  /**
   Method for handling search index creation.
  */
  public void handleCreateIndex()
  {
    // create search index
    try
    {
      // The success dialog appears only if recreateFulltext returns without an exception.
      globals.getDBConn().recreateFulltext();
      JOptionPane.showMessageDialog(this,"Suchindex wurde erfolgreich erstellt","Suchindex",JOptionPane.INFORMATION_MESSAGE);
    }
    catch (Exception e)
    {
      // Any failure only shows its message in a dialog, and the result list is not requeried in
      // either case.
      JOptionPane.showMessageDialog(this,e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Assigned in createForm; performSearch reads and rewrites its text.
   */
  private JTextField keywordInput;
  private SearchList searchListTable;

  private Parameter searchParameter;

}
