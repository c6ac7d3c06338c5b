/*
 * Manual booking table built on BookingList with booking type "MAN". It is set up either through
 * initComponent after the empty constructor, or directly by the navigator constructor. Both paths
 * set the model, point the navigator's search at the token column, build the header and enable
 * sorting. Single deletes need confirmation and remove one booking. Delete-all removes every row
 * with a nonzero id under one commit, collecting errors instead of stopping.
 */
package gui.element.list;

import data.ManualBooking;
import data.model.list.ManualBookingModel;

import gui.dialog.ManualBookingEditor;
import gui.dialog.ManualBookingFilter;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

@SuppressWarnings("serial")
public class ManualBookingList extends BookingList {

	/**
	 * Does nothing by itself; the table is only usable once initComponent has run.
	 */
	public ManualBookingList() {
	}

	@Override
	public void initComponent() {
		// The parent setup runs first, so the booking type, model and header set here come after
		// it.
		super.initComponent();		
		this.setBookingType("MAN");
		this.setJxModel(new ManualBookingModel(globals.getDBConn()));
		if ( navigator != null ) {
			this.setNavigator(navigator);
			this.navigator.setSearchColumn(this.getColumnIndex("token"));
		}
		this.initHeader();
		this.setSortable(true);
	}	
	

	public ManualBookingList(ListNavigator navigator) throws Exception {
		super(navigator, ManualBookingEditor.class);
		this.setBookingType("MAN");
		this.setJxModel(new ManualBookingModel(globals.getDBConn()));
		if ( navigator != null ) {
			this.setNavigator(navigator);
			navigator.setSearchColumn(this.getColumn("token").getModelIndex());
		}
		this.initHeader();
		this.setSortable(true);
	}
	
	@Override
	public void filter() {
		// Passes the current primary key value and this table to the filter dialog.
		new ManualBookingFilter(this.getPrimaryIntegerValue(), this);
	}
	
	@Override
	public void handleDelete() {
		try {
			// Deletion needs a selected row whose booking_id is positive and an explicit Yes;
			// otherwise nothing changes.
			if ( this.getSelectedParameter() != null && this.getSelectedParameter().getIntValue("booking_id") > 0 ) {
				if ( JOptionPane.showConfirmDialog(this.getRootPane(), "Diese Buchung wirklich löschen", "Achtung", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
					ManualBooking booking = new ManualBooking(this.getSelectedParameter().getIntValue("booking_id"));
					booking.deleteData();
					this.requery();
				}
			}
		} catch ( Exception e ) {
			log.error(e.getMessage());
			JOptionPane.showMessageDialog(this.getRootPane(), e.getMessage(), "Fehler beim Löschen der Buchung", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	protected void handleDeleteAll() {
		int confirm = JOptionPane.showConfirmDialog(this.getRootPane(), "Wirklich alle manuellen Buchungen löschen?");
		// The dialog offers Yes, No and Cancel. OK_OPTION has the same value as YES_OPTION, so
		// only Yes starts the deletion.
		if ( confirm == JOptionPane.OK_OPTION ) {
			Exception error = null;
			for ( int i=0; i<this.getRowCount(); i++ ) {
				// The first column is read as the booking id, and rows where it is 0 are skipped.
				if ( this.getIntegerValueAt(i, 0) != 0 ) {
					int bookingID = this.getIntegerValueAt(i, 0);
					try {
					    ManualBooking booking = new ManualBooking(bookingID);
					    // A failing row is logged and skipped, and the loop goes on; deletes run with
					    // false and the connection is committed once after the loop. The last error
					    // is shown once after the requery.
					    booking.deleteData(false);
					    booking = null;
					} catch ( Exception e ) {
						log.error(e.getMessage());
						error = e;
					};
				}
			}
			// The commit and requery run even when some rows failed, so successful deletes are
			// kept.
			globals.getDBConn().commit();
			this.requery();
			if ( error != null ) {
				JOptionPane.showMessageDialog(this.getRootPane(), error.getMessage(), "Fehler beim Löschen der Buchung", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	@Override
	protected void initSortOrder() {
		// The token column gets its own NumericComparator, and the list opens sorted by
		// booking_number ascending.
		sorter.setComparator(this.getColumn("token").getModelIndex(), new NumericComparator());
		this.setDefaultSortedColumn("booking_number", SortOrder.ASCENDING);
	}
	
	protected void initHeader() {
		this.hideColumn("booking_id");
		this.addPrimaryColumn("booking_id");
		this.getColumn("booking_number").setPreferredWidth(58);
		this.getColumn("booking_number").setCellRenderer(new NumberRenderer());
		this.getColumn("token").setPreferredWidth(92);
		this.getColumn("token").setCellRenderer(new NumberRenderer());
		this.getColumn("booking_time").setPreferredWidth(155);
		// Booking times are shown down to milliseconds, with a comma before the three millisecond
		// digits.
		this.getColumn("booking_time").setCellRenderer(new TimestampRenderer("yyyy-MM-dd HH:mm:ss,SSS"));
		this.getColumn("start_flag").setPreferredWidth(44);
		this.getColumn("start_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		this.getColumn("status").setPreferredWidth(44);
		this.getColumn("status").setCellRenderer(new AlignCenterRenderer());
	}
	
	@Override
	public void close() {
	}
}
