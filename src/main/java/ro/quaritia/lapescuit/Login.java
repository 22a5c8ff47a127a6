/*
 * Starts the app by looking for an existing server account for this device and, when there is
 * none, shows a name form to register one. onCreate reads the first com.google account name and
 * checks connectivity on a worker thread, first with a ping and then by asking whether any network
 * is active. If either check passes, getUniqueID picks a device identifier and runs AttemptLogin.
 * AttemptLogin's success value either opens MainActivity or reveals the form, whose button runs
 * InsertDatabase. Both tasks read the fields that earlier steps set (uniqueID, typeID, gmail,
 * names), so getUniqueID must run before either task.
 */
package ro.quaritia.lapescuit;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {

    
    /**
     * Input fields of the registration form; they are read only when the save button is clicked.
     */
    private EditText txtFirstName;
    private EditText txtLastName;
    /**
     * Set from the form on click, or replaced by the names in the login response when the device
     * is already known.
     */
    private String firstName;
    private String lastName;
    private Button mSave;
    private TextView textFirstName, textLastName;
    private TextView txtMesaj;
    /**
     * Plain int flags; the response handlers below read their success values into local variables
     * of the same names.
     */
    private int success = 0;
    private int success_register = 0;
    private boolean checkNetwork;
    private boolean checkNetwork2;
    /**
     * Response bodies of the login and register requests; each is either the full body or the
     * literal text "null".
     */
    private String sResponse;
    private String sResponse_register;
    private String uniqueID; // id-ul dispozitivului se memoreaza ca si uniqueID
    private String imeistring;
    private String imsistring;
    private String typeID; // cu ce fel de ID a fost generat unique_id
    private int noIntrariJurnal; // cate intrari pt user avem in jurnal
    /**
     * Name of the first com.google account on the device, or null when there is none; both
     * requests send it as the email parameter.
     */
    private String gmail;
    /**
     * Identifier the login server returns for a known user; this, not the locally derived
     * uniqueID, is forwarded to MainActivity after a login.
     */
    private String actual_uniqueID;
    private String signupDate;
    /**
     * JSON keys read from a successful login response; each one must be present or parsing fails.
     */
    private static final String TAG_ACTUAL_UNIQUE_ID = "actual_uniqueID";
    private static final String TAG_FIRST_NAME = "firstName";
    private static final String TAG_LAST_NAME = "lastName";
    private static final String TAG_SIGNUP = "signupDate";

    /**
     * Shows the progress layer before anything else, binds the form views and starts the
     * connectivity check; the form views are made visible only by showForm.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        relative_progress_bar.setVisibility(View.VISIBLE); // afisam mesajul ca se incarca datele initiale
        textFirstName = (TextView) findViewById(R.id.textFirstName);
        txtFirstName = (EditText) findViewById(R.id.firstName);
        textLastName = (TextView) findViewById(R.id.textLastName);
        txtLastName = (EditText) findViewById(R.id.lastName);
        txtMesaj = (TextView) findViewById(R.id.textMesaj);
        mSave = (Button) findViewById(R.id.saveName);
        mSave.setOnClickListener(this);
        AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        // If several Google accounts exist, only the first one returned (index 0) is used.
        Account[] list = manager.getAccountsByType("com.google");
        if (list.length > 0) {
            Account account = list[0];
            gmail = account.name;
        } else {
            gmail = null;
        }
        // ping-ul poate dura, asa ca il facem in afara firului UI si continuam apoi pe UI thread
        new Thread(new Runnable() {
            public void run() {
                // checkNetwork is written on the worker thread and then read on the UI thread; the
                // read happens only after runOnUiThread has posted the follow-up, so it sees the
                // new value.
                checkNetwork = isInternetAvailable();
                runOnUiThread(new Runnable() {
                    public void run() {
                        checkInternetConectivity();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Close the activity.
        super.onBackPressed();
        finish();
    }

    /**
     * Two-stage check: the active-network test runs only when the ping failed, and either success
     * leads to getUniqueID. Only when both fail is the progress layer hidden and the offline
     * message shown.
     */
    private void checkInternetConectivity() {
        if (checkNetwork == true) {
            // Acum preluam unique id si il verificam.
            getUniqueID();
        } else {
            // Verificam daca exista o retea activa
            checkNetwork2 = isNetworkConnected();
            if (checkNetwork2 == true) {
                // Acum preluam unique id si il verificam.
                getUniqueID();
            } else {
                // Ascundem simbolul de progres bar si afisam mesajul de netrerbuinta la internet
                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                relative_progress_bar.setVisibility(View.GONE); // ascundem avatarul cu mesajul de 'progress bar'
                // afisam mesajul ca nu exista conexiune la internet
                txtMesaj.append("\nNu sunteti conectat la internet.\nConectati-va la internet pentru a putea utiliza aplicatia.");
            }
        }
    }

    //Verifica daca exista INTERNET activ
    public boolean isInternetAvailable() {
        // Runs the system ping binary for a single packet and blocks until it exits, which is why
        // it is called off the UI thread. Exit code 0 gives true; any other exit code, a missing
        // binary (IOException) or an interrupt gives false.
        boolean result = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy(); // inchidem fluxurile procesului
            if (exitValue == 0) {
                result = true;
            }
        } catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }
        return result;
    }

    // Verifica daca exista INTERNET activ
    public boolean isInternetAvailable2() {
        // getByName resolves the host name and throws when the lookup fails, which the empty catch
        // turns into false. An InetAddress never equals a String, so the result is true whenever
        // the lookup returns.
        boolean result = false;
        try {
            String myHost = "google.com";
            if (!InetAddress.getByName(myHost).equals("")) {
                result = true;
            }
        } catch (Exception e) { }
        return result;
    }

    //Verifica daca este conexiune la NET
    private boolean isNetworkConnected() {
        // Returns true as soon as the system reports any active network; it does not test whether
        // that network reaches a server.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false; // nu exista internet
        } else
            return true;
    }

    // codifica o valoare pentru corpul cererii POST
    private static String encode(String value) throws UnsupportedEncodingException {
        // String.valueOf turns a null argument into the text "null", so a missing value such as
        // gmail is sent as that word instead of throwing. For example, "Ion Pop" becomes
        // "Ion+Pop".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Both names must be non-empty before registering. There is no trimming, so a field holding
     * only spaces passes the check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveName: // atunci cand se da 'click' pe butonul de salvare
                firstName = txtFirstName.getText().toString();
                lastName = txtLastName.getText().toString();
                if(!firstName.equals("") && !lastName.equals("")) {
                    new InsertDatabase().execute(); // se insereaza numele si prenumele userului in baza de date
                } else {
                    Toast.makeText(this, "Toate campurile sunt obligatorii", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Tries identifier sources in a fixed order: IMEI, then the Wi-Fi MAC address, then
     * ANDROID_ID. typeID records which source was used and is sent with the value.
     */
    public void getUniqueID() {
        // luam toate IDurile posibile ca sa avem un 'uniqueID' valid
        imeistring = null;
        uniqueID = null;
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // getDeviceId returns null when the device cannot supply an IMEI, and that moves the
        // choice on to the MAC address.
        imeistring = telephonyManager.getDeviceId();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        String macAddress = wInfo.getMacAddress();
        if (imeistring != null) {
            uniqueID = imeistring;
            typeID = "IMEI";
        } else if (macAddress != null && !macAddress.equals("02:00:00:00:00:00")) { // Android 6+ da tuturor aceeasi adresa fixa
            uniqueID = macAddress;
            typeID = "MAC";
        } else {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            uniqueID = androidId;
            typeID = "androidId";
        }
        // Login starts only when some identifier was found. Otherwise the progress layer stays
        // visible and only the message is added.
        if(uniqueID != null) {
            new AttemptLogin().execute();
        } else {
            txtMesaj.append("\nVerificati ca dispozitivul dvs sa nu fie in modul Avion si reporniti aplicatia.\n");
        }
    }
    
    // afisam formularul
    public void showForm() {
                // Posting through runOnUiThread lets this be called from any thread. When it is
                // called from onPostExecute, which already runs on the UI thread, the Runnable
                // runs at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                        ellipsisLayout.setVisibility(View.GONE); // ascundem avatarul cu mesajul de 'progress bar'
                        textFirstName.setVisibility(View.VISIBLE);
                        txtFirstName.setVisibility(View.VISIBLE);
                        textLastName.setVisibility(View.VISIBLE);
                        txtLastName.setVisibility(View.VISIBLE);
                        mSave.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Sends the form names together with the device identifier to the register endpoint and, if
     * the server confirms, opens MainActivity.
     */
    class InsertDatabase extends AsyncTask<Void, Void, String> {

        /**
         * Shows the progress layer again, because showForm hid it before the user could press
         * save.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // afisam gif-ul ca se lucreaza ceva ...
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    ellipsisLayout.setVisibility(View.VISIBLE); // afisam mesajul de 'progress bar'
                }
            });
        }

        /**
         * Runs on a background thread. Every failure, whether a bad URL, a protocol error, an I/O
         * error or a non-200 status, ends as the string "null" instead of an exception.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            try {
                URL url_register = new URL("https://www.app-backend.example/preview/android_la_pescuit/webservice/register4.php");
                // Form-encoded body. Each value goes through encode, so a null uniqueID, typeID or
                // gmail is sent as the text "null".
                String postParameters_register = "uniqueID=" + encode(uniqueID) +
                        "&typeID=" + encode(typeID) +
                        "&email=" + encode(gmail) +
                        "&firstName=" + encode(firstName) +
                        "&lastName=" + encode(lastName);
                HttpURLConnection httpUrlConnection_register = (HttpURLConnection) url_register.openConnection();
                httpUrlConnection_register.setUseCaches(false);
                httpUrlConnection_register.setDoInput(true);
                httpUrlConnection_register.setDoOutput(true);
                // Connect and read timeouts of 30000 ms each; either one expiring raises an
                // IOException and gives the "null" result.
                httpUrlConnection_register.setConnectTimeout(30000);
                httpUrlConnection_register.setReadTimeout(30000);
                httpUrlConnection_register.setRequestMethod("POST");
                httpUrlConnection_register.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
                OutputStream os_register = new BufferedOutputStream(httpUrlConnection_register.getOutputStream());
                // Writes the body as UTF-8 bytes, matching the UTF-8 used by encode.
                os_register.write(postParameters_register.toString().getBytes("UTF-8"));
                os_register.flush();
                os_register.close();
                // getResponseCode completes the request and waits for the status line; the body is
                // read only for HTTP 200.
                int serverResponseCode_register = httpUrlConnection_register.getResponseCode();
                String serverResponseMessage_register = httpUrlConnection_register.getResponseMessage();
                Log.d ("Msg", "serverResponseCode_register = " + serverResponseCode_register + ", serverResponseMessage_register = " + serverResponseMessage_register);
                if (serverResponseCode_register == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream_register = new BufferedInputStream(httpUrlConnection_register.getInputStream());
                    BufferedReader responseStreamReader_register = new BufferedReader(new InputStreamReader(responseStream_register));
                    String line_register = "";
                    StringBuilder stringBuilder_register = new StringBuilder();
                    while ((line_register = responseStreamReader_register.readLine()) != null) {
                        // A newline is appended after every line, so a real body always ends in
                        // "\n" and can never equal the "null" sentinel. JSONObject ignores the
                        // trailing whitespace.
                        stringBuilder_register.append(line_register).append("\n");
                    }
                    responseStreamReader_register.close();
                    sResponse_register = "";
                    sResponse_register = stringBuilder_register.toString();
                    responseStream_register.close();
                    httpUrlConnection_register.disconnect();
                } else {
                    sResponse_register = "null";
                }
            } catch (MalformedURLException e) {
                sResponse_register = "null";
                e.printStackTrace();
            } catch (ProtocolException e) {
                sResponse_register = "null";
                e.printStackTrace();
            } catch (IOException e) {
                sResponse_register = "null";
                e.printStackTrace();
            }
            return sResponse_register;
        }

        /**
         * Runs on the UI thread. "null" means no usable reply, so the progress layer is hidden and
         * a retry toast is shown.
         */
        @Override
        protected void onPostExecute(String result) {
                    if (result.equals("null")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                ellipsisLayout.setVisibility(View.GONE); // ascundem avatarul cu mesajul de 'progress bar'
                                Toast.makeText(Login.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        try {
                            JSONObject JResponse = new JSONObject(result);
                            // A local variable; the field of the same name keeps its value of 0.
                            int success_register = JResponse.getInt("success_register");
                            // The value is discarded, but getString throws when the key is
                            // missing, which sends a reply without "message_register" to the catch
                            // block.
                            JResponse.getString("message_register");
                            // Only the values 0 and 1 are handled. Any other value leaves the
                            // progress layer visible and does nothing more.
                            if(success_register == 0) { // nu s-au putut salva datele in baza de date. Va rugam sa reincercati
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                        ellipsisLayout.setVisibility(View.GONE); // ascundem avatarul cu mesajul de 'progress bar'
                                    }
                                });
                                Toast.makeText(Login.this, "Datele nu au putut fi salvate. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                            }
                            if(success_register == 1) { // datele au fost salvate cu succes
                                // signupDate_register must be present or the catch block runs. The
                                // intent carries the locally derived uniqueID and the names typed
                                // in the form.
                                String signupDate_register = JResponse.getString("signupDate_register");
                                Intent i = new Intent(Login.this, MainActivity.class);
                                i.putExtra("uniqueID", uniqueID);
                                i.putExtra("firstName", firstName);
                                i.putExtra("lastName", lastName);
                                i.putExtra("signupDate", signupDate_register);
                                // finish is called before startActivity, so Login leaves the back
                                // stack and Back from MainActivity does not return here.
                                finish();
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                    ellipsisLayout.setVisibility(View.GONE); // ascundem avatarul cu mesajul de 'progress bar'
                                }
                            });
                            Toast.makeText(Login.this, "Datele nu au putut fi salvate. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                        }
                    }
        }
    }

    /**
     * Asks the login endpoint whether this device identifier is already registered. The reply
     * decides between going straight to MainActivity and showing the registration form.
     */
    class AttemptLogin extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // afisam gif-ul ca se lucreaza ceva ...
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    ellipsisLayout.setVisibility(View.VISIBLE); // afisam mesajul de 'progress bar'
                }
            });
        }

        /**
         * Same request pattern as the register task, but the body has only the identifier, its
         * type and the email, without names. Every failure becomes "null".
         */
        @Override
        protected String doInBackground(Void... arg0) {
            try {
                URL url = new URL("https://www.app-backend.example/preview/android_la_pescuit/webservice/login4.php");
                String postParameters = "uniqueID=" + encode(uniqueID) +
                        "&typeID=" + encode(typeID) +
                        "&email=" + encode(gmail);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setConnectTimeout(30000);
                httpUrlConnection.setReadTimeout(30000);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();
                int serverResponseCode = httpUrlConnection.getResponseCode();
                String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                         stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();
                    sResponse = "";
                    sResponse = stringBuilder.toString();
                    responseStream.close();
                    httpUrlConnection.disconnect();
                } else {
                    sResponse = "null";
                }
            } catch (MalformedURLException e) {
                sResponse = "null";
                e.printStackTrace();
            } catch (ProtocolException e) {
                sResponse = "null";
                e.printStackTrace();
            } catch (IOException e) {
                sResponse = "null";
                e.printStackTrace();
            }
            return sResponse;
        }

        /**
         * result "null" means no reply or a non-200 status. In that case the toast is shown and
         * the progress layer hidden, and the form stays hidden, so the user can only retry by
         * restarting.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("null")) {
                        runOnUiThread(new Runnable() { // Afisam pe UI thread
                            public void run() {
                                Toast.makeText(Login.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                                RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                ellipsisLayout.setVisibility(View.GONE); // ascundem avatarul cu mesajul de 'progress bar'
                            }
                        });
            } else { // parse JSON
                try {
                    JSONObject JResponse = new JSONObject(result);
                    // A local variable; the field of the same name is not changed. "message" is
                    // read only so that a missing key fails parsing.
                    int success = JResponse.getInt("success");
                    JResponse.getString("message");
                    // suntem pe UI thread
                    if (success == 1) { // user gasit
                        // All four keys must be present. If any is missing, JSONException goes to
                        // the catch block and nothing is forwarded.
                        actual_uniqueID = JResponse.getString(TAG_ACTUAL_UNIQUE_ID);
                        firstName       = JResponse.getString(TAG_FIRST_NAME); 
                        lastName        = JResponse.getString(TAG_LAST_NAME);
                        signupDate      = JResponse.getString(TAG_SIGNUP);
                        Intent i = new Intent(Login.this, MainActivity.class);
                        i.putExtra("uniqueID", actual_uniqueID);
                        i.putExtra("firstName", firstName);
                        i.putExtra("lastName", lastName);
                        i.putExtra("signupDate", signupDate);
                        finish();
                        startActivity(i);
                    } 
                    // An unknown device reveals the form, and showForm hides the progress layer.
                    // Values other than 0 and 1 leave the screen on the progress layer.
                    if(success == 0) { // user not found
                        showForm();
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; the toast and hiding run directly because
                    // onPostExecute is already on the UI thread.
                    e.printStackTrace();
                    Toast.makeText(Login.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                    RelativeLayout ellipsisLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    ellipsisLayout.setVisibility(View.GONE); // ascundem avatarul cu mesajul de 'progress bar'
                }
            }
        }
    }
}
