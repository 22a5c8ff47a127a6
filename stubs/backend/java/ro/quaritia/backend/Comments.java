/*
 * Part of the web service stand-in: a lake's comments (comments3, add_comment), the user's own
 * comments (user_comments2) and the one vote per user and lake (check_rating_balta, rating_balta).
 */
package ro.quaritia.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Comments {

    private static final String[] POST_KEYS = {"post_id", "username", "firstName", "title", "message",
        "momeli", "capturi", "cantitate", "photo", "data"};

    private Comments() {
    }

    static void register() {
        Backend.register("comments3", form -> {
            String balta = form.get("numeBalta");
            if (Store.where("lakes", "nume_balta", balta).isEmpty()) {
                return new JSONObject().put("success", 0).put("message", "Balta nu exista");
            }
            JSONArray posts = posts(Store.where("comments", "numeBalta", balta), false);
            if (posts.length() == 0) {
                return new JSONObject().put("success", 2).put("message", "Nu exista comentarii");
            }
            return new JSONObject().put("success", 1).put("message", "Comentarii gasite").put("posts", posts);
        });
        Backend.register("user_comments2", form -> {
            JSONArray posts = posts(Store.where("comments", "uniqueID", form.get("uniqueID")), true);
            if (posts.length() == 0) {
                return new JSONObject().put("success", 0).put("message", "Nu exista comentarii");
            }
            return new JSONObject().put("success", 1).put("message", "Comentarii gasite").put("posts", posts);
        });
        Backend.register("add_comment", form -> {
            JSONObject row = new JSONObject().put("post_id", String.valueOf(Store.nextId("comments", "post_id")))
                    .put("username", form.get("firstName") + " " + form.get("lastName")).put("photo", "blank.png")
                    .put("data", today());
            for (String key : new String[] {"uniqueID", "numeBalta", "firstName", "title", "message", "momeli",
                "capturi", "cantitate"}) {
                row.put(key, form.getOrDefault(key, ""));
            }
            Store.table("comments").add(row);
            return new JSONObject().put("success", 1).put("message", "Comentariul a fost adaugat");
        });
        Backend.register("check_rating_balta", form -> {
            List<JSONObject> votes = Store.where("votes", "numeBalta", form.get("numeBalta"),
                    "uniqueID", form.get("uniqueID"));
            JSONObject vote = votes.isEmpty() ? new JSONObject().put("stars", "").put("date", "") : votes.get(0);
            return new JSONObject().put("success2", 1).put("message2", votes.isEmpty() ? "no" : "yes")
                    .put("stars2", vote.getString("stars")).put("date2", vote.getString("date"));
        });
        Backend.register("rating_balta", form -> {
            float stars;
            try {
                stars = Float.parseFloat(form.get("stars"));
            } catch (RuntimeException e) {
                stars = 0;
            }
            if (stars <= 0 || stars > 5) {
                return new JSONObject().put("success", 0).put("message", "Nota nu este valida");
            }
            List<JSONObject> votes = Store.table("votes");
            votes.removeAll(Store.where("votes", "numeBalta", form.get("numeBalta"), "uniqueID", form.get("uniqueID")));
            votes.add(new JSONObject().put("uniqueID", form.get("uniqueID")).put("numeBalta", form.get("numeBalta"))
                    .put("stars", String.valueOf(stars)).put("date", today()));
            return new JSONObject().put("success", 1).put("message", "Votul dvs a fost inregistrat");
        });
    }

    /** The rows as the app reads them, newest first; "balta" added for the user's own list. */
    private static JSONArray posts(List<JSONObject> rows, boolean withBalta) throws Exception {
        rows.sort((a, b) -> Integer.compare(b.optInt("post_id"), a.optInt("post_id")));
        JSONArray posts = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject post = new JSONObject();
            for (String key : POST_KEYS) {
                post.put(key, row.optString(key, ""));
            }
            posts.put(withBalta ? post.put("balta", row.getString("numeBalta")) : post);
        }
        return posts;
    }

    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }
}
