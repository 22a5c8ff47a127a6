// Stand-in for the web service's shop (ads) calls: anunturi, get_anunturi_sponsorizate,
// update_afisare_mesaj, get_anunt_details, save_anunt_favorit, remove_anunt_favorit, add_anunt,
// my_anunturi, update_anunt and delete_anunt. Tables: ads (seed), ad_favorites, ad_messages.
package ro.quaritia.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Shop {

	private static final String[] FIELDS = {"titlu", "descriere", "pret", "negociabil", "categorie", "stare_produs",
			"tip_anunt", "nume", "adresa", "localitate", "judet", "email", "telefon"};

	static void register() {
		Backend.register("anunturi", form -> {
			String user = form.get("uniqueID");
			JSONArray list = new JSONArray();
			List<JSONObject> ads = Store.table("ads");
			for (int i = ads.size() - 1; i >= 0; i--) { // newest first
				JSONObject ad = ads.get(i);
				if ("toate".equals(form.get("type")) || ad.getString("categorie").equals(form.get("type")))
					list.put(new JSONObject().put("id_anunt", ad.getString("id_anunt"))
							.put("categorie", ad.getString("categorie")).put("tip_anunt", ad.getString("tip_anunt"))
							.put("stare_produs", ad.getString("stare_produs")).put("titlu", ad.getString("titlu"))
							.put("pret", ad.getString("pret")).put("poza", ad.getString("poza"))
							.put("judet", ad.getString("judet")).put("data", ad.getString("data"))
							.put("favorit", favorite(user, ad.getString("id_anunt")) ? "da" : "nu"));
			}
			String afisare = Store.where("ad_messages", "uniqueID", user, "afisare", "nu").isEmpty() ? "da" : "nu";
			JSONObject r = new JSONObject().put("afisareMesaj", afisare);
			if (list.length() == 0)
				return r.put("success", 2).put("message", "Nu exista anunturi");
			return r.put("success", 1).put("message", "Anunturi gasite").put("noAnunturi", list.length()).put("anunturi", list);
		});
		Backend.register("get_anunturi_sponsorizate", form -> {
			JSONArray list = new JSONArray();
			for (JSONObject ad : Store.where("ads", "sponsored", "da"))
				list.put(new JSONObject().put("id_anunt_sponsored", ad.getString("id_anunt"))
						.put("categorie_sponsored", ad.getString("categorie"))
						.put("tip_anunt_sponsored", ad.getString("tip_anunt")).put("titlu_sponsored", ad.getString("titlu"))
						.put("pret_sponsored", ad.getString("pret")).put("poza_sponsored", ad.getString("poza"))
						.put("judet_sponsored", ad.getString("judet")).put("data_sponsored", ad.getString("data")));
			if (list.length() == 0)
				return new JSONObject().put("success_sponsored", 0).put("message_sponsored", "Nu exista anunturi promovate");
			return new JSONObject().put("success_sponsored", 1).put("message_sponsored", "Anunturi promovate")
					.put("anunturi_sponsored", list);
		});
		Backend.register("update_afisare_mesaj", form -> {
			List<JSONObject> rows = Store.where("ad_messages", "uniqueID", form.get("uniqueID"));
			if (rows.isEmpty())
				Store.table("ad_messages").add(new JSONObject().put("uniqueID", form.get("uniqueID")).put("afisare", form.get("afisare")));
			else
				rows.get(0).put("afisare", form.get("afisare"));
			return new JSONObject().put("success_mesaj", 1).put("message_mesaj", "Preferinta a fost salvata");
		});
		Backend.register("get_anunt_details", form -> {
			List<JSONObject> ads = Store.where("ads", "id_anunt", form.get("anunt_id"));
			if (ads.isEmpty())
				return new JSONObject().put("success", 0).put("message", "Anuntul nu exista");
			JSONObject ad = ads.get(0);
			ad.put("vizualizari", String.valueOf(Integer.parseInt(ad.getString("vizualizari")) + 1));
			JSONObject d = new JSONObject().put("nume", ad.getString("nume")).put("titlu", ad.getString("titlu"))
					.put("negociabil", ad.getString("negociabil")).put("adresa", ad.getString("adresa"))
					.put("localitate", ad.getString("localitate")).put("email", ad.getString("email"))
					.put("telefon", ad.getString("telefon")).put("descriere", ad.getString("descriere"))
					.put("stareProdus", ad.getString("stare_produs")).put("vizualizari", ad.getString("vizualizari"));
			return new JSONObject().put("success", 1).put("message", "Detalii anunt").put("anunt", new JSONArray().put(d));
		});
		Backend.register("save_anunt_favorit", form -> {
			JSONObject r = new JSONObject();
			if (favorite(form.get("uniqueID"), form.get("anunt_id")))
				return r.put("success_add_favorite", 2).put("message_add_favorite", "Anuntul este deja la Favorite");
			Store.table("ad_favorites").add(new JSONObject().put("uniqueID", form.get("uniqueID")).put("anunt_id", form.get("anunt_id")));
			return r.put("success_add_favorite", 1).put("message_add_favorite", "Anuntul a fost adaugat la Favorite");
		});
		Backend.register("remove_anunt_favorit", form -> {
			JSONObject r = new JSONObject();
			List<JSONObject> rows = Store.where("ad_favorites", "uniqueID", form.get("uniqueID"), "anunt_id", form.get("anunt_id"));
			if (rows.isEmpty())
				return r.put("success_remove_favorites", 2).put("message_remove_favorites", "Anuntul nu este la Favorite");
			Store.table("ad_favorites").removeAll(rows);
			return r.put("success_remove_favorites", 1).put("message_remove_favorites", "Anuntul a fost sters de la Favorite");
		});
		Backend.register("add_anunt", form -> {
			JSONObject ad = new JSONObject().put("id_anunt", String.valueOf(Store.nextId("ads", "id_anunt")))
					.put("uniqueID", form.get("uniqueID")).put("poza", "blank.png").put("vizualizari", "0")
					.put("sponsored", "nu").put("expirare", "").put("data", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			for (String f : FIELDS)
				ad.put(f, form.getOrDefault(f, ""));
			Store.table("ads").add(ad);
			return new JSONObject().put("success", 1).put("message", "Anuntul a fost adaugat");
		});
		Backend.register("my_anunturi", form -> {
			List<JSONObject> ads = Store.where("ads", "uniqueID", form.get("uniqueID"));
			if (ads.isEmpty())
				return new JSONObject().put("success", 0).put("message", "Nu aveti nici un anunt adaugat");
			return new JSONObject().put("success", 1).put("message", "Anunturile dvs").put("anunturi", new JSONArray(ads));
		});
		Backend.register("update_anunt", form -> {
			List<JSONObject> ads = Store.where("ads", "id_anunt", form.get("id_anunt"), "uniqueID", form.get("uniqueID"));
			if (ads.isEmpty())
				return new JSONObject().put("success", 0).put("message", "Anuntul nu a fost gasit");
			for (String f : FIELDS)
				if (form.containsKey(f))
					ads.get(0).put(f, form.get(f));
			return new JSONObject().put("success", 1).put("message", "Anuntul a fost actualizat");
		});
		Backend.register("delete_anunt", form -> {
			List<JSONObject> ads = Store.where("ads", "id_anunt", form.get("id_anunt"), "uniqueID", form.get("uniqueID"));
			if (ads.isEmpty())
				return new JSONObject().put("success", 0).put("message", "Anuntul nu a fost gasit");
			Store.table("ads").removeAll(ads);
			Store.table("ad_favorites").removeAll(Store.where("ad_favorites", "anunt_id", form.get("id_anunt")));
			return new JSONObject().put("success", 1).put("message", "Anuntul a fost sters");
		});
	}

	private static boolean favorite(String user, String id) {
		return !Store.where("ad_favorites", "uniqueID", user, "anunt_id", id).isEmpty();
	}
}
