/*
 * Shows one entry's details screen: it reads the entry's identity and the user's identity from the
 * launching intent, then posts them to a web service and fills the layout from the JSON it
 * returns. LoadTipuriPeste starts in onCreate, fills the detail fields, the journal and location
 * arrays and the parallel fish lists, then calls updateTipuriPeste to render them. The favorite
 * flag actual_balta_favorita is shared state: it picks which of three icons show, guards the add
 * and remove actions, and is rewritten by SendFavorites and RemoveFavorites when the server
 * reports success. The click handlers log an analytics event and open other screens, forwarding
 * the intent data plus any arrays loaded so far.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network task hands its body back as a String, with the literal "null" meaning no usable
 * response; onPostExecute tests for that text before parsing.
 */
public class DetaliiBalta extends Activity {
	
	// JSON Node names
	private static final String TAG_POSTS = "posts";
	/**
	 * Keys read from the fish-type response: TAG_POSTS holds the fish array, and each element
	 * carries a name under TAG_NUME_PESTE and a catch count under TAG_NR_PESTE; the other three
	 * name the journal, location and detail arrays.
	 */
	private static final String TAG_NUME_PESTE = "nume_peste";
	private static final String TAG_NR_PESTE = "nr_peste";
	private static final String TAG_POSTS_JURNAL = "posts_jurnal";
	private static final String TAG_POSTS_LOCATII = "posts_locatii";
	private static final String TAG_POSTS_DETALII_BALTA = "posts_detalii_balta";
	/**
	 * The id, name, favorite flag, judet, localitate, lat and long come from the intent in
	 * onCreate; localizare through informatii are only set later, from the detail array in
	 * LoadTipuriPeste.onPostExecute.
	 */
	private String actual_balta_id;
	private String actual_balta_nume;
	private String actual_balta_favorita;
	private String actual_balta_judet;
	private String actual_balta_localitate;
	private String actual_balta_localizare;
	/**
	 * Only a file name; updateTipuriPeste appends it to a fixed image path before loading the
	 * picture.
	 */
	private String actual_balta_image;
	private String actual_balta_desc;
	private String actual_balta_lat;
	private String actual_balta_long;
	private String actual_balta_program;
	private String actual_balta_regulament;
	private String actual_balta_acces_auto;
	private String actual_balta_acces_noapte;
	private String actual_balta_acces_barca;
	private String actual_balta_taxa;
	private String actual_balta_informatii;
	private String actual_balta_url;
	private String actual_balta_thumb;
	private String[] uStrings3;
	MultiSelectionSpinner spinner;
	TipuriPesteAdapter adapter;
	/**
	 * Both held as strings: total_votes is shown as text, and stars is parsed to a float for the
	 * rating bar.
	 */
	private String total_votes;
	private String stars;
	private String strURL;
	private ImageLoader imgLoader;
	private ImageView imgView;
	private RatingBar balta_rating;
	/**
	 * Number of users whose catches back the fish statistics; 10 or more switches the screen from
	 * a plain list to percentages.
	 */
	private int voturi;
	private String uniqueID;
	private String firstName;
	private String lastName;
	/**
	 * Raw response bodies of the three tasks, or the text "null" when a request produced nothing
	 * usable.
	 */
	private String sResponse;
	private String s;
	private String sResponse_favorites;
	GridView gridView;
	ListView list;
	private String sResponse_remove_favorites;
	/**
	 * Each array is null until the server reports success for that section; the journal and
	 * location arrays are later passed on as JSON text.
	 */
	private JSONArray tipuriPeste = null;
	private JSONArray intrariJurnal = null;
	private JSONArray intrariLocatii = null;
	private JSONArray intrariDetaliiBalta = null;

	/**
	 * Analytics tracker taken from the application object in onCreate; onResume and every click
	 * handler send hits through it.
	 */
	private Tracker mTracker;
	private String name = "DetaliiBaltaActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalii_balta);
        
		// Get the message from the intent
        Intent myIntent = getIntent();
        
        actual_balta_id = myIntent.getStringExtra("actual_balta_id");
        actual_balta_nume = myIntent.getStringExtra("actual_balta_nume");
        actual_balta_favorita = myIntent.getStringExtra("actual_balta_favorita");
        actual_balta_judet = myIntent.getStringExtra("actual_balta_judet");
        actual_balta_localitate = myIntent.getStringExtra("actual_balta_localitate");
        actual_balta_lat = myIntent.getStringExtra("actual_balta_lat");
        actual_balta_long = myIntent.getStringExtra("actual_balta_long");
        stars = myIntent.getStringExtra("stars");
        uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");
		listTipuriPeste = myIntent.getStringArrayListExtra("listTipuriPeste");
		
		ImageView steaFav = (ImageView)findViewById(R.id.arata_fav);
		ImageView addFav = (ImageView)findViewById(R.id.addFavorites);
		ImageView removeFav = (ImageView)findViewById(R.id.removeFavorites);
		
		// The three icons always change together: "da" shows the star and the remove icon, and any
		// other value shows only the add icon.
		if (actual_balta_favorita.equals("da")) {
			steaFav.setVisibility(View.VISIBLE);
			addFav.setVisibility(View.GONE);
			removeFav.setVisibility(View.VISIBLE);
		} else {
			steaFav.setVisibility(View.GONE);
			addFav.setVisibility(View.VISIBLE);
			removeFav.setVisibility(View.GONE);
		}
		
		// The tracker must be set here, before onResume runs, because onResume sends the first
		// screen hit.
		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();
		
		// Runs in the background; the fields and lists it fills are only rendered once
		// updateTipuriPeste runs from its onPostExecute.
		new LoadTipuriPeste().execute();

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
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Sends a screen view hit each time the screen returns to the foreground, not only the
		// first time it appears.
		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		ImageView steaFav = (ImageView)findViewById(R.id.arata_fav);
		ImageView addFav = (ImageView)findViewById(R.id.addFavorites);
		ImageView removeFav = (ImageView)findViewById(R.id.removeFavorites);
		
		// Applied again on resume so the icons match the flag after an add or remove has changed
		// it.
		if (actual_balta_favorita.equals("da")) {
			steaFav.setVisibility(View.VISIBLE);
			addFav.setVisibility(View.GONE);
			removeFav.setVisibility(View.VISIBLE);
		} else {
			steaFav.setVisibility(View.GONE);
			addFav.setVisibility(View.VISIBLE);
			removeFav.setVisibility(View.GONE);
		}
		
		// Clean all arrays to prevent their increase
		listNumePeste.clear();
		// Cleared together with the names, because the adapter pairs the two lists by index and
		// needs them to stay the same length.
		listProcentPeste.clear();
	}
	
	/**
	 * Takes a View so it can act as a click handler; it opens the map screen with the entry's id,
	 * name and coordinates plus the user's identity.
	 */
	public void arata_harta(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Arata harta")
	    .build());
		
		Toast.makeText(this, "Se incarca harta", Toast.LENGTH_SHORT).show();	
		Intent new3 = new Intent(this, MapsActivity.class);
		new3.putExtra("balta_id", actual_balta_id);
		new3.putExtra("balta_nume", actual_balta_nume);
		new3.putExtra("balta_titlu", actual_balta_nume);
		new3.putExtra("balta_lat", actual_balta_lat);
		new3.putExtra("balta_long", actual_balta_long);
		new3.putExtra("uniqueID", uniqueID);
		new3.putExtra("firstName", firstName);
		new3.putExtra("lastName", lastName);
		startActivity(new3);
	}
	
	/**
	 * Only the name is forwarded, so the comments screen gets no user identity.
	 */
	public void readcomments(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Read comments")
	    .build());
		
		Intent new4 = new Intent(this, ReadComments.class);
		new4.putExtra("numeBalta", actual_balta_nume);
		startActivity(new4);
	}

	/**
	 * The journal array goes across as JSON text, or as the literal "null" while it has not loaded
	 * or the server reported no journal entries.
	 */
	public void writecomment(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Write comment")
	    .build());
		
		Intent new5 = new Intent(this, AddComment.class);
		new5.putExtra("numeBalta", actual_balta_nume);
		if (intrariJurnal != null) {
			new5.putExtra("intrariJurnal", intrariJurnal.toString());
		} else {
			new5.putExtra("intrariJurnal", "null");
		}
		new5.putExtra("uniqueID", uniqueID);
		new5.putExtra("firstName", firstName);
		new5.putExtra("lastName", lastName);
		startActivity(new5);
	}
	
	/**
	 * Forwards the entry's intent data unchanged, including the fish list received in onCreate,
	 * and sends the location array as JSON text or the literal "null" under the same rule as the
	 * journal.
	 */
	public void scrieInJurnal(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Scrie in jurnal")
	    .build());
		
		Intent new2 = new Intent(this, CompleteazaJurnal.class);
		new2.putExtra("actual_balta_id", actual_balta_id);
		new2.putExtra("actual_balta_favorita", actual_balta_favorita);
		new2.putExtra("actual_balta_judet", actual_balta_judet);
		new2.putExtra("actual_balta_localitate", actual_balta_localitate);
		new2.putExtra("actual_balta_lat", actual_balta_lat);
		new2.putExtra("actual_balta_long", actual_balta_long);
		new2.putExtra("stars", stars);
		new2.putExtra("actual_balta_nume", actual_balta_nume);
		new2.putExtra("listTipuriPeste", listTipuriPeste);
		if (intrariLocatii != null) {
			new2.putExtra("intrariLocatii", intrariLocatii.toString());
		} else {
			new2.putExtra("intrariLocatii", "null");
		}
		new2.putExtra("uniqueID", uniqueID);
		new2.putExtra("firstName", firstName);
		new2.putExtra("lastName", lastName);
		startActivity(new2);
	}
	
	/**
	 * The current star value is forwarded as a string under "actual_stars", as received in
	 * onCreate.
	 */
	public void ratebalta(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Rate balta")
	    .build());
		
		Intent new6 = new Intent(this, RateBalta.class);
		new6.putExtra("numeBalta", actual_balta_nume);
		new6.putExtra("actual_stars", stars);
		new6.putExtra("uniqueID", uniqueID);
		new6.putExtra("firstName", firstName);
		new6.putExtra("lastName", lastName);
		startActivity(new6);
	}
	
	/**
	 * A local check on the flag stops a second request when the entry is already marked as a
	 * favorite; otherwise the user must confirm before SendFavorites posts.
	 */
	public void addToFavorites(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Adauga la favorite")
	    .build());
		
		if (actual_balta_favorita.equals("da")) {
        	Toast.makeText(DetaliiBalta.this,
					  "Balta este deja la Favorite", Toast.LENGTH_LONG).show();
        } else {
	        new AlertDialog.Builder(DetaliiBalta.this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("Salvare favorite")
	        .setMessage("Sunteti sigur ca doriti sa adaugati aceasta balta la Favorite ?")
	        .setPositiveButton("Da", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// If [Yes], go on with the app
	        		new SendFavorites().execute();
	            }
	        })
	        .setNegativeButton("Nu", null)
	        .show();	
        }	
	}
	
	/**
	 * Mirrors addToFavorites: the request is refused locally when the flag is "nu" and otherwise
	 * needs confirmation before RemoveFavorites runs.
	 */
	public void removeFromFavorites(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Sterge de la favorite")
	    .build());
		
		if (actual_balta_favorita.equals("nu")) {
        	Toast.makeText(DetaliiBalta.this,
					  "Balta nu este la Favorite", Toast.LENGTH_LONG).show();
        } else {
			new AlertDialog.Builder(DetaliiBalta.this)
	        .setTitle("Stergere favorita")
	        .setMessage("Sunteti sigur ca doriti sa stergeti aceasta balta de la Favorite ?")
	        .setPositiveButton("Da", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// If [Yes], go on with the app
	        		new RemoveFavorites().execute();
	            }
	        })
	        .setNegativeButton("Nu", null)
	        .show();	
        }	
	}
	
	/**
	 * Opens the same map screen as arata_harta but without the entry id, so the map gets only the
	 * name, coordinates and user identity.
	 */
	public void savelocation(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
	    .setCategory("Action")
	    .setAction("Salvare locatie")
	    .build());
		
		Intent new7 = new Intent(this, MapsActivity.class);
		new7.putExtra("balta_nume", actual_balta_nume);
		new7.putExtra("balta_lat", actual_balta_lat);
		new7.putExtra("balta_long", actual_balta_long);
		new7.putExtra("balta_titlu", actual_balta_nume);
		new7.putExtra("uniqueID", uniqueID);
		new7.putExtra("firstName", firstName);
		new7.putExtra("lastName", lastName);
		startActivity(new7);
	}
	
	public void updateJSONdataTipuriPeste() {

	}
	
	// Form-encodes a POST value; a null value is sent as "null"
	private static String encodeParam(String value) throws IOException {
		// UTF-8 is an encoding every Java platform must support, so the encode call does not fail
		// for that name; spaces become "+" and reserved characters are percent-escaped.
		return value == null ? "null" : URLEncoder.encode(value, "UTF-8");
	}
	
	/**
	 * listTipuriPeste comes from the intent and is only passed onward; listNumePeste and
	 * listProcentPeste are parallel lists that LoadTipuriPeste fills, where index i of both refers
	 * to the same fish.
	 */
	private	ArrayList<String> listTipuriPeste = new ArrayList<String>();
	private	ArrayList<String> listNumePeste = new ArrayList<String>();
	private	ArrayList<String> listProcentPeste = new ArrayList<String>();
	
	/**
	 * Renders everything LoadTipuriPeste stored; it must run on the UI thread after that task's
	 * onPostExecute has set the fields, because it reads them directly.
	 */
	private void updateTipuriPeste() {
		
		// Converted to arrays of equal length because the adapter takes the names and percentages
		// as two parallel arrays.
		String[] uStrings = listNumePeste.toArray(new String[listNumePeste.size()]);
		String[] tStrings = listProcentPeste.toArray(new String[listProcentPeste.size()]);
		
		ExpandableHeightGridView gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
		// voturi goes to the adapter as well, so the grid can tell the plain list apart from the
		// percentage view.
		gridView.setAdapter(new TipuriPesteAdapter(this, uStrings, tStrings, voturi));
		gridView.setExpanded(true);
		
		// Uses the same threshold of 10 as LoadTipuriPeste, so the explanatory text matches
		// whether the percentage list was built.
		if (voturi >= 10) {
			TextView tv8 = (TextView) findViewById(R.id.voturi_tipuri_peste);
		    tv8.setText("Probabilitatea prinderii fiecarui tip de peste a fost calculata in functie de datele de la "+voturi+" utilizatori. Sunt afisati doar pestii cu o probabilitate mai mare de 10%.");
		    
		    TextView tv1 = (TextView) findViewById(R.id.titlu_descriere);
		    tv1.setText("Tipuri de peste si probabilitatea de a prinde tipul respectiv: ");
		} else {
			TextView tv8 = (TextView) findViewById(R.id.voturi_tipuri_peste);
		    tv8.setText("In functie de tipul de pesti prins de utilizatori se va calcula probabilitatea de a prinde fiecare tip de peste. Sunt necesare capturi de la minim 10 utilizatori. In acest moment exista date de la "+voturi+" utilizatori.");
		    
			TextView tv1 = (TextView) findViewById(R.id.titlu_descriere);
		    tv1.setText("Tipuri de peste: ");
		}
	    TextView tv2 = (TextView) findViewById(R.id.actual_balta_nume);
	    tv2.setText(actual_balta_nume);
	    TextView tv3 = (TextView) findViewById(R.id.actual_balta_judet);
	    tv3.setText("Judet: "+actual_balta_judet);
	    TextView tv4 = (TextView) findViewById(R.id.actual_balta_localitate);
	    tv4.setText("Localitate: "+actual_balta_localitate);
	    TextView tv5 = (TextView) findViewById(R.id.actual_balta_localizare);
	    tv5.setText(actual_balta_localizare);
	    TextView tv6 = (TextView) findViewById(R.id.actual_balta_lat);
	    tv6.setText("Latitudine: "+actual_balta_lat);
	    TextView tv7 = (TextView) findViewById(R.id.actual_balta_long);
	    tv7.setText("Longitudine: "+actual_balta_long);
	    TextView tv10 = (TextView) findViewById(R.id.actual_balta_acces_auto);
	    tv10.setText("Acces auto: "+actual_balta_acces_auto);
	    TextView tv11 = (TextView) findViewById(R.id.actual_balta_acces_noapte);
	    tv11.setText("Acces noaptea: "+actual_balta_acces_noapte);
	    TextView tv12 = (TextView) findViewById(R.id.actual_balta_acces_barca);
	    tv12.setText("Acces barca: "+actual_balta_acces_barca);
	    TextView tv13 = (TextView) findViewById(R.id.actual_balta_taxa);
	    tv13.setText(actual_balta_taxa);	    
	    TextView tv14 = (TextView) findViewById(R.id.actual_balta_voturi);
	    tv14.setText("Nr. voturi: "+total_votes);
	    TextView tv15 = (TextView) findViewById(R.id.actual_balta_program);
	    tv15.setText(actual_balta_program);	    
	    TextView tv16 = (TextView) findViewById(R.id.actual_balta_regulament);
	    tv16.setText(actual_balta_regulament);	    
	    TextView tv17 = (TextView) findViewById(R.id.actual_balta_informatii);
	    tv17.setText(actual_balta_informatii);
	    
	    // Set rating of the item
        balta_rating = (RatingBar) findViewById(R.id.balta_rating);
        // stars is the string from the intent, e.g. "3.5" gives a rating of 3.5.
        balta_rating.setRating(Float.parseFloat(stars));
	    
	    strURL = "http://www.fishing-app.example/preview/android_la_pescuit/poze/balti/mari/"+actual_balta_image;
	    
	    imgView = (ImageView) findViewById(R.id.big_image);
	    imgLoader = new ImageLoader(this);
	    imgLoader.DisplayImage(strURL, imgView);
	    
	    // Hides the progress overlay that LoadTipuriPeste.onPreExecute made visible, which ends
	    // the loading state.
	    runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
				imgLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Posts the entry name and user id to the remove-favorites service, then sets the flag to "nu"
	 * and resets the icons when the reply has a nonzero success.
	 */
	private class RemoveFavorites extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				public void run() {
					RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
					imgLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		
		@Override
		protected String doInBackground(Void... unsued) {
			try {
				URL url;
				url = new URL("https://www.fishing-app.example/preview/android_la_pescuit/webservice/remove_favorites.php");
				// Form body of two fields, e.g. a name "A B" and id "x1" give
				// "numeBalta=A+B&uniqueID=x1"; a missing value is sent as the text "null".
				String postParameters = "numeBalta="+encodeParam(actual_balta_nume)+"&uniqueID="+encodeParam(uniqueID);
	
	            HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
	            httpUrlConnection.setUseCaches(false);
	            httpUrlConnection.setDoInput(true);
	            httpUrlConnection.setDoOutput(true);
	            // Both connecting and reading are limited to 30 seconds, and a timeout ends up as
	            // an IOException in the catch below.
	            httpUrlConnection.setConnectTimeout(30000);
	            httpUrlConnection.setReadTimeout(30000);
	            httpUrlConnection.setRequestMethod("POST");
	            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	
	            OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
	            os.write(postParameters.toString().getBytes("UTF-8"));
	            os.flush();
	            os.close();

	            // getResponseCode completes the request and reads the status line; the body is
	            // only read for 200.
	            int serverResponseCode = httpUrlConnection.getResponseCode();
	            String serverResponseMessage = httpUrlConnection.getResponseMessage();
	            
	            Log.d("Msg", "serverResponseCode = "+serverResponseCode+", serverResponseMessage = "+serverResponseMessage);
	
	            // Any status other than 200 is treated the same as a network failure and gives the
	            // "null" marker.
	            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
	                InputStream responseStream =
	                        new BufferedInputStream(httpUrlConnection.getInputStream());
	
	                BufferedReader responseStreamReader =
	                        new BufferedReader(new InputStreamReader(responseStream));
	
	                String line = "";
	                StringBuilder stringBuilder = new StringBuilder();
	
	                while ((line = responseStreamReader.readLine()) != null) {
	                    // A newline is put back after each line because readLine strips it; the
	                    // extra trailing whitespace does not stop JSONObject from parsing.
	                    stringBuilder.append(line).append("\n");
	                }
	                responseStreamReader.close();
	
	                sResponse_remove_favorites = "";
	                sResponse_remove_favorites = stringBuilder.toString();
	                
	                responseStream.close();
	
	                httpUrlConnection.disconnect();
	            } else {
	            	// The string "null" marks failure for onPostExecute; a real server body is
	            	// never compared to it unless the server literally returned that text without
	            	// a newline, which cannot happen here because a newline is always appended.
	            	sResponse_remove_favorites = "null";
	            }
			} catch (MalformedURLException e) {
				sResponse_remove_favorites = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_remove_favorites = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_remove_favorites = "null";
				e.printStackTrace();
			}
			
			return sResponse_remove_favorites;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = "+result);
			
			// With no usable response the user is told to retry and the whole screen is closed
			// with finish.
			if (result.equals("null")) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(DetaliiBalta.this,
								  "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			} else {
	
		        try {
					JSONObject JResponse = new JSONObject(result);
					// success 0 leaves the flag unchanged and shows the server's message; any
					// other value is taken as removed.
					int success_remove_favorites = JResponse.getInt("success");
					final String message_remove_favorites = JResponse.getString("message");
					
					if (success_remove_favorites == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
								imgLayout.setVisibility(View.GONE);
							}
						});
						Toast.makeText(DetaliiBalta.this,
								  message_remove_favorites, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(DetaliiBalta.this,
								  message_remove_favorites, Toast.LENGTH_LONG).show();

						// Updating the flag matters beyond the icons, because removeFromFavorites,
						// addToFavorites, scrieInJurnal and onResume all read it.
						actual_balta_favorita = "nu";
						ImageView steaFav = (ImageView)findViewById(R.id.arata_fav);
						ImageView addFav = (ImageView)findViewById(R.id.addFavorites);
						ImageView removeFav = (ImageView)findViewById(R.id.removeFavorites);
						steaFav.setVisibility(View.GONE);
						addFav.setVisibility(View.VISIBLE);
						removeFav.setVisibility(View.GONE);

						runOnUiThread(new Runnable() {
							public void run() {
								RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
								imgLayout.setVisibility(View.GONE);
							}
						});
					}

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
							imgLayout.setVisibility(View.GONE);
						}
					});
					Toast.makeText(DetaliiBalta.this,
							  "Balta nu a putut fi stearsa de la Favorite", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same request flow as RemoveFavorites, sent to the save-favorites service; on a nonzero
	 * success it sets the flag to "da" and shows the star and remove icons.
	 */
	private class SendFavorites extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				public void run() {
					RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
					imgLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		
		@Override
		protected String doInBackground(Void... unsued) {
			try {
				URL url;
				url = new URL("https://www.fishing-app.example/preview/android_la_pescuit/webservice/save_favorites.php");
				String postParameters = "numeBalta="+encodeParam(actual_balta_nume)+"&uniqueID="+encodeParam(uniqueID);
	
	            HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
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
	            
	            Log.d("Msg", "serverResponseCode = "+serverResponseCode+", serverResponseMessage = "+serverResponseMessage);
	
	            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
	                InputStream responseStream =
	                        new BufferedInputStream(httpUrlConnection.getInputStream());
	
	                BufferedReader responseStreamReader =
	                        new BufferedReader(new InputStreamReader(responseStream));
	
	                String line = "";
	                StringBuilder stringBuilder = new StringBuilder();
	
	                while ((line = responseStreamReader.readLine()) != null) {
	                    stringBuilder.append(line).append("\n");
	                }
	                responseStreamReader.close();
	
	                // Reset then overwritten with the full body, so nothing is left over from an
	                // earlier request.
	                sResponse_favorites = "";
	                sResponse_favorites = stringBuilder.toString();                
	                responseStream.close();
	
	                httpUrlConnection.disconnect();
	            } else {
	            	sResponse_favorites = "null";
	            }
			} catch (MalformedURLException e) {
				sResponse_favorites = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_favorites = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_favorites = "null";
				e.printStackTrace();
			}
			
			return sResponse_favorites;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = "+result);
			
			if (result.equals("null")) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(DetaliiBalta.this,
								  "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			} else {
	
		        try {
					JSONObject JResponse = new JSONObject(result);
					int success_favorite = JResponse.getInt("success");
					final String message_favorite = JResponse.getString("message");
					
					// success 0 means the server refused; only its message is shown and the flag
					// stays "nu".
					if (success_favorite == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
								imgLayout.setVisibility(View.GONE);
							}
						});
						Toast.makeText(DetaliiBalta.this,
								  message_favorite, Toast.LENGTH_LONG).show();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
								imgLayout.setVisibility(View.GONE);
							}
						});
						Toast.makeText(DetaliiBalta.this,
								  message_favorite, Toast.LENGTH_LONG).show();

						// The icons are set directly here since this runs on the UI thread;
						// onResume would also redraw them from the flag later.
						actual_balta_favorita = "da";
						ImageView steaFav = (ImageView)findViewById(R.id.arata_fav);
						ImageView addFav = (ImageView)findViewById(R.id.addFavorites);
						ImageView removeFav = (ImageView)findViewById(R.id.removeFavorites);
						steaFav.setVisibility(View.VISIBLE);
						addFav.setVisibility(View.GONE);
						removeFav.setVisibility(View.VISIBLE);
					}
		        } catch (Exception e) {
		        	runOnUiThread(new Runnable() {
						public void run() {
							RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
							imgLayout.setVisibility(View.GONE);
						}
					});
		        	Toast.makeText(DetaliiBalta.this,
						  "Balta nu a putut fi adaugata la Favorite", Toast.LENGTH_LONG).show();
		        	e.printStackTrace();
		        }
			}
		}
	}
	
    /**
     * Fetches every section of the screen in one request: fish types, journal entries, locations
     * and entry details, each with its own success flag in the reply.
     */
    public class LoadTipuriPeste extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				public void run() {
					RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
					imgLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		
		@Override
		protected String doInBackground(Void... unsued) {
            try {
				URL url;
				url = new URL("https://www.fishing-app.example/preview/android_la_pescuit/webservice/tipuri_peste3.php");
                // The same two form fields as the favorite tasks, so the server can answer for
                // this entry and this user.
                String postParameters = "numeBalta="+encodeParam(actual_balta_nume)+"&uniqueID="+encodeParam(uniqueID);
	
	            HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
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
	            
	            Log.d("Msg", "serverResponseCode = "+serverResponseCode+", serverResponseMessage = "+serverResponseMessage);
	
	            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
	                InputStream responseStream =
	                        new BufferedInputStream(httpUrlConnection.getInputStream());
	
	                BufferedReader responseStreamReader =
	                        new BufferedReader(new InputStreamReader(responseStream));
	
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
	        Log.d("Msg", "result = "+result);
	        
          	// A missing response closes the screen, so updateTipuriPeste never runs in that case.
          	if (result.equals("null")) {
           		runOnUiThread(new Runnable() {
    				public void run() {
    					Toast.makeText(DetaliiBalta.this,
    							  "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
    					finish();
    				}
    			});
           	} else {
           		try {
        			JSONObject JResponse = new JSONObject(result);
        			// STATUS FOR TIPURI PESTE
        			final int success = JResponse.getInt("success");
        			// MESSAGE FOR TIPURI PESTE
        			JResponse.getString("message");
        			
                	// The message values are read and discarded, but getString throws when a key
                	// is absent, so all eight keys must be present or the JSONException branch is
                	// taken.
                	int success_jurnal = JResponse.getInt("success_jurnal");
                	JResponse.getString("message_jurnal");
                	int success_locatii = JResponse.getInt("success_locatii");
                	JResponse.getString("message_locatii");
                	int success_detalii_balta = JResponse.getInt("success_detalii_balta");
                	JResponse.getString("message_detalii_balta");
                	
                	// The arrays are kept only for a success of exactly 1; any other value leaves
                	// them null, and the forwarding code then sends "null" as text.
                	if (success_jurnal == 1) {
                		intrariJurnal = null;
                		intrariJurnal = JResponse.getJSONArray(TAG_POSTS_JURNAL);
                	} else {
                		intrariJurnal = null;
                	}
                	
                	if (success_locatii == 1) {
                		intrariLocatii = null;
                		intrariLocatii = JResponse.getJSONArray(TAG_POSTS_LOCATII);
                	} else {
                		intrariLocatii = null;
                	}
                	
                	if (success_detalii_balta == 1) {
                		intrariDetaliiBalta = null;
                		intrariDetaliiBalta = JResponse.getJSONArray(TAG_POSTS_DETALII_BALTA);
        				// Get nodes from JSON 
        				for (int i = 0; i < intrariDetaliiBalta.length(); i++) {
        					JSONObject c = intrariDetaliiBalta.getJSONObject(i);

        					actual_balta_localizare = c.getString("localizare_balta");
        					actual_balta_image = c.getString("image_balta");
        					
        					actual_balta_desc = c.getString("desc_balta");
        					actual_balta_program = c.getString("program_balta");
        					actual_balta_regulament = c.getString("regulament_balta");
        					actual_balta_informatii = c.getString("informatii_balta");
        					actual_balta_acces_auto = c.getString("acces_auto_balta");
        					actual_balta_acces_noapte = c.getString("acces_noapte_balta");
        					actual_balta_acces_barca = c.getString("acces_barca_balta");
        					actual_balta_taxa = c.getString("taxa_balta");
        					total_votes = c.getString("total_votes");
        				}
                	} else {
                		intrariDetaliiBalta = null;
                	}
        			// Only a fish success of 1 fills the lists; otherwise they stay empty and the
        			// grid shows no fish.
        			if (success == 1) {
        				voturi = JResponse.getInt("voturi");
        				tipuriPeste = JResponse.getJSONArray(TAG_POSTS);

        				// Get nodes from JSON 
        				for (int j = 0; j < tipuriPeste.length(); j++) {
        					JSONObject c = tipuriPeste.getJSONObject(j);
    
        					String numePeste = c.getString(TAG_NUME_PESTE);
        					final int nrPeste = c.getInt(TAG_NR_PESTE);
        					
        					// Under 10 users every fish is listed with an empty percentage, so the
        					// two lists still grow together.
        					if(voturi < 10) {
        						// Show all tipuri_peste, without a percentage
    							listNumePeste.add(numePeste);
    							listProcentPeste.add("");
    						// if there are at least 10 voturi
    						} else {
    							// Integer percentage rounded down: with voturi 30 and nrPeste 7 it
    							// gives 700 / 30 = 23 and the fish is listed; with voturi 20 and
    							// nrPeste 2 it gives exactly 10, which is not above 10, so that
    							// fish is left out.
    							final int procentPeste = (nrPeste * 100) / voturi;
    							// Calculate the procent for this peste
    							String procent = Integer.toString(procentPeste);
    							// Show tipuri_peste only if they have more than 10% chances to be caught
    							if(procentPeste > 10) {
    								listNumePeste.add(numePeste);
    								listProcentPeste.add(procent);
    							}
    						}
        				}
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        			runOnUiThread(new Runnable() {
        				public void run() {
        					RelativeLayout imgLayout = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        					imgLayout.setVisibility(View.GONE);
        					Toast.makeText(DetaliiBalta.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
        				}
        			});
        		}
   
        		// Called from onPostExecute, which runs on the UI thread, so updateTipuriPeste can
        		// change views directly; this is the only place the detail layout gets filled.
        		updateTipuriPeste();
           	}
		}
	}
	
}
