/*
 * Part of the web service stand-in: the lakes calls balti8, get_sponsorizari_2, tipuri_peste3,
 * save_favorites and remove_favorites, answered per user from the store (tables lakes, votes,
 * lake_favorites, sponsorships, journal, locations).
 */
package ro.quaritia.backend;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class Lakes {

    private static final String[] LIST_KEYS = {"id_balta", "nume_balta", "judet_balta", "localitate_balta",
            "lat_balta", "long_balta", "thumb_balta"};
    private static final String[] DETAIL_KEYS = {"localizare_balta", "image_balta", "desc_balta", "program_balta",
            "regulament_balta", "informatii_balta", "acces_auto_balta", "acces_noapte_balta", "acces_barca_balta",
            "taxa_balta"};

    private Lakes() {
    }

    static void register() {
        Backend.register("balti8", form -> {
            JSONObject r = new JSONObject();
            JSONArray posts = new JSONArray();
            TreeSet<String> pesti = new TreeSet<>();
            for (JSONObject lake : Store.table("lakes")) {
                posts.put(row(lake, form.get("uniqueID"), ""));
                JSONArray p = lake.getJSONArray("pesti");
                for (int i = 0; i < p.length(); i++) pesti.add(p.getJSONObject(i).getString("nume_peste"));
            }
            JSONArray tipuri = new JSONArray();
            for (String nume : pesti) tipuri.put(new JSONObject().put("nume_peste", nume));
            r.put("success", posts.length() > 0 ? 1 : 0);
            r.put("message", posts.length() > 0 ? "Baltile au fost gasite" : "Nu exista balti");
            r.put("posts", posts);
            r.put("posts_tipuri_peste", tipuri);
            return r;
        });

        Backend.register("get_sponsorizari_2", form -> {
            JSONArray posts = new JSONArray();
            long now = System.currentTimeMillis();
            for (JSONObject lake : Store.table("lakes")) {
                boolean sponsored = lake.optBoolean("sponsored");
                for (JSONObject s : Store.where("sponsorships", "numeBalta", lake.getString("nume_balta")))
                    if (s.optLong("expiryTime") > now) sponsored = true;
                if (sponsored) posts.put(row(lake, form.get("uniqueID"), "_sponsored"));
            }
            JSONObject r = new JSONObject();
            r.put("success_sponsored", posts.length() > 0 ? 1 : 0);
            r.put("message_sponsored", posts.length() > 0 ? "Balti sponsorizate gasite" : "Nu exista balti sponsorizate");
            if (posts.length() > 0) r.put("posts_sponsored", posts);
            return r;
        });

        Backend.register("tipuri_peste3", form -> {
            String nume = form.get("numeBalta"), user = form.get("uniqueID");
            JSONObject lake = lake(nume);
            JSONObject r = new JSONObject();
            r.put("success", lake != null ? 1 : 0);
            r.put("message", lake != null ? "Balta a fost gasita" : "Balta nu a fost gasita");

            List<JSONObject> jurnal = Store.where("journal", "uniqueID", user, "numeBalta", nume);
            r.put("success_jurnal", jurnal.isEmpty() ? 0 : 1);
            r.put("message_jurnal", jurnal.isEmpty() ? "Nu exista intrari in jurnal" : "Intrari in jurnal gasite");
            if (!jurnal.isEmpty()) r.put("posts_jurnal", new JSONArray(jurnal));

            JSONArray locatii = new JSONArray();
            for (JSONObject l : Store.where("locations", "uniqueID", user, "numeBalta", nume))
                locatii.put(new JSONObject().put("titlu", l.optString("titlu")).put("latitudine", l.optString("latitudine"))
                        .put("longitudine", l.optString("longitudine")).put("date", l.optString("data")));
            r.put("success_locatii", locatii.length() == 0 ? 0 : 1);
            r.put("message_locatii", locatii.length() == 0 ? "Nu exista locatii salvate" : "Locatii gasite");
            if (locatii.length() > 0) r.put("posts_locatii", locatii);

            r.put("success_detalii_balta", lake != null ? 1 : 0);
            r.put("message_detalii_balta", lake != null ? "Detaliile baltii au fost gasite" : "Balta nu a fost gasita");
            if (lake == null) return r;
            JSONObject detalii = new JSONObject();
            for (String k : DETAIL_KEYS) detalii.put(k, lake.optString(k));
            detalii.put("total_votes", String.valueOf(Store.where("votes", "numeBalta", nume).size()));
            r.put("posts_detalii_balta", new JSONArray().put(detalii));

            JSONArray pesti = lake.getJSONArray("pesti"), posts = new JSONArray();
            int voturi = 0;
            for (int i = 0; i < pesti.length(); i++) {
                JSONObject p = pesti.getJSONObject(i);
                voturi += p.getInt("nr_peste");
                posts.put(new JSONObject().put("nume_peste", p.getString("nume_peste")).put("nr_peste", p.getInt("nr_peste")));
            }
            r.put("voturi", voturi);
            r.put("posts", posts);
            return r;
        });

        Backend.register("save_favorites", form -> favorite(form, true));
        Backend.register("remove_favorites", form -> favorite(form, false));
    }

    private static JSONObject favorite(Map<String, String> form, boolean save) throws Exception {
        String nume = form.get("numeBalta"), user = form.get("uniqueID");
        JSONObject r = new JSONObject();
        List<JSONObject> rows = Store.where("lake_favorites", "uniqueID", user, "numeBalta", nume);
        if (lake(nume) == null) {
            r.put("success", 0).put("message", "Balta nu a fost gasita");
        } else if (save && !rows.isEmpty()) {
            r.put("success", 0).put("message", "Balta este deja la Favorite");
        } else if (!save && rows.isEmpty()) {
            r.put("success", 0).put("message", "Balta nu este la Favorite");
        } else if (save) {
            Store.table("lake_favorites").add(new JSONObject().put("uniqueID", user).put("numeBalta", nume));
            r.put("success", 1).put("message", "Balta a fost adaugata la Favorite");
        } else {
            Store.table("lake_favorites").removeAll(rows);
            r.put("success", 1).put("message", "Balta a fost stearsa de la Favorite");
        }
        return r;
    }

    private static JSONObject lake(String nume) {
        List<JSONObject> found = Store.where("lakes", "nume_balta", nume);
        return found.isEmpty() ? null : found.get(0);
    }

    /** One lake as the lists read it; suffix is "" for balti8 and "_sponsored" for get_sponsorizari_2. */
    private static JSONObject row(JSONObject lake, String user, String suffix) throws Exception {
        String nume = lake.getString("nume_balta");
        JSONObject o = new JSONObject();
        for (String k : LIST_KEYS) o.put(k + suffix, lake.getString(k));
        boolean fav = !Store.where("lake_favorites", "uniqueID", user, "numeBalta", nume).isEmpty();
        o.put("balta_favorita" + suffix, fav ? "da" : "nu");
        o.put("taxa_minima" + suffix, lake.getInt("taxa_minima"));
        o.put("stars" + suffix, stars(nume));
        return o;
    }

    /** Average of the lake's votes with one decimal, "0" with none. */
    static String stars(String nume) throws Exception {
        List<JSONObject> votes = Store.where("votes", "numeBalta", nume);
        if (votes.isEmpty()) return "0";
        double sum = 0;
        for (JSONObject v : votes) sum += Double.parseDouble(v.getString("stars"));
        return String.format(Locale.US, "%.1f", sum / votes.size());
    }
}
