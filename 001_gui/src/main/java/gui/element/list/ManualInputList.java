/*
 * Manual input variant of the booking list. After the inherited setup it swaps in its own model,
 * builds a smaller header, turns sorting off and removes the filter entry from the menu. The token
 * column is drawn with TeamNumberRenderer. That renderer checks whether a team with the shown
 * number exists in the race held in the table's parameter. It paints the number red when the check
 * passes.
 */
package gui.element.list;

import data.Team;
import data.model.list.ManualInputListModel;

import gui.dialog.ManualBookingEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class ManualInputList extends ManualBookingList {

	public ManualInputList() throws Exception {
	}
	
	@Override
	public void initComponent() {
		super.initComponent();
		this.setJxModel(new ManualInputListModel(globals.getDBConn()));		
		this.initHeader();
		this.setSortable(false);
		// Edits from the popup menu open the manual booking editor.
		this.menu.setEditorClass(ManualBookingEditor.class);
		this.removeMenuItem(menu, "FILTER", true);
	}
	
	@Override
	protected void initSortOrder() {
		this.setSortable(false);
	}
	
	@Override
	protected void initHeader() {
		this.hideColumn("booking_id");
		this.addPrimaryColumn("booking_id");
		this.getColumn("token").setPreferredWidth(100);
		this.getColumn("token").setCellRenderer(new TeamNumberRenderer());
	}

	public class TeamNumberRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
			     Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// This runs for every painted cell, so each call builds a Team and runs its existence
			// check.
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setFont(new Font("Arial", Font.BOLD, 14));
			// Clearing the colour first means only a passing check below leaves the text red.
			label.setForeground(null);
			try {
				// A missing parameter, text that is not a whole number or a failing checkExists
				// each throw, leaving the default colour.
				int raceId = parameter.getIntValue("race_id");
				Team team = new Team();
				team.setTeamNumber(Integer.parseInt(label.getText()));
				team.setRaceID(raceId);
				team.checkExists();
				label.setForeground(Color.RED);
			} catch ( Exception e ) { };

			JPanel panel = new JPanel();
			// The negative top inset pulls the label two pixels upward inside its panel.
			panel.setBorder(BorderFactory.createEmptyBorder(-2, 2, 2, 2));
			
			panel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));
			// The panel takes over the label's selected or normal background, so the centred label
			// still shows the row state.
			panel.setBackground(label.getBackground());
			label.setBackground(null);
			panel.add(label);
			
			return panel;
	     }  
	}
}
