/*
 * Lists teams with a flag showing whether they carry a penalty, searchable by team number through
 * the ListNavigator passed in. It reloads whenever PENALTY_UPDATED is published, which PenaltyList
 * does after a delete. Close unsubscribes it from that topic.
 */
package gui.element.list;

import data.model.list.PenaltyTeamListModel;

import global.Globals;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

/**
 * List of teams that are available for selecting.
 * 
 * 
 */

public class PenaltyTeamList extends JxTable {
	
	protected Globals globals = Globals.getInstance();

	public PenaltyTeamList(ListNavigator navigator) throws Exception  {
		super();
		setJxModel(new PenaltyTeamListModel(globals.getDBConn()));

		setNavigator(navigator);
		// The navigator searches on the model index of team_number, so typing looks up start
		// numbers.
		navigator.setSearchColumn(this.getJxModel().getColumnIndex("team_number"));
		
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		menu = new DefaultPopupMenu(this);
	}

	protected void initSortOrder() {
		// A numeric comparator makes team numbers sort as numbers, so 2 comes before 10 instead of
		// after it.
		sorter.setComparator(getColumn("team_number").getModelIndex(),new NumericComparator());
		setDefaultSortedColumn( "team_number",SortOrder.ASCENDING);	
	}	
	
	protected void initHeader() {

		hideColumn("team_id");
		addPrimaryColumn("team_id");
		
		// Startnummer
		getColumn("team_number").setMinWidth(50);
		getColumn("team_number").setPreferredWidth(50);
		getColumn("team_number").setCellRenderer(new NumberRenderer());
		
		// Penalty
		getColumn("penalty").setMinWidth(50);
		getColumn("penalty").setPreferredWidth(50);
		getColumn("penalty").setCellRenderer(new CheckBoxRenderer("Y"));

		// A large preferred width lets the party name take the space left over by the narrow
		// columns.
		getColumn("party_name").setPreferredWidth(2000);
		
	}

	@EventTopicSubscriber(topic="PENALTY_UPDATED")
	public void onPenaltyUpdated( String topic,Integer id ) {
		requery();
	}
	
	@Override
	public void close() {
		EventBus.unsubscribe("PENALTY_UPDATED", this);
	}
}
