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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AddAnunt extends Activity {

	private Tracker mTracker;
	private String name = "AddAnuntActivity";
	private String uniqueID, firstName, lastName;
	private String titlu, descriere, pret, negociabil, categorie, stare, tip, nume, adresa, localitate, judet, email, telefon;
	private String sResponse_add;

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

	private void fillSpinner(int spinnerId, int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(spinnerId)).setAdapter(adapter);
	}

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

		if (titlu.equals("") || descriere.equals("") || pret.equals("") || nume.equals("") || localitate.equals(""))
			Toast.makeText(AddAnunt.this, "Campurile marcate cu * sunt obligatorii", Toast.LENGTH_LONG).show();
		else
			new AddAnuntTask().execute();
	}

	private class AddAnuntTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
		}

		private String encode(String value) throws IOException {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}

		@Override
		protected String doInBackground(Void... unsued) {
			try {
				URL url = new URL("http://www.anunturi-server.example/preview/android_la_pescuit/webservice/add_anunt.php");
				String postParameters = "uniqueID=" + encode(uniqueID) + "&titlu=" + encode(titlu) + "&descriere=" + encode(descriere)
						+ "&pret=" + encode(pret) + "&negociabil=" + encode(negociabil) + "&categorie=" + encode(categorie)
						+ "&stare_produs=" + encode(stare) + "&tip_anunt=" + encode(tip) + "&nume=" + encode(nume)
						+ "&adresa=" + encode(adresa) + "&localitate=" + encode(localitate) + "&judet=" + encode(judet)
						+ "&email=" + encode(email) + "&telefon=" + encode(telefon);
				HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				os.write(postParameters.getBytes("UTF-8"));
				os.flush();
				os.close();
				int serverResponseCode = httpUrlConnection.getResponseCode();
				Log.d("Msg", "serverResponseCode = " + serverResponseCode);
				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((line = responseStreamReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					sResponse_add = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				} else {
					sResponse_add = "null";
				}
			} catch (MalformedURLException e) {
				sResponse_add = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_add = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_add = "null";
				e.printStackTrace();
			}
			return sResponse_add;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			if (result.equals("null")) {
				Toast.makeText(AddAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
				finish();
			} else {
				try {
					JSONObject JResponse = new JSONObject(result);
					int success = JResponse.getInt("success");
					String message = JResponse.getString("message");
					Toast.makeText(AddAnunt.this, message, Toast.LENGTH_LONG).show();
					if (success == 0)
						((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
					else
						finish();
				} catch (Exception e) {
					e.printStackTrace();
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
					Toast.makeText(AddAnunt.this, "Anuntul nu a putut fi adaugat", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
