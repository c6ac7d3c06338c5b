package de.obbevo.database.meta;

import de.obbevo.database.meta.tables.Headers;
import de.obbevo.database.meta.tables.Laps;
import de.obbevo.database.meta.tables.Results;

/**
 * Convenience access to all tables.
 */
public class Tables {

    /**
     * The table <code>HEADERS</code>.
     */
    public static final Headers headers = Headers.headers;

    /**
     * The table <code>LAPS</code>.
     */
    public static final Laps laps = Laps.laps;

    /**
     * The table <code>RESULTS</code>.
     */
    public static final Results results = Results.results;
}
