/*
 * Context menu for a JxTable offering refresh, insert and update through an editor class, and
 * delete when the table is Deleteable. The constructor creates and wires the entries, then
 * attaches mouse and key listeners to the table. Right-click selects the row under the pointer and
 * shows the menu. Double-click opens the editor for the selection, or a blank editor when there is
 * none. The Delete key deletes. Editors are built by reflection, with the table passed as their
 * Requeryable argument.
 */
package gui.element.common;

import global.Parameter;

import gui.common.Deleteable;
import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.JxPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import de.obbevo.util.StringUtils;

public class DefaultPopupMenu extends JxPopupMenu {
	
	public static final String REFRESH = "REFRESH";
	public static final String INSERT = "INSERT";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";
	
	private JxTable table;
	private Class editorClass;
	private Editor editor = null;
	private boolean editable;
	private String identityColumnCode;
	
	public boolean isEditable() {
        return editable;        
    }

	protected Logger logger = Logger.getLogger(DefaultPopupMenu.class);

    public DefaultPopupMenu(final JxTable table) {
    	// The one- and two-argument forms build a non-editable menu; the three-argument form is
    	// always editable.
    	this(table, null, null, false);	
    }
    
	public DefaultPopupMenu(final JxTable table, String identityColumnCode) {
    	this(table, identityColumnCode, null, false);	
    }
	
	public DefaultPopupMenu(final JxTable table, String identityColumnCode, Class editorClass) {
		this(table, identityColumnCode, editorClass, true);
	}
	
    public DefaultPopupMenu(final JxTable table, String identityColumnCode, Class editorClass, boolean editable) {
    	super();

		this.table = table;
    	this.identityColumnCode = identityColumnCode;
    	this.editorClass = editorClass;
    	this.editable = editable;

		// The first argument is the code that showContextMenu later passes to enableMenuEntry and
		// disableMenuEntry.
		JMenuItem refresh = CreateMenuItem(DefaultPopupMenu.REFRESH, "Aktualisieren", ' ', null, null);

		// Insert and update exist only when the menu is editable, so showContextMenu touches them
		// only under the same flag.
		if (this.editable) {
			addSeparator();
			final JMenuItem add = CreateMenuItem(DefaultPopupMenu.INSERT, "Anlegen", ' ', null, null);
			final JMenuItem upd = CreateMenuItem(DefaultPopupMenu.UPDATE, "Ändern", ' ', null, null);
			add.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleInsert();
				}
			});

			upd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handleUpdate();
				}
			});
		}

		if (this.table instanceof Deleteable) {
        	if (this.editorClass == null) addSeparator();

			JMenuItem del = CreateMenuItem(DefaultPopupMenu.DELETE, "Löschen", ' ', null, null);

			del.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				((Deleteable)DefaultPopupMenu.this.table).handleDelete();
    			}
    		});
    	}

        refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                DefaultPopupMenu.this.table.requery();
            }
		});
		
		addListeners();
    }
	
	public void handleInsert() {
		logger.debug("handleInsert() called");

		if (editable) {
			// The editor class needs a public constructor taking Requeryable; a missing
			// constructor or a null class ends in the error dialog.
			Class[] formparas = new Class[1];
			formparas[0] = Requeryable.class;
			
			try {
				Constructor cons = editorClass.getConstructor(formparas);
				Object[] actargs = {table};
				cons.newInstance(actargs);
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
    }
	
	public void handleUpdate() {
		logger.debug("handleUpdate() called");

		if (editable) {
			// The (Requeryable, Parameter) constructor receives the table's current selection
			// parameter.
			Class[] formparas = new Class[2];
			formparas[0] = Requeryable.class;
			formparas[1] = Parameter.class;
			
			try {
				Constructor cons = editorClass.getConstructor(formparas);
				Object[] actargs = {table,table.getSelectedParameter()};
				cons.newInstance(actargs);
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
    }	

	private void addListeners() {
        table.addMouseListener(new MouseAdapter() {
        @Override
		public void mousePressed(MouseEvent e) { 

	        	// The row is selected before the menu opens, so isSelected in showContextMenu sees
	        	// the clicked row.
	        	if (SwingUtilities.isRightMouseButton(e)){
	        		Point p = e.getPoint();
	        		int row = table.rowAtPoint(p);

	        		if (row != -1) {
	        			table.setSelectedRow(row);		        			            		
	        		}
	        		
	        		showContextMenu(e.getX(), e.getY());
	        	}

	        	// Opens update only when a row is under the pointer and the selection has a real
	        	// key; a double-click on empty space opens insert.
	        	if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() ==2) {
	        		Point p = e.getPoint();
	        		int row = table.rowAtPoint(p);

		        	if (isSelected() && row!=-1) {
		        		handleUpdate();
		        	} else {
		        		handleInsert();
		        	}	        			
	        	}
        	}
        });
        
        table.addKeyListener(new KeyListener() {
        	public void keyReleased(KeyEvent event) { }
        	public void keyTyped(KeyEvent event) { }
        	public void keyPressed(KeyEvent event) {
	        	if (event.getKeyCode() == KeyEvent.VK_DELETE && table instanceof Deleteable) {
	        		((Deleteable)table).handleDelete();
	        	}
        	}
		});
	}
	
	/**
	 * A selection counts only if the table's parameter has a primary value that is not empty and
	 * not "-1".
	 */
	private boolean isSelected() {
		return (
			table.getSelectedParameter() != null && 
			table.getSelectedParameter().size() != 0 && 
			!StringUtils.isEmpty(table.getSelectedParameter().getStringValue(table.getSimplePrimaryColumn())) &&
			!table.getSelectedParameter().getStringValue(table.getSimplePrimaryColumn()).equals("-1")
		);
	}
	
	/**
	 * Falls back to the selected row when the point hits no row: a right-click below the rows
	 * while row 2 is selected yields 2.
	 */
	protected int getRowAtPoint(int posx, int posy) {
		int row = table.rowAtPoint(new Point(posx, posy)); 

		if (row==-1 && table.getRowCount()>0 && table.getSelectedRow()>=0) {
			row = table.getSelectedRow();
		}

		return row;
	}

	protected void showContextMenu(int posx, int posy) {
		int row = getRowAtPoint(posx, posy);

		if (editable) enableMenuEntry(DefaultPopupMenu.INSERT);

		// Update and delete are re-enabled or disabled on every opening to match the current
		// selection.
		if (isSelected() && row!=-1) {
			if (editable) enableMenuEntry(DefaultPopupMenu.UPDATE);
			if (table instanceof Deleteable) enableMenuEntry(DefaultPopupMenu.DELETE);
		} else {
			if (editable) disableMenuEntry(DefaultPopupMenu.UPDATE);
			if (table instanceof Deleteable) disableMenuEntry(DefaultPopupMenu.DELETE);
		}
		
		// Coordinates are relative to the table, as delivered by the mouse event.
		show(table, posx, posy);
	}
	
	public Editor getEditor() {
		return editor;
	}

	public void setEditorClass(Class editorClass) {
		this.editorClass = editorClass;
	}

	public Class getEditorClass() {
		return editorClass;
	}
	
}
