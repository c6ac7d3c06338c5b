/*
 * Sets up the IMResultList variant ranked by fastest lap, using IMFastestLapResultListModel on the
 * global database connection. The model is set before init() is called, and sorting is disabled
 * only through initSortOrder. Compared with FastestLapResultList, its header adds deficit and
 * last_lap columns, hides class_deficit and shows lap_time 80 pixels wide with TimeRenderer(true,
 * true). It also sets up no membership_flag column.
 */
package gui.element.list;

import data.model.list.IMFastestLapResultListModel;

import gui.element.list.common.JxTable;

public class IMFastestLapResultList extends IMResultList {

	/**
	 * Konstruktor
	 */
	public IMFastestLapResultList() 
	{
		setJxModel(new IMFastestLapResultListModel( globals.getDBConn() ) );
		init();
	}
	
	@Override
	protected void initSortOrder() {
		// keine Sortierung	
		setSortable(false);
	}

	@Override
	protected void initHeader()
	{
		// team_id is kept as the hidden primary key of each row.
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
        
        getColumn("lap_time").setMinWidth(80);
        getColumn("lap_time").setMaxWidth(80);
        getColumn("lap_time").setCellRenderer( new JxTable.TimeRenderer(true, true) );

        // The deficit column can stretch from 30 to 80 pixels, starts at 60, and is right-aligned.
        getColumn("deficit").setMinWidth(30);
        getColumn("deficit").setMaxWidth(80);
        getColumn("deficit").setPreferredWidth( 60 );
        getColumn("deficit").setCellRenderer( new JxTable.AlignRightRenderer() );
        // class_deficit stays in the model but is not displayed.
        hideColumn("class_deficit");
        
        getColumn("last_lap").setMinWidth(80);
        getColumn("last_lap").setMaxWidth(80);
        getColumn("last_lap").setCellRenderer( new JxTable.TimeRenderer() );
        
		getColumn("penalty").setMinWidth(40);
        getColumn("penalty").setPreferredWidth( 40 );
        
        getColumn("out_flag").setMinWidth(35);
        getColumn("out_flag").setMaxWidth(35);
        getColumn("out_flag").setCellRenderer( new JxTable.CheckBoxRenderer( "Y" ) );
	}
	
	
	
}
