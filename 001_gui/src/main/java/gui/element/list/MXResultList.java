/*
 * Lists team results from the global database connection in a single-selection table.
 * initSortOrder switches sorting off, so rows keep the order the model delivers. The popup menu is
 * keyed on the hidden team_id column and, unlike the definition list, gets no editor class.
 * initHeader fixes the width of the narrow columns by giving each the same minimum and maximum.
 * The two name columns only get a preferred width and can still stretch.
 */
package gui.element.list;

import data.model.list.MXResultListModel;

import global.Globals;

import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public class MXResultList extends JxTable {
	protected Globals globals = Globals.getInstance();
	
	public MXResultList() {
		this.setJxModel(new MXResultListModel(globals.getDBConn()));
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The header is built right after the model because its columns are looked up by name from
		// that model.
		this.initHeader();
		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		this.menu = new DefaultPopupMenu(this, "team_id");
	}

	private JxPopupMenu showContextMenu(int posx, int posy) {
		menu.show(this, posx, posy);
		return menu;
	}


	@Override
	protected void initSortOrder() {
		this.setSortable(false);
	}

	public void setSelection() {
	}

	@Override
	protected void initHeader() {
		this.hideColumn("team_id");
		// team_id is hidden but kept as the primary column, so the menu can still read the row
		// key.
		this.addPrimaryColumn("team_id");

		this.getColumn("place").setMinWidth(40);
		this.getColumn("place").setMaxWidth(40);
		// place is drawn through SequenceRenderer with true instead of the plain number renderer
		// used for the other numeric columns.
		this.getColumn("place").setCellRenderer(new SequenceRenderer(true));

		this.getColumn("team_number").setMinWidth(55);
		this.getColumn("team_number").setMaxWidth(55);
		this.getColumn("team_number").setCellRenderer(new NumberRenderer());

		this.getColumn("team_class").setMinWidth(25);
		this.getColumn("team_class").setMaxWidth(25);
		this.getColumn("team_class").setCellRenderer(new AlignCenterRenderer());
		
		this.getColumn("nation").setMinWidth(25);
		this.getColumn("nation").setMaxWidth(25);
		this.getColumn("nation").setCellRenderer(new NationRenderer());

		this.getColumn("party_name").setPreferredWidth(150);
		this.getColumn("teamname").setPreferredWidth(150);
				
		this.getColumn("points1").setMinWidth(50);
		this.getColumn("points1").setMaxWidth(50);
		this.getColumn("points1").setCellRenderer(new NumberRenderer());
		
		this.getColumn("points2").setMinWidth(50);
		this.getColumn("points2").setMaxWidth(50);
		this.getColumn("points2").setCellRenderer(new NumberRenderer());
		
		this.getColumn("points3").setMinWidth(50);
		this.getColumn("points3").setMaxWidth(50);
		this.getColumn("points3").setCellRenderer(new NumberRenderer());
		
		// The total gets 70 pixels, wider than the 50 given to each of the three points columns.
		this.getColumn("points_all").setMinWidth(70);
		this.getColumn("points_all").setMaxWidth(70);
		this.getColumn("points_all").setCellRenderer(new NumberRenderer());
	}

	@Override
	public void close() {
	}	
}
