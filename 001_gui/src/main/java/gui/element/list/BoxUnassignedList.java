/*
 * Lists the teams not yet assigned to a box, from the current database, with single-row selection
 * sorted by team number. The popup's "Hinzufügen" and "Alle Hinzufügen" entries are enabled only
 * when a race is current and the selected row has a positive team_id. No actions are attached
 * here. The owner takes the menu items from the getters and wires the add behaviour itself.
 */
package gui.element.list;

import data.model.list.BoxUnassignedListModel;

import global.Globals;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

public class BoxUnassignedList extends JxTable {

    public static final String ADD = "ADD";
    public static final String ADD_ALL = "ADD_ALL";

    protected Globals globals = Globals.getInstance();

    private JMenuItem addMenuItem;
    private JMenuItem addAllMenuItem;

    public BoxUnassignedList() {

        setJxModel(new BoxUnassignedListModel(globals.getDBConn()));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initHeader();

        super.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

        // Entry state is recomputed each time the popup opens rather than once at construction.
        menu = new DefaultPopupMenu(this) {
            protected void showContextMenu(int posx, int posy) {
                // For example, with race id 3 and a selected team_id of 12 both add entries are
                // enabled. With race id 0 they are disabled whatever row is selected.
                if (globals.getCurrentRaceID() > 0 && getIntegerValueAt(getSelectedRow (), "team_id") > 0){
                    menu.enableMenuEntry(ADD);
                    menu.enableMenuEntry(ADD_ALL);
                }
                else{
                    menu.disableMenuEntry(ADD);
                    menu.disableMenuEntry(ADD_ALL);
                }
                super.showContextMenu(posx,posy);
            } };
        menu.addSeparator ();
        addMenuItem = menu.CreateMenuItem (ADD, "Hinzufügen", ' ', null, null);
        addAllMenuItem = menu.CreateMenuItem (ADD_ALL, "Alle Hinzufügen", ' ', null, null);

        this.setSortable(true);
        // The default sort is set directly here, so the initSortOrder hook stays empty.
        this.setDefaultSortedColumn("team_number", SortOrder.ASCENDING);
    }

    public void setSelection (){

    }

    /**
     * The owning view registers its listener on this item to perform the single add.
     */
    public JMenuItem getAddMenuItem (){
        return addMenuItem;
    }

    public JMenuItem getAddAllMenuItem (){
        return addAllMenuItem;
    }

    protected void initSortOrder() {
    }

    protected void initHeader() {

        // Hidden from display but registered as primary, so team_id remains readable for the
        // enable check.
        hideColumn("team_id");
        addPrimaryColumn("team_id");

        getColumn("team_number").setPreferredWidth(20);
        getColumn("team_number").setCellRenderer(new NumberRenderer());
        getColumn("team_class").setPreferredWidth(10);
        getColumn("team_class").setCellRenderer(new AlignCenterRenderer());
        getColumn("party_name").setPreferredWidth(200);
    }

    public void close() {
    }
}
