/*
 * Shows terminal bookings from TerminalReaderModel, unsorted and without a filter dialog. The list
 * can be narrowed to the gate configured for the terminal profile chosen in a combo box. requery
 * derives the gate and passes it as a booking_address prefix parameter. filterGate flips the
 * filter mode and relabels the GATE menu item before requerying. gateMenuItem is created in
 * initComponent and must exist before the constructor's first filterGate call.
 */
package gui.element.list;

import data.TerminalBooking;
import data.model.list.TerminalReaderModel;

import global.Parameter;

import gui.dialog.TerminalBookingEditor;
import gui.element.combobox.TerminalProfileComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import de.obbevo.util.Nvl;

public class TerminalReaderList extends BookingList {

    private JMenuItem gateMenuItem;
    private TerminalProfileComboBox profileComboBox;
    /**
     * filterGate decides whether requery looks up the profile's gate. gate holds the result, and
     * an empty gate means no gate filter.
     */
    private boolean filterGate = true;
    private String gate = "";
    
    public TerminalReaderList(TerminalProfileComboBox profileComboBox) throws Exception {
        super(null, TerminalBookingEditor.class);

        // The combo box is kept so each requery can read the currently selected profile.
        this.profileComboBox = profileComboBox;
        
        this.setBookingType("TERM");
        this.setJxModel(new TerminalReaderModel(this.globals.getDBConn()));

        this.initHeader();

        // The FILTER entry is removed from the menu, matching the empty filter() below.
        this.removeMenuItem(this.getMenu(), "FILTER", true);

        this.filterGate();
        
    }

    @Override
    public void initComponent() {
        super.initComponent();
        this.menu.addSeparator();
        // The item's text is set by filterGate and names what the next click will do.
        this.gateMenuItem = this.menu.CreateMenuItem("GATE", "", ' ', null, null);
        this.gateMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                filterGate();
            }
        });
    }
    
    // toggles between showing all bookings and only those of the profile's gate
    public void filterGate() {
        // Trace: at the start gate is empty, so filterGate becomes true, the label reads "Alle
        // Buchungen anzeigen", and requery sets gate to the profile's value, say "B". The next
        // click sees "B", sets the mode to false, relabels the item, and requery clears gate. With
        // no profiles registered, gate stays empty and every click keeps the filter on.
        if (this.gate.isEmpty()) {
            filterGate = true;
            this.gateMenuItem.setText("Alle Buchungen anzeigen");
        } else {
            filterGate = false;
            this.gateMenuItem.setText("Buchungen nach Gate filtern");
        }
        this.requery();
    }
        
    @Override
    public void filter() {
        // no filter dialog for this list
    }

    @Override
    public void handleDelete() {
        try {
        	// The selected parameter is checked for null first. Only a positive booking_id
        	// confirmed with Yes is deleted.
        	if ((this.getSelectedParameter() != null) && (this.getSelectedParameter().getIntValue("booking_id") > 0)) {
                if (JOptionPane.showConfirmDialog(this.getRootPane(), "Diese Buchung wirklich löschen", "Achtung",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    TerminalBooking booking = new TerminalBooking(this.getSelectedParameter().getIntValue("booking_id"));
                    booking.deleteData();
                    this.requery();
                }
            }
        } catch (final Exception e) {
            this.log.error(e.getMessage());
            JOptionPane.showMessageDialog(this.getRootPane(), "Fehler beim Löschen der Buchung: " + e.getMessage(),
                    "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected void handleDeleteAll() {
        // As in TerminalBookingList, rows whose id in column 0 is 0 are skipped and each other row
        // uses deleteData(false). Failures are logged, and the last one is shown after the single
        // commit and requery.
        final int confirm = JOptionPane.showConfirmDialog(this.getRootPane(), "Wirklich alle Terminal-Buchungen löschen?");
        if (confirm == JOptionPane.YES_OPTION) {
            Exception error = null;
            for (int i = 0; i < this.getRowCount(); i++) {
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
        // Sorting is switched off instead of setting a default sort order, so rows stay in the
        // model's order.
        this.setSortable(false);
    }

    @Override
    public void requery() {
    	
        // The gate lookup needs filter mode and at least one registered profile. It reads the Gate
        // property of the selected profile's terminal config and passes "A" to Nvl.nvl as the
        // alternative value.
        if (this.filterGate && (this.globals.getTerminalProfileRegister().size() > 0)) {
            this.gate = Nvl.nvl(this.globals.getTerminalProfileRegister().getProfile(this.profileComboBox.getValue()).getTerminal().getConfig().getProperty("Gate"), "A");
        } else {
            this.gate = "";
        }
        
        // The parameter is a prefix pattern: gate "A" gives "A%", and an empty gate gives "%"
        // alone. It is set before super.requery so the reload uses it.
        this.setParameter(Parameter.createSimple("booking_address", this.gate + "%"));
        super.requery();
    }
    
	@Override
    protected void initHeader() {
        this.hideColumn("booking_id");
        this.addPrimaryColumn("booking_id");

        this.getColumn("start_flag").setPreferredWidth(30);
        this.getColumn("start_flag").setCellRenderer(new CheckBoxRenderer("Y"));
        
        // booking_time, address and team_number are fixed in width by equal minimum and maximum
        // widths.
        this.getColumn("booking_time").setMinWidth(145);
        this.getColumn("booking_time").setMaxWidth(145);       
        this.getColumn("booking_time").setCellRenderer(new TimestampRenderer("yyyy-MM-dd HH:mm:ss,SSS"));
        
        this.getColumn("address").setMinWidth(30);
        this.getColumn("address").setMaxWidth(30);
        
        this.getColumn("token").setPreferredWidth(200);
        this.getColumn("team_number").setMinWidth(50);
        this.getColumn("team_number").setMaxWidth(50);
        this.getColumn("team_number").setCellRenderer(new NumberRenderer());

    }
}
