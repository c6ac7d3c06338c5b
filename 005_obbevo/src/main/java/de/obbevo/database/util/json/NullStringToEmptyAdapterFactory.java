/*
 * A TypeAdapterFactory that gives Gson a String adapter mapping both a JSON null and a Java null
 * to an empty string. For every other type it returns null, so Gson goes on to its other adapters.
 */
package de.obbevo.database.util.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a null String as "" (and reads a JSON null String as ""); other types keep Gson's adapters.
 */
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <U> TypeAdapter<U> create(Gson gson, TypeToken<U> type) {
        // Returning null tells Gson this factory does not handle the type; the raw type must be
        // exactly String.
        if (type.getRawType() != String.class) return null;
        return (TypeAdapter<U>) new StringAdapter();
    }

    private static class StringAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                // The null token must be consumed, or the reader would stay on it and the next
                // read would fail.
                reader.nextNull();
                return "";
            }
            // nextString also returns a JSON number as its text, so a numeric value read into a
            // String field is accepted.
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            // A null value is written as an empty string, so serialized output never holds a JSON
            // null for a String.
            writer.value(value == null ? "" : value);
        }
    }
}
