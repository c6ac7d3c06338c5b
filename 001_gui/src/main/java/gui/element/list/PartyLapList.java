/*
 * Shows the bookings of one party for a race as a lap table, and lets the user refresh it, edit a
 * booking or jump to the booking manager filtered on that booking's token. The race id, team
 * number and lap filter flag live in the inherited parameter. Requery first fills the party laps
 * for the set race and then reloads the table. A right click stores the clicked row's booking id
 * in the popup menu, and the menu actions read it back from there; a double left click edits the
 * booking directly. The booking type picks the dialog: MAN opens the manual editor and TERM the
 * terminal editor.
 */
package gui.element.list;

import config.Config;

import data.Booking;
import data.DefaultBooking;
import data.Laps;
import data.Race;
import data.model.list.PartyLapListModel;

import global.Globals;
import global.Parameter;

import gui.dialog.ManualBookingEditor;
import gui.dialog.TerminalBookingEditor;
import gui.element.JxPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import de.obbevo.util.Nvl;

/**
 * Uebersicht aller bekannten Teilnehmer to manage laps.
 * 
 * 
 */

public class PartyLapList extends JxTable {

	/**
	 * Shared application state, used here for the database connection, the config and the main
	 * menu.
	 */
	private transient Globals globals = Globals.getInstance();
	
	/**
	 * Kept as a field because its action listener swaps the item's label each time the filter is
	 * toggled.
	 */
	private JMenuItem lapFilter;
	
	/**
	 * Label shown while the filter is off, offering to turn it back on; the other label is shown
	 * while the filter is on.
	 */
	private final String lapFilterActivateLabel   = "Rundenminimums ausblenden";
	private final String lapFilterDeactivateLabel = "Alle Runden anzeigen";
	
	/**
	 * A single popup shared by all right clicks; its primary key carries the booking id from the
	 * click to the chosen menu action.
	 */
	private JxPopupMenu menu = new JxPopupMenu();
	
	public PartyLapList () {
		super();
		
		// Runs before the model is set, so it creates the parameter first; the list starts with
		// the filter on, which matches the initial menu label below.
		setLapFilterActive(true);
		
		setJxModel(new PartyLapListModel(globals.getDBConn()));
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Set Header
		initHeader();
		
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event){
				if (SwingUtilities.isRightMouseButton(event)) {
					Point p = event.getPoint();
					int row = rowAtPoint(p);
					int bookingID = 0;
					try {
						// If this lookup throws, for example for a click outside any row,
						// bookingID stays 0 and the context menu disables its booking entries.
						bookingID = getIntegerValueAt(row,0);
						log.debug("BookingID: "+bookingID);
						// Also selects the clicked row, so the right-clicked booking stays
						// highlighted while the menu is open.
						addRowSelectionInterval(row, row);
					} catch (Exception e) { }
					menu.setPrimaryKey(bookingID);
					showContextMenu(event.getX(), event.getY(),bookingID);
				}
				if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2){
                    Point p = event.getPoint();
                    int row = rowAtPoint(p);
                    int bookingID = 0;
                    try {
                        bookingID = getIntegerValueAt(row,0);
                    } catch (Exception e) { }
                    // Zero means no booking id could be read, so no editor opens.
                    if(bookingID != 0) updateBooking(bookingID);
                }
			}
		});
		
		JMenuItem refresh = menu.CreateMenuItem("REFRESH","Aktualisieren",' ',null,null);
		menu.addSeparator();
		JMenuItem upd = menu.CreateMenuItem("UPD","Ändern",' ',null,null);
		JMenuItem booking = menu.CreateMenuItem("BOOKING","Buchungen filtern",' ',null,null);
		menu.addSeparator();
		// Starts with the deactivate label because the constructor has already turned the filter
		// on.
		lapFilter = menu.CreateMenuItem("LAP_FILTER",lapFilterDeactivateLabel,' ',null,null);
		
		refresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				requery();
			}
		});
		
		booking.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				openBookingManager(menu.getPrimaryKey());
			}
		});
		
		upd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updateBooking(menu.getPrimaryKey());
			}
		});

        lapFilter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	// Flips the stored flag, shows the label for the opposite action and reloads the
            	// table so it reflects the new state.
            	if(isLapFilterActive()) {
            		setLapFilterActive(false);
            		lapFilter.setText(lapFilterActivateLabel);
                    requery();
            	} else {
            		setLapFilterActive(true);
            		lapFilter.setText(lapFilterDeactivateLabel);
                    requery();
            	}
            }
        });
	}
	
	@Override
	public void requery() {
		int raceID = getRaceID();
		try {
			// -1 means no parameter is set yet; in that case only the table reload runs.
			if(raceID != -1) {
				// Fills the party laps for this race before super.requery(), so the reload runs
				// after the fill.
				Laps laps = new Laps("PARTY_LAP");
				laps.fillLaps(raceID);
			}
			
			super.requery();
			
		} catch(Exception e) {
			// Exceptions from either step are logged and shown to the user in an error dialog.
			log.error(e.getMessage(),e);
			JOptionPane.showMessageDialog(this,e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Retrieve the race id.
	 * 
	 */
	public int getRaceID() {
		// With no parameter this returns -1, and requery uses that value to skip the lap fill.
		if(this.parameter==null) return -1;  
		return this.parameter.getIntValue("race_id");
	}
	
	/**
	 * Set the race id to the passed value.
	 * 
	 * @param raceID
	 */
	public void setRaceID(int raceID) {
		// Creates the parameter on first use, so race id, team number and lap filter all share one
		// object.
		if(this.parameter==null) this.parameter = new Parameter();
		this.parameter.setValue("race_id",raceID);
	}		
	
	/**
	 * Retrieve the team number of the selected team.
	 * 
	 */
	public int getTeamNumber() {
		if(this.parameter==null) return -1;  
		return this.parameter.getIntValue("team_number");
	}
	
	/**
	 * Set the team number to the passed value.
	 * 
	 * @param teamNumber
	 */
	public void setTeamNumber(int teamNumber) {
		if(this.parameter==null) this.parameter = new Parameter();
		this.parameter.setValue("team_number",teamNumber);
	}
	
    /**
     * Retrieve whether lap filter is active.
     * 
     */
    public boolean isLapFilterActive() {
    	// The flag is stored as 1 or 0 under lap_filter; with no parameter the filter counts as
    	// off.
    	if(this.parameter==null) return false;
    	return this.parameter.getIntValue("lap_filter")==1; 
    }
    
    /**
     * Set lap filter activation property
     * 
     */
    public void setLapFilterActive(boolean isLapFilterActive) {
		if(this.parameter==null) this.parameter = new Parameter();
		if(isLapFilterActive) this.parameter.setValue("lap_filter",1);
		else                  this.parameter.setValue("lap_filter",0);
    }
	
	/**
	 * Ascending booking time puts the earliest booking in row 0. The start/finish renderer needs
	 * this, because it derives the lap number from the view row.
	 */
	protected void initSortOrder() {
		setDefaultSortedColumn( "booking_time",SortOrder.ASCENDING);	
	}	
	
	protected void initHeader() {
		hideColumn("booking_id");
		// Hidden, but registered as the primary column, so it still serves as the row key.
		addPrimaryColumn("booking_id");

		// Lap renderer
		getColumn("lab").setMinWidth(40);
		getColumn("lab").setMaxWidth(40);
		try {
			// The header is built in the constructor, so the race id set at that moment decides
			// the renderer. Any exception while loading the race falls back to the plain sequence
			// renderer.
			if((new Race(getRaceID())).getLapProfile().equals("START_FINISH")) {
				getColumn("lab").setCellRenderer(new StartFinishSequenceRenderer());
			} else {
				getColumn("lab").setCellRenderer(new SequenceRenderer(0));
			}
		} catch (Exception e) {
			getColumn("lab").setCellRenderer(new SequenceRenderer(0));
		}	
		
		getColumn("booking_time").setMinWidth(145);
		getColumn("booking_time").setMaxWidth(145);
		// Shows the full date and the time down to milliseconds.
		getColumn("booking_time").setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));		
		getColumn("token").setMinWidth(40);
		getColumn("token").setPreferredWidth(50);
		getColumn("lap_time").setMinWidth(80);
		getColumn("lap_time").setMaxWidth(80);
		getColumn("lap_time").setCellRenderer(new TimeRenderer());
		hideColumn("status_flag");
	}	
	
	//*******************************************************************************************************
	// Column StartFinishSequence Renderer
	//*******************************************************************************************************

	/**
	 * Renderer to display the sequence lap number.
	 * 
	 */
	private class StartFinishSequenceRenderer extends NumberRenderer {
		/**
		 * Offset and step of the half-lap count: each row after the start adds half a lap.
		 */
		private double start = 0.5D;
		private double step  = 0.5D; 
		
		public StartFinishSequenceRenderer() {
			super();
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			String Value;
			
			// the start booking is lap 0, every further booking counts half a lap
			if(Nvl.nvl(value.toString(),"").isEmpty()) {
				Value = "";
			} else {
				try {
					// Reads the token in the same row. The token column's model index is converted
					// to a view index because JTable.getValueAt takes view coordinates. A START
					// token always shows lap 0.
					if(Nvl.nvl(table.getValueAt(row,table.convertColumnIndexToView(getColumn("token").getModelIndex())).toString(),"").equalsIgnoreCase("START")) {
						Value = "0";
					} else {
						// Math.round rounds halves up: row 0 gives round(0.5)=1, row 1
						// round(1.0)=1, row 2 round(1.5)=2 and row 3 round(2.0)=2, so every two
						// bookings make one lap.
						Value = ""+Math.round(start + (step * row));
					}
				} catch (NullPointerException e) {
					// If the token cell or its value is null, the bare start value is shown as
					// text, which is 0.5.
					Value = ""+start;
				}
			}
			return super.getTableCellRendererComponent(table, Value, isSelected, hasFocus, row, column);
		}
	}	
	
	private JxPopupMenu showContextMenu(int posx,int posy,int bookingID) {
		
		// Booking id 0 means no row was hit, so edit and filter are disabled; refresh and the lap
		// filter toggle stay usable.
		if(bookingID == 0) {
			menu.disableMenuEntry("BOOKING");
			menu.disableMenuEntry("UPD");
		} else {
			menu.enableMenuEntry("BOOKING");
			menu.enableMenuEntry("UPD");
		}
		
		menu.setPrimaryKey(bookingID);
		
		menu.show(this,posx,posy);
        return menu;
	}
	
	/**
	 * Open the update booking dialog. 
	 * 
	 * @param bookingID to open
	 */
	protected void updateBooking(int bookingID) {
		try {
			// The booking is loaded only to learn its type; the editor receives just the booking
			// id. Types other than MAN and TERM open nothing.
			Booking booking = new DefaultBooking(bookingID);
			log.debug("BookingType: " + booking.getBookingType());
			
			if (booking.getBookingType().equals("MAN")) {
				new ManualBookingEditor(this,Parameter.createSimple("booking_id", Integer.valueOf(bookingID)));
			} else if (booking.getBookingType().equals("TERM")) {
				new TerminalBookingEditor(this,Parameter.createSimple("booking_id", Integer.valueOf(bookingID)));
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void openBookingManager(int bookingID) {
		try {
			Booking booking = new DefaultBooking(bookingID);
			log.debug("BookingType: " + booking.getBookingType());
			Config config = globals.getConfig();
			
			if (booking.getBookingType().equals("MAN")) { // manual booking
			    // For manual bookings the token becomes the team number filter, and for terminal
			    // bookings it becomes the transponder filter. In both cases the matching tab
			    // position is stored as the active tab.
			    config.setProperty("ManualBookingFilterTeamNumber", booking.getToken());
                int pos = config.getIntegerProperty("ManualBookingTabPos");
	            config.setProperty("BookingActiveTabPos",""+pos);
	            // The config is saved before the booking manager opens, so the filter and the tab
	            // are set when it opens.
	            config.saveConfig();
				globals.getMainMenu().openBookingManager();
			} else if (booking.getBookingType().equals("TERM")) { // terminal booking
	            config.setProperty("TerminalBookingFilterTransponderNumber", booking.getToken());
                int pos = config.getIntegerProperty("TerminalBookingTabPos");
                config.setProperty("BookingActiveTabPos",""+pos);
                config.saveConfig();
                globals.getMainMenu().openBookingManager();
			}
			
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}


	@Override
	public void close() {
	}
}
