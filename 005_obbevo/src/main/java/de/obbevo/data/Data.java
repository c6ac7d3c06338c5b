/*
 * Serializes any subclass instance to JSON through one Gson per instance, which writes Date fields
 * with a UTC date adapter.
 */
package de.obbevo.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.obbevo.database.util.json.GsonUTCDateAdapter;

import java.util.Date;

public abstract class Data {
    /**
     * Marked transient so Gson leaves this field out of the JSON output.
     */
    protected final transient Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
            .create();

    public String toJson() {
        return gson.toJson(this);
    }
}
