/*
 * Shows terminal bookings from TerminalBookingModel as a sortable BookingList with booking type
 * TERM, using TerminalBookingEditor for rows. A single delete asks first, then removes the row's
 * booking by booking_id. Delete-all removes each listed booking without a commit per row and
 * commits once at the end. Filtering opens TerminalBookingFilter for the selected primary id.
 */
package gui.element.list;

import data.TerminalBooking;
import data.model.list.TerminalBookingModel;

import gui.dialog.TerminalBookingEditor;
import gui.dialog.TerminalBookingFilter;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

public class TerminalBookingList extends BookingList {

	public TerminalBookingList(final ListNavigator listNavigator) throws Exception {

		super(listNavigator, TerminalBookingEditor.class);

		// The type and model are set before the navigator and header, because the search column
		// and the header both look up columns by name in this model.
		this.setBookingType("TERM");
		this.setJxModel(new TerminalBookingModel(this.globals.getDBConn()));
		// A null navigator is allowed; in that case no search column is set.
		if (listNavigator != null)
		{
			this.setNavigator(listNavigator);
			this.getNavigator().setSearchColumn(this.getColumnIndex("token"));
		}
		this.initHeader();
		this.setSortable(true);
	}

	@Override
	public void filter() {
		new TerminalBookingFilter(this.getPrimaryIntegerValue(), this);
	}

	@Override
	public void handleDelete() {
		try {
			// Only a positive booking_id is deleted, and only after Yes. Here deleteData() is
			// called without an argument, unlike in the delete-all loop.
			if ((this.getSelectedParameter().getIntValue("booking_id") > 0)) {
				if (JOptionPane.showConfirmDialog(this.getRootPane(),
						"Diese Buchung wirklich löschen", "Achtung",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					TerminalBooking booking = new TerminalBooking(this.getSelectedParameter().getIntValue("booking_id"));
					booking.deleteData();
					this.requery();
				}
			}
		} catch (final Exception e) {
			this.log.error(e.getMessage());
			// A failure in reading, deleting or requerying is logged and shown with a message
			// prefix, and no requery follows.
			JOptionPane.showMessageDialog(
					this.getRootPane(),
					"Fehler beim Löschen der Buchung: " + e.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	protected void handleDeleteAll() {
		// The default option type offers Yes, No and Cancel. Any answer except Yes leaves the list
		// unchanged.
		final int confirm = JOptionPane.showConfirmDialog(this.getRootPane(),
				"Wirklich alle Terminal-Buchungen löschen?");
		if (confirm == JOptionPane.YES_OPTION) {
			Exception error = null;
			for (int i = 0; i < this.getRowCount(); i++) {
				// Column 0 holds the booking id, and rows with id 0 are skipped. Each row is
				// deleted with deleteData(false), failures are logged and the last one is shown
				// after the requery, and one commit follows the loop.
				if (this.getIntegerValueAt(i, 0) != 0) {
					final int bookingID = this.getIntegerValueAt(i, 0);
					try {
				 		TerminalBooking booking = new TerminalBooking(bookingID);
				 		booking.deleteData(false);
				 		booking = null;
					} catch (final Exception e) {
						this.log.error(e.getMessage());
						error = e;
					}
				}
			}
			this.globals.getDBConn().commit();
			this.requery();
			if (error != null) {
				JOptionPane.showMessageDialog(this.getRootPane(), "Fehler beim Löschen der Buchung: " + error.getMessage(),
						"Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	protected void initSortOrder() {
		this.setDefaultSortedColumn("booking_number", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {

		this.hideColumn("booking_id");
		this.addPrimaryColumn("booking_id");

		this.getColumn("booking_number").setPreferredWidth(58);
		this.getColumn("booking_number").setCellRenderer(new NumberRenderer());
		this.getColumn("token").setPreferredWidth(200);
		// Booking times are rendered down to milliseconds.
		this.getColumn("booking_time").setPreferredWidth(140);
		this.getColumn("booking_time").setCellRenderer(
				new TimestampRenderer("yyyy-MM-dd HH:mm:ss,SSS"));
		this.getColumn("start_flag").setPreferredWidth(44);
		this.getColumn("start_flag").setCellRenderer(new CheckBoxRenderer("Y"));

		this.getColumn("status").setPreferredWidth(44);
		this.getColumn("status").setCellRenderer(new AlignCenterRenderer());

	}
}
