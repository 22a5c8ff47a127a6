/*
 * Screen where the user fills in a fishing journal entry for one lake, whose details come in the
 * launching Intent, and posts it to a web service. onCreate reads the extras, fills a location
 * spinner from a JSON array of saved locations, fills the multi-select fish-type spinner, and sets
 * the date field to today with a date picker behind it. Picking a saved location copies its
 * coordinates, title and date into fields; picking the placeholder resets them to "nespecificata".
 * trimiteJurnal checks the required fields and starts AdaugaCapturi, which sends a URL-encoded
 * POST off the UI thread and shows the server's JSON reply in a toast.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteazaJurnal extends Activity implements View.OnClickListener {

    private String actual_balta_id;
    private String actual_balta_favorita;
    private String actual_balta_judet;
    private String actual_balta_localitate;
    private String actual_balta_lat;
    private String actual_balta_long;
    private String stars;
    private String actual_balta_nume;
    private String uniqueID;
    private String firstName;
    private String lastName;
    private ArrayList < String > listTipuriPeste = new ArrayList < String > ();
    /**
     * JSON array text of saved locations for this lake, or the literal text "null" when there are
     * none; the selection listener parses it again on every pick.
     */
    private String intrariLocatii;
    private TextView detaliiSpinner;
    /**
     * Date of the selected saved location, shown in the date field when that location is picked.
     */
    private String date;
    /**
     * Location values sent in the POST: copied from the picked saved location, or set to
     * "nespecificata" / "nespecificat" when none is chosen.
     */
    private String titlu_pozitie;
    private String latitudine;
    private String longitudine;
    private Spinner mSpinnerLocatii;
    private JSONArray arrayIntrariLocatii = null;
    private EditText momeliTxt;
    private EditText cantitateTxt;
    private EditText dateTxt;
    private EditText observatiiTxt;
    /**
     * Date shown in the field; mMonth is zero-based, as Calendar.MONTH returns it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog datePickerDialog;
    /**
     * Raw response body on HTTP 200, otherwise the sentinel text "null" that onPostExecute checks
     * for.
     */
    private String sResponse_adauga_capturi;
    private String[] uStrings3;
    MultiSelectionSpinner spinner;
    /**
     * Selected fish types as one string from the multi-select spinner; an empty string means
     * nothing is selected.
     */
    private String s;
    /**
     * Form values captured in trimiteJurnal before the task starts, so doInBackground reads these
     * fields and not the views.
     */
    private String mMomeli;
    private String mCantitate;
    private String mData;
    private String mObservatii;
    /**
     * Spinner entries; index 0 is the placeholder, and the rest are location titles in array
     * order.
     */
    private ArrayList < String > listTitlu = new ArrayList < String > ();
    private Tracker mTracker;
    private String name; // used for analytics

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = "CompleteazaJurnalActivity"; // used for analytics

        setContentView(R.layout.activity_completeaza_jurnal);
        
        Intent myIntent = getIntent();
        actual_balta_id = myIntent.getStringExtra("actual_balta_id");
        actual_balta_favorita = myIntent.getStringExtra("actual_balta_favorita");
        actual_balta_judet = myIntent.getStringExtra("actual_balta_judet");
        actual_balta_localitate = myIntent.getStringExtra("actual_balta_localitate");
        actual_balta_lat = myIntent.getStringExtra("actual_balta_lat");
        actual_balta_long = myIntent.getStringExtra("actual_balta_long");
        stars = myIntent.getStringExtra("stars");
        actual_balta_nume = myIntent.getStringExtra("actual_balta_nume");
        uniqueID = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");
        listTipuriPeste = myIntent.getStringArrayListExtra("listTipuriPeste");
        intrariLocatii = myIntent.getStringExtra("intrariLocatii");

        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();

        detaliiSpinner = (TextView) findViewById(R.id.detalii_spinner_jurnal);
        mSpinnerLocatii = (Spinner) findViewById(R.id.mySpinnerCompleteazaJurnal);

        // The extra holds the text "null", not a null reference, when the lake has no saved
        // locations, so the spinner is hidden and the position is marked unspecified.
        if (intrariLocatii.equals("null")) {

            // daca spinnerul nu contine nimic, se ascunde si se arata detaliile cu eroarea
            mSpinnerLocatii.setVisibility(View.GONE);
            detaliiSpinner.setText("Nu existe locatii salvate pentru aceasta balta");
            detaliiSpinner.setVisibility(View.VISIBLE);

            // setare locatie utilizator
            latitudine = "nespecificata";
            longitudine = "nespecificata";
            titlu_pozitie = "nespecificat";

        } else {

            // daca exista date, se arata spinnerul si se ascunde detaliile
            mSpinnerLocatii.setVisibility(View.VISIBLE);
            detaliiSpinner.setVisibility(View.GONE);

            // completare spinner
            listTitlu.add("Alege o locatie");
            try {
                // If parsing fails partway, the titles read before the error stay in the list.
                arrayIntrariLocatii = new JSONArray(intrariLocatii);
                System.out.println("arrayIntrariLocatii: " + arrayIntrariLocatii.toString());
                for (int i = 0; i < arrayIntrariLocatii.length(); i++) {
                    JSONObject c = arrayIntrariLocatii.getJSONObject(i);
                    String title = c.getString("titlu");
                    listTitlu.add(title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter is set in both branches; when there are no locations the list is empty and
        // the spinner stays hidden.
        ArrayAdapter < String > adapterlocatii = new ArrayAdapter < String > (this, android.R.layout.simple_spinner_item, listTitlu);
        adapterlocatii.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerLocatii.setAdapter(adapterlocatii);

        mSpinnerLocatii.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView < ? > parent, View view, int pos, long id) {

                String selectedFilterItem = parent.getItemAtPosition(pos).toString();

                if (!selectedFilterItem.equals("Alege o locatie")) {

                    try {

                        // Matching is by title and the loop does not stop at the first hit, so if
                        // two locations share a title, the values of the later one are kept.
                        arrayIntrariLocatii = new JSONArray(intrariLocatii);
                        for (int i = 0; i < arrayIntrariLocatii.length(); i++) {
                            JSONObject c_locatii = arrayIntrariLocatii.getJSONObject(i);

                            String titlu = c_locatii.getString("titlu");

                            if (titlu.equals(selectedFilterItem)) {

                                latitudine = c_locatii.getString("latitudine");
                                longitudine = c_locatii.getString("longitudine");
                                titlu_pozitie = c_locatii.getString("titlu");
                                date = c_locatii.getString("date");

                                detaliiSpinner.setVisibility(View.VISIBLE);
                                detaliiSpinner.setText("");
                                detaliiSpinner.setText("Latitudine: " + latitudine + "\nLongitudine: " + longitudine);

                                dateTxt = (EditText) findViewById(R.id.data_pescuit);
                                // The location's own date replaces the date field; the user can
                                // still change it with the picker.
                                dateTxt.setText(date);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The placeholder was picked: the coordinates go back to unspecified and the
                    // date field goes back to today, repeating the setup at the end of onCreate.
                    detaliiSpinner.setText("");
                    detaliiSpinner.setVisibility(View.GONE);

                    // setare locatie utilizator
                    latitudine = "nespecificata";
                    longitudine = "nespecificata";
                    titlu_pozitie = "nespecificat";

                    dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    dateTxt = (EditText) findViewById(R.id.data_pescuit);
                    dateTxt.setInputType(InputType.TYPE_NULL);

                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);

                    updateDisplay();
                }
            }

            public void onNothingSelected(AdapterView < ? > parent) {}
        });

        momeliTxt = (EditText) findViewById(R.id.momeli_nade);
        cantitateTxt = (EditText) findViewById(R.id.cantitate_peste);
        observatiiTxt = (EditText) findViewById(R.id.observatiiCapturi);

        // Dates are shown as dd-MM-yyyy; for example, day 7 with month index 2 is written with
        // month 03, because the formatter shows one-based months.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        dateTxt = (EditText) findViewById(R.id.data_pescuit);
        // TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
        // picker that onClick shows.
        dateTxt.setInputType(InputType.TYPE_NULL);

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Order matters: updateDisplay needs dateFormatter and the date fields set above, and
        // setDateTimeField attaches the click listener to the dateTxt found here.
        updateDisplay();
        updateTipuriPeste();
        setDateTimeField();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so every return counts as a new
        // screen view.
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onClick(View view) {
        // dateTxt is the only view this shown code registers with this listener.
        if (view == dateTxt) {
            datePickerDialog.show();

            mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("datePickerDialog CompleteazaJurnal")
                .build());
        }
    }

    // afisare data in campul de data
    private void updateDisplay() {
        // GregorianCalendar takes a zero-based month, which is how mMonth is stored.
        dateTxt.setText(dateFormatter.format(new GregorianCalendar(mYear, mMonth, mDay).getTime()));
    }

    private void setDateTimeField() {
        dateTxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();

        // The dialog is built once and starts on the date at creation time, not on whatever date
        // the field shows later.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, the same as Calendar.set expects, so it is passed
                // through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                dateTxt.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    // updatare spinner cu tipurile de peste primite in intent
    public void updateTipuriPeste() {
        // The list from the Intent becomes an array because setItems takes one.
        uStrings3 = listTipuriPeste.toArray(new String[listTipuriPeste.size()]);
        spinner = (MultiSelectionSpinner) findViewById(R.id.mySpinnerCapturi);
        spinner.setItems(uStrings3);
    }

    public void trimiteJurnal(View v) {

        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("Action")
            .setAction("trimite jurnal")
            .build());

        // Values are read here on the UI thread; the background task uses only these copies.
        s = spinner.getSelectedItemsAsString();
        mMomeli = momeliTxt.getText().toString();
        mCantitate = cantitateTxt.getText().toString();
        mData = dateTxt.getText().toString();
        mObservatii = observatiiTxt.getText().toString();

        // verificare daca s-a completat un tip de peste, momeli si cantitate
        if (s.equals("")) {
            Toast.makeText(this, "Selectati macar un tip de peste", Toast.LENGTH_LONG).show();
        } else if (mMomeli.equals("")) {
            Toast.makeText(this, "Campul momeli este obligatoriu", Toast.LENGTH_LONG).show();
        } else if (mCantitate.equals("")) {
            Toast.makeText(this, "Campul cantitate este obligatoriu", Toast.LENGTH_LONG).show();
        } else {
            // daca s-a completat totul, se apeleaza metoda care trimite datele
            new AdaugaCapturi().execute();
        }
    }

    /**
     * Posts the entry and reports the outcome; the String result is either the response body or
     * the sentinel text "null".
     */
    private class AdaugaCapturi extends AsyncTask < Void, Void, String > {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress overlay before the request starts; onPostExecute hides it only
            // when some response was received.
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relativeProgressBar.setVisibility(View.VISIBLE);
                }
            });
        }

        // codificare valoare pentru corpul cererii
        private String encode(String value) throws IOException {
            // String.valueOf turns a null field into the text "null", so a missing value is sent
            // as that word; URLEncoder writes spaces as plus signs, so "pui de somn" becomes
            // "pui+de+somn".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        @Override
        protected String doInBackground(Void...unsued) {

            try {
                URL url = new URL("https://www.webservice-host.example/preview/android_la_pescuit/webservice/adaugaCapturi2.php");

                // Ten form parameters are joined with '&', and each value is encoded separately so
                // that '&' or '=' inside user text cannot split a parameter.
                String postParameters = "numeBalta=" + encode(actual_balta_nume) + "&uniqueID=" + encode(uniqueID) + "&tipuriPeste=" + encode(s) + "&momeli=" + encode(mMomeli) + "&cantitate=" + encode(mCantitate) + "&data_pescuit=" + encode(mData) + "&alte_detalii=" + encode(mObservatii) + "&latitudine=" + encode(latitudine) + "&longitudine=" + encode(longitudine) + "&titlu_pozitie=" + encode(titlu_pozitie);

                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                // setez timpul
                httpUrlConnection.setConnectTimeout(30000);
                httpUrlConnection.setReadTimeout(30000);
                        
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the reply.
                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                int serverResponseCode = httpUrlConnection.getResponseCode();
                String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);

                // Any status other than 200 is treated like a network failure and gives the same
                // "null" result.
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((line = responseStreamReader.readLine()) != null) {
                        // Each line gets a trailing newline back; JSONObject parsing ignores this
                        // whitespace.
                        stringBuilder.append(line).append("\n");
                    }

                    responseStreamReader.close();
                    sResponse_adauga_capturi = "";
                    sResponse_adauga_capturi = stringBuilder.toString();
                    responseStream.close();
                    httpUrlConnection.disconnect();
                } else {
                    sResponse_adauga_capturi = "null";
                }

            } catch (MalformedURLException e) {
                sResponse_adauga_capturi = "null";
                e.printStackTrace();
            } catch (ProtocolException e) {
                sResponse_adauga_capturi = "null";
                e.printStackTrace();
            } catch (IOException e) {
                sResponse_adauga_capturi = "null";
                e.printStackTrace();
            }
            return sResponse_adauga_capturi;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Msg", "result = " + result);

            // No usable response: the user gets a toast and the screen closes, so the entered data
            // is dropped.
            if (result.equals("null")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(CompleteazaJurnal.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } else {

                try {
                    // The server is expected to reply with an object holding an int "success" and
                    // a string "message".
                    JSONObject JResponse = new JSONObject(result);
                    int success_adauga_capturi = JResponse.getInt("success");
                    String message_adauga_capturi = JResponse.getString("message");

                    // On success 0 the screen stays open so the user can correct the entry and
                    // resend; any other value closes it.
                    if (success_adauga_capturi == 0) {
                        Toast.makeText(CompleteazaJurnal.this, message_adauga_capturi, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(CompleteazaJurnal.this, message_adauga_capturi, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(CompleteazaJurnal.this, "Datele nu au fost adaugate in jurnal", Toast.LENGTH_LONG).show();
                }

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
