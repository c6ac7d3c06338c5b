/*
 * Team class table on the global connection that lets several separate row ranges be selected.
 * Sorting is off and the header and sort hooks do nothing, so columns appear exactly as the model
 * gives them.
 */
package gui.element.list;

import data.model.list.MXTeamClassListModel;

import gui.element.list.common.CommonTeamClassList;

import javax.swing.ListSelectionModel;

public class MXTeamClassList extends CommonTeamClassList {

	public MXTeamClassList() {
		this.setJxModel(new MXTeamClassListModel(globals.getDBConn()));
		this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.setSortable(false);
	}
	
	@Override
	public void initSortOrder() {
	}

	@Override
	public void initHeader() {
	}

}
