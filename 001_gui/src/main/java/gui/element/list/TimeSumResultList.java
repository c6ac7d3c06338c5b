/*
 * Shows summed racing results in a single-selection, unsortable table backed by a
 * TimeSumResultListModel on the global database connection. The constructor sets the model before
 * calling initHeader, because initHeader looks up every column by name and those columns must
 * already exist. The team_id column is hidden but registered as the primary column, and the popup
 * menu is keyed on that same column. Each laps column and racing time column, for suffixes 1, 2, 3
 * and _all, gets a fixed width and a number or time renderer.
 */
package gui.element.list;

import data.model.list.TimeSumResultListModel;

import global.Globals;

import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.ListSelectionModel;

public class TimeSumResultList extends JxTable {

	protected Globals globals = Globals.getInstance();

	public TimeSumResultList() {
		// The model has to be in place before initHeader runs, otherwise getColumn finds none of
		// the named columns.
		this.setJxModel(new TimeSumResultListModel(globals.getDBConn()));
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.initHeader();
		this.getSelectionModel().addListSelectionListener(
				new DefaultSelectionListener());
		// The menu uses "team_id", the same column initHeader registers as primary, so menu
		// actions act on the selected team's id.
		this.menu = new DefaultPopupMenu(this, "team_id");
	}

	@SuppressWarnings("unused")
	private JxPopupMenu showContextMenu(int posx, int posy) {
		this.menu.show(this, posx, posy);
		return this.menu;
	}

	@Override
	protected void initSortOrder() {
		// Sorting is switched off, so rows keep the order in which the model delivers them.
		this.setSortable(false);
	}

	public void setSelection() {

	}

	@Override
	protected void initHeader() {
		// Hiding team_id does not stop it from being the primary column, so the id stays readable
		// for the selected row without being shown.
		this.hideColumn("team_id");
		this.addPrimaryColumn("team_id");

		// Setting the same minimum and maximum width pins the column at that width, here 40
		// pixels.
		this.getColumn("place").setMinWidth(40);
		this.getColumn("place").setMaxWidth(40);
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

		// Laps and racing time come in pairs for suffixes 1, 2, 3 and _all: each laps column is
		// fixed at 50 pixels with a NumberRenderer, and each time column at 80 pixels with a
		// TimeRenderer.
		this.getColumn("laps_in1").setMinWidth(50);
		this.getColumn("laps_in1").setMaxWidth(50);
		this.getColumn("laps_in1").setCellRenderer(new NumberRenderer());

		this.getColumn("racing_time1").setMinWidth(80);
		this.getColumn("racing_time1").setMaxWidth(80);
		this.getColumn("racing_time1").setCellRenderer(new TimeRenderer());

		this.getColumn("laps_in2").setMinWidth(50);
		this.getColumn("laps_in2").setMaxWidth(50);
		this.getColumn("laps_in2").setCellRenderer(new NumberRenderer());

		this.getColumn("racing_time2").setMinWidth(80);
		this.getColumn("racing_time2").setMaxWidth(80);
		this.getColumn("racing_time2").setCellRenderer(new TimeRenderer());

		this.getColumn("laps_in3").setMinWidth(50);
		this.getColumn("laps_in3").setMaxWidth(50);
		this.getColumn("laps_in3").setCellRenderer(new NumberRenderer());

		this.getColumn("racing_time3").setMinWidth(80);
		this.getColumn("racing_time3").setMaxWidth(80);
		this.getColumn("racing_time3").setCellRenderer(new TimeRenderer());

		this.getColumn("laps_in_all").setMinWidth(50);
		this.getColumn("laps_in_all").setMaxWidth(50);
		this.getColumn("laps_in_all").setCellRenderer(new NumberRenderer());

		this.getColumn("racing_time_all").setMinWidth(80);
		this.getColumn("racing_time_all").setMaxWidth(80);
		this.getColumn("racing_time_all").setCellRenderer(new TimeRenderer());
	}

	@Override
	public void close() {

	}
}
