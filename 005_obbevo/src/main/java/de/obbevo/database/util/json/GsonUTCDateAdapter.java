/*
 * A Gson adapter pair that writes Dates as UTC text in a millisecond ISO pattern with a literal Z,
 * and parses the same pattern back. Both directions share one SimpleDateFormat set to UTC and lock
 * it through synchronized methods.
 */
package de.obbevo.database.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes and reads dates as UTC ISO-8601 text, e.g. 2024-05-01T10:00:00.000Z.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private final DateFormat dateFormat;

    public GsonUTCDateAdapter() {
        // Z is a quoted literal, not a zone field, so the zone comes only from the setting below;
        // text with an offset such as +02:00 does not match the literal and fails to parse.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without UTC here, the JVM's default zone would shift the written clock time.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // SimpleDateFormat is not thread-safe, so both directions lock it.
    @Override
    public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(dateFormat.format(date));
    }

    @Override
    public synchronized Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        try {
            // For example, "2024-05-01T10:00:00.000Z" parses to 10:00 UTC on that day, whatever
            // the JVM's zone is.
            return dateFormat.parse(json.getAsString());
        } catch (ParseException e) {
            // The checked ParseException is wrapped so Gson reports it as its own unchecked JSON
            // error.
            throw new JsonParseException(e);
        }
    }
}
