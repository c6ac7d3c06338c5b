/*
 * Lists the teams assigned to boxes, read from the current database connection, with a single-row
 * selection sorted by team number. Its popup menu gets "Entfernen" and "Alle Entfernen" entries.
 * These are enabled only while a race is current and the selected row carries a positive team_id.
 * This class attaches no actions to them. The owner fetches the items through the getters and
 * registers its own listeners.
 */
package gui.element.list;

import data.model.list.BoxAssignedListModel;

import global.Globals;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

public class BoxAssignedList extends JxTable {

    public static final String REMOVE = "REMOVE";
    public static final String REMOVE_ALL = "REMOVE_ALL";

    /**
     * transient keeps the shared Globals singleton out of Java serialization of this component.
     */
    protected transient Globals globals = Globals.getInstance();

    private JMenuItem removeMenuItem;
    private JMenuItem removeAllMenuItem;

    public BoxAssignedList() {

        setJxModel(new BoxAssignedListModel(globals.getDBConn()));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        initHeader();

        super.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());

        // The anonymous subclass re-evaluates entry state on every popup, so it reflects the race
        // and row at the moment of the right-click.
        menu = new DefaultPopupMenu(this) {
            protected void showContextMenu(int posx, int posy) {
                // Both conditions must hold. With no current race (id 0) or a row without a
                // positive team_id, both remove entries are disabled.
                if (globals.getCurrentRaceID() > 0 && getIntegerValueAt(getSelectedRow (), "team_id") > 0) {
                    menu.enableMenuEntry(REMOVE);
                    menu.enableMenuEntry(REMOVE_ALL);
                } else {
                    menu.disableMenuEntry(REMOVE);
                    menu.disableMenuEntry(REMOVE_ALL);
                }
                super.showContextMenu(posx, posy);
            } };
        menu.addSeparator();
        removeMenuItem = menu.CreateMenuItem(REMOVE, "Entfernen", ' ', null, null);
        removeAllMenuItem = menu.CreateMenuItem(REMOVE_ALL, "Alle Entfernen", ' ', null, null);

        this.setSortable(true);
        // The default sort is set here directly, which is why initSortOrder below stays empty.
        this.setDefaultSortedColumn("team_number", SortOrder.ASCENDING);

    }

    public void setSelection() {
    }

    public JMenuItem getRemoveMenuItem() {
        return removeMenuItem;
    }

    public JMenuItem getRemoveAllMenuItem() {
        return removeAllMenuItem;
    }

    /**
     * Left empty because the constructor already applies team_number ascending.
     */
    protected void initSortOrder() {
    }

    protected void initHeader() {
        // team_id is hidden from view but still registered as the primary column, so
        // getIntegerValueAt(..., "team_id") and row identity keep working.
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
