/*
 * Declares two non-unique jOOQ index descriptors: LAPS_N1 on the laps table's team_number column
 * and RESULTS_N1 on the results table's team_class column. The public constants read their values
 * from the nested Indexes0 holder, whose static initializer builds each index through
 * Internal.createIndex.
 */
package de.obbevo.database.meta;

import de.obbevo.database.meta.tables.Laps;
import de.obbevo.database.meta.tables.Results;

import org.jooq.Index;
import org.jooq.OrderField;
import org.jooq.impl.Internal;

/**
 * A class modelling indexes of tables of the default schema.
 */
public class Indexes {

    // -------------------------------------------------------------------------
    // INDEX definitions
    // -------------------------------------------------------------------------

    public static final Index laps_n1 = Indexes0.laps_n1;
    public static final Index results_n1 = Indexes0.results_n1;

    private static class Indexes0 {
        public static Index laps_n1 = Internal.createIndex("LAPS_N1", Laps.laps, new OrderField[]{Laps.laps.team_number}, false);
        public static Index results_n1 = Internal.createIndex("RESULTS_N1", Results.results, new OrderField[]{Results.results.team_class}, false);
    }
}
