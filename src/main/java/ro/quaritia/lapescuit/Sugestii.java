/*
 * Collects a suggestion (title, type, message, email) from a form and posts it, with the user's
 * identity, to a web service, then reports the outcome. onCreate stores the identity extras from
 * the launching Intent and wires up the type spinner, whose selection listener keeps
 * sendSuggestionsType current. sendSuggestion checks the inputs, copies them into fields and
 * starts sendSuggestionsTask, which reads those same fields on a background thread. The task
 * returns the response body, or the string "null" on failure, and onPostExecute parses the JSON
 * reply to decide whether to clear the form and close or let the user retry.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class Sugestii extends Activity implements
		AdapterView.OnItemSelectedListener {
	private Tracker mTracker;
	/**
	 * Screen name reported to analytics on each onResume.
	 */
	private String name = "SugestiiActivity";
	private String sendSuggestionsTitlu;
	private String sendSuggestionsMessage;
	private String sendSuggestionsType;
	private String sendSuggestionsEmail;
	private String uniqueID;
	private String firstName;
	private String lastName;
	private String signupDate;

	/**
	 * Raw response body from the last submission, or the sentinel "null" when no usable response
	 * arrived; it is written by the background task and returned to onPostExecute.
	 */
	private String sResponse_send;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sugestii);

		// Get the info of the user
		Intent myIntent = getIntent();
		// These extras are posted unchanged with every suggestion; a missing extra leaves its
		// field null and it is still sent.
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");
		signupDate = myIntent.getStringExtra("signupDate");

		// Obtain the shared Tracker instance.
		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();

		final Spinner spinner = (Spinner) findViewById(R.id.suggestion_type_spinner);
		spinner.setOnItemSelectedListener(this);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.array_sugestii,
				android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		final EditText sendSuggestionsTitluTxt = (EditText) findViewById(R.id.input_titlu_send_suggestions);
		// Touching the spinner hides the soft keyboard opened for the title field;
		// hideSoftInputFromWindow needs only a view's window token.
		spinner.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						sendSuggestionsTitluTxt.getWindowToken(), 0);

				// Returning false leaves the touch unconsumed, so the spinner still opens its
				// drop-down.
				return false;
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every return to the foreground, so each visit is counted as a separate
		// screen view.
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Stores the displayed text of the chosen entry from array_sugestii; this text is posted
		// as suggestionsType.
		sendSuggestionsType = parent.getItemAtPosition(pos).toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Fallback type used when the selection is cleared.
		sendSuggestionsType = "Sugestie generala";
	}
	
	public void sendSuggestion(View v)
	{
		// The event is logged on every tap, including taps that the validation below rejects.
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action")
				.setAction("Trimite sugestie").build());
		final EditText sendSuggestionsTitluTxt = (EditText) findViewById(R.id.input_titlu_send_suggestions);
		final EditText sendSuggestionsMessageTxt = (EditText) findViewById(R.id.input_suggestion_message);
		final EditText sendSuggestionsEmailTxt = (EditText) findViewById(R.id.input_suggestion_email);
		
		// The inputs are copied into fields rather than passed to the task, because doInBackground
		// reads them from the enclosing activity.
		sendSuggestionsTitlu = sendSuggestionsTitluTxt.getText().toString();
		sendSuggestionsMessage = sendSuggestionsMessageTxt.getText().toString();
		sendSuggestionsEmail = sendSuggestionsEmailTxt.getText().toString();
		
		// Check if email is properly formatted
        boolean checkEmail = isEmailValid(sendSuggestionsEmail);

        // The email check comes first, so an empty email shows "Emailul nu este valid" rather than
        // the required-fields message; the email part of the emptiness test therefore never
        // changes the outcome.
        if (checkEmail) {
            // CHECK IF POST VARIABLES ARE EMPTY
            if (! sendSuggestionsTitlu.equals("") && ! sendSuggestionsMessage.equals("") && ! sendSuggestionsEmail.equals("")) {

            	// A new task instance is created on each call because an AsyncTask can be executed
            	// only once.
            	new sendSuggestionsTask().execute();
            } else {
                // POST VARIABLES ARE EMPTY
                Toast.makeText(Sugestii.this, "Toate campurile sunt obligatorii", Toast.LENGTH_LONG).show();
            }
        } else {
            // EMAIL IS NOT PROPERLY FORMATTED
            Toast.makeText(Sugestii.this, "Emailul nu este valid", Toast.LENGTH_LONG).show();
        }
	}
	
	// Checks if email is properly formatted
    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

	
	private class sendSuggestionsTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress overlay before the request; it stays visible until onPostExecute
			// hides it or the activity finishes.
			runOnUiThread(new Runnable() {

                public void run() {
                    RelativeLayout linlaHeaderProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    linlaHeaderProgress.setVisibility(View.VISIBLE);

                }
            });
		}

		// Form-encodes a value; null is sent as "null"
		private String encode(String value) throws IOException {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		
		@Override
		protected String doInBackground(Void... unsued) 
		{
			try {
                java.net.URL url = new URL("https://www.fishing-app.example/preview/android_la_pescuit/webservice/sugestii.php");

                // Builds an application/x-www-form-urlencoded body; each value is encoded, so an &
                // or = typed in a message cannot split the body into extra parameters.
                String postParameters = "uniqueID=" + encode(uniqueID) +
                		"&firstName=" + encode(firstName) +
                		"&lastName=" + encode(lastName) +
                		"&suggestionsEmail=" + encode(sendSuggestionsEmail) +
                		"&suggestionsTitlu=" + encode(sendSuggestionsTitlu) +
                		"&suggestionsType=" + encode(sendSuggestionsType) +
                		"&suggestionsMessage=" + encode(sendSuggestionsMessage);


                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                // Both timeouts are in milliseconds, so a connect or read that stalls fails after
                // 30 seconds with an IOException, which is handled below as "null".
                httpUrlConnection.setConnectTimeout(30000);
                httpUrlConnection.setReadTimeout(30000);

                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Closing the stream completes the request body before getResponseCode waits for
                // the reply.
                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                int serverResponseCode = httpUrlConnection.getResponseCode();
                String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);

                // Any status other than 200, including other 2xx codes, is treated as no response.
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream =
                            new BufferedInputStream(httpUrlConnection.getInputStream());

                    BufferedReader responseStreamReader =
                            new BufferedReader(new InputStreamReader(responseStream));

                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    // readLine strips line endings, so each line is ended again with "\n"; a
                    // one-line reply {"success":1} gains a trailing newline, which JSONObject
                    // still parses.
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();

                    sResponse_send = "";
                    sResponse_send = stringBuilder.toString();

                    responseStream.close();

                    httpUrlConnection.disconnect();

                } else {
                    // The literal "null" is the failure sentinel that onPostExecute checks for.
                    sResponse_send = "null";
                }

            } catch (MalformedURLException e) {
                sResponse_send = "null";
                e.printStackTrace();
            } catch (ProtocolException e) {
                sResponse_send = "null";
                e.printStackTrace();
            } catch (IOException e) {
                sResponse_send = "null";
                e.printStackTrace();
            }

            // Every path that reaches this return has set sResponse_send, so onPostExecute can
            // call equals on the result.
            return sResponse_send;
		}
		
		@Override
        protected void onPostExecute(String result) {
            
			super.onPostExecute(result);

            Log.d("Msg", "result = " + result);
            
	        // On the sentinel the activity is closed straight away, so the overlay is not hidden
	        // first.
	        if(result.equals("null"))
	        {
            	runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(Sugestii.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
            else
            {
                try {

                            JSONObject JResponse = new JSONObject(result);

                            // getInt and getString throw JSONException if a key is missing or has
                            // the wrong type, which leads to the catch below.
                            int success_send = JResponse.getInt("success");
                            String message_send = JResponse.getString("message");

                            // A success of 0 means the server rejected the suggestion: the overlay
                            // is hidden and the form is kept, so the user can edit and send again.
                            if (success_send == 0) {

                                runOnUiThread(new Runnable() {

                                    public void run() {

                                        RelativeLayout linlaHeaderProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                        linlaHeaderProgress.setVisibility(View.GONE);
                                    }
                                });

                                Toast.makeText(Sugestii.this, message_send, Toast.LENGTH_LONG).show();
                            } else {
                                // Any nonzero success counts as accepted: the form is cleared, the
                                // server's message is shown and the activity closes.
                                final EditText sendSuggestionsTitluTxt = (EditText) findViewById(R.id.input_titlu_send_suggestions);
            					final EditText sendSuggestionsMessageTxt = (EditText) findViewById(R.id.input_suggestion_message);
            					final EditText sendSuggestionsEmailTxt = (EditText) findViewById(R.id.input_suggestion_email);
            					
            					sendSuggestionsTitluTxt.setText("");
            					sendSuggestionsMessageTxt.setText("");
            					sendSuggestionsEmailTxt.setText("");
                                
                                Toast.makeText(Sugestii.this, message_send, Toast.LENGTH_LONG).show();
                                finish();
                            }

                } catch (Exception e) {
                    // Reached for a reply that is not valid JSON or lacks the expected keys; the
                    // form stays filled so the user can retry.
                    e.printStackTrace();
                    
                    runOnUiThread(new Runnable() {

                        public void run() {
                            RelativeLayout linlaHeaderProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            linlaHeaderProgress.setVisibility(View.GONE);
                        }
                    });
                    
                    Toast.makeText(Sugestii.this, "Sugestia dvs nu a putut fi trimisa", Toast.LENGTH_LONG).show();
                }
            }
		}
	}
}
