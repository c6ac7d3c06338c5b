/*
 * Configures the result table for a single race, filled from IMRaceResultListModel over the shared
 * database connection. The model must be set before init(), because init() calls initHeader(),
 * which reads the columns by name. Sorting is disabled, so the model's row order and the place
 * numbering shown by SequenceRenderer stay aligned. The layout matches IMMixedResultList except
 * that racing_time is shown at a fixed 90 px and fastest_lap appears after last_lap.
 */
package gui.element.list;

import data.model.list.IMRaceResultListModel;

public class IMRaceResultList extends IMResultList {

	public IMRaceResultList() {
		// Setting the model first matters: init() builds the header from the columns of this
		// model.
		setJxModel(new IMRaceResultListModel(globals.getDBConn()));
		init();
	}

	@Override
	protected void initSortOrder() {
		// Keeps rows in the order delivered by the model, so a header click cannot reorder the
		// standings.
		setSortable(false);
	}

	@Override
	protected void initHeader() {

		// team_id is hidden yet registered as the primary column, which the popup menu and the
		// penalty action in IMResultList rely on.
		hideColumn("team_id");
		addPrimaryColumn("team_id");

		getColumn("place").setMinWidth(40);
		getColumn("place").setMaxWidth(40);
		getColumn("place").setCellRenderer(new SequenceRenderer(true));

		getColumn("team_number").setMinWidth(55);
		getColumn("team_number").setMaxWidth(55);
		getColumn("team_number").setCellRenderer(new NumberRenderer());

		getColumn("team_class").setMinWidth(25);
		getColumn("team_class").setMaxWidth(25);
		getColumn("team_class").setCellRenderer(new AlignCenterRenderer());

		getColumn("nation").setMinWidth(25);
		getColumn("nation").setMaxWidth(25);
		getColumn("nation").setCellRenderer(new NationRenderer());

		getColumn("party_name").setPreferredWidth(150);
		getColumn("teamname").setPreferredWidth(150);

		// Unlike the mixed list, the total racing time is visible here, fixed at 90 px.
		getColumn("racing_time").setMinWidth(90);
		getColumn("racing_time").setMaxWidth(90);
		getColumn("racing_time").setCellRenderer(new TimeRenderer());

		// deficit is the only resizable numeric column: 30 to 80 px, starting at 60.
		getColumn("deficit").setMinWidth(30);
		getColumn("deficit").setMaxWidth(80);
		getColumn("deficit").setPreferredWidth(60);
		getColumn("deficit").setCellRenderer(new AlignRightRenderer());

		// class_deficit is fetched but kept out of view.
		hideColumn("class_deficit");

		getColumn("laps").setMinWidth(50);
		getColumn("laps").setMaxWidth(50);
		getColumn("laps").setCellRenderer(new NumberRenderer());

		getColumn("laps_in").setMinWidth(50);
		getColumn("laps_in").setMaxWidth(50);
		getColumn("laps_in").setCellRenderer(new DecimalRenderer());

		getColumn("last_lap").setMinWidth(80);
		getColumn("last_lap").setMaxWidth(80);
		getColumn("last_lap").setCellRenderer(new TimeRenderer());

		getColumn("fastest_lap").setMinWidth(80);
		getColumn("fastest_lap").setMaxWidth(80);
		getColumn("fastest_lap").setCellRenderer(new TimeRenderer());

		getColumn("avg_lap").setMinWidth(80);
		getColumn("avg_lap").setMaxWidth(80);
		getColumn("avg_lap").setCellRenderer(new TimeRenderer());

		getColumn("finished_flag").setMinWidth(35);
		getColumn("finished_flag").setMaxWidth(35);
		getColumn("finished_flag").setCellRenderer(new CheckBoxRenderer("Y"));

		// penalty gets only a minimum and preferred width, so it may grow when the table is
		// widened.
		getColumn("penalty").setMinWidth(40);
		getColumn("penalty").setPreferredWidth(40);

		getColumn("out_flag").setMinWidth(35);
		getColumn("out_flag").setMaxWidth(35);
		getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));
	}
}
