/*
 * Reuses the race selection table with a model for bulk export of races. It swaps the model after
 * the superclass constructor and keeps race_id as a hidden primary column with a narrow,
 * number-rendered race_number column.
 */
package gui.element.list;

import data.model.list.BulkExportRaceListModel;

import gui.element.list.common.JxTable;

public class BulkExportRaceSelectList  extends RaceSelectList{

    public BulkExportRaceSelectList() throws Exception{

        // Runs after the RaceSelectList constructor, so this model replaces whatever model the
        // parent installed.
        setJxModel(new BulkExportRaceListModel(globals.getDBConn()) );
    }

    public void initHeader() {
        addPrimaryColumn("race_id");
        hideColumn("race_id");

        getColumn("race_number").setPreferredWidth(40);
        getColumn("race_number").setCellRenderer(new JxTable.NumberRenderer());
    }
}
