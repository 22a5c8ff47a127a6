/*
 * Part of the web service stand-in: the fishing journal (adaugaCapturi2, get_jurnal_details,
 * get_pesti, update_jurnal, delete_item_jurnal), stored per user in the table "journal".
 */
package ro.quaritia.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class Journal {

    private static final String[] KEYS = {"idItem", "numeBalta", "capturi", "momeli", "cantitate",
            "alte_detalii", "latitudine", "longitudine", "titlu_pozitie", "date"};

    private Journal() {
    }

    static void register() {
        Backend.register("adaugaCapturi2", form -> {
            JSONObject row = new JSONObject();
            row.put("idItem", String.valueOf(Store.nextId("journal", "idItem")));
            row.put("uniqueID", form.get("uniqueID"));
            row.put("numeBalta", form.get("numeBalta"));
            row.put("capturi", form.get("tipuriPeste"));
            row.put("momeli", form.get("momeli"));
            row.put("cantitate", form.get("cantitate"));
            row.put("alte_detalii", form.get("alte_detalii"));
            row.put("latitudine", form.get("latitudine"));
            row.put("longitudine", form.get("longitudine"));
            row.put("titlu_pozitie", form.get("titlu_pozitie"));
            row.put("date", form.get("data_pescuit").trim());
            Store.table("journal").add(row);
            return new JSONObject().put("success", 1).put("message", "Datele au fost adaugate in jurnal");
        });

        Backend.register("get_jurnal_details", form -> {
            List<JSONObject> rows = new ArrayList<>(Store.where("journal", "uniqueID", form.get("uniqueID")));
            rows.sort((a, b) -> b.optInt("idItem") - a.optInt("idItem"));
            JSONObject reply = new JSONObject();
            if (rows.isEmpty()) {
                return reply.put("success_jurnal", 0).put("message_jurnal", "Nu exista intrari in jurnal");
            }
            JSONArray posts = new JSONArray();
            for (JSONObject row : rows) {
                JSONObject post = new JSONObject();
                for (String key : KEYS) {
                    post.put(key, row.getString(key));
                }
                posts.put(post);
            }
            return reply.put("success_jurnal", 1).put("message_jurnal", "Jurnal gasit")
                    .put("intrari_jurnal", rows.size()).put("posts_jurnal", posts);
        });

        Backend.register("get_pesti", form -> {
            TreeSet<String> names = new TreeSet<>();
            for (JSONObject lake : Store.table("lakes")) {
                JSONArray pesti = lake.getJSONArray("pesti");
                for (int i = 0; i < pesti.length(); i++) {
                    names.add(pesti.getJSONObject(i).getString("nume_peste"));
                }
            }
            JSONArray posts = new JSONArray();
            for (String name : names) {
                posts.put(new JSONObject().put("nume_peste", name));
            }
            return new JSONObject().put("success_tipuri_peste", 1).put("message_tipuri_peste", "Tipuri de peste gasite")
                    .put("posts_tipuri_peste", posts);
        });

        Backend.register("update_jurnal", form -> {
            JSONObject reply = new JSONObject();
            List<JSONObject> rows = Store.where("journal", "idItem", form.get("idItem"), "uniqueID", form.get("uniqueID"));
            if (rows.isEmpty()) {
                return reply.put("success_update", 0).put("message_update", "Intrarea din jurnal nu a fost gasita");
            }
            JSONObject row = rows.get(0);
            row.put("capturi", form.get("capturi_final"));
            row.put("momeli", form.get("momeli_final"));
            row.put("cantitate", form.get("cantitate_final"));
            row.put("alte_detalii", form.get("alte_detalii_final"));
            row.put("date", form.get("date_final"));
            return reply.put("success_update", 1).put("message_update", "Intrarea din jurnal a fost actualizata");
        });

        Backend.register("delete_item_jurnal", form -> {
            JSONObject reply = new JSONObject();
            List<JSONObject> rows = Store.where("journal", "idItem", form.get("idItem"), "uniqueID", form.get("uniqueID"));
            if (rows.isEmpty()) {
                return reply.put("success_delete", 0).put("message_delete", "Intrarea din jurnal nu a fost gasita");
            }
            Store.table("journal").removeAll(rows);
            return reply.put("success_delete", 1).put("message_delete", "Intrarea din jurnal a fost stearsa");
        });
    }
}
