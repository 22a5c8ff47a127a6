/*
 * Posts a comment for the place named by the numeBalta extra, optionally linked to one of the
 * user's log entries. onCreate parses the intrariJurnal extra as a JSON array, keeps each entry in
 * listIntrari and shows a spinner. The spinner's first item means no entry, and each later item
 * maps to listIntrari shifted by one. trimiteComentariu checks the title and message, copies
 * momeli, capturi and cantitate from the chosen entry, and starts AdaugaComentariu. That task
 * posts everything and reacts to the server's JSON reply.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddComment extends Activity {

    private String numeBalta;
    private String intrariJurnal;
    private String uniqueID;
    private String firstName;
    private String lastName;
    private Spinner mSpinnerJurnal;
    /**
     * Parsed log entries in spinner order; entry i here sits at spinner position i + 1, because
     * position 0 is the "Fara intrare din jurnal" item.
     */
    private ArrayList < JSONObject > listIntrari = new ArrayList < JSONObject > ();
    private String mTitlu;
    private String mMesaj;
    private String mMomeli;
    private String mCapturi;
    private String mCantitate;
    private Tracker mTracker;
    private String name = "AddCommentActivity"; // used for analytics

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        Intent myIntent = getIntent();
        numeBalta = myIntent.getStringExtra("numeBalta");
        intrariJurnal = myIntent.getStringExtra("intrariJurnal");
        uniqueID = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");

        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();

        // completare spinner cu intrarile din jurnal pentru aceasta balta ("null" cand nu exista)
        ArrayList < String > listTitlu = new ArrayList < String > ();
        listTitlu.add("Fara intrare din jurnal");
        // If the extra does not parse as a JSON array, the exception is only logged and the
        // spinner keeps just the no-entry item.
        try {
            JSONArray arrayIntrari = new JSONArray(intrariJurnal);
            for (int i = 0; i < arrayIntrari.length(); i++) {
                JSONObject c = arrayIntrari.getJSONObject(i);
                listIntrari.add(c);
                // Each label is the trimmed date, then " - ", then the capturi text; a date "X"
                // and capturi "Y" give "X - Y".
                listTitlu.add(c.getString("date").trim() + " - " + c.getString("capturi"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mSpinnerJurnal = (Spinner) findViewById(R.id.mySpinnerJurnalComentariu);
        ArrayAdapter < String > adapterJurnal = new ArrayAdapter < String > (this, android.R.layout.simple_spinner_item, listTitlu);
        adapterJurnal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerJurnal.setAdapter(adapterJurnal);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trimiteComentariu(View v) {

        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("Action")
            .setAction("trimite comentariu")
            .build());

        // Unlike the ad form, these values are not trimmed, so a title made only of spaces passes
        // the required check.
        mTitlu = ((EditText) findViewById(R.id.input_titlu_comentariu)).getText().toString();
        mMesaj = ((EditText) findViewById(R.id.input_mesaj_comentariu)).getText().toString();

        if (mTitlu.equals("") || mMesaj.equals("")) {
            Toast.makeText(this, "Toate campurile sunt obligatorii", Toast.LENGTH_LONG).show();
        } else {
            // momelile, capturile si cantitatea vin din intrarea din jurnal aleasa, daca exista
            mMomeli = "";
            mCapturi = "";
            mCantitate = "";
            // Only pos > 0 reads listIntrari, at pos - 1; for example, spinner position 2 uses the
            // second parsed entry. optString gives an empty string for a missing key instead of
            // throwing.
            int pos = mSpinnerJurnal.getSelectedItemPosition();
            if (pos > 0) {
                JSONObject c = listIntrari.get(pos - 1);
                mMomeli = c.optString("momeli");
                mCapturi = c.optString("capturi");
                mCantitate = c.optString("cantitate");
            }
            // doInBackground reads the fields set above on a worker thread, so they must be
            // assigned before execute.
            new AdaugaComentariu().execute();
        }
    }

    private class AdaugaComentariu extends AsyncTask < Void, Void, String > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the main thread, so runOnUiThread runs this block there
            // at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relativeProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(Void...unsued) {
            // Sends the user's identity and name with the comment and the three log-derived
            // fields, which stay empty strings when no entry was chosen.
            return WebService.post("https://www.comments-host.example/preview/android_la_pescuit/webservice/add_comment.php",
                    "uniqueID", uniqueID, "numeBalta", numeBalta, "firstName", firstName, "lastName", lastName, "title", mTitlu,
                    "message", mMesaj, "momeli", mMomeli, "capturi", mCapturi, "cantitate", mCantitate);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Msg", "result = " + result);

            // A "null" result means no server answer: the user gets a toast and the screen closes,
            // without hiding the overlay.
            if (result.equals("null")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(AddComment.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } else {

                try {
                    JSONObject JResponse = new JSONObject(result);
                    int success_add_comment = JResponse.getInt("success");
                    String message_add_comment = JResponse.getString("message");

                    // Both outcomes show the server's message; only a non-zero success closes the
                    // screen, while 0 keeps the form open for another try.
                    if (success_add_comment == 0) {
                        Toast.makeText(AddComment.this, message_add_comment, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AddComment.this, message_add_comment, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    // A malformed reply shows a generic failure and keeps the form open.
                    Toast.makeText(AddComment.this, "Comentariul nu a fost adaugat", Toast.LENGTH_LONG).show();
                }

                // The overlay is hidden after any JSON outcome, including one that has just
                // finished the screen.
                runOnUiThread(new Runnable() {
                    public void run() {
                        RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                        relativeProgressBar.setVisibility(View.GONE);
                    }
                });
            }

        }
    }

}
