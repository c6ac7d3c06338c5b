/*
 * Lists database servers in a single-selection table whose model is rebuilt on every requery. A
 * right-click selects the row under the pointer and opens a popup menu bound to that row's ID from
 * column 0. The menu's REFRESH entry requeries, its INS entry calls createDatabase, and the Delete
 * key calls deleteDatabase. colName follows the position of one column while columns are dragged.
 */
package gui.element.list;

import data.model.list.DatabaseServerListModel;

import gui.dialog.DatabaseEditor;
import gui.element.JxPopupMenu;
import gui.element.list.common.ListTable;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableColumnModelEvent;

public class DatabaseServerList extends ListTable
{
	private JxPopupMenu menu = new JxPopupMenu();
	/**
	 * View index of the name column, which starts at 1 and is updated by columnMoved.
	 */
	private int colName = 1;
	
	public DatabaseServerList()
	{
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
        requery();
        
        this.addMouseListener (new MouseAdapter () 
        {
          @Override
        public void mousePressed (MouseEvent event) 
          {
        	if (SwingUtilities.isRightMouseButton(event))
        	{
        		Point p = event.getPoint ();
        		int row = DatabaseServerList.this.rowAtPoint (p); 
        		
        		String newID = "";
        		try {
        			 // Any exception, such as no row under the pointer, is swallowed, and then no menu
        			 // appears. The ID comes from column 0 of the clicked row, which gets selected.
        			 DatabaseServerList.this.addRowSelectionInterval(row,row);
        			 newID = (String)DatabaseServerList.this.getValueAt(row, 0);
        			 DatabaseServerList.this.showContextMenu(event.getX(), event.getY(), newID);
        		} catch (Exception e) { }
        	}
        	if (SwingUtilities.isLeftMouseButton(event))
        	{
        		if (event.getClickCount() == 2)
        		{
        			String newID = "";
            		try {
            			 newID = (String)DatabaseServerList.this.getValueAt(DatabaseServerList.this.getSelectedRow(), 0);
            		} catch (Exception e) { }
        		}
        	}
          }
        });
        this.addKeyListener(new KeyListener()
        {
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) 
			{
        		if (e.getKeyCode() == KeyEvent.VK_DELETE)
        			DatabaseServerList.this.deleteDatabase();
			}
        	
        });
        
        JMenuItem refresh = menu.CreateMenuItem("REFRESH", "Aktualisieren", ' ', null, null);
        menu.addSeparator();
        JMenuItem add = menu.CreateMenuItem("INS", "Neue Datenbank", ' ', null, null);
        
        refresh.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) {
            	DatabaseServerList.this.requery();
            }
        });

        add.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) {
            	DatabaseServerList.this.createDatabase();
            }
        });        
	}
	
	@Override
	public void requery() 
	{
		int selrow = this.getSelectedRow();
		
        try 
        {
            // The old model is interrupted before it is replaced. A ClassCastException, as when
            // the current model is not a DatabaseServerListModel, is ignored so that the swap
            // still happens.
            try { ((DatabaseServerListModel) this.getModel()).interrupt(); } catch (ClassCastException ex) {}      

            this.setModel(new DatabaseServerListModel());
        } catch (Exception e) {
            // The same swap is retried once, and only if that also fails is the first exception
            // logged and shown.
            try 
            {
                try { ((DatabaseServerListModel) this.getModel()).interrupt(); } catch (ClassCastException ex) {}

                this.setModel(new DatabaseServerListModel());
            } catch (Exception e1) {
                logger.error(e.getMessage(), e);
                JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }
        
        // Column setup and selection restore run whether or not the model swap succeeded.
        this.hideColumn("ID");
        this.getColumn("Datenbank").setMinWidth(80);
        this.getColumn("Server").setMinWidth(200);
        
        // The old selected view index is applied to the new rows, so if the row order changed,
        // whatever row now sits at that index gets selected.
        this.setSelectedRow(selrow);
        this.setSelection();
    }

    private JxPopupMenu showContextMenu(int posx, int posy, String dbID) 
    {
            // An empty ID disables the update and delete entries, and the ID is then handed to the
            // menu as its primary key.
            if (dbID.isEmpty()) {
                menu.disableMenuEntry("UPD");
                menu.disableMenuEntry("DEL");
            } else {
                menu.enableMenuEntry("UPD");
                menu.enableMenuEntry("DEL");
            }
            menu.setPrimaryKeyString(dbID);
            menu.show(this,posx,posy);
            
            return menu;
    }
        
    public void setSelection(String ID) {
		for (int i = 0; i < this.getRowCount(); i++) { //durchsuchen der Zeilen
			// Compares column 0 of each row, and setting i to the row count stops the loop at the
			// first match.
			if (this.getValueAt(i, 0).equals(ID)) {
				this.setSelectedRow(i);
				i = this.getRowCount();  // Abbruchbedingung
			}			
		}
	}
    
    @Override
    public void columnMoved(TableColumnModelEvent e)
    {
    	super.columnMoved(e);
		// Only a real move of the name column changes colName, e.g. dragging it from index 1 to 3
		// sets colName to 3.
		if (e.getFromIndex() != e.getToIndex())
		{	
			// Spaltennummer Name abgleichen
			if (e.getFromIndex() == colName)
			{
				colName = e.getToIndex();
			}
		}
    }
	
    @Override
    public void close()
    {
	}
    
    @Override
    public void setSelection() { }

    public void updateDatabase()
    {
    	
    }
    
    public void deleteDatabase()
    {
    	
    }
    
    public void createDatabase()
    {
    	// Constructs the editor dialog without keeping a reference to it.
    	DatabaseEditor dbe = new DatabaseEditor();
    }

	public void setColName(int colName) {
		this.colName = colName;
	}

	public int getColName() {
		return colName;
	}
	
}
