/*
 * Shows a race's result table through RaceResultListModel, using the context menu and team actions
 * inherited from ResultList. Sorting is turned off so the rows keep the order the model delivers,
 * with places numbered by a sequence renderer.
 */
package gui.element.list;

import data.model.list.RaceResultListModel;

import gui.element.list.common.JxTable;

public class RaceResultList extends ResultList {

    public RaceResultList() {
        // The model has to be set before init(), because init() calls initHeader(), which looks up
        // this model's columns by name.
        setJxModel(new RaceResultListModel(globals.getDBConn()));
        init();
        setSortable(false);
    }

    @Override
    protected void initSortOrder() {
        // Sorting is switched off here as well as in the constructor, so the sort-order hook
        // cannot bring back a sorted view.
        setSortable(false);
    }

    @Override
    protected void initHeader() {
        hideColumn("team_id");
        addPrimaryColumn("team_id");

        // Setting equal minimum and maximum widths fixes these columns to that width, which leaves
        // only party_name and teamname to absorb resizing.
        getColumn("place").setMinWidth(40);
        getColumn("place").setMaxWidth(40);
        getColumn("place").setCellRenderer(new JxTable.SequenceRenderer(true));
        getColumn("team_number").setMinWidth(55);
        getColumn("team_number").setMaxWidth(55);
        getColumn("team_number").setCellRenderer(new NumberRenderer());
        getColumn("team_class").setMinWidth(25);
        getColumn("team_class").setMaxWidth(25);
        getColumn("team_class").setCellRenderer(new AlignCenterRenderer());
        getColumn("nation").setMinWidth(25);
        getColumn("nation").setMaxWidth(25);
        getColumn("nation").setCellRenderer(new NationRenderer());
        getColumn("party_name").setPreferredWidth(150);
        getColumn("teamname").setPreferredWidth(150);
        getColumn("racing_time").setMinWidth(90);
        getColumn("racing_time").setMaxWidth(90);
        getColumn("racing_time").setCellRenderer(new TimeRenderer());
        getColumn("laps").setMinWidth(50);
        getColumn("laps").setMaxWidth(50);
        getColumn("laps").setCellRenderer(new NumberRenderer());
        getColumn("laps_in").setMinWidth(50);
        getColumn("laps_in").setMaxWidth(50);
        getColumn("laps_in").setCellRenderer(new DecimalRenderer());
        getColumn("finished_flag").setMinWidth(35);
        getColumn("finished_flag").setMaxWidth(35);
        // finished_flag, out_flag and membership_flag all use a CheckBoxRenderer built with "Y".
        getColumn("finished_flag").setCellRenderer(new CheckBoxRenderer("Y"));
        getColumn("penalty").setMinWidth(40);
        getColumn("penalty").setPreferredWidth(40);
        getColumn("out_flag").setMinWidth(35);
        getColumn("out_flag").setMaxWidth(35);
        getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));
        getColumn("membership_flag").setMinWidth(25);
        getColumn("membership_flag").setMaxWidth(25);
        getColumn("membership_flag").setCellRenderer(new CheckBoxRenderer("Y"));
    }
}
