/*
 * Lists boxes from the current database, sorted by box number, with a popup menu. Through
 * DefaultPopupMenu, keyed on box_id, the menu offers BoxEditor and an extra "Autom. erstellen"
 * entry that opens BoxAutoEditor. Insert and auto-create are enabled only while a race is current.
 * Deleting goes through handleDelete, which removes the Box row by its primary id and then
 * requeries the table. Errors are logged and shown to the user.
 */
package gui.element.list;

import data.Box;
import data.model.list.BoxListModel;

import global.Globals;

import gui.common.Deleteable;
import gui.dialog.BoxAutoEditor;
import gui.dialog.BoxEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

public class BoxList  extends JxTable implements Deleteable {

    /**
     * Command name of the auto-create menu entry, used both to create it and to toggle its enabled
     * state.
     */
    public static final String AUTO = "AUTO";

    protected Globals globals = Globals.getInstance();

    public BoxList() {
        setJxModel(new BoxListModel(globals.getDBConn()) );

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSortable(true);
        initHeader();

        super.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

        // DefaultPopupMenu uses box_id to identify the row and BoxEditor for editing.
        menu = new DefaultPopupMenu(this, "box_id", BoxEditor.class){
            protected void showContextMenu(int posx, int posy) {
                // A current race id of 0 means no race is chosen, so neither inserting nor
                // auto-creating a box is offered.
                if (globals.getCurrentRaceID() == 0){
                    this.disableMenuEntry("INSERT");
                    this.disableMenuEntry(AUTO);
                }
                else{
                    this.enableMenuEntry("INSERT");
                    this.enableMenuEntry(AUTO);
                }
                super.showContextMenu(posx,posy);
            }} ;
        menu.addSeparator();
        JMenuItem auto = menu.CreateMenuItem (AUTO, "Autom. erstellen", ' ', null, null);

        auto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event ){
                autoBox();
            } });
    }

    public void setSelection (){

    }

    private void autoBox() {
        // The list is passed as owner, so the editor can act on or refresh this table.
        new BoxAutoEditor(BoxList.this);
    }

    public void handleDelete() {
        try {
            // A non-positive id, e.g. with no row selected, skips deletion silently.
            int id = getPrimaryIntegerValue();
            if (id > 0){
                Box box = new Box (id);
                box.deleteData();
                // Requery only after a successful delete, so the table drops the removed box.
                this.requery();
            }
        } catch (Exception e) {
            // Any failure from loading or deleting the Box is logged and shown in a "Fehler"
            // dialog instead of propagating.
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void initSortOrder() {
        setDefaultSortedColumn("box_number", SortOrder.ASCENDING);
    }


    protected void initHeader() {

        // box_id is hidden but kept as the primary column that getPrimaryIntegerValue reads.
        hideColumn("box_id");
        addPrimaryColumn("box_id");

        getColumn("box_number").setPreferredWidth(20);
        getColumn("box_number").setCellRenderer(new NumberRenderer());
    }

    public void close() {
    }
}
