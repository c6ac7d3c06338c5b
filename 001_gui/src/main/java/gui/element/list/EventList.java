/*
 * Lists events in a single-selection table over the global database connection and keeps the
 * application's current event ID in step with the selection in both directions. Selecting a row
 * stores its primary key as the current event. An EVENT_ID_CHANGED message selects the matching
 * row when it differs from the selection. Deleting asks for confirmation, requeries and then
 * publishes EVENT_UPDATED.
 */
package gui.element.list;

import data.Event;
import data.model.list.EventListModel;

import global.Globals;
import global.Parameter;

import gui.common.Closeable;
import gui.common.Deleteable;
import gui.dialog.EventEditor;
import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class EventList extends JxTable implements Deleteable, Closeable
{
	protected Globals globals = Globals.getInstance();
	private JxPopupMenu menu ;
	
	/**
	 * Konstruktor
	 * 
	 * @throws Exception
	 */
	public EventList() throws Exception
	{
		setJxModel( new EventListModel( globals.getDBConn() ) );
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        initHeader();
        
        getSelectionModel().addListSelectionListener( new DefaultSelectionListener(){
            @Override
            public void valueChanged( ListSelectionEvent e ) 
            {
                // Only the final selection event is handled. An ID of 0, including after a failed
                // read, leaves the current event unchanged.
                if( !e.getValueIsAdjusting() ) 
                {
                    int identity = 0;
                    
                    try {
                    	identity = getIntegerValueAt( getSelectedRow(), getSimplePrimaryColumn() );
                    } catch (Exception e1) {
						log.error(e1.getMessage(), e1);
					}
                    
                    if( identity != 0 ) 
                    {
                    	globals.setCurrentEventID(identity);
                    }
                }
                     
                // The superclass handler runs for every event, whether it is still adjusting or
                // not.
                super.valueChanged(e);
            }
        });
        
        menu = new DefaultPopupMenu(this, getSimplePrimaryColumn(), EventEditor.class) {};
	}


	@Override
	protected void initSortOrder() {
		setSortable( false );
	}


	@Override
	protected void initHeader() {
		hideColumn("event_id");
		addPrimaryColumn("event_id");
		
	}

    /**
     * Spezieller Löschhandler, der erst eine Rückfrage stellt.
     */
	@Override
    public void handleDelete()
    {
    	try
    	{
	    	int id = getPrimaryIntegerValue();
	    
    		// Only a positive ID with a Yes answer deletes anything. Any exception, including one
    		// from reading the ID, is logged and shown.
    		if( id > 0
    		 && JOptionPane.showConfirmDialog( 
    				 this.getRootPane(), 
    				 "Die Veranstaltung wirklich löschen?\nAlle Läufe und Teilnehmer dieser Veranstaltung werden ebenfalls gelöscht.", 
    				 "Achtung", JOptionPane.YES_NO_OPTION
    			) == JOptionPane.YES_OPTION 
    		  )
			{
    			Event event = new Event( id );
    			event.deleteData();
    			event = null;
    			
    			requery();
    			/*
				 * Event publizieren, dass sich eine Veranstaltung geändert hat.
				 */
    			EventBus.publish( "EVENT_UPDATED", globals.getCurrentEventID() );
			}
    	}
    	catch( Exception e )
    	{
    		log.error(e.getMessage());
    		JOptionPane.showMessageDialog( this.getRootPane(), e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE );
    	}
    }
    
    @EventTopicSubscriber(topic="EVENT_ID_CHANGED")
    public void onEventChanged( String topic, Integer id ) 
    {
		// A null ID is ignored, and the row is only reselected when its event_id differs from the
		// one already selected.
		if( id != null && 
			( getSelectedParameter() == null 
			  || getSelectedParameter().getIntValue( "event_id" ) != id.intValue()
			)
		) 
		{
			setSelectedParameter( Parameter.createSimple( "event_id", id.intValue() ) );
		}
    }

	@Override
	public void close() 
	{
		EventBus.unsubscribe( "EVENT_ID_CHANGED", this );	
	}

}
