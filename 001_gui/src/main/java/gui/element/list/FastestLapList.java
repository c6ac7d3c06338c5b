/*
 * Shows the fastest laps for one race in an unsortable single-selection table. The race comes from
 * the race_id entry of the inherited parameter. Each requery first runs Laps("FINAL").fillLaps for
 * that race, then the superclass reloads the rows, and failures are logged and shown.
 */
package gui.element.list;

import data.Laps;
import data.model.list.FastestLapListModel;

import global.Globals;
import global.Parameter;

import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

/**
 * Schnellste Runde
 */
public class FastestLapList extends JxTable {

	protected transient Globals globals = Globals.getInstance();
	
	public FastestLapList()
	{
		super();
		
		setSortable(false);
		
        setJxModel( new FastestLapListModel( globals.getDBConn() ) );             
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		initHeader();
	}
	
	@Override
	public void requery()
	{
		try
		{
			Laps laps = new Laps("FINAL");
			laps.fillLaps(getRaceID());
			super.requery();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public int getRaceID()
	{
		// Returns -1 when no race has been set.
		if (parameter == null)
			return -1;
		else
			return parameter.getIntValue("race_id");
	}
	public void setRaceID(int raceID)
	{
		// The parameter is created on first use, so setRaceID works before any other parameter
		// exists.
		if (parameter == null)
			parameter = new Parameter();
		parameter.setValue("race_id", raceID);
	}
	
	@Override
	protected void initSortOrder() {
		// keine Sortierung	
	}

	@Override
	protected void initHeader()
	{
        getColumn("team_number").setMinWidth(40);    
        getColumn("booking_time")  .setMinWidth(155);
        getColumn("booking_time")  .setMaxWidth(155);
        // Booking times are shown down to milliseconds, so the column is fixed at 155 pixels wide.
        getColumn("booking_time")  .setCellRenderer( new JxTable.TimestampRenderer( "dd.MM.yyyy HH:mm:ss,SSS" ) );
        
        getColumn("lap_time")  .setMinWidth(90);
        getColumn("lap_time")  .setMaxWidth(90);
        getColumn("lap_time")  .setCellRenderer( new JxTable.TimeRenderer() );
	}
	
	@Override
	public void close() { }

}
