/*
 * Shows one listing's details and lets the user contact the seller or add the listing to or remove
 * it from favorites. onCreate reads the values passed in the Intent, sets the favorite icons,
 * hands the picture to ImageLoader and starts LoadDetaliiAnunt. Each of the three AsyncTasks shows
 * a progress overlay, POSTs uniqueID and anunt_id, and returns the body or the literal "null" on
 * failure; onPostExecute then branches on a numeric success code from the JSON reply.
 * actual_anunt_favorit drives the icons everywhere. The email and telephone fields stay null until
 * the detail load succeeds, which is how the contact handlers tell that no data has arrived.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetaliiAnunt extends Activity {

	private ImageView                    imgView;
	private ImageLoader                  imgLoader;
	/**
	 * Holds the "anunt" array from the last successful detail reply; only the parsing loop in
	 * LoadDetaliiAnunt reads it.
	 */
	private JSONArray                    detaliiAnunturiArray           = null;
	private Tracker                      mTracker;
	/**
	 * Screen name sent to the Google Analytics tracker on every onResume.
	 */
	private String                       name                           = "DetaliiAnuntActivity";
	/**
	 * Raw body of the last add request, or the literal "null" when it failed; written on the
	 * background thread and returned as the task result.
	 */
	private String                       sResponse_add_favorite;
	/**
	 * Same contract as sResponse_add_favorite, for the remove request.
	 */
	private String                       sResponse_remove_favorite;
	/**
	 * Values read from the Intent are set in onCreate. The seller and text fields stay null until
	 * LoadDetaliiAnunt parses a reply with success 1, and emailVanzator and callVanzator rely on
	 * that null.
	 */
	private String                       strURL, actual_nume_vanzator, sResponse, uniqueID, actual_anunt_id, actual_anunt_favorit,
											actual_anunt_categorie, actual_anunt_tip, actual_anunt_data, firstName, lastName,
											actual_anunt_negociabil, actual_anunt_judet, actual_anunt_localitate,
											actual_anunt_adresa, actual_anunt_email, actual_anunt_telefon, actual_anunt_descriere,
											actual_anunt_stare, actual_anunt_vizualizari, actual_anunt_titlu, actual_anunt_poza;
	/**
	 * Price from the Intent, 0 when the extra is missing; it is shown as given, followed by "
	 * RON".
	 */
	private int                          actual_anunt_pret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalii_anunt);

		Intent myIntent = getIntent();
		actual_anunt_id = myIntent.getStringExtra("actual_anunt_id");
		actual_anunt_categorie = myIntent.getStringExtra("actual_anunt_categorie");
		actual_anunt_tip = myIntent.getStringExtra("actual_anunt_tip");
		actual_anunt_pret = myIntent.getIntExtra("actual_anunt_pret", 0);
		actual_anunt_poza = myIntent.getStringExtra("actual_anunt_poza");
		actual_anunt_judet = myIntent.getStringExtra("actual_anunt_judet");
		actual_anunt_data = myIntent.getStringExtra("actual_anunt_data");
		// Must be present and should be "da" or "nu": the equals calls in onCreate, onResume and
		// both favorite handlers dereference it without a null check.
		actual_anunt_favorit = myIntent.getStringExtra("actual_anunt_favorit");
		// Sent with anunt_id in every POST body; a null here is concatenated as the text "null".
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");

		// The star and remove icons show only when actual_anunt_favorit is exactly "da"; any other
		// value shows the add icon instead.
		ImageView steaFav = (ImageView) findViewById(R.id.arata_fav_anunt);
		ImageView addFav = (ImageView) findViewById(R.id.addFavorites);
		ImageView removeFav = (ImageView) findViewById(R.id.removeFavorites);
		// apare iconita de anunt favorit daca acesta este deja salvata
		if (actual_anunt_favorit.equals("da")) {
			steaFav.setVisibility(View.VISIBLE);
			addFav.setVisibility(View.GONE);
			removeFav.setVisibility(View.VISIBLE);
		} else {
			steaFav.setVisibility(View.GONE);
			addFav.setVisibility(View.VISIBLE);
			removeFav.setVisibility(View.GONE);
		}

		// afiseaza imaginea din anunt
		imgView = (ImageView) findViewById(R.id.big_image);
		// The picture reference comes straight from the Intent, so it can be shown before the
		// detail request returns.
		imgLoader = new ImageLoader(DetaliiAnunt.this);
		imgLoader.DisplayImage(actual_anunt_poza, imgView);

		// mTracker must be set here because onResume, which Android calls after onCreate,
		// dereferences it.
		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();
		// Runs asynchronously; the text views are filled later in onPostExecute, and until then
		// the contact fields read as null.
		new LoadDetaliiAnunt().execute();

	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-sends the screen view each time the activity comes to the foreground and reapplies
		// the icon state from actual_anunt_favorit, so the icons match the field after a return to
		// this screen.
		super.onResume();
		// adauga tracker ul
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		ImageView steaFav = (ImageView) findViewById(R.id.arata_fav_anunt);
		ImageView addFav = (ImageView) findViewById(R.id.addFavorites);
		ImageView removeFav = (ImageView) findViewById(R.id.removeFavorites);
		// apare iconita de anunt favorit daca acesta este deja salvata
		if (actual_anunt_favorit.equals("da")) {
			steaFav.setVisibility(View.VISIBLE);
			addFav.setVisibility(View.GONE);
			removeFav.setVisibility(View.VISIBLE);
		} else {
			steaFav.setVisibility(View.GONE);
			addFav.setVisibility(View.VISIBLE);
			removeFav.setVisibility(View.GONE);
		}
	}

	/**
	 * The public void (View) signature is the form Android needs for a layout onClick handler. The
	 * event is logged before the checks, so every tap is counted. Null means the details have not
	 * loaded, and an empty string means the server sent no email.
	 */
	public void emailVanzator(final View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Email vanzator anunt " + actual_anunt_id).build());
		// detaliile anuntului nu au venit inca sau nu au putut fi preluate de la server
		if (actual_anunt_email == null) {
			Toast.makeText(DetaliiAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
		} else if (actual_anunt_email.equals("")) {
			Toast.makeText(DetaliiAnunt.this, "Vanzatorul nu are adresa de email", Toast.LENGTH_LONG).show();
		} else {
			// Uri.fromParts builds a mailto URI with the address as its scheme-specific part.
			// ACTION_SENDTO with that URI limits the chooser to apps that handle mailto.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", actual_anunt_email, null));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Mesaj de la aplicatia 'La Pescuit'");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
		}
	}

	/**
	 * Uses the same three-way null, empty and present check as emailVanzator, applied to
	 * actual_anunt_telefon.
	 */
	public void callVanzator(final View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Call vanzator anunt " + actual_anunt_id).build());
		// detaliile anuntului nu au venit inca sau nu au putut fi preluate de la server
		if (actual_anunt_telefon == null) {
			Toast.makeText(DetaliiAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
		} else if (actual_anunt_telefon.equals("")) {
			Toast.makeText(DetaliiAnunt.this, "Vanzatorul nu are numar de telefon", Toast.LENGTH_LONG).show();
		} else {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// start the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", actual_anunt_telefon, null));
			startActivity(intent);
		}
	}

	/**
	 * Only an exact "da" counts as already saved. Otherwise a confirmation dialog opens, only its
	 * "Da" button starts SendAnuntFavorit, and the null listener on "Nu" just dismisses it.
	 */
	public void addToFavorites(final View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Adauga anuntul la favorite").build());
		if (actual_anunt_favorit.equals("da")) {
			Toast.makeText(DetaliiAnunt.this, "Anuntul este deja la Favorite", Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(DetaliiAnunt.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Salvare anunt favorit")
					.setMessage("Sunteti sigur ca doriti sa adaugati acest anunt la Favorite ?")
					.setPositiveButton("Da", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new SendAnuntFavorit().execute();
						}
					}).setNegativeButton("Nu", null).show();
		}
	}

	/**
	 * This check looks only for an exact "nu", so any other value, "da" included, opens the
	 * removal confirmation dialog.
	 */
	public void removeFromFavorites(final View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Sterge de la favorite").build());
		if (actual_anunt_favorit.equals("nu")) {
			Toast.makeText(DetaliiAnunt.this, "Anuntul nu este la Favorite", Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(DetaliiAnunt.this).setTitle("Stergere anunt favorit")
					.setMessage("Sunteti sigur ca doriti sa stergeti acest anunt de la Favorite ?")
					.setPositiveButton("Da", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new RemoveAnuntFavorit().execute();
						}
					}).setNegativeButton("Nu", null).show();
		}
	}

	/**
	 * *********** Proceseaza JSONObject - Stergere anunt de la Favorite
	 * ****************
	 */
	private class RemoveAnuntFavorit extends AsyncTask<Void, Void, String> {
		/**
		 * onPreExecute already runs on the UI thread, so runOnUiThread runs the overlay change at
		 * once.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(Void... unsued) {
			try {
				URL url = new URL("https://www.pescuit-server.example/preview/android_la_pescuit/webservice/remove_anunt_favorit.php");
				String postParameters = "uniqueID=" + uniqueID + "&anunt_id=" + actual_anunt_id;
				HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				// Both connect and read time out after 30 seconds; a timeout raises an
				// IOException, which the catch below turns into "null".
				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The body must be written and closed before getResponseCode, which sends the
				// request and waits for the status.
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection.getResponseMessage();
				Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);
				// Only HTTP 200 reads a body; every other status is reported as "null", the same
				// as a network error.
				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					// readLine drops line endings and each line gets "\n" appended, so a reply
					// {"a":1} becomes {"a":1} plus a newline. A real body therefore never equals
					// the bare "null" sentinel.
					while ((line = responseStreamReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					sResponse_remove_favorite = "";
					sResponse_remove_favorite = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				} else {
					sResponse_remove_favorite = "null";
				}
			} catch (MalformedURLException e) {
				sResponse_remove_favorite = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_remove_favorite = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_remove_favorite = "null";
				e.printStackTrace();
			}
			return sResponse_remove_favorite;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("Msg", "result = " + result);
			// A network failure shows a toast and closes the whole screen.
			if (result.equals("null")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DetaliiAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
			} else {
				try {
					JSONObject JResponse = new JSONObject(result);
					// getInt and getString throw if either key is missing, which lands in the
					// catch below. That path shows a toast and keeps the activity open.
					int success_remove_favorites = JResponse.getInt("success_remove_favorites");
					String message_remove_favorites = JResponse.getString("message_remove_favorites");
					// Code 1 means removed: the field becomes "nu" and the icons switch to the
					// not-saved state. Code 2 shows the server's own message and changes nothing.
					// Any other code closes the screen.
					if (success_remove_favorites == 1) { // anuntul a fost sters
															// de la favorite
						Toast.makeText(DetaliiAnunt.this, message_remove_favorites, Toast.LENGTH_LONG).show();
						actual_anunt_favorit = "nu";
						ImageView steaFav = (ImageView) findViewById(R.id.arata_fav_anunt);
						ImageView addFav = (ImageView) findViewById(R.id.addFavorites);
						ImageView removeFav = (ImageView) findViewById(R.id.removeFavorites);
						steaFav.setVisibility(View.GONE);
						addFav.setVisibility(View.VISIBLE);
						removeFav.setVisibility(View.GONE);
					} else if (success_remove_favorites == 2) { // anuntul nu a
																// putut fi sters
						Toast.makeText(DetaliiAnunt.this, message_remove_favorites, Toast.LENGTH_LONG).show();
					} else { // server did not return a valid response
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DetaliiAnunt.this,
										"Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				} catch (Exception e) {
					Toast.makeText(DetaliiAnunt.this, "Anuntul nu a putut fi sters de la Favorite", Toast.LENGTH_LONG).show();
				}
			}
			// Runs after every branch, including those that call finish, so the overlay never
			// stays visible.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * *********** Proceseaza JSONObject - Adaugare anunt la Favorite
	 * ****************
	 */
	private class SendAnuntFavorit extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(Void... unsued) {
			try {
				// Mirrors RemoveAnuntFavorit's request handling, with the save endpoint and the
				// same POST fields.
				URL url = new URL("https://www.pescuit-server.example/preview/android_la_pescuit/webservice/save_anunt_favorit.php");
				String postParameters = "uniqueID=" + uniqueID + "&anunt_id=" + actual_anunt_id;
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
					sResponse_add_favorite = "";
					sResponse_add_favorite = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				} else {
					sResponse_add_favorite = "null";
				}
			} catch (MalformedURLException e) {
				sResponse_add_favorite = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_add_favorite = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_add_favorite = "null";
				e.printStackTrace();
			}
			return sResponse_add_favorite;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("Msg", "result = " + result);
			if (result.equals("null")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DetaliiAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
			} else {
				try {
					JSONObject JResponse = new JSONObject(result);
					// The keys differ from the removal reply: success_add_favorite and
					// message_add_favorite.
					int success_add_favorite = JResponse.getInt("success_add_favorite");
					String message_add_favorite = JResponse.getString("message_add_favorite");
					// Code 1 sets the field to "da" and shows the saved-state icons. Code 2 only
					// shows the server's message. Any other code closes the screen after the
					// toast.
					if (success_add_favorite == 1) { // anuntul a fost
														// adaugat la favorite
						Toast.makeText(DetaliiAnunt.this, message_add_favorite, Toast.LENGTH_LONG).show();
						actual_anunt_favorit = "da";
						ImageView steaFav = (ImageView) findViewById(R.id.arata_fav_anunt);
						ImageView addFav = (ImageView) findViewById(R.id.addFavorites);
						ImageView removeFav = (ImageView) findViewById(R.id.removeFavorites);
						steaFav.setVisibility(View.VISIBLE);
						addFav.setVisibility(View.GONE);
						removeFav.setVisibility(View.VISIBLE);
					} else if (success_add_favorite == 2) { // anuntul nu a
															// putut fi
															// adaugat la
															// favorite
						Toast.makeText(DetaliiAnunt.this, message_add_favorite, Toast.LENGTH_LONG).show();
					} else { // server did not return a valid response
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DetaliiAnunt.this,
										"Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				} catch (Exception e) {
					// A malformed reply keeps the activity open, unlike a network failure, which
					// finishes it.
					Toast.makeText(DetaliiAnunt.this, "Anuntul nu a putut fi adaugata la Favorite", Toast.LENGTH_LONG).show();
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * **********************************************************
	 * ****************** Must be implemented to receive JSON data from URL
	 * In Background and return ******************
	 * *****************************************************
	 * ***************
	 */
	public class LoadDetaliiAnunt extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(Void... unsued) {
			try {
				// Uses the same POST pattern as the favorite tasks; the reply is expected to hold
				// success, message and an "anunt" array.
				URL url = new URL("https://www.pescuit-server.example/preview/android_la_pescuit/webservice/get_anunt_details.php");
				String postParameters = "uniqueID=" + uniqueID + "&anunt_id=" + actual_anunt_id;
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

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			if (result.equals("null")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DetaliiAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
			} else {
				JSONObject JResponse;
				try {
					JResponse = new JSONObject(result);
					// "message" must be present even though it is not displayed, because getString
					// throws JSONException when it is missing.
					int success = JResponse.getInt("success");
					String message = JResponse.getString("message");
					if (success == 1) {
						// Each element overwrites the same fields, so with several elements the
						// last one wins; an empty array leaves them as they were.
						detaliiAnunturiArray = JResponse.getJSONArray("anunt");
						for (int i = 0; i < detaliiAnunturiArray.length(); i++) {
							JSONObject c = detaliiAnunturiArray.getJSONObject(i);
							actual_nume_vanzator = c.getString("nume");
							actual_anunt_titlu = c.getString("titlu");
							actual_anunt_negociabil = c.getString("negociabil");
							actual_anunt_adresa = c.getString("adresa");
							actual_anunt_localitate = c.getString("localitate");
							actual_anunt_email = c.getString("email");
							actual_anunt_telefon = c.getString("telefon");
							actual_anunt_descriere = c.getString("descriere");
							actual_anunt_stare = c.getString("stareProdus");
							actual_anunt_vizualizari = c.getString("vizualizari");
						}

						TextView tv2 = (TextView) findViewById(R.id.actual_anunt_titlu);
						tv2.setText(actual_anunt_titlu);

						TextView tv3 = (TextView) findViewById(R.id.actual_anunt_descriere);
						tv3.setText(actual_anunt_descriere);

						TextView tv4 = (TextView) findViewById(R.id.actual_anunt_pret);
						// Only an exact "Da" counts as negotiable; for example, price 150 with
						// "Da" shows "Pret: 150 RON (Negociabil)".
						if (actual_anunt_negociabil.equals("Da")) {
							tv4.setText("Pret: " + actual_anunt_pret + " RON (Negociabil)");
						} else {
							tv4.setText("Pret: " + actual_anunt_pret + " RON (Nenegociabil)");
						}

						TextView tv5 = (TextView) findViewById(R.id.actual_anunt_categorie);
						tv5.setText("Categorie: " + actual_anunt_categorie);

						TextView tv11 = (TextView) findViewById(R.id.actual_anunt_stare);
						tv11.setText("Stare produs: " + actual_anunt_stare);

						TextView tv6 = (TextView) findViewById(R.id.actual_anunt_tip);
						tv6.setText("Tip anunt: " + actual_anunt_tip);

						TextView tv7 = (TextView) findViewById(R.id.actual_anunt_data);
						tv7.setText("Data adaugarii: " + actual_anunt_data);

						TextView tv10 = (TextView) findViewById(R.id.actual_anunt_vizite);
						tv10.setText("Vizualizari: " + actual_anunt_vizualizari);

						TextView tv12 = (TextView) findViewById(R.id.vanzator_nume);
						// The seller line is set only for the exact types "Particular", "P.F.A"
						// and "Firma"; any other type leaves the view's existing text.
						if (actual_anunt_tip.equals("Particular")) {
							tv12.setText("Nume: " + actual_nume_vanzator);
						}
						if (actual_anunt_tip.equals("P.F.A")) {
							tv12.setText("P.F.A: " + actual_nume_vanzator);
						}
						if (actual_anunt_tip.equals("Firma")) {
							tv12.setText("Firma: " + actual_nume_vanzator);
						}

						TextView tv13 = (TextView) findViewById(R.id.vanzator_adresa);
						// An empty street is left out, so only locality and county are joined by
						// commas.
						if (!actual_anunt_adresa.equals("")) {
							tv13.setText("Adresa: " + actual_anunt_adresa + ", " + actual_anunt_localitate + ", " + actual_anunt_judet);
						} else {
							tv13.setText("Adresa: " + actual_anunt_localitate + ", " + actual_anunt_judet);
						}

						TextView tv14 = (TextView) findViewById(R.id.vanzator_email);
						// The same empty string makes emailVanzator show its no-email toast.
						if (!actual_anunt_email.equals("")) {
							tv14.setText("Email: " + actual_anunt_email);
						} else {
							tv14.setText("Email: Nespecificat");
						}

						TextView tv15 = (TextView) findViewById(R.id.vanzator_telefon);
						// An empty phone shows Nespecificat, and callVanzator treats the same
						// empty value as no number.
						if (!actual_anunt_telefon.equals("")) {
							tv15.setText("Telefon: " + actual_anunt_telefon);
						} else {
							tv15.setText("Telefon: Nespecificat");
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(DetaliiAnunt.this,
										"Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DetaliiAnunt.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
					finish();
				}
			}
			// Hides the overlay on every path, including those that have already called finish.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout) findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
				}
			});
		}
	}

}
