/*
 * Part of the web service stand-in: lake sponsorship and suggestions. get_balti lists the lakes with
 * their product and payment ids and the lakes sponsored now; insert_google_payment stores a paid
 * sponsorship (table sponsorships) that runs one month from its purchase; get_balti_sponsorizate lists
 * a user's sponsorships; sugestii stores a suggestion (table suggestions).
 */
package ro.quaritia.backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

final class Sponsorship {

    private static final String[] LIST_KEYS = {"randomNumber", "numeBalta", "autoRenewing", "purchaseTime",
            "expiryTime", "orderId"};

    private Sponsorship() {
    }

    static void register() {
        Backend.register("get_balti", form -> {
            JSONArray balti = new JSONArray();
            for (JSONObject lake : Store.table("lakes")) {
                balti.put(new JSONObject().put("numeBalta", lake.getString("nume_balta"))
                        .put("productId", lake.getString("productId"))
                        .put("googlePaymentID", lake.getString("googlePaymentID")));
            }
            JSONArray sponsored = new JSONArray();
            long now = System.currentTimeMillis();
            for (JSONObject s : Store.table("sponsorships")) {
                if (s.optLong("expiryTime") > now) {
                    sponsored.put(new JSONObject().put("numeBaltaSponsored", s.getString("numeBalta"))
                            .put("userSponsored", s.getString("uniqueID")));
                }
            }
            return new JSONObject().put("success", 1).put("message", "Baltile au fost gasite")
                    .put("balti", balti).put("balti_sponsorizate", sponsored);
        });

        Backend.register("insert_google_payment", form -> {
            String uniqueID = form.get("uniqueID"), numeBalta = form.get("item_purchased");
            long now = System.currentTimeMillis();
            for (JSONObject s : Store.where("sponsorships", "numeBalta", numeBalta)) {
                if (s.optLong("expiryTime") > now && !s.getString("uniqueID").equals(uniqueID)) {
                    return new JSONObject().put("success", 0)
                            .put("message", "Aceasta balta este deja sponsorizata de altcineva.");
                }
            }
            Calendar expiry = Calendar.getInstance();
            expiry.setTimeInMillis(Long.parseLong(form.get("purchaseTime")));
            expiry.add(Calendar.MONTH, 1);
            JSONObject row = new JSONObject(form);
            row.remove("item_purchased");
            row.put("numeBalta", numeBalta).put("expiryTime", String.valueOf(expiry.getTimeInMillis()));
            Store.table("sponsorships").add(row);
            return new JSONObject().put("success", 1)
                    .put("message", "Balta " + numeBalta + " a fost sponsorizata. Va multumim!");
        });

        Backend.register("get_balti_sponsorizate", form -> {
            JSONArray list = new JSONArray();
            for (JSONObject s : Store.where("sponsorships", "uniqueID", form.get("uniqueID"))) {
                JSONObject item = new JSONObject();
                for (String key : LIST_KEYS) {
                    item.put(key, s.optString(key));
                }
                list.put(item);
            }
            JSONObject r = new JSONObject();
            if (list.length() == 0) {
                return r.put("success", 0).put("message", "Nu aveti nici o balta promovata");
            }
            return r.put("success", 1).put("message", "Baltile promovate au fost gasite").put("balti_sponsorizate", list);
        });

        Backend.register("sugestii", form -> {
            JSONObject row = new JSONObject(form);
            row.put("data", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            Store.table("suggestions").add(row);
            return new JSONObject().put("success", 1).put("message", "Sugestia a fost trimisa. Va multumim!");
        });
    }
}
