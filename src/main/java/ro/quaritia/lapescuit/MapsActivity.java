/*
 * Shows a map centred on a marker built from coordinates passed in the starting intent, and offers
 * menu actions: switch the map type, show the device's last known position, save that position
 * under a user-typed title, fetch and draw saved positions, or hand off to the external Google
 * Maps app for directions. The map arrives asynchronously through onMapReady, so every menu action
 * assumes mMap is already set. The location actions write latitudinea_mea and longitudinea_mea,
 * which SaveLocationTask later reads together with save_titlu from the title popup.
 * GetAllLocationsTask fills three parallel lists, copies them into arrays, and then calls one of
 * two marker-drawing methods; both tasks post form data to a web service and use the text "null"
 * to mark a failed request.
 */
package ro.quaritia.lapescuit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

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
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that the MapFragment can hand the map to onMapReady once it is
 * ready.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback{
	/**
	 * Stays null until onMapReady runs; the menu handlers dereference it without checking, so they
	 * need the map to have loaded first.
	 */
	private GoogleMap mMap;

	// Locatiile mele
	private double loc_lat;
	/**
	 * Written by addMarkerToMap while it loops; after the loop they hold the last parsed position,
	 * which that method then uses as the camera target.
	 */
	private double loc_long;

	// Locatia mea actuala
	private double longitudinea_mea;
	/**
	 * Set only by the three location menu handlers from a non-null last known fix;
	 * SaveLocationTask reads them, and menu_savecurrentlocation opens the title popup only after
	 * assigning them.
	 */
	private double latitudinea_mea;

	// Locatia bailor
	private String balta_nume;
	private String balta_lat;
	private String balta_long;
	private String balta_titlu;
	private double latitudine;
	/**
	 * Parsed from the balta_lat and balta_long extras in onCreate; they position the first marker
	 * and serve as the navigation destination.
	 */
	private double longitudine;

	private String firstName;
	private String lastName;
	private String uniqueID;
	/**
	 * Filled from the popup's text field and checked to be non-empty before SaveLocationTask
	 * starts; the task form-encodes it.
	 */
	private String save_titlu;

	private String sResponse_save;
	private String message_save;
	private int success_save = 0;

	private String choose_balta;
	private String balta_id;

	private String sResponse_get_loc;
	private String message_get_loc;
	private int success_get_loc = 0;

	public static Context context;

	private Button buttonAnimate;
	private Button buttonRequest;

	/**
	 * Holds only "normal" or "hybrid"; menu_change_view treats any value other than "normal" as
	 * hybrid.
	 */
	private String tipul_hartii = "normal";

	private static final String TAG_MY_LOCATIONS = "locatii";
	private static final String TAG_MY_LOCATIONS_LATITUDINE = "latitudine";
	private static final String TAG_MY_LOCATIONS_LONGITUDINE = "longitudine";
	private static final String TAG_MY_LOCATIONS_TITLU = "titlu";

	private JSONArray get_locations = null;

	/**
	 * Three lists kept aligned by index: GetAllLocationsTask appends one entry to each list for
	 * every JSON item, so entry i of each list describes the same saved place.
	 */
	private ArrayList myLocations;

	private ArrayList<String> listMyLocationsLatitudine = new ArrayList<String>();
	private ArrayList<String> listMyLocationsLongitudine = new ArrayList<String>();
	private ArrayList<String> listMyLocationsTitlu = new ArrayList<String>();

	/**
	 * Array snapshots of the three lists, all the same length; the marker methods index them while
	 * looping over the size of the latitude list.
	 */
	private String[] latStrings = null;
	private String[] longStrings = null;
	private String[] titluStrings = null;
	
	/**
	 * Static fields, so their values are shared by every instance of this activity and outlive any
	 * single one.
	 */
	private static LatLng POZITIE_BALTA = new LatLng(0,0);
	private static LatLng POZITIA_MEA = new LatLng(0,0);

	// GMAP NAVIGATE
	private LatLng fromPosition;
	private LatLng toPosition;
	private TextView textProgress;
	
	private Tracker mTracker;
    private String name = "MapsActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		// Every extra read here is used later without a null check: balta_nume and uniqueID go
		// into both request bodies, and balta_titlu becomes the first marker's title.
		Intent get_local_data = getIntent();

		// get passed values
		balta_nume = get_local_data.getStringExtra("balta_nume");
		balta_lat = get_local_data.getStringExtra("balta_lat");
		balta_long = get_local_data.getStringExtra("balta_long");
		balta_titlu = get_local_data.getStringExtra("balta_titlu");
		uniqueID = get_local_data.getStringExtra("uniqueID");
		firstName = get_local_data.getStringExtra("firstName");
		lastName = get_local_data.getStringExtra("lastName");
		
		// transform coordinates in doubles
		latitudine = Double.parseDouble(balta_lat);
		longitudine = Double.parseDouble(balta_long);

		// Obtain the shared Tracker instance.
		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();
				
		// Keep screen on
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set up the map
		setUpMapIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so returning from the settings screen or from directions sends
		// another screen view.
		mTracker.setScreenName(name);
    	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * getMapAsync returns at once; the map is delivered later to onMapReady, which stores it and
	 * draws the starting marker.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) 
		{			
			// Request the map from the MapFragment.
			MapFragment mFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));		
			mFragment.getMapAsync(this);
		}
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		setUpMap(mMap);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_maps, menu);
		return true;
	}

	private void setUpMap(GoogleMap map) 
	{
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("setUp Map").build());
		// Drops a marker at the coordinates from the intent and stores the same point in
		// POZITIE_BALTA for the camera.
		map.addMarker(new MarkerOptions().position(new LatLng(latitudine, longitudine)).title(balta_titlu));
		POZITIE_BALTA = new LatLng(latitudine, longitudine);
		
		// Zoom 17 is street level; a bearing of 90 turns the view so east is at the top, and a 30
		// degree tilt gives a slight perspective.
		CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(POZITIE_BALTA)
                .zoom(17)                   // Sets the zoom
                .bearing(90)                // Sets the orientation of the camera to east
                .tilt(30)                   // Sets the tilt of the camera
                .build();                   // Creates a CameraPosition from the builder
		
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	// ********* OPTIONS MENU ******** //

	// ENABLE GPS SENSOR DIALOG
	private void showDialogGPS()
	{
		// The dialog cannot be dismissed by the back key or an outside touch; "Setari" opens the
		// system location settings, and nothing re-runs the menu action when the user comes back.
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("show Dialog GPS").build());
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("Senzor GPS");
		builder.setMessage("Porniti senzorul GPS");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("Setari", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent gpsIntent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(gpsIntent);
			}
		});
		builder.setNegativeButton("Anulare",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// POP UP SAVE LOCATION TITLE UI
	private void showTitlePopup() {
		// The custom layout supplies its own save and dismiss buttons, so their listeners are
		// attached by hand and the builder's button API is not used.
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		final View promptsViewSearch = layoutInflaterAndroid.inflate(
				R.layout.save_location_title_prompt, null);
		AlertDialog.Builder alertDialogBuilderSearch = new AlertDialog.Builder(
				this);

		alertDialogBuilderSearch.setView(promptsViewSearch);
		alertDialogBuilderSearch.setTitle("Salvare locatie");

		final AlertDialog alertDialogSearch = alertDialogBuilderSearch
				.create();
		Button mButtonOk = (Button) promptsViewSearch
				.findViewById(R.id.save);
		Button mButtonCancel = (Button) promptsViewSearch
				.findViewById(R.id.dismiss);

		// Ok
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Salvare locatie").build());
				EditText userInput = (EditText) promptsViewSearch
						.findViewById(R.id.editTextDialogUserInput);
				save_titlu = String.valueOf(userInput.getText());
				// Only an empty string is rejected; a title of spaces passes and is sent as typed.
				if (save_titlu.equals("")) {
					// Afisam mesaj ca nu sunt toate campurile completate
					Toast.makeText(MapsActivity.this,
							"Numele este obligatoriu",
							Toast.LENGTH_SHORT).show();
				} else {
					// Send the current location to the server
					new SaveLocationTask().execute();
					alertDialogSearch.cancel();
				}
			}
		});

		// Cancel
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				alertDialogSearch.cancel();
			}
		});

		alertDialogSearch.show();
		// Called after show(); the dialog then ignores touches outside it, while the back key can
		// still cancel it.
		alertDialogSearch.setCanceledOnTouchOutside(false);
	}

	/**
	 * Menu option to toggle the map between normal and hybrid (satellite) view
	 * @param v
	 */
	public void menu_change_view(View v) {
		// Each call flips between hybrid and normal and records the new state, so two taps bring
		// back the starting map type.
		if (tipul_hartii.equals("normal")) {
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Harta satelit").build());
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			tipul_hartii = "hybrid";
		} else {
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Harta normala").build());
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			tipul_hartii = "normal";
		}
	}

	/**
	 * Menu option to Arata locatie curenta on google maps - arata pe google maps unde sunt eu(latitudinea mea)
	 * @param v
	 */
	public void menu_showcurrentlocation(View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Arata locatie curenta").build());
	    // setMyLocationEnabled needs the location permission to be granted at runtime; it turns on
	    // the map's own blue position dot.
	    mMap.setMyLocationEnabled(true); 
	    LocationManager locationManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // Only the GPS provider is checked; if it is off, the dialog opens and no marker is drawn.
	    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // check if enabled and if not send user to the GSP settings
        if (!enabled) 
        {
          showDialogGPS();
        } else 
        {
        	Criteria criteria = new Criteria();
		    // getBestProvider with enabledOnly false chooses from all providers;
		    // getLastKnownLocation returns a cached fix that can be null, and when it is null this
		    // handler does nothing.
		    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
		    if(location != null)
		    {
		    	latitudinea_mea = location.getLatitude();
		    	longitudinea_mea = location.getLongitude();
				
				POZITIA_MEA = new LatLng(location.getLatitude(),location.getLongitude());
				// A new marker is added on every call, so tapping several times leaves several
				// "Pozitia mea" markers.
				mMap.addMarker(new MarkerOptions().position(POZITIA_MEA).title("Pozitia mea").snippet("Aplicatia La pescuit").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));	
			    // Two animations are started one after another; the later camera update takes
			    // over, so the view settles at zoom 17 with a 40 degree tilt on the device
			    // position.
			    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(POZITIA_MEA, 13f));
			    
			    CameraPosition cameraPosition = new CameraPosition.Builder()
		                .target(POZITIA_MEA)
		                .zoom(17)                   // Sets the zoom
		                .bearing(90)                // Sets the orientation of the camera to east
		                .tilt(40)                   // Sets the tilt of the camera
		                .build();                   // Creates a CameraPosition from the builder
			    
			    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		    }
        }
	}

	/**
	 * Menu option to Salvare locatia curenta(arata popup ca sa dea un nume
	 * salvarii)
	 * 
	 * @param v
	 */
	public void menu_savecurrentlocation(View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Salveaza locatie curenta").build());
		mMap.setMyLocationEnabled(true); 
	    LocationManager locationManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // check if enabled and if not send user to the GSP settings
        if (!enabled) 
        {
          showDialogGPS();
        } else 
        {
		    Criteria criteria = new Criteria();
		    // When the cached fix is null, no popup appears and nothing is saved.
		    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
		    if(location != null)
		    {
		    	latitudinea_mea = location.getLatitude();
		    	longitudinea_mea = location.getLongitude();
		    	
		    	POZITIA_MEA = new LatLng(latitudinea_mea, longitudinea_mea);
				
		    	mMap.addMarker(new MarkerOptions().position(POZITIA_MEA).title("Pozitia mea").snippet("Aplicatia La pescuit").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
			    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudinea_mea, longitudinea_mea), 13f));
			    
			    CameraPosition cameraPosition = new CameraPosition.Builder()
		                .target(new LatLng(latitudinea_mea, longitudinea_mea))
		                .zoom(17)                   // Sets the zoom
		                .bearing(90)                // Sets the orientation of the camera to east
		                .tilt(40)                   // Sets the tilt of the camera
		                .build();                   // Creates a CameraPosition from the builder
			    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			    
		    	// The popup opens only after latitudinea_mea and longitudinea_mea have been set
		    	// from this fix, so the saved coordinates match the marker just drawn.
		    	showTitlePopup();
		    }
		}
	}

	/**
	 * Menu option to fetch and show all saved locations for the current lake
	 * 
	 * @param v
	 */
	public void menu_showalllocations(View v) {
		// No location check is needed here; the request uses only balta_nume and uniqueID.
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Arata toate locatiile").build());
		// Clearing the lists first stops a second fetch from appending to the earlier results,
		// which would leave duplicate markers.
		listMyLocationsLatitudine.clear();
		listMyLocationsLongitudine.clear();
		listMyLocationsTitlu.clear();
		
		new GetAllLocationsTask().execute();
	}

	/**
	 * This method add all the markers on current map
	 */
	private void addMarkersToMap() {

        // clear() removes every marker, including the starting marker and any "Pozitia mea"
        // markers, so only the fetched places remain on the map.
        mMap.clear();
        // The bounds grow to cover every fetched point. For example, points at (45,25) and (46,26)
        // give a box from (45,25) to (46,26), which the camera fits with 100 px of padding on each
        // side.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(int i=0;i < listMyLocationsLatitudine .size();i++){

           double loc_lat = Double.parseDouble(latStrings[i]);
           double loc_long = Double.parseDouble(longStrings[i]);

            mMap.addMarker(new MarkerOptions().position(
                    new LatLng(loc_lat, loc_long)).title(titluStrings[i]));
            LatLng ll = new LatLng(loc_lat, loc_long);
            builder.include(ll);
        }
        LatLngBounds bounds = builder.build();
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }
	
	/**
	 * Used when exactly one place comes back; a bounds box around a single point has no size, so
	 * this method centres on the point at a fixed zoom of 13 instead.
	 */
	private void addMarkerToMap() {

        mMap.clear();
        for(int i=0;i < listMyLocationsLatitudine.size();i++){

           loc_lat = Double.parseDouble(latStrings[i]);
           loc_long = Double.parseDouble(longStrings[i]);

            mMap.addMarker(new MarkerOptions().position(
                    new LatLng(loc_lat, loc_long)).title(titluStrings[i]));
        }
        // Relies on the loop having run at least once so that loc_lat and loc_long hold the
        // place's coordinates.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(loc_lat, loc_long), 13f));
        
    }
	
	/**
	 * Menu option to open Google Maps navigation from my location to the lake
	 * @param v
	 */
	public void menu_getdirections(View v) {	
		// Unlike the other menu actions, this one sends no tracker event; it needs the same GPS
		// check and non-null cached fix, and shows a toast when no fix is found.
		mMap.setMyLocationEnabled(true); 
	    LocationManager locationManager =  (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // check if enabled and if not send user to the GSP settings
        if (!enabled) 
        {
          showDialogGPS();
        } else 
        {
        	Criteria criteria = new Criteria();
		    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
		    if(location != null)
		    {
		    	latitudinea_mea = location.getLatitude();
		    	longitudinea_mea = location.getLongitude();
				
				// Concatenating a double uses Double.toString, which always writes a dot as the
				// decimal mark. For example, 44.43 and 26.1 give "saddr=44.43,26.1", followed by
				// the stored destination in the same form.
				Intent navigation = new Intent(
						android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr="+latitudinea_mea+","+longitudinea_mea+"&daddr="+latitudine+","+longitudine));
				navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				navigation.addCategory(Intent.CATEGORY_LAUNCHER);
				// Setting the class name sends the intent straight to the Google Maps app; if that
				// app is absent, startActivity throws ActivityNotFoundException.
				navigation.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivity(navigation);
		    }
		    else
		    {
				Toast.makeText(MapsActivity.this , "Locatia dvs nu a putut fi gasita. Reincercati." , Toast.LENGTH_LONG).show();
		    }
		}
	}

	// Convert to bitmap
	private Bitmap writeTextOnDrawable(int drawableId, String text) {
		// decodeResource can return an immutable bitmap, and a Canvas can only draw on a mutable
		// one, so the bitmap is copied as mutable ARGB_8888 first.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(convertToPixels(context, 11));

		Rect textRect = new Rect();
		// The text is measured at the 11dp size; if it is too wide, the size drops to 7dp and the
		// text is not measured again.
		paint.getTextBounds(text, 0, text.length(), textRect);

		Canvas canvas = new Canvas(bm);

		// If the text is bigger than the canvas , reduce the font size
		if (textRect.width() >= (canvas.getWidth() - 4))
			paint.setTextSize(convertToPixels(context, 7)); // Scaling needs to
															// be used for
															// different dpi's

		// Calculate the positions
		int xPos = (canvas.getWidth() / 2) - 2; // -2 is for regulating the x
												// position offset
		// "- ((paint.descent() + paint.ascent()) / 2)" is the distance from the
		// baseline to the center.
		int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
		canvas.drawText(text, xPos, yPos, paint);
		return bm;
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel. For example, 11dp at density 1.5
	 * gives 16.5 + 0.5 = 17 px, and at density 2.0 gives 22.5, cut down to 22 px.
	 */
	public static int convertToPixels(Context context, int nDP) {
		final float conversionScale = context.getResources().getDisplayMetrics().density;
		return (int) ((nDP * conversionScale) + 0.5f);
	}

	/**
	 * Posts balta_nume and uniqueID, then in onPostExecute fills the three location lists and
	 * draws the markers; menu_showalllocations clears the lists before starting it.
	 */
	private class GetAllLocationsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show the progress bar
			runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
		            rLayout.setVisibility(View.VISIBLE);
		        }
		    });
		}

		@Override
		protected String doInBackground(Void... unsued) {

			try {
				URL url = new URL(
						"https://www.webservice-host.example/preview/android_la_pescuit/webservice/get_locations.php");
				HttpURLConnection httpUrlConnection;
				
				// Both values are form-encoded, so spaces and symbols survive as one parameter
				// each.
				String postParameters = "numeBalta=" + URLEncoder.encode(balta_nume, "UTF-8") + "&uniqueID=" + URLEncoder.encode(uniqueID, "UTF-8");
				
				httpUrlConnection = (HttpURLConnection)url.openConnection();
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				// Timeout for connection.connect() set to 30sec.
				httpUrlConnection.setConnectTimeout(30000);
				// Timeout for reading InputStream set to 30sec.
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty(
						"Content-Type",
						"application/x-www-form-urlencoded");
				
				// The body has to be written and closed before getResponseCode, which sends the
				// request and waits for the server's status line.
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
				
				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection.getResponseMessage();
				Log.d("Msg","serverResponseCode = " + serverResponseCode + ", serverResponseMessage = "+ serverResponseMessage);
				// Only status 200 reads the body; any other status, and each caught exception,
				// leaves the sentinel text "null".
				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(
									responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((line = responseStreamReader.readLine()) != null) {
						// Each line gets a "\n" added, so a real body can never equal exactly
						// "null"; a server reply of "null" arrives as "null\n", and only the
						// failure paths yield the bare sentinel.
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					sResponse_get_loc = "";
					sResponse_get_loc = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				}
				else {
					sResponse_get_loc = "null";
				}
			} 
			catch (MalformedURLException e) {
				sResponse_get_loc = "null";
				e.printStackTrace();
			} 
			catch (ProtocolException e) {
				sResponse_get_loc = "null";
				e.printStackTrace();
			} 
			catch (IOException e) {
				sResponse_get_loc = "null";
				e.printStackTrace();
			}
			return sResponse_get_loc;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			if (!(result.equals("null"))) 
			{
				try {
					// sResponse_get_loc holds the same text as result here, because doInBackground
					// returns that field.
					JSONObject JResponse = new JSONObject(sResponse_get_loc);
					int success_get_loc = JResponse.getInt("success");
					// The value is discarded, but getString still throws if "message" is missing,
					// which sends control to the catch block.
					JResponse.getString("message");
					// A success of 0 shows a toast and leaves the map as it was.
					if (success_get_loc == 0)
					{
						runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
					            rLayout.setVisibility(View.GONE);
					        }
					    });
						Toast.makeText(MapsActivity.this, "Nu exista locatii salvate pentru aceasta balta",
							Toast.LENGTH_LONG).show();
					}
					else {
						// Each item must have "latitudine", "longitudine" and "titlu"; getString
						// turns numeric values into their text form, which the marker methods then
						// parse back into doubles.
						get_locations = JResponse.getJSONArray(TAG_MY_LOCATIONS);
						// looping through all locations
						for (int i = 0; i < get_locations.length(); i++) {
							JSONObject c = get_locations.getJSONObject(i);
							// Storing each json item in variable
							String my_Locations_latitudine = c.getString(TAG_MY_LOCATIONS_LATITUDINE);
							String my_Locations_longitudine = c.getString(TAG_MY_LOCATIONS_LONGITUDINE);
							String my_Locations_titlu = c.getString(TAG_MY_LOCATIONS_TITLU);
							
							// adding each element in List
							listMyLocationsLatitudine.add(my_Locations_latitudine);
							listMyLocationsLongitudine.add(my_Locations_longitudine);
							listMyLocationsTitlu.add(my_Locations_titlu);
							
						}
						// Convert all our lists in string arrays
						int check_no_loc = listMyLocationsLatitudine.size();
						
						latStrings = listMyLocationsLatitudine.toArray(new String[listMyLocationsLatitudine.size()]);
						longStrings = listMyLocationsLongitudine.toArray(new String[listMyLocationsLongitudine.size()]);
						titluStrings = listMyLocationsTitlu.toArray(new String[listMyLocationsTitlu.size()]);
						
						if(check_no_loc == 1)
						{
							addMarkerToMap();
						}
						else
						{
							addMarkersToMap();
						}
						runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
					            rLayout.setVisibility(View.GONE);
					        }
					    });
					}
				}
				catch (Exception e) {
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
				            rLayout.setVisibility(View.GONE);
				        }
				    });
					Toast.makeText(MapsActivity.this,"Locatiile nu au putut fi calculate",Toast.LENGTH_LONG).show();
				}
			} else {
				runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
			            rLayout.setVisibility(View.GONE);
			            Toast.makeText(MapsActivity.this,"Locatiile nu au putut fi preluate. Va rugam reincercati.",Toast.LENGTH_LONG).show();
			        }
			    });		
			}
		}
	}

	/**
	 * Sends the current position with the user's title; the outcome is reported only as a toast,
	 * and the map is not changed.
	 */
	private class SaveLocationTask extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Show the progress bar
			runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
		            rLayout.setVisibility(View.VISIBLE);
		        }
		    });
		}

		@Override
		protected String doInBackground(Void... unsued) 
		{
			// String.valueOf on a double gives digits, a dot, and possibly a minus sign or an
			// exponent (for example 1.0E-4); none of these change under form encoding, so they are
			// sent as they are.
			String save_lat =  String.valueOf(latitudinea_mea);
			String save_long = String.valueOf(longitudinea_mea);
			try 
			{
				URL url = new URL("https://www.webservice-host.example/preview/android_la_pescuit/webservice/save_location.php");
				HttpURLConnection httpUrlConnection;
				
				// The title is user input, so it is form-encoded
				String postParameters = "numeBalta=" + URLEncoder.encode(balta_nume, "UTF-8") + "&uniqueID=" + URLEncoder.encode(uniqueID, "UTF-8") + "&save_lat=" + save_lat + "&save_long=" + save_long + "&save_titlu=" + URLEncoder.encode(save_titlu, "UTF-8");
				
				httpUrlConnection = (HttpURLConnection)url.openConnection();
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				// Timeout for connection.connect() set to 30sec.
				httpUrlConnection.setConnectTimeout(30000);
				// Timeout for reading InputStream set to 30sec.
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty(
						"Content-Type",
						"application/x-www-form-urlencoded");
				
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
				
				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection.getResponseMessage();
				Log.d("Msg","serverResponseCode = " + serverResponseCode + ", serverResponseMessage = "+ serverResponseMessage);
				if (serverResponseCode == HttpURLConnection.HTTP_OK) {
					InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(
									responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((line = responseStreamReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					sResponse_save = "";
					sResponse_save = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				}
				else {
					sResponse_save = "null";
				}
			} 
			catch (MalformedURLException e) {
				sResponse_save = "null";
				e.printStackTrace();
			} 
			catch (ProtocolException e) {
				sResponse_save = "null";
				e.printStackTrace();
			} 
			catch (IOException e) {
				sResponse_save = "null";
				e.printStackTrace();
			}
			return sResponse_save;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);
			if (!(result.equals("null"))) 
			{
				try {
					// Unlike GetAllLocationsTask, this parses the result parameter, which holds
					// the same text as sResponse_save.
					JSONObject JResponse = new JSONObject(result);
					int success_save = JResponse.getInt("success");
					String message_save = JResponse.getString("message");
					// Both outcomes hide the overlay and show the server's "message" text; a
					// success of 0 uses the application context for its toast.
					if (success_save == 0) {
						runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
					            rLayout.setVisibility(View.GONE);
					        }
					    });
						Toast.makeText(MapsActivity.this.getApplicationContext() , message_save , Toast.LENGTH_LONG).show();
					} 
					else {
						runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
					            rLayout.setVisibility(View.GONE);
					        }
					    });
						Toast.makeText(MapsActivity.this , message_save , Toast.LENGTH_LONG).show();
					}
				}
				 catch (Exception e) {
						runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
					            rLayout.setVisibility(View.GONE);
					        }
					    });
						Toast.makeText(MapsActivity.this,"Pozitia nu a fost salvata",Toast.LENGTH_LONG).show();
				 }
			} 
			else {
					// Reached only on the "null" sentinel from a non-200 status or a caught I/O
					// failure.
					runOnUiThread(new Runnable() {
					        @Override
					        public void run() {
					            RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relative_progress_bar);
					            rLayout.setVisibility(View.GONE);
					        }
						    });
						Toast.makeText(MapsActivity.this,"Locatia nu a putut fi salvata. Va rugam reincercati.",Toast.LENGTH_LONG).show();
			}
		}
	}
}
