/*
 * Mixed result table built on ResultList. After the parent constructor it installs a mixed result
 * model, calls init and keeps sorting off so rows stay in model order. Its header hides team_id
 * but keeps it as the primary key. Most narrow columns are fixed by equal minimum and maximum
 * widths, and each column gets a renderer suited to its content.
 */
package gui.element.list;

import data.model.list.MixedResultListModel;

@SuppressWarnings("serial")
public class MixedResultList extends ResultList {
	
	public MixedResultList() {
		super();
		this.setJxModel(new MixedResultListModel(globals.getDBConn()));
		this.init();
		this.setSortable(false);
	}
	
	@Override
	protected void initSortOrder() {
		this.setSortable(false);		
	}

	@Override
	protected void initHeader() {
		this.hideColumn("team_id");
		this.addPrimaryColumn("team_id");

		this.getColumn("place").setMinWidth(40);
		this.getColumn("place").setMaxWidth(40);
		// place goes through SequenceRenderer with true rather than a number renderer.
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
				
		this.getColumn("fastest_lap_time").setMinWidth(90);
		this.getColumn("fastest_lap_time").setMaxWidth(90);
		// The fastest lap is fixed at 90 pixels and drawn with TimeRenderer.
		this.getColumn("fastest_lap_time").setCellRenderer(new TimeRenderer());

		this.getColumn("laps").setMinWidth(50);
		this.getColumn("laps").setMaxWidth(50);
		this.getColumn("laps").setCellRenderer(new NumberRenderer());
		
		this.getColumn("laps_in").setMinWidth(50);
		this.getColumn("laps_in").setMaxWidth(50);
		// laps_in uses DecimalRenderer while laps uses NumberRenderer.
		this.getColumn("laps_in").setCellRenderer(new DecimalRenderer());
		
		this.getColumn("finished_flag").setMinWidth(35);
		this.getColumn("finished_flag").setMaxWidth(35);
		// Each of the three flag columns passes "Y" to CheckBoxRenderer.
		this.getColumn("finished_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		
		this.getColumn("penalty").setMinWidth(40);
		// penalty has a minimum and preferred width but no maximum, so it can still widen with the
		// table.
		this.getColumn("penalty").setPreferredWidth(40);

		this.getColumn("out_flag").setMinWidth(35);
		this.getColumn("out_flag").setMaxWidth(35);
		this.getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));

		this.getColumn("membership_flag").setMinWidth(25);
		this.getColumn("membership_flag").setMaxWidth(25);
		this.getColumn("membership_flag").setCellRenderer(new CheckBoxRenderer("Y"));
	}
}
