/*
 * Lists a race's team classes from RaceTeamClassListModel with multiple selection. Sorting is
 * disabled, and the sort-order and header hooks are left empty, so the column setup is not changed
 * here.
 */
package gui.element.list;

import data.model.list.RaceTeamClassListModel;

import gui.element.list.common.CommonTeamClassList;

import javax.swing.ListSelectionModel;

public class RaceTeamClassList extends CommonTeamClassList {

    public RaceTeamClassList() {
        setJxModel(new RaceTeamClassListModel(globals.getDBConn()));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setSortable(false);
    }

    @Override
    public void initSortOrder() {

    }

    @Override
    public void initHeader() {

    }
}
