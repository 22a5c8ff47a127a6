/*
 * Shows a user's sponsored entries, fetched from a web service each time the screen becomes
 * visible. onResume logs a screen view with the analytics tracker, empties five parallel lists and
 * starts LoadBaltiSponsorizate. The task's background step posts uniqueID and stores the response
 * body, or the string "null" on a non-200 status or an I/O failure. Its main-thread step parses
 * the JSON, appends to the activity's lists, turns them into arrays and hands them to a
 * BaltiSponsorizateAdapter; if success is not 1, it shows a fixed heading text instead.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaltiSponsorizate extends Activity {

    /**
     * Identifies the user to the web service. It is read from the launching Intent's uniqueID
     * extra and sent as the only POST parameter.
     */
    private String uniqueID;
    private String firstName;
    private String lastName;
    BaltiSponsorizateAdapter myadapter;
    ListView myList;

    private int success_balti_sponsorizate;
    private String message_balti_sponsorizate;
    private String sResponse_balti_sponsorizate;
    private JSONArray balti_sponsorizate = null;

    /**
     * These lists run in parallel: entry i of each describes the same sponsored item, in the order
     * of the server's array.
     */
    private ArrayList<String> listNumeBalta = new ArrayList<>();
    private ArrayList<String> listOrderId = new ArrayList<>();
    private ArrayList<String> listAutoRenewing = new ArrayList<>();
    private ArrayList<String> listPurchaseTime = new ArrayList<>();
    private ArrayList<String> listExpiryTime = new ArrayList<>();

    private Tracker mTracker;
    private String name = "BaltiSponsorizateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balti_sponsorizate);
        Intent myIntent = getIntent();
        uniqueID = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");

        // The tracker comes from the application object, so the app's Application class must be
        // AppCrashReporting, or this cast throws ClassCastException.
        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Each load appends to these field lists, so without this clear, every return to the
        // screen would repeat the earlier rows.
        clearLists();

        // A new task object is needed on every resume, because an AsyncTask instance can be
        // executed only once.
        new LoadBaltiSponsorizate().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void clearLists() {
        listNumeBalta.clear();
        listOrderId.clear();
        listAutoRenewing.clear();
        listPurchaseTime.clear();
        listExpiryTime.clear();
    }

    class LoadBaltiSponsorizate extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress overlay before the request starts. It is hidden again only on the
            // two paths in onPostExecute where the JSON parses.
            BaltiSponsorizate.this.runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relative_progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                URL url = new URL("https://www.server.example/preview/android_la_pescuit/webservice/get_balti_sponsorizate.php");
                // The form body carries only the user id, for example uniqueID=abc123, and is
                // written as UTF-8 bytes.
                String postParameters = "uniqueID=" + uniqueID;
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setConnectTimeout(30000); // 30 seconds
                httpUrlConnection.setReadTimeout(30000); // 30 seconds
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();
                // getResponseCode sends the request and waits for the status. Only 200 leads to
                // reading the body; every other code is reported as the string "null".
                int serverResponseCode = httpUrlConnection.getResponseCode();
                String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = new
                            BufferedInputStream(httpUrlConnection.getInputStream());
                    BufferedReader responseStreamReader =
                            new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                        // readLine strips line endings, so each line gets a newline back. The
                        // result therefore ends with a newline, which the JSON parser treats as
                        // whitespace.
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();
                    sResponse_balti_sponsorizate = "";
                    sResponse_balti_sponsorizate = stringBuilder.toString();
                    responseStream.close();
                    httpUrlConnection.disconnect();
                } else {
                    // The literal text "null" is the failure marker that onPostExecute checks for,
                    // used both for a bad status code and for each exception caught below.
                    sResponse_balti_sponsorizate = "null";
                }
            } catch (MalformedURLException e) {
                sResponse_balti_sponsorizate = "null";
                e.printStackTrace();

            } catch (ProtocolException e) {
                sResponse_balti_sponsorizate = "null";
                e.printStackTrace();
            } catch (IOException e) {
                sResponse_balti_sponsorizate = "null";
                e.printStackTrace();
            }
            return sResponse_balti_sponsorizate;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Msg", "result = " + result);
            // On failure the user sees a toast and the activity closes, so no empty list is left
            // on screen.
            if (result.equals("null")) {
                BaltiSponsorizate.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(BaltiSponsorizate.this, "Aplicatia nu a primit raspuns de la " +
                                "server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
            else {
                try {
                    JSONObject JResponse = new JSONObject(result);
                    // getInt and getString throw JSONException when a key is missing, which skips
                    // the rest of this block; in that case the progress overlay stays visible.
                    success_balti_sponsorizate = JResponse.getInt("success");
                    message_balti_sponsorizate = JResponse.getString("message");

                    // A success value of 1 means the response holds the balti_sponsorizate array.
                    // Any other value takes the branch that shows a fixed heading text instead of
                    // a list.
                    if (success_balti_sponsorizate == 1) {
                        // baltile promovate ale unui utilizator
                        balti_sponsorizate = JResponse.getJSONArray("balti_sponsorizate");

                        for (int i = 0; i < balti_sponsorizate.length(); i++) {
                            JSONObject c = balti_sponsorizate.getJSONObject(i); // c = obiect

                            String randomNumber = c.getString("randomNumber");
                            String numeBalta = c.getString("numeBalta");
                            String autoRenewing = c.getString("autoRenewing");
                            String purchaseTime = c.getString("purchaseTime");
                            String expiryTime = c.getString("expiryTime");
                            String orderId = c.getString("orderId");

                            // An entry without an order id gets one built from expiry time and
                            // random number. For example, expiryTime "1500000000000" and
                            // randomNumber "42" give "1500000000000.42", so every row shows some
                            // id.
                            if (orderId.equals("") || orderId.equals("null")) {
                                orderId = expiryTime + "." + randomNumber;
                            }

                            listNumeBalta.add(numeBalta);
                            listOrderId.add(orderId);
                            listAutoRenewing.add(autoRenewing);
                            listPurchaseTime.add(purchaseTime);
                            listExpiryTime.add(expiryTime);
                        }

                        // The adapter takes arrays, so the lists are copied out. Each JSON entry
                        // added one item to all five lists, so the arrays have equal length.
                        String[] numeBalta = listNumeBalta.toArray(new String[listNumeBalta.size()]);
                        String[] orderId = listOrderId.toArray(new String[listOrderId.size()]);
                        String[] autoRenewing = listAutoRenewing.toArray(new String[listAutoRenewing.size()]);
                        String[] purchaseTime = listPurchaseTime.toArray(new String[listPurchaseTime.size()]);
                        String[] expiryTime = listExpiryTime.toArray(new String[listExpiryTime.size()]);

                        myList = (ListView) findViewById(R.id.myListBaltiSponsorizate);
                        myadapter = new BaltiSponsorizateAdapter(BaltiSponsorizate.this, numeBalta,
                                orderId, autoRenewing, purchaseTime, expiryTime);

                        Drawable d = ContextCompat.getDrawable(BaltiSponsorizate.this, R.drawable.transperent_color);
                        myList.setDivider(d);
                        // Spaces the rows 20 pixels apart, using the drawable as the divider.
                        myList.setDividerHeight(20);

                        myList.setAdapter(myadapter);

                        BaltiSponsorizate.this.runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                relative_progress_bar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // The heading text is replaced with a fixed message, and its size is set
                        // in pixels from the titlu_comentarii_font dimension.
                        TextView mytitlu;
                        mytitlu = (TextView) findViewById(R.id.mytitlu);
                        mytitlu.setText("Nu aveti nici o balta promovata");
                        mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.titlu_comentarii_font));

                        BaltiSponsorizate.this.runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                relative_progress_bar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body only logs the stack trace, and the screen keeps its
                    // progress overlay.
                    e.printStackTrace();
                }
            }
        }
    }
}
