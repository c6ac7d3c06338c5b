/*
 * Checks that a Gson built with the null-string and UTC date adapters writes ErrorMessage nulls as
 * empty strings and turns a Date into UTC text and back.
 */
package de.obbevo.data;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.obbevo.database.util.json.GsonUTCDateAdapter;
import de.obbevo.database.util.json.NullStringToEmptyAdapterFactory;

import java.sql.SQLException;
import java.util.Date;

import org.junit.Test;

/** ErrorMessage and dates through the adapters, built as ResultService builds its Gson. */
public class ErrorMessageJsonTest {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<Object>())
            .registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();

    @Test
    public void nullStringsAreWrittenEmpty() {
        // A RuntimeException without a message leaves both fields null, and the adapter factory
        // writes each as "".
        assertEquals("{\"code\":\"\",\"message\":\"\"}", gson.toJson(new ErrorMessage(new RuntimeException())));
        // An SQLException without state still writes code as ""
        assertEquals("{\"code\":\"\",\"message\":\"kaputt\"}", gson.toJson(new ErrorMessage(new SQLException("kaputt"))));
        assertEquals("{\"code\":\"08001\",\"message\":\"x\"}", gson.toJson(new ErrorMessage(new SQLException("x", "08001"))));
    }

    @Test
    public void datesAreUtcText() {
        Date date = new Date(1714557600123L);
        // Milliseconds survive the round trip, so the adapter keeps three fractional digits and
        // the Z suffix.
        assertEquals("\"2024-05-01T10:00:00.123Z\"", gson.toJson(date));
        assertEquals(date, gson.fromJson("\"2024-05-01T10:00:00.123Z\"", Date.class));
    }
}
