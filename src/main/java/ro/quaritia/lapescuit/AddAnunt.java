/*
 * Collects a new classified ad from a form and posts it to the ad web service. onCreate reads the
 * user's identity from the launching intent, fills the four spinners from string-array resources
 * and prefills the seller name. The layout's button calls trimiteAnunt, which reads every field
 * into the activity's fields and starts AddAnuntTask if the required ones are filled. The task
 * shows a progress overlay, posts the fields off the main thread, and then either closes the
 * screen or hides the overlay, depending on the server's JSON answer.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;


import org.json.JSONObject;

public class AddAnunt extends Activity {

	private Tracker mTracker;
	/**
	 * Screen name sent to the shared tracker each time the screen resumes.
	 */
	private String name = "AddAnuntActivity";
	private String uniqueID, firstName, lastName;
	/**
	 * trimiteAnunt sets these on the main thread and AddAnuntTask.doInBackground reads them, so
	 * they must be assigned before the task is executed.
	 */
	private String titlu, descriere, pret, negociabil, categorie, stare, tip, nume, adresa, localitate, judet, email, telefon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_anunt);
		Intent myIntent = getIntent();
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");

		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();

		// Each spinner's choices come from a string-array resource; the selected item's text is
		// what gets posted, not its position.
		fillSpinner(R.id.spinnerCategorieAnunt, R.array.categorii_array_anunt);
		fillSpinner(R.id.spinnerStareAnunt, R.array.stare_array_anunt);
		fillSpinner(R.id.spinnerTipAnunt, R.array.tip_persoana_array_anunt);
		fillSpinner(R.id.spinnerJudetAnunt, R.array.arrayJudete);

		((EditText) findViewById(R.id.input_nume_vanzator)).setText(firstName + " " + lastName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Binds a spinner to a string-array resource, using the platform's standard item layout and
	 * dropdown layout.
	 */
	private void fillSpinner(int spinnerId, int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(spinnerId)).setAdapter(adapter);
	}

	/**
	 * Returns trimmed text, so a field holding only spaces counts as empty in the required-field
	 * check.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private String spinner(int id) {
		return ((Spinner) findViewById(id)).getSelectedItem().toString();
	}

	public void trimiteAnunt(View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Trimite anunt").build());
		titlu = text(R.id.input_titlu_anunt);
		descriere = text(R.id.input_descriere_anunt);
		pret = text(R.id.input_pret_anunt);
		// The checkbox is sent as the words "Da" or "Nu" rather than as a boolean.
		negociabil = ((CheckBox) findViewById(R.id.chkNegociabilAnunt)).isChecked() ? "Da" : "Nu";
		categorie = spinner(R.id.spinnerCategorieAnunt);
		stare = spinner(R.id.spinnerStareAnunt);
		tip = spinner(R.id.spinnerTipAnunt);
		judet = spinner(R.id.spinnerJudetAnunt);
		nume = text(R.id.input_nume_vanzator);
		adresa = text(R.id.input_adresa_vanzator);
		localitate = text(R.id.input_localitate_vanzator);
		email = text(R.id.input_email_vanzator);
		telefon = text(R.id.input_telefon_vanzator);

		// Title, description, price, seller name and locality are required; address, email and
		// phone may be empty. For example, a price of "  " trims to "", which blocks the send with
		// a toast, and no task starts.
		if (titlu.equals("") || descriere.equals("") || pret.equals("") || nume.equals("") || localitate.equals(""))
			Toast.makeText(AddAnunt.this, "Campurile marcate cu * sunt obligatorii", Toast.LENGTH_LONG).show();
		else
			new AddAnuntTask().execute();
	}

	/**
	 * One post per valid press; the overlay shown here stays up until onPostExecute decides what
	 * to do.
	 */
	private class AddAnuntTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... unsued) {
			// Fields go as name, value pairs; stare and tip are sent under the server names
			// "stare_produs" and "tip_anunt".
			return WebService.post("https://www.anunturi-server.example/preview/android_la_pescuit/webservice/add_anunt.php",
					"uniqueID", uniqueID, "titlu", titlu, "descriere", descriere, "pret", pret, "negociabil", negociabil,
					"categorie", categorie, "stare_produs", stare, "tip_anunt", tip, "nume", nume, "adresa", adresa,
					"localitate", localitate, "judet", judet, "email", email, "telefon", telefon);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			// A result equal to the text "null" is treated as no answer from the server, so the
			// user is told to retry and the screen closes.
			if (result.equals("null")) {
				Toast.makeText(AddAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
				finish();
			} else {
				try {
					JSONObject JResponse = new JSONObject(result);
					int success = JResponse.getInt("success");
					String message = JResponse.getString("message");
					Toast.makeText(AddAnunt.this, message, Toast.LENGTH_LONG).show();
					// A success of 0 keeps the form open with the server's message so the user can
					// correct it and resend; any other value closes the screen.
					if (success == 0)
						((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
					else
						finish();
				} catch (Exception e) {
					// A reply that is not JSON, or that lacks success or message, lands here, and
					// the form stays open for another try.
					e.printStackTrace();
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
					Toast.makeText(AddAnunt.this, "Anuntul nu a putut fi adaugat", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
