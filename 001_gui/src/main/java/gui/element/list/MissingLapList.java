/*
 * Table of missing laps for one race, whose id is held in the table's parameter. requery first
 * fills the final laps for that race, then reloads the model. A right click selects the row under
 * the pointer and opens the menu with that row's team number as key. A double left click opens the
 * party lap manager for that number. The menu offers a refresh and the same lap view. Team numbers
 * are read from view column 1 and fall back to an empty string when that read fails.
 */
package gui.element.list;

import data.Laps;
import data.model.list.MissingLapListModel;

import global.Globals;
import global.Parameter;

import gui.element.JxPopupMenu;
import gui.element.list.common.JxTable;
import gui.manager.PartyLapManager;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class MissingLapList extends JxTable {
	private transient Globals globals = Globals.getInstance();
	
	/**
	 * The menu is filled in the constructor with a REFRESH and a PLAP entry.
	 */
	private JxPopupMenu menu = new JxPopupMenu();
	

	public MissingLapList() {
		super();
		this.setSortable(false);
		this.setJxModel(new MissingLapListModel(globals.getDBConn()));
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.initHeader();

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				if (SwingUtilities.isRightMouseButton(event)) {
					Point p = event.getPoint();
					int row = rowAtPoint(p);
					String teamNumber = "";
					// If the pointer is not over a row or the cell is null, the lookup throws and
					// the key stays empty, which later disables PLAP.
					try {
						teamNumber = getValueAt(row, 1).toString();
						addRowSelectionInterval(row, row);
					} catch(Exception e) {
						;
					}
					
					menu.setPrimaryKeyString(teamNumber);
					showContextMenu(event.getX(), event.getY(), teamNumber);
				}
				if (SwingUtilities.isLeftMouseButton(event)) {
					if (event.getClickCount() == 2) {
						Point p = event.getPoint();
						int row = rowAtPoint(p);
						String teamNumber = "";
						try {
							teamNumber = getValueAt(row, 1).toString();
						} catch(Exception e) {
							;
						}
						// The manager is opened even when the team number is empty.
						openPartyLapsManager(teamNumber);
					}
				}
			}
		});
		
		JMenuItem refresh = menu.CreateMenuItem("REFRESH", "Aktualisieren", ' ', null, null);
		menu.addSeparator();
		JMenuItem plap = menu.CreateMenuItem("PLAP", "Einzelrunden anzeigen", ' ', null, null);
		
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				requery();
			}
		});

		plap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				openPartyLapsManager(menu.getPrimaryKeyString());
			}
		});
	}

	@Override
	public void requery() {
		// getRaceID gives -1 when no parameter was set, and then only the plain requery runs.
		int raceID = this.getRaceID();
		try {
			if ( raceID != -1 ) {
				// Filling comes before super.requery; an exception from either step skips the rest
				// and is logged and shown in a dialog.
				Laps laps = new Laps("FINAL");
				laps.fillLaps(raceID);
			}
			super.requery();
		} catch ( Exception e ) {
			log.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void openPartyLapsManager(String teamNumber) {
		// The main menu supplies the manager, then the team number is put into its search field
		// and the search runs as if entered by hand.
		PartyLapManager manager = globals.getMainMenu().openPartyLapsManager();
		manager.getTeamNumberInput().getTextField().setText(teamNumber);
		manager.handleSearch();
	}

	@Override
	protected void initSortOrder() {
	}

	@Override
	protected void initHeader() {
		this.hideColumn("booking_id");
		
		this.getColumn("team_number").setPreferredWidth(40);
		this.getColumn("team_number").setCellRenderer(new NumberRenderer());

		this.getColumn("lap_time").setPreferredWidth(80);
		this.getColumn("lap_time").setCellRenderer(new TimeRenderer());

		this.getColumn("avg_lap_time").setPreferredWidth(80);
		this.getColumn("avg_lap_time").setCellRenderer(new TimeRenderer());
	}

	private JxPopupMenu showContextMenu(int posx, int posy, String teamNumber) {
		// An empty key, as from a click beside the rows, disables the single-lap entry.
		if ( teamNumber.isEmpty() ) {
			menu.disableMenuEntry("PLAP");
		} else {			
			menu.enableMenuEntry("PLAP");
		}
		menu.setPrimaryKeyString(teamNumber);
		menu.show(this, posx, posy);
		return menu;
	}
	

	@Override
	public void close() {
	}
	
	public int getRaceID() {
		// -1 stands for no race set, and requery uses it to skip filling laps.
		if ( this.parameter == null ) return -1;
		return this.parameter.getIntValue("race_id");
	}
	
	public void setRaceID(int raceID) {
		// The parameter is created on first use, so a race id can be set before any other
		// parameter exists.
		if ( this.parameter == null ) this.parameter = new Parameter();
		this.parameter.setValue("race_id", raceID);
	}
}
