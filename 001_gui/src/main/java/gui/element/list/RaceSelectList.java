/*
 * Offers the races of the current event for multi-row selection, using the same RaceListModel as
 * RaceList but showing fewer columns. It reloads whenever RACE_UPDATED is published, for example
 * after a race is deleted, and close() drops that subscription.
 */
package gui.element.list;

import data.model.list.RaceListModel;

import global.Globals;
import global.Parameter;

import gui.element.list.common.JxTable;

import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class RaceSelectList extends JxTable {
    protected transient Globals globals = Globals.getInstance();

    public RaceSelectList() throws Exception {
        setJxModel(new RaceListModel(globals.getDBConn()));
        // The event filter is taken from Globals once, at construction, so this list follows the
        // event that was current when it was built.
        setParameter(Parameter.createSimple("event_id", globals.getCurrentEventID()));

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setShowVerticalLines(false);
    }

    @Override
    protected void initSortOrder() {
        setDefaultSortedColumn("race_number", SortOrder.ASCENDING);
    }

    @Override
    public void initHeader() {
        // race_id is kept as the hidden primary column, and the date and minimum-round columns are
        // hidden, so the visible rows identify each race mainly by its number.
        addPrimaryColumn("race_id");
        hideColumn("race_id");
        hideColumn("start_date");
        hideColumn("end_date");
        hideColumn("round_minimum");

        getColumn("race_number").setPreferredWidth(40);
        getColumn("race_number").setCellRenderer(new NumberRenderer());
    }

    @Override
    public void close() {
        EventBus.unsubscribe("RACE_UPDATED", this);
    }

    @EventTopicSubscriber(topic = "RACE_UPDATED")
    public void onEventUpdated(String topic, Integer id) {
        // The published race ID is ignored; the whole list is reloaded with its existing event
        // parameter.
        requery();
    }

}
