/*
 * Lets a user give a star rating to the balta named in the launching Intent. onCreate reads the
 * name, uniqueID and current stars from the Intent, then starts StartTask. StartTask POSTs to a
 * check endpoint and uses the JSON reply to set a status label and clear the rating bar. The
 * submit button stores the chosen stars and starts RateUploadTask, which POSTs them and closes the
 * activity on success. Both tasks show the shared progress overlay in onPreExecute and hide it on
 * every outcome except a successful upload, where finish() ends the screen instead.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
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
import java.net.URLEncoder;

import org.json.JSONObject;

public class RateBalta extends Activity {
	/**
	 * Raw body of the check request, or the literal string "null" when the request failed;
	 * StartTask.onPostExecute tests for that sentinel.
	 */
	private String sResponse_check_rate;
	/**
	 * Raw body of the upload request, with the same "null" failure sentinel used by
	 * RateUploadTask.onPostExecute.
	 */
	private String sResponse_rate;
	/**
	 * stars is the value sent on upload, as String.valueOf of a float such as "4.0"; actual_stars
	 * is the Intent extra shown on the bar at start.
	 */
	private String numeBalta, stars, actual_stars;
	/**
	 * Both fields end up pointing at the same R.id.ratingBar view, so a rating set through one is
	 * read back through the other.
	 */
	private RatingBar ratingBar, balta_rating;
	private TextView txtRatingValue;
	private Button btnSubmit;

	private String uniqueID;

	private String firstName;
	private String lastName;
	/**
	 * Filled from the check reply's success2 field; 0 means the server reported a failure.
	 */
	private int success_check_rate;
	private String message_check_rate;
	private String date_check_rate;
	/**
	 * Compared as exact text against "1.0" to "5.0" to pick the label sentence.
	 */
	private String stars_check_rate;

	// Constants
	private String crlf = "\r\n";
	private String twoHyphens = "--";
	private String boundary = "*****";

	// Used to Crash Reporting //
	private String name = "RateBaltaActivity";
	/**
	 * Obtained from the application object in onCreate; onResume needs it, so it must be set
	 * before the first resume.
	 */
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_balta);

		// get my balta name //
		Intent myIntent = this.getIntent();
		numeBalta = myIntent.getStringExtra("numeBalta");
		uniqueID = myIntent.getStringExtra("uniqueID");

		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");
		actual_stars = myIntent.getStringExtra("actual_stars");
		// Used to Crash Reporting //
		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();
		// Used to Crash Reporting //

		balta_rating = (RatingBar) findViewById(R.id.ratingBar);
		// actual_stars must be a numeric string such as "3.5": parseFloat throws on a missing or
		// non-numeric extra. The value stays on the bar only until a successful check reply resets
		// it to 0.
		balta_rating.setRating(Float.parseFloat(actual_stars));

		TextView tv1;
		tv1 = (TextView) findViewById(R.id.lblRateMe);
		tv1.setText("Acordati o nota baltii " + numeBalta);

		// Listeners are attached before the check starts, so the bar and button respond while the
		// request is in flight.
		addListenerOnRatingBar();
		addListenerOnButton();
		StartTask startTask = new StartTask();
		startTask.execute();
	}
	
	// Used to Crash Reporting //
		@Override
		protected void onResume() {
			super.onResume();
			// Sends one screen-view hit on every resume, not only on first creation.
			mTracker.setScreenName(name);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	/**
	 * The listener ignores fromUser, so programmatic setRating calls, such as the reset to 0 after
	 * the check, also overwrite stars.
	 */
	public void addListenerOnRatingBar() {

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		// if rating value is changed, remember it as the rating to submit
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				stars = String.valueOf(rating);

			}
		});
	}

	/**
	 * Submission reads the bar directly rather than relying on the listener's copy of stars.
	 */
	public void addListenerOnButton() {

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		// if click on me, then submit the current rating value.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A float 0 prints as "0.0", so this blocks only an empty rating; with half-star
				// steps, 0.5 would pass.
				if (String.valueOf(ratingBar.getRating()).equals("0.0")) {
					Toast.makeText(RateBalta.this, "Trebuie selectata macar o stea", Toast.LENGTH_LONG).show();
				} else {
					// For example, four selected stars give getRating() 4.0 and stars "4.0", which
					// the upload encodes unchanged.
					stars = String.valueOf(ratingBar.getRating());
					RateUploadTask upTask = new RateUploadTask();
					upTask.execute();
				}
			}
		});
	}

	/**
	 * Asks the server whether this uniqueID has already rated numeBalta and shows the answer above
	 * the rating bar.
	 */
	private class StartTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			runOnUiThread(new Runnable() {
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
				}
			});
		}

		protected String doInBackground(Void... unsued) {
			// asks the server whether this user already rated the balta //
			try {
				URL urlCheckRate = new URL("https://www.webservice-host.example/preview/android_la_pescuit/webservice/check_rating_balta.php");
				// String.valueOf turns a null extra into the text "null"; URLEncoder turns a space
				// in the name into "+".
				String postParametersCheckRate = "numeBalta=" + URLEncoder.encode(String.valueOf(numeBalta), "UTF-8")
						+ "&uniqueID=" + URLEncoder.encode(String.valueOf(uniqueID), "UTF-8");
				// open a URL connection
				HttpURLConnection httpUrlConnectionCheckRate = (HttpURLConnection) urlCheckRate.openConnection();

				// setup the HTTP Request
				httpUrlConnectionCheckRate.setUseCaches(false);
				httpUrlConnectionCheckRate.setDoInput(true);
				// Required before getOutputStream so the form body can be written.
				httpUrlConnectionCheckRate.setDoOutput(true);
				// use a post method. Post method to send bigger forms (of any
				// type)
				httpUrlConnectionCheckRate.setConnectTimeout(30000);
				// Each phase, connecting and then reading, may wait up to 30 seconds before an
				// IOException lands in the catch blocks below.
				httpUrlConnectionCheckRate.setReadTimeout(30000);
				httpUrlConnectionCheckRate.setRequestMethod("POST");
				httpUrlConnectionCheckRate.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// Create an OutputStream
				OutputStream osCheckRate = new BufferedOutputStream(httpUrlConnectionCheckRate.getOutputStream());
				// Closing the stream completes the body; getResponseCode then sends the request
				// and waits for the reply.
				osCheckRate.write(postParametersCheckRate.toString().getBytes("UTF-8"));
				osCheckRate.flush();
				osCheckRate.close();

				// checking the HTTP response code and display http response
				// code and response message
				int serverResponseCode = httpUrlConnectionCheckRate.getResponseCode();
				String serverResponseMessage = httpUrlConnectionCheckRate.getResponseMessage();
				Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);
				if (serverResponseCode == HttpURLConnection.HTTP_OK) { // 200 - success, 404 - not
													// found, 403 - forbidden //

					// http response code 200 means the request was likely
					// successful
					// retrieve the input stream from the HTTP connection and
					// convert its contents into a string with Java I/O stream
					// techniques
					InputStream responseStreamCheckrate = new BufferedInputStream(httpUrlConnectionCheckRate.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStreamCheckrate));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					// readLine strips line endings, so each line gets "\n" re-added; a one-line
					// JSON reply ends with a trailing newline, which JSONObject accepts.
					while ((line = responseStreamReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					// get final result //
					sResponse_check_rate = "";
					sResponse_check_rate = stringBuilder.toString();
					// close stream
					responseStreamCheckrate.close();
					// disconnect HTTP connection
					httpUrlConnectionCheckRate.disconnect();

				} else {
					// Any non-200 status is reported with the same sentinel as a thrown exception,
					// so the caller cannot tell them apart.
					sResponse_check_rate = "null";
				}
			}

			catch (MalformedURLException e) {
				sResponse_check_rate = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_check_rate = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_check_rate = "null";
				e.printStackTrace();
			}

			return sResponse_check_rate;
		}

		/**
		 * Runs on the UI thread with the string returned by doInBackground.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			// Only the exact sentinel matches: a server body of "null" arrives as "null\n" and
			// instead fails JSON parsing in the catch below.
			if (result.equals("null")) {

				runOnUiThread(new Runnable() {
					public void run() {
						((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
						Toast.makeText(RateBalta.this, "Nota actuala nu a putut fi preluata", Toast.LENGTH_LONG).show();
					}
				});

			} else {
				try {
					// The check reply uses keys with a "2" suffix; a missing key makes getInt or
					// getString throw, which the catch below handles.
					JSONObject JResponse = new JSONObject(result);
					// success route
					success_check_rate = JResponse.getInt("success2");
					// message route
					message_check_rate = JResponse.getString("message2");
					// rating route
					stars_check_rate = JResponse.getString("stars2");
					// rating date route
					date_check_rate = JResponse.getString("date2");

					// checking for failure
					if (success_check_rate == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
							}
						});

						Toast.makeText(RateBalta.this, message_check_rate, Toast.LENGTH_LONG).show();
					} else {
						// "yes" means this device already rated the balta; any other message is
						// taken to mean no earlier vote.
						if (message_check_rate.equals("yes")) {
							// if the balta was already rated, we show the number of stars //
							if (stars_check_rate.equals("1.0")) {
								TextView tv2 = (TextView) findViewById(R.id.lblRateText);
								tv2.setText("Ati acordat 1 stea acestei balti in data de " + date_check_rate + ". Puteti schimba votul dvs acum.");
							} else if (stars_check_rate.equals("2.0")) {
								TextView tv2 = (TextView) findViewById(R.id.lblRateText);
								tv2.setText("Ati acordat 2 stele acestei balti in data de " + date_check_rate + ". Puteti schimba votul dvs acum.");
							} else if (stars_check_rate.equals("3.0")) {
								TextView tv2 = (TextView) findViewById(R.id.lblRateText);
								tv2.setText("Ati acordat 3 stele acestei balti in data de " + date_check_rate + ". Puteti schimba votul dvs acum.");
							} else if (stars_check_rate.equals("4.0")) {
								TextView tv2 = (TextView) findViewById(R.id.lblRateText);
								tv2.setText("Ati acordat 4 stele acestei balti in data de " + date_check_rate + ". Puteti schimba votul dvs acum.");
							} else if (stars_check_rate.equals("5.0")) {
								TextView tv2 = (TextView) findViewById(R.id.lblRateText);
								tv2.setText("Ati acordat 5 stele acestei balti in data de " + date_check_rate + ". Puteti schimba votul dvs acum.");
							}

							else {
								TextView tv2 = (TextView) findViewById(R.id.lblRateText);
								tv2.setText("Nu se cunoaste numarul de stele acordat.");
							}

							// The bar is cleared so the user picks a new vote rather than
							// resubmitting the average passed in the Intent.
							balta_rating = (RatingBar) findViewById(R.id.ratingBar);
							balta_rating.setRating(Float.parseFloat("0"));

						} else {
							TextView tv2 = (TextView) findViewById(R.id.lblRateText);
							tv2.setText("Nu ati acordat pana acum nici o nota acestei balti. Votati acum.");

							balta_rating = (RatingBar) findViewById(R.id.ratingBar);
							balta_rating.setRating(Float.parseFloat("0"));
						}

						runOnUiThread(new Runnable() {
							public void run() {
								((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
							}
						});

					}

				} catch (Exception e) {
					// Any parse or key error hides the overlay and shows a short toast.
					runOnUiThread(new Runnable() {
						public void run() {
							((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
						}
					});

					Toast.makeText(RateBalta.this, "Ratingul nu a fost adaugat", Toast.LENGTH_SHORT).show();

				}
			}

		}

	}

	/**
	 * Sends the chosen rating to the server and closes the screen when the server accepts it.
	 */
	private class RateUploadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			runOnUiThread(new Runnable() {
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
				}
			});
		}

		protected String doInBackground(Void... unsued) {
			// sends the selected rating of the balta to the server //
			try {
				URL url = new URL("https://www.webservice-host.example/preview/android_la_pescuit/webservice/rating_balta.php");
				// stars holds the value set by the submit button, such as "4.0"; the parameter
				// names match those sent by StartTask, plus stars.
				String postParameters = "numeBalta=" + URLEncoder.encode(String.valueOf(numeBalta), "UTF-8")
						+ "&uniqueID=" + URLEncoder.encode(String.valueOf(uniqueID), "UTF-8")
						+ "&stars=" + URLEncoder.encode(String.valueOf(stars), "UTF-8");
				// open a URL connection
				HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

				// setup the HTTP Request
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				// use a post method. Post method to send bigger forms (of any
				// type)
				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// Create an OutputStream
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();

				// checking the HTTP response code and display http response
				// code and response message
				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection.getResponseMessage();
				Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);
				// As in StartTask, anything other than 200 produces the "null" sentinel.
				if (serverResponseCode == HttpURLConnection.HTTP_OK) { // 200 - success, 404 - not
													// found, 403 - forbidden //

					// http response code 200 means the request was likely
					// successful
					// retrieve the input stream from the HTTP connection and
					// convert its contents into a string with Java I/O stream
					// techniques
					InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((line = responseStreamReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					// get final result //
					sResponse_rate = "";
					sResponse_rate = stringBuilder.toString();
					// close stream
					responseStream.close();
					// disconnect HTTP connection
					httpUrlConnection.disconnect();

				} else {
					sResponse_rate = "null";
				}
			}

			catch (MalformedURLException e) {
				sResponse_rate = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_rate = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_rate = "null";
				e.printStackTrace();
			}

			return sResponse_rate;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			// Covers connection errors, timeouts and non-200 replies; the user stays on the screen
			// and can press submit again.
			if (result.equals("null")) {

				runOnUiThread(new Runnable() {
					public void run() {
						((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
						Toast.makeText(RateBalta.this, "Nota baltii nu a putut fi trimisa catre server. Va rugam reincercati.", Toast.LENGTH_LONG)
								.show();
					}
				});

			} else {
				try {
					// The upload reply uses the unsuffixed keys success and message.
					JSONObject JResponse = new JSONObject(result);
					// success route
					int success_rate = JResponse.getInt("success");
					// message route
					String message_rate = JResponse.getString("message");

					// checking for failure
					if (success_rate == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
							}
						});

						Toast.makeText(getApplicationContext(), message_rate, Toast.LENGTH_LONG).show();
					} else {
						// On success the server's message is shown, then finish() closes the
						// activity, so the overlay is never hidden.
						Toast.makeText(RateBalta.this, message_rate, Toast.LENGTH_LONG).show();
						RateBalta.this.finish();

					}

				} catch (Exception e) {
					// Malformed JSON or missing keys end here: the overlay is hidden and the user
					// can submit again.
					runOnUiThread(new Runnable() {
						public void run() {
							((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
						}
					});

					Toast.makeText(RateBalta.this, "Ratingul nu a fost adaugat", Toast.LENGTH_LONG).show();

				}
			}

		}

	}
}
