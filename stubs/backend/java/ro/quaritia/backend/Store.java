/*
 * Part of the web service stand-in: its one store, in memory. Each table is a list of JSON rows,
 * first filled from the resource seed/<table>.json when there is one.
 */
package ro.quaritia.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

    private static final Map<String, List<JSONObject>> TABLES = new HashMap<>();

    private Store() {
    }

    public static synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = TABLES.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream("seed/" + name + ".json")) {
                if (in != null) {
                    JSONArray seed = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (int i = 0; i < seed.length(); i++) {
                        rows.add(seed.getJSONObject(i));
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("seed/" + name + ".json", e);
            }
            TABLES.put(name, rows);
        }
        return rows;
    }

    /** The rows whose keys equal the values, compared as text: where("t", "key1", value1, ...). */
    public static synchronized List<JSONObject> where(String name, Object... keysAndValues) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(name)) {
            boolean match = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                match &= String.valueOf(keysAndValues[i + 1]).equals(row.optString((String) keysAndValues[i], null));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    public static synchronized int nextId(String name, String idKey) {
        int max = 0;
        for (JSONObject row : table(name)) {
            max = Math.max(max, row.optInt(idKey));
        }
        return max + 1;
    }

    public static synchronized void reset() {
        TABLES.clear();
    }
}
