/*
 * Sets up a ResultList variant that ranks teams by fastest lap, using FastestLapResultListModel on
 * the global database connection with sorting turned off. The model is set before init() is
 * called. initHeader lays out the columns: team_id is hidden as the primary key, place, number,
 * class, nation and the flag columns get fixed narrow widths, and lap_time is shown as a time.
 */
package gui.element.list;

import data.model.list.FastestLapResultListModel;

import gui.element.list.common.JxTable;

public class FastestLapResultList extends ResultList
{
	/**
	 * Konstruktor
	 */
	public FastestLapResultList()
	{
		setJxModel(new FastestLapResultListModel( globals.getDBConn() ) );
		init();
		
		// Sorting is switched off again after init(), on top of the call in initSortOrder.
		setSortable(false);
	}

	@Override
	protected void initSortOrder() {
		// keine Sortierung	
		setSortable(false);
	}
	@Override
	protected void initHeader()
	{
		hideColumn( "team_id" );
		addPrimaryColumn( "team_id" );
		
		getColumn("place").setMinWidth(40);
		getColumn("place").setMaxWidth(40);
        getColumn("place").setCellRenderer( new JxTable.SequenceRenderer( true ) );
        
        getColumn("team_number").setMinWidth(55);
        getColumn("team_number").setMaxWidth(55);
        getColumn("team_number").setCellRenderer( new JxTable.NumberRenderer() );
        
        getColumn("team_class").setMinWidth(25);
		getColumn("team_class").setMaxWidth(25);
        getColumn("team_class").setCellRenderer( new JxTable.AlignCenterRenderer() );
        
        getColumn("nation").setMinWidth(25);
        getColumn("nation").setMaxWidth(25);
        getColumn("nation").setCellRenderer( new JxTable.NationRenderer() );
        
        getColumn("party_name").setPreferredWidth( 150 );
        getColumn("teamname"  ).setPreferredWidth( 150 );
        
        getColumn("lap_time").setMinWidth(90);
        getColumn("lap_time").setMaxWidth(90);
        getColumn("lap_time").setCellRenderer( new JxTable.TimeRenderer(true) );
        
        getColumn("penalty").setMinWidth(40);
        getColumn("penalty").setPreferredWidth( 40 );
        
        getColumn("out_flag").setMinWidth(35);
        getColumn("out_flag").setMaxWidth(35);
        // Both flag columns render as checkboxes that are ticked for "Y".
        getColumn("out_flag").setCellRenderer( new JxTable.CheckBoxRenderer( "Y" ) );
        
        getColumn("membership_flag").setMinWidth(25);
        getColumn("membership_flag").setMaxWidth(25);
        getColumn("membership_flag").setCellRenderer( new JxTable.CheckBoxRenderer( "Y" ) );
	}
	
	
	
}
