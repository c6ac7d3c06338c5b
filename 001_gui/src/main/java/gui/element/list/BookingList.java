/*
 * Presents a sortable booking table whose filtering and bulk deletion are left to subclasses.
 * initComponent wires Alt+F and Alt+F7 and a "Filtern" popup entry to the abstract filter(), and
 * an "Alle Löschen" entry to handleDeleteAll(). The popup menu is built from the table's simple
 * primary column and the editor class stored by the two-argument constructor. That constructor
 * stores the class before initComponent runs. The no-argument constructor leaves it null.
 * Subclasses may record a booking type string through the accessor pair.
 */
package gui.element.list;

import global.Globals;

import gui.common.Deleteable;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;

public abstract class BookingList extends JxTable implements Deleteable {
    protected Globals globals = Globals.getInstance();
    /**
     * Set and read only through setBookingType/getBookingType.
     */
    private String BookingType;
    /**
     * Handed to DefaultPopupMenu in initComponent, so it has to be assigned before that method
     * runs.
     */
    private Class editorClass;

    /**
     * Timestamp pattern with milliseconds after a comma, e.g. 2000-01-31 13:05:09,042.
     */
    public static final String BOOKING_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";

    /**
     * The navigator argument is not used here. Selection is limited to one row, and searching is
     * configured with null after the menu exists.
     */
    public BookingList(ListNavigator navigator, Class editorClass) throws Exception {
        this.editorClass = editorClass;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initComponent();
        setSearchable(null);
    }

    public BookingList() {
        initComponent();
    }

    public void initComponent() {
        setSortable(true);
        addKeyListener (new KeyListener () {
            public void keyReleased (KeyEvent event){}
            public void keyTyped (KeyEvent event){}
            public void keyPressed (KeyEvent event){
                // Alt+F and Alt+F7 both lead to the same filter() call.
                if ((event.getKeyCode() == KeyEvent.VK_F) && (event.isAltDown())){
                    filter ();
                }
                if ((event.getKeyCode() == KeyEvent.VK_F7) && (event.isAltDown())){
                    filter ();
                }

            }
        });

        // The menu reads getSimplePrimaryColumn() at this point, so a subclass must register its
        // primary column before this constructor path runs.
        menu = new DefaultPopupMenu (this, this.getSimplePrimaryColumn(), editorClass);
        menu.addSeparator ();
        JMenuItem filter = menu.CreateMenuItem ("FILTER", "Filtern", ' ', null, null);
        menu.addSeparator ();
        JMenuItem delAll = menu.CreateMenuItem ("DEL_ALL", "Alle Löschen", ' ', null, null);

        filter.addActionListener(new ActionListener (){
            public void actionPerformed(ActionEvent event ){
                filter ();
            }
        });

        delAll.addActionListener(new ActionListener (){
            public void actionPerformed(ActionEvent event ){
                handleDeleteAll ();
            }
        });
    }

    public void setSelection (){
        // The no-argument form delegates with resetSearch = true.
        setSelection (true);
    }

    public void setSelection (boolean resetSearch){

    }

    protected abstract void handleDeleteAll();

    public abstract void filter ();

    public void setBookingType(String bookingType) {
        this.BookingType = bookingType;
    }

    public String getBookingType() {
        return this.BookingType;
    }

    public JxPopupMenu getMenu (){
        return menu;
    }

    public void close() {
    }

}
