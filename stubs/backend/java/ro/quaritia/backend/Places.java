// Stand-in for the web service's saved places (table locations): get_locations.php, save_location.php,
// update_location.php, delete_location.php and my_locations.php, answered per user from the store.
package ro.quaritia.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Places {

    static void register() {
        Backend.register("save_location", form -> {
            JSONObject row = new JSONObject();
            row.put("id", String.valueOf(Store.nextId("locations", "id")));
            row.put("uniqueID", form.get("uniqueID"));
            row.put("numeBalta", form.get("numeBalta"));
            row.put("latitudine", form.get("save_lat"));
            row.put("longitudine", form.get("save_long"));
            row.put("titlu", form.get("save_titlu"));
            row.put("data", now());
            Store.table("locations").add(row);
            return answer(1, "Locatia a fost salvata");
        });
        Backend.register("get_locations", form -> {
            List<JSONObject> rows = Store.where("locations", "numeBalta", form.get("numeBalta"), "uniqueID", form.get("uniqueID"));
            if (rows.isEmpty()) return answer(0, "Nu exista locatii salvate pentru aceasta balta");
            JSONArray locatii = new JSONArray();
            for (JSONObject r : rows) {
                locatii.put(new JSONObject().put("latitudine", r.getString("latitudine"))
                        .put("longitudine", r.getString("longitudine")).put("titlu", r.getString("titlu")));
            }
            return answer(1, "Locatii gasite").put("locatii", locatii);
        });
        Backend.register("my_locations", form -> {
            List<JSONObject> rows = Store.where("locations", "uniqueID", form.get("uniqueID"));
            if (rows.isEmpty()) return answer(0, "Nu exista locatii salvate");
            JSONArray locatii = new JSONArray();
            for (JSONObject r : rows) {
                JSONObject l = new JSONObject();
                for (String k : new String[] {"id", "numeBalta", "latitudine", "longitudine", "titlu", "data"}) l.put(k, r.getString(k));
                locatii.put(l);
            }
            return answer(1, "Locatii gasite").put("locatii", locatii);
        });
        Backend.register("update_location", form -> {
            List<JSONObject> rows = Store.where("locations", "id", form.get("idBalta"), "uniqueID", form.get("uniqueID"));
            if (rows.isEmpty()) return answer(0, "Locatia nu a fost gasita");
            rows.get(0).put("latitudine", form.get("save_lat")).put("longitudine", form.get("save_long"))
                    .put("titlu", form.get("save_titlu")).put("data", now());
            return answer(1, "Locatia a fost actualizata");
        });
        Backend.register("delete_location", form -> {
            List<JSONObject> rows = Store.where("locations", "id", form.get("idBalta"), "uniqueID", form.get("uniqueID"));
            if (rows.isEmpty()) return answer(0, "Locatia nu a fost gasita");
            Store.table("locations").remove(rows.get(0));
            return answer(1, "Locatia a fost stearsa");
        });
    }

    private static JSONObject answer(int success, String message) throws Exception {
        return new JSONObject().put("success", success).put("message", message);
    }

    private static String now() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }
}
