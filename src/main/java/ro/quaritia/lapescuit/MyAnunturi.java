/*
 * Lists the signed-in user's ads and lets the user delete or edit each one through adapter
 * callbacks. MyAnunturiTask posts uniqueID plus name/value pairs to a web-service call chosen by
 * name. The list call replaces anunturiArray and rebuilds the adapter; delete and update show the
 * server message and reload the list on success. Edit dialogs are prefilled from anunturiArray, so
 * they reflect the last loaded list.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAnunturi extends Activity implements MyAnunturiAdapter.MyAnunturiAdapterCallback {

	/**
	 * Order matters: displayArray passes one column per key to the adapter constructor in this
	 * order, and index 5, "poza", is rewritten into a URL.
	 */
	private static final String[] KEYS = {"id_anunt", "categorie", "titlu", "pret", "negociabil", "poza", "adresa", "localitate",
			"judet", "email", "telefon", "tip_anunt", "descriere", "sponsored", "expirare", "data", "vizualizari"};
	/**
	 * EDIT_KEYS and EDIT_IDS are parallel; in the edit dialog the first four (titlu, descriere,
	 * pret, localitate) are required.
	 */
	private static final String[] EDIT_KEYS = {"titlu", "descriere", "pret", "localitate", "adresa", "email", "telefon"};
	private static final int[] EDIT_IDS = {R.id.editTitluAnunt, R.id.editDescriereAnunt, R.id.editPretAnunt, R.id.editLocalitateAnunt,
			R.id.editAdresaAnunt, R.id.editEmailAnunt, R.id.editTelefonAnunt};

	private Tracker mTracker;
	private String name = "MyAnunturiActivity";
	private String uniqueID, firstName, lastName;
	/**
	 * Starts empty so findAnunt and displayArray can run before the first load.
	 */
	private JSONArray anunturiArray = new JSONArray();
	private ListView list;
	private MyAnunturiAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_anunturi);
		Intent myIntent = getIntent();
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");

		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();

		// The initial load; later loads follow each successful delete or update.
		new MyAnunturiTask("my_anunturi").execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// list is null until displayArray first runs, hence the check.
		if (list != null)
			list.setAdapter(null);
	}

	/**
	 * Transposes anunturiArray into columns, where columns[k][i] is key KEYS[k] of ad i; with 3
	 * ads, columns is 17 by 3. A missing key throws JSONException back to onPostExecute.
	 */
	private void displayArray() throws JSONException {
		String[][] columns = new String[KEYS.length][anunturiArray.length()];
		for (int i = 0; i < anunturiArray.length(); i++) {
			JSONObject c = anunturiArray.getJSONObject(i);
			for (int k = 0; k < KEYS.length; k++)
				columns[k][i] = c.getString(KEYS[k]);
			// the photo as a URL, on the host whose blank.png the adapter hides
			columns[5][i] = "http://www.api-host.example/preview/android_la_pescuit/poze/anunturi/" + columns[5][i];
		}
		// A fresh adapter is built on every load, so a reload replaces the list instead of
		// updating it.
		list = (ListView) findViewById(R.id.list_my_anunturi);
		adapter = new MyAnunturiAdapter(this, columns[0], columns[1], columns[2], columns[3], columns[4], columns[5], columns[6],
				columns[7], columns[8], columns[9], columns[10], columns[11], columns[12], columns[13], columns[14], columns[15],
				columns[16]);
		adapter.setCallback(this);
		list.setAdapter(adapter);
	}

	/**
	 * Linear search by id; returns null when no loaded ad matches.
	 */
	private JSONObject findAnunt(String anuntId) throws JSONException {
		for (int i = 0; i < anunturiArray.length(); i++)
			if (anunturiArray.getJSONObject(i).getString("id_anunt").equals(anuntId))
				return anunturiArray.getJSONObject(i);
		return null;
	}

	@Override
	public void deleteAnuntPressed(final String anuntId) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Sterge anunt").build());
		// Deletion starts only after the user confirms with "Da"; "Nu" just closes the dialog.
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Stergere anunt")
				.setMessage("Sunteti sigur ca doriti sa stergeti acest anunt ?")
				.setPositiveButton("Da", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new MyAnunturiTask("delete_anunt", "id_anunt", anuntId).execute();
					}
				}).setNegativeButton("Nu", null).show();
	}

	@Override
	public void editAnuntPressed(final String anuntId) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Editeaza anunt").build());
		final View promptsView = LayoutInflater.from(this).inflate(R.layout.edit_anunt_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(promptsView).setTitle("Editeaza anuntul").create();
		final CheckBox chkNegociabil = (CheckBox) promptsView.findViewById(R.id.editNegociabilAnunt);
		// Prefills the editable fields and the checkbox from the loaded ad; a missing key stops
		// the prefill at that field, leaving later fields blank.
		try {
			JSONObject anunt = findAnunt(anuntId);
			for (int k = 0; k < EDIT_KEYS.length; k++)
				((EditText) promptsView.findViewById(EDIT_IDS[k])).setText(anunt.getString(EDIT_KEYS[k]));
			chkNegociabil.setChecked(anunt.getString("negociabil").equals("Da"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		((Button) promptsView.findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Params become id_anunt, negociabil, then each EDIT_KEYS name and value, for
				// example "id_anunt", "7", "negociabil", "Da", "titlu", ..., which makes 18
				// strings in all.
				ArrayList<String> params = new ArrayList<String>(Arrays.asList("id_anunt", anuntId,
						"negociabil", chkNegociabil.isChecked() ? "Da" : "Nu"));
				for (int k = 0; k < EDIT_KEYS.length; k++) {
					String value = ((EditText) promptsView.findViewById(EDIT_IDS[k])).getText().toString().trim();
					// k < 4 covers titlu, descriere, pret and localitate; an empty one aborts
					// before anything is sent, and the dialog stays open.
					if (value.equals("") && k < 4) {
						Toast.makeText(MyAnunturi.this, "Campurile marcate cu * sunt obligatorii", Toast.LENGTH_SHORT).show();
						return;
					}
					params.add(EDIT_KEYS[k]);
					params.add(value);
				}
				new MyAnunturiTask("update_anunt", params.toArray(new String[params.size()])).execute();
				// The dialog closes at once; the server's answer arrives later through
				// MyAnunturiTask.
				alertDialog.cancel();
			}
		});
		((Button) promptsView.findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
		// Touches outside are ignored, so only the two buttons close the dialog.
		alertDialog.setCanceledOnTouchOutside(false);
	}

	/** Posts uniqueID plus the fields in params (name, value, ...) to webservice/<call>.php; the list call shows the ads, the others reload it. */
	private class MyAnunturiTask extends AsyncTask<Void, Void, String> {
		private String call;
		private String[] params;

		MyAnunturiTask(String call, String... params) {
			this.call = call;
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... unsued) {
			// Prepends uniqueID as the first pair, so params "id_anunt", "7" become "uniqueID",
			// uniqueID, "id_anunt", "7".
			String[] fields = new String[params.length + 2];
			fields[0] = "uniqueID";
			fields[1] = uniqueID;
			System.arraycopy(params, 0, fields, 2, params.length);
			// call picks the script; for example, "delete_anunt" posts to delete_anunt.php.
			return WebService.post("https://www.anunturi-server.example/preview/android_la_pescuit/webservice/" + call + ".php", fields);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			// For any call, a "null" result shows a toast and closes the whole screen.
			if (result.equals("null")) {
				Toast.makeText(MyAnunturi.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
			try {
				JSONObject JResponse = new JSONObject(result);
				int success = JResponse.getInt("success");
				String message = JResponse.getString("message");
				// For delete and update, the list shown is not touched here; a non-zero success
				// triggers a fresh list load instead.
				if (!call.equals("my_anunturi")) {
					Toast.makeText(MyAnunturi.this, message, Toast.LENGTH_LONG).show();
					if (success != 0)
						new MyAnunturiTask("my_anunturi").execute();
					return;
				}
				TextView mesaj = (TextView) findViewById(R.id.afisareMesajMyAnunturi);
				// For the list call, success 1 takes the "anunturi" array; any other value empties
				// the list and shows the server's message in its place.
				anunturiArray = success == 1 ? JResponse.getJSONArray("anunturi") : new JSONArray();
				mesaj.setText(message);
				mesaj.setVisibility(success == 1 ? View.GONE : View.VISIBLE);
				displayArray();
			} catch (JSONException e) {
				// A malformed reply keeps the previous list and shows a generic toast.
				e.printStackTrace();
				Toast.makeText(MyAnunturi.this, "Anunturile nu au putut fi preluate", Toast.LENGTH_LONG).show();
			}
		}
	}
}
