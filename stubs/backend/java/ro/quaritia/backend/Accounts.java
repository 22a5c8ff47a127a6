/*
 * Part of the web service stand-in: sign-in. A device registers once with its names; later logins
 * of that device answer them.
 */
package ro.quaritia.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

final class Accounts {

    private Accounts() {
    }

    static void register() {
        Backend.register("login4", form -> {
            List<JSONObject> users = Store.where("users", "uniqueID", form.get("uniqueID"));
            JSONObject reply = new JSONObject();
            if (users.isEmpty()) {
                return reply.put("success", 0).put("message", "Utilizator nou");
            }
            JSONObject user = users.get(0);
            return reply.put("success", 1).put("message", "Autentificare reusita")
                    .put("actual_uniqueID", user.getString("uniqueID"))
                    .put("firstName", user.getString("firstName"))
                    .put("lastName", user.getString("lastName"))
                    .put("signupDate", user.getString("signupDate"));
        });
        Backend.register("register4", form -> {
            JSONObject reply = new JSONObject();
            if (!Store.where("users", "uniqueID", form.get("uniqueID")).isEmpty()) {
                return reply.put("success_register", 0).put("message_register", "Dispozitivul este deja inregistrat");
            }
            String signupDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
            Store.table("users").add(new JSONObject().put("uniqueID", form.get("uniqueID"))
                    .put("typeID", form.get("typeID")).put("email", form.get("email"))
                    .put("firstName", form.get("firstName")).put("lastName", form.get("lastName"))
                    .put("signupDate", signupDate));
            return reply.put("success_register", 1).put("message_register", "Date salvate")
                    .put("signupDate_register", signupDate);
        });
    }
}
