/*
 * Shows one saved position received through the launching Intent and lets the user edit, delete,
 * share it or open it on the map. onCreate copies the Intent extras into fields, and those fields
 * feed the detail TextViews, the edit dialog, the share text, the map Intent and the POST bodies.
 * Edit and delete each run an AsyncTask that posts form-encoded fields on a worker thread and
 * returns the response body, or the text "null" on a non-200 status or I/O error. onPostExecute
 * then reads success and message from the JSON. A successful update overwrites the position
 * fields; a successful delete or a missing response finishes the activity.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * editeazaPozitie, stergePozitie, sharePozitie and goPozitie are public and take a single View
 * parameter, which is the shape Android requires of a handler named in a layout's onClick
 * attribute.
 */
public class LocationDetails extends Activity {

    ListView myList;
    ReadMyLocationsAdapter myadapter;

    /**
     * Each field holds the body last read by its task's doInBackground, or the "null" sentinel.
     * The value reaches onPostExecute through the return value, not by reading the field.
     */
    private String sResponse_delete,sResponse_update;

    // Progress Response JSON
    private JSONArray myLocations = null;

    private String sort_item = "id"; // Item that sort is applied on
    private String sortValue = "Asc"; // Value that sort is applied on
    private String filterValue = "balta";
    private boolean existingFilters = false;

    // ArrayList for MyLocations
    private ArrayList<String> listMyLocationsID = new ArrayList<String>();
    private ArrayList<String> listMyLocationsBalta = new ArrayList<String>();
    private ArrayList<String> listMyLocationsLatitudine = new ArrayList<String>();
    private ArrayList<String> listMyLocationsLongitudine = new ArrayList<String>();
    private ArrayList<String> listMyLocationsTitlu = new ArrayList<String>();
    private ArrayList<String> listMyLocationsData = new ArrayList<String>();
    private ArrayList<JSONObject> array;
    private ArrayList<JSONObject> sortedArray;
    private ArrayList<String> arrayUniqueJudete = new ArrayList<String>();
    private ArrayList<String> arrayUniqueLocalitati = new ArrayList<String>();

    /**
     * The tasks in this class read only TAG_MY_SUCCESS and TAG_MY_MESSAGE from a response; each is
     * fetched with a getter that throws if the key is absent.
     */
    static final String TAG_MY_SUCCESS = "success";
    static final String TAG_MY_MESSAGE = "message";
    static final String TAG_MY_LOCATIONS = "locatii";
    static final String TAG_MY_LOCATIONS_ID = "id";
    static final String TAG_MY_LOCATIONS_BALTA = "numeBalta";
    static final String TAG_MY_LOCATIONS_LATITUDINE = "latitudine";
    static final String TAG_MY_LOCATIONS_LONGITUDINE = "longitudine";
    static final String TAG_MY_LOCATIONS_TITLU = "titlu";
    static final String TAG_MY_LOCATIONS_DATA = "data";

    private String uniqueID,type,firstName,lastName,message,data;
    /**
     * Filled from the edit dialog when OK passes validation, just before UpdateLocationTask
     * starts. The task reads them on its worker thread for the POST body and again in
     * onPostExecute to refresh the screen.
     */
    private String titlu_pozitie_noua,latitudine_pozitie_noua,longitudine_pozitie_noua;
    /**
     * Current values of the shown position, taken from Intent extras in onCreate. balta_titlu,
     * balta_lat and balta_long are replaced after a successful update, so later edit, share and
     * map actions use the new values.
     */
    private String balta_id,balta_nume,balta_lat,balta_long,balta_titlu,balta_pozitie_noua,balta_data;
    private int success;

    private Tracker mTracker;
    /**
     * Sent as the screen name on every onResume.
     */
    private String name = "LocationDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);

        // Get the starting intent
        Intent myIntent = getIntent();

        // Get String variables using getStringExtra method
        uniqueID = myIntent.getStringExtra("uniqueID");
        // getStringExtra returns null for a missing extra. A null then shows as the text "null" in
        // the labels, because string concatenation renders null that way, and encodeParam sends it
        // as "null" too.
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");

        balta_id = myIntent.getStringExtra("balta_id");
        balta_nume = myIntent.getStringExtra("balta_nume");
        balta_lat = myIntent.getStringExtra("balta_lat");
        balta_long = myIntent.getStringExtra("balta_long");
        balta_titlu = myIntent.getStringExtra("balta_titlu");
        balta_data = myIntent.getStringExtra("balta_data");

        // The cast throws ClassCastException if the running Application object is not an
        // AppCrashReporting. The tracker it returns is used by onResume and by every button
        // handler.
        AppCrashReporting application = (AppCrashReporting) getApplication(); // Init tracker for Google Analytics
        mTracker = application.getDefaultTracker();

        TextView numeLocationDetails=(TextView)findViewById(R.id.locationDetailsNume);
        TextView latLocationDetails=(TextView)findViewById(R.id.locationDetailsLat);
        TextView longLocationDetails=(TextView)findViewById(R.id.locationDetailsLong);
        TextView baltaLocationDetails=(TextView)findViewById(R.id.locationDetailsBalta);
        TextView dataLocationDetails=(TextView)findViewById(R.id.locationDetailsData);

        // Each label is a fixed prefix plus the raw Intent value; no number formatting is applied
        // to latitude or longitude.
        numeLocationDetails.setText("Nume: "+balta_titlu);
        latLocationDetails.setText("Latitudine: "+balta_lat);
        longLocationDetails.setText("Longitudine: "+balta_long);
        baltaLocationDetails.setText("Balta: "+balta_nume);
        dataLocationDetails.setText("Data salvarii: "+balta_data);

        // Hide progress bar
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        // The progress overlay starts hidden. Each task's onPreExecute shows it, and onPostExecute
        // hides it on every path that keeps the activity open.
        rl.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs each time the activity returns to the foreground, so a screen view is sent
        // on every return, not only once at creation.
        mTracker.setScreenName(name); // Set the screen name on the tracker
        mTracker.send(new HitBuilders.ScreenViewBuilder().build()); // Send a screen view
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onDestroy() {
        // call the superclass method first
        super.onDestroy();
    }

    // URL-encodes a form value; null is sent as the text "null"
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        // With UTF-8, a space becomes '+' and '&' becomes "%26". For example, "a b&c" is sent as
        // "a+b%26c", so a value cannot break the key=value&... layout of the body.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Opens a dialog pre-filled with the current title, latitude and longitude; the lake name is
     * shown but cannot be edited. OK checks that all three fields are non-empty, stores them,
     * starts UpdateLocationTask and closes the dialog. Cancel only closes it.
     */
    public void editeazaPozitie (View v){

        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Editare pozitie").build());

        // Hide progress bar
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        // The overlay is hidden before the dialog opens; UpdateLocationTask shows it again once OK
        // is accepted.
        rl.setVisibility(View.GONE);

        LayoutInflater li = LayoutInflater.from(this);
        // With a null parent, the layout is inflated without parent layout params; setView then
        // places it inside the dialog.
        final View promptsView = li.inflate(R.layout.edit_position_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle("Editeaza pozitia");

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // These buttons belong to the inflated layout, not to the AlertDialog's own button slots.
        // Clicking them never dismisses the dialog automatically, so each listener calls cancel
        // itself.
        Button mButtonOk= (Button) promptsView.findViewById(R.id.buttonOkEditeazaPozitie);
        Button mButtonCancel= (Button) promptsView.findViewById(R.id.buttonCancelEditeazaPozitie);

        final EditText titluEditeazaPozitie = (EditText) promptsView.findViewById(R.id.titluEditeazaPozitie);
        final EditText textEditeazaLatitudine = (EditText) promptsView.findViewById(R.id.textEditeazaLatitudine);
        final EditText textEditeazaLongitudine = (EditText) promptsView.findViewById(R.id.textEditeazaLongitudine);
        TextView textBaltaEditeazaPozitie = (TextView) promptsView.findViewById(R.id.txtBaltaEditeazaPozitie);

        titluEditeazaPozitie.setText(balta_titlu);
        textEditeazaLatitudine.setText(balta_lat);
        textEditeazaLongitudine.setText(balta_long);
        textBaltaEditeazaPozitie.setText("Nume balta: "+balta_nume);

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These look up the same views as the final locals captured above, so they read
                // the text the user typed into the dialog.
                EditText titluEditeazaPozitie = (EditText) promptsView.findViewById(R.id.titluEditeazaPozitie);
                EditText textEditeazaLatitudine = (EditText) promptsView.findViewById(R.id.textEditeazaLatitudine);
                EditText textEditeazaLongitudine = (EditText) promptsView.findViewById(R.id.textEditeazaLongitudine);

                titlu_pozitie_noua = titluEditeazaPozitie.getText().toString();
                latitudine_pozitie_noua = textEditeazaLatitudine.getText().toString();
                longitudine_pozitie_noua = textEditeazaLongitudine.getText().toString();

                // Only empty strings are rejected. A title "Cot" with an empty latitude shows the
                // toast and keeps the dialog open with nothing sent. Whitespace-only or
                // non-numeric coordinates pass and are posted as typed.
                if (titlu_pozitie_noua.equals("") || latitudine_pozitie_noua.equals("") || longitudine_pozitie_noua.equals("")){

                    // Toast message
                    Toast.makeText(LocationDetails.this, "Toate campurile sunt obligatorii", Toast.LENGTH_SHORT).show();
                }
                else{

                    // The three fields must be assigned before execute, because doInBackground
                    // reads them on another thread. An AsyncTask instance can run only once, so
                    // each OK creates a new one.
                    new UpdateLocationTask().execute(); // Trigger Async Task (onPreExecute method)

                    // Closing the dialog does not stop the task; its result is still handled in
                    // onPostExecute.
                    alertDialog.cancel();
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();
            }
        });

        // Show Alert Dialog
        alertDialog.show();

        // Prevent dialog close on touch outside
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Asks for confirmation first. Only the positive button starts DeleteLocationTask; the
     * negative button has a null listener, so it only dismisses the dialog.
     */
    public void stergePozitie (View v){

        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Sterge pozitie").build());

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Stergere pozitie")
                .setMessage("Sunteti sigur ca doriti sa stergeti aceasta pozitie ?")
                .setPositiveButton("Da", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A new task instance is created on each confirmation, since an AsyncTask
                        // can be executed only once.
                        new DeleteLocationTask().execute(); // Trigger Async Task (onPreExecute method)
                    }

                })
                .setNegativeButton("Nu", null)
                .show();
    }

    public void sharePozitie (View v){

        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share pozitie").build());

        // The text is built from the current balta_ fields, so after a successful update it
        // carries the edited title and coordinates. For example, title "Cot" produces a first line
        // of " Titlu pozitie: Cot".
        String share_text=" Titlu pozitie: "+balta_titlu+"\n Balta: "+balta_nume+"\n Latitudine: "+balta_lat+"\n Longitudine: "+balta_long;

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share_text);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Pozitie aplicatie La Pescuit");
        // createChooser always shows the app picker rather than reusing a default handler for
        // ACTION_SEND.
        startActivity(Intent.createChooser(intent, "Partajeaza prin"));
    }

    /**
     * Passes the position and user fields on to MapsActivity. balta_id is not among the extras,
     * and this activity stays on the back stack.
     */
    public void goPozitie (View v){

        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Go pozitie").build());

        Intent mapIntent = new Intent(LocationDetails.this, MapsActivity.class);
        mapIntent.putExtra("balta_nume",balta_nume);
        mapIntent.putExtra("balta_lat",balta_lat);
        mapIntent.putExtra("balta_long",balta_long);
        mapIntent.putExtra("balta_titlu",balta_titlu);
        mapIntent.putExtra("balta_data",balta_data);
        mapIntent.putExtra("uniqueID",uniqueID);
        mapIntent.putExtra("firstName",firstName);
        mapIntent.putExtra("lastName",lastName);
        startActivity(mapIntent);
    }

    /**
     * Posts idBalta and uniqueID to the delete endpoint. On success it finishes the activity; on a
     * server-reported failure or an unparsable reply it stays open and shows a toast.
     */
    private class DeleteLocationTask extends AsyncTask<Void, Void, String> {

        /**
         * onPreExecute already runs on the UI thread, and runOnUiThread called from the UI thread
         * runs the Runnable immediately. The overlay is therefore visible before doInBackground
         * starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {

                    // Show progress bar
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    rl.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(Void... unsued) {

            try {
                // Target url of the page you want to send / receive data
                URL url = new URL("https://www.pescuit-webservice.example/preview/android_la_pescuit/webservice/delete_location.php");

                // Data parameters to be sent to URL
                String postParameters = "idBalta="+encodeParam(balta_id)+"&uniqueID="+encodeParam(uniqueID);

                HttpURLConnection httpUrlConnection = null;

                // openConnection does not connect yet. The cache, I/O, timeout, method and header
                // settings must all be applied before getOutputStream, which opens the connection
                // and starts the request.
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                // Both limits are in milliseconds. When one expires, a SocketTimeoutException is
                // thrown; it is an IOException, so the task returns "null".
                httpUrlConnection.setConnectTimeout(30000); // 30 seconds
                httpUrlConnection.setReadTimeout(30000); // 30 seconds

                httpUrlConnection.setRequestMethod("POST"); // Set request method to POST

                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                // The body is written as UTF-8 bytes. Closing the stream completes the request
                // before the status is read.
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                // getResponseCode blocks until the status line arrives and throws IOException if
                // it cannot be read.
                int serverResponseCode = httpUrlConnection.getResponseCode();
                String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = "+ serverResponseCode + ", serverResponseMessage = "+serverResponseMessage);

                // Only status 200 has its body read. Any other status, for example 500, becomes
                // "null", so an error page never reaches JSON parsing.
                if (serverResponseCode == HttpURLConnection.HTTP_OK){

                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());

                    // No charset is given, so the reader uses the platform default, which is UTF-8
                    // on Android.
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    // readLine strips line terminators and each line is re-added with "\n". A body
                    // of {"success":1} is therefore stored as {"success":1} followed by a newline,
                    // which JSONObject accepts.
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();

                    sResponse_delete = "";
                    sResponse_delete = stringBuilder.toString();

                    responseStream.close();
                    httpUrlConnection.disconnect();
                }
                else{

                    // The plain word "null" marks "no usable response". A 200 body that reads
                    // exactly "null" is stored as "null\n", so it never equals the sentinel and
                    // fails later in JSON parsing instead.
                    sResponse_delete = "null";
                }
            }
            catch (MalformedURLException e) {

                sResponse_delete = "null";
                e.printStackTrace();
            }
            catch (ProtocolException e) {
                sResponse_delete = "null";
                e.printStackTrace();
            }
            catch (IOException e) {
                sResponse_delete = "null";
                e.printStackTrace();
            }
            // This value is passed to onPostExecute on the UI thread.
            return sResponse_delete;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("Msg", "result = "+result);

            // Something wrong with Web Service - no server response
            if (result.equals("null")) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        // Toast message
                        Toast.makeText(LocationDetails.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();

                        finish(); // CLose the current activity
                    }
                });
            }
            else{

                try {

                    // Get JSON response
                    JSONObject JResponse = new JSONObject(result);

                    // Get JSON value from response using the key
                    int success_delete = JResponse.getInt(TAG_MY_SUCCESS);
                    String message_delete = JResponse.getString(TAG_MY_MESSAGE);

                    // Depending of problems detected in PHP, take proper decisions
                    if (success_delete == 0) {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Hide progress bar
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                rl.setVisibility(View.GONE);
                            }
                        });

                        // Toast message
                        Toast.makeText(LocationDetails.this, message_delete, Toast.LENGTH_LONG).show();
                    }
                    else{

                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Hide progress bar
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                rl.setVisibility(View.GONE);
                            }
                        });

                        // Toast message
                        Toast.makeText(LocationDetails.this, message_delete, Toast.LENGTH_LONG).show();

                        // finish returns to the previous activity without setting a result.
                        finish(); // CLose the current activity
                    }
                }
                catch (Exception e) {
                    // Reached on any parsing or lookup failure. The overlay is hidden and the
                    // activity stays open with a fixed failure toast.
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Hide progress bar
                            RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            rl.setVisibility(View.GONE);
                        }
                    });

                    // Toast message
                    Toast.makeText(LocationDetails.this, "Pozitia nu a fost stearsa", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts the id, lake name, uniqueID and the three values from the edit dialog to the update
     * endpoint. On success it refreshes the labels and position fields in place instead of
     * finishing.
     */
    private class UpdateLocationTask extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {

                    // Show progress bar
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    rl.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(Void... unsued) {

            try {
                // Target url of the page you want to send / receive data
                URL url = new URL("https://www.pescuit-webservice.example/preview/android_la_pescuit/webservice/update_location.php");

                // Data parameters to be sent to URL
                String postParameters = "idBalta="+encodeParam(balta_id)+"&numeBalta="+encodeParam(balta_nume)+"&uniqueID="+encodeParam(uniqueID)+"&save_lat="+encodeParam(latitudine_pozitie_noua)+"&save_long="+encodeParam(longitudine_pozitie_noua)+"&save_titlu="+encodeParam(titlu_pozitie_noua);

                HttpURLConnection httpUrlConnection = null;

                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                httpUrlConnection.setConnectTimeout(30000); // 30 seconds
                httpUrlConnection.setReadTimeout(30000); // 30 seconds

                httpUrlConnection.setRequestMethod("POST"); // Set request method to POST

                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                int serverResponseCode = httpUrlConnection.getResponseCode();
                String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = "+ serverResponseCode + ", serverResponseMessage = "+serverResponseMessage);

                if (serverResponseCode == HttpURLConnection.HTTP_OK){

                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());

                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();

                    sResponse_update = "";
                    sResponse_update = stringBuilder.toString();

                    responseStream.close();
                    httpUrlConnection.disconnect();
                }
                else{

                    // Any non-200 status becomes the sentinel, so the UI treats it the same as a
                    // network failure: it shows a toast and finishes.
                    sResponse_update = "null";
                }
            }
            catch (MalformedURLException e) {

                sResponse_update = "null";
                e.printStackTrace();
            }
            catch (ProtocolException e) {
                sResponse_update = "null";
                e.printStackTrace();
            }
            catch (IOException e) {
                sResponse_update = "null";
                e.printStackTrace();
            }
            return sResponse_update;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("Msg", "result = "+result);

            // Something wrong with Web Service - no server response
            if (result.equals("null")) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        // Toast message
                        Toast.makeText(LocationDetails.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();

                        // A missing response closes the screen even though the edit dialog has
                        // already been dismissed; the entered values are not kept anywhere else.
                        finish(); // CLose the current activity
                    }
                });
            }
            else{

                try {

                    // Get JSON response
                    JSONObject JResponse = new JSONObject(result);

                    // Get JSON value from response using the key
                    int success_update = JResponse.getInt(TAG_MY_SUCCESS);
                    String message_update = JResponse.getString(TAG_MY_MESSAGE);

                    // Depending of problems detected in PHP, take proper decisions
                    if (success_update == 0) {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Hide progress bar
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                rl.setVisibility(View.GONE);
                            }
                        });

                        // Toast message
                        Toast.makeText(LocationDetails.this, message_update, Toast.LENGTH_LONG).show();
                    }
                    else{

                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Hide progress bar
                                RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                rl.setVisibility(View.GONE);
                            }
                        });

                        // Toast message
                        Toast.makeText(LocationDetails.this, message_update, Toast.LENGTH_LONG).show();

                        // The labels are rebuilt from the values sent in the request, not from the
                        // server reply. The date label shows a fixed word instead of a timestamp,
                        // and balta_data keeps the value received in the Intent.
                        TextView numeLocationDetails=(TextView)findViewById(R.id.locationDetailsNume);
                        TextView latLocationDetails=(TextView)findViewById(R.id.locationDetailsLat);
                        TextView longLocationDetails=(TextView)findViewById(R.id.locationDetailsLong);
                        TextView baltaLocationDetails=(TextView)findViewById(R.id.locationDetailsBalta);
                        TextView dataLocationDetails=(TextView)findViewById(R.id.locationDetailsData);

                        numeLocationDetails.setText("Nume: "+titlu_pozitie_noua);
                        latLocationDetails.setText("Latitudine: "+latitudine_pozitie_noua);
                        longLocationDetails.setText("Longitudine: "+longitudine_pozitie_noua);
                        baltaLocationDetails.setText("Balta: "+balta_nume);
                        dataLocationDetails.setText("Data salvarii: Acum");
                        // These copies are what later edit, share and map actions read, so they
                        // are updated only on the success branch, after the labels.
                        balta_titlu = titlu_pozitie_noua;
                        balta_lat = latitudine_pozitie_noua;
                        balta_long = longitudine_pozitie_noua;
                    }
                }
                catch (Exception e) {
                    // A malformed reply leaves the previous title and coordinates both on screen
                    // and in the fields.
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        public void run() {

                            // Hide progress bar
                            RelativeLayout rl = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            rl.setVisibility(View.GONE);
                        }
                    });

                    // Toast message
                    Toast.makeText(LocationDetails.this, "Pozitia nu a fost salvata", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
