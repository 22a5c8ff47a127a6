/*
 * Shows the user's saved locations and opens LocationDetails for a tapped one. Every onResume
 * clears six parallel lists and starts LoadMyLocations, which posts uniqueID and fills the lists
 * from the JSON reply using key names from LocationDetails. updateMyList then builds the adapter
 * and click handler from array snapshots of those lists. Because loading happens in onResume, the
 * list is fetched again each time the screen returns to the foreground.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLocations extends Activity
{
	/**
	 * Holds the last parsed array; it is only read inside onPostExecute.
	 */
	private JSONArray 			myLocations 	= null;
	ListView 					myList;
	ReadMyLocationsAdapter 		myadapter;
	private Tracker 			mTracker;
	private String 				uniqueID, firstName, lastName;


	/**
	 * Six parallel lists in which index i of each refers to location i of the reply, so they must
	 * be filled together to stay aligned.
	 */
	private ArrayList<String> listMyLocationsID = new ArrayList<String>();
	private ArrayList<String> listMyLocationsBalta = new ArrayList<String>();
	private ArrayList<String> listMyLocationsLatitudine = new ArrayList<String>();
	private ArrayList<String> listMyLocationsLongitudine = new ArrayList<String>();
	private ArrayList<String> listMyLocationsTitlu = new ArrayList<String>();
	private ArrayList<String> listMyLocationsData = new ArrayList<String>();

	private String name = "MyLocationsActivity";

	/**
	 * Only reads the launching identity and the tracker; the load waits for onResume, which
	 * follows onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_locations);

		Intent myIntent = getIntent();
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");

		// Obtain the shared Tracker instance.
		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();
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

		// Cleared before each load so the previous resume's entries are not appended a second
		// time.
		listMyLocationsID.clear();
		listMyLocationsBalta.clear();
		listMyLocationsLatitudine.clear();
		listMyLocationsLongitudine.clear();
		listMyLocationsTitlu.clear();
		listMyLocationsData.clear();

		new LoadMyLocations().execute();
	}

	private void updateMyList()
	{
		((TextView)findViewById(R.id.mytitlu)).setText("Locurile mele");

		// The click listener captures these final arrays, so a later clear of the lists does not
		// change what a tap sends; the ids in ss are used only when a row is tapped.
		final String[] ss = listMyLocationsID.toArray(new String[listMyLocationsID.size()]);
		final String[] bStrings = listMyLocationsBalta.toArray(new String[listMyLocationsBalta.size()]);
		final String[] latStrings = listMyLocationsLatitudine.toArray(new String[listMyLocationsLatitudine.size()]);
		final String[] longStrings = listMyLocationsLongitudine.toArray(new String[listMyLocationsLongitudine.size()]);
		final String[] tStrings = listMyLocationsTitlu.toArray(new String[listMyLocationsTitlu.size()]);
		final String[] dStrings = listMyLocationsData.toArray(new String[listMyLocationsData.size()]);

		myList = (ListView) findViewById(R.id.myList);
		myadapter = new ReadMyLocationsAdapter(MyLocations.this, bStrings, latStrings, longStrings, tStrings, dStrings);
		// A transparent divider 20 pixels high spaces the rows apart.
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.transperent_color);
		myList.setDivider(drawable);
		myList.setDividerHeight(20);
		myList.setAdapter(myadapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Detalii pozitie").build());
				Intent details = new Intent(MyLocations.this, LocationDetails.class);
				details.putExtra("uniqueID", uniqueID);
				details.putExtra("firstName", firstName);
				details.putExtra("lastName", lastName);
				// position indexes snapshot arrays in the same order the adapter received, so the
				// extras match the tapped row.
				details.putExtra("balta_id", ss[position]);
				details.putExtra("balta_nume", bStrings[position]);
				details.putExtra("balta_lat", latStrings[position]);
				details.putExtra("balta_long", longStrings[position]);
				details.putExtra("balta_titlu", tStrings[position]);
				details.putExtra("balta_data", dStrings[position]);
				startActivity(details);
			}
		});

		// updateMyList is called from onPostExecute, already on the main thread, so this hides the
		// overlay at once.
		runOnUiThread(new Runnable() {
			public void run() {
				((RelativeLayout)findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
			}
		});
	}

	public class LoadMyLocations extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			runOnUiThread(new Runnable() {
				public void run() {
					((RelativeLayout)findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(Void... args)
		{
			// Only uniqueID is sent; which locations come back is up to the server.
			return WebService.post("https://www.pescuit-webservice.example/preview/android_la_pescuit/webservice/my_locations.php",
					"uniqueID", uniqueID);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);

			// A "null" result shows a toast and closes the screen.
			if (result.equals("null"))
			{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								MyLocations.this,
								"Aplicatia nu a primit raspuns de la server. Va rugam reincercati.",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
			else
			{
				try
				{
					JSONObject JResponse = new JSONObject(result);
					int success = JResponse.getInt(LocationDetails.TAG_MY_SUCCESS);
					// The reply must carry a message key; without one it goes to the catch below.
					JResponse.getString(LocationDetails.TAG_MY_MESSAGE);
					// On success the lists are filled in reply order, then shown.
					if (success == 1)
					{
						myLocations = JResponse.getJSONArray(LocationDetails.TAG_MY_LOCATIONS);
						for (int i = 0; i < myLocations.length(); i++)
						{
							JSONObject c = myLocations.getJSONObject(i);
							listMyLocationsID.add(c.getString(LocationDetails.TAG_MY_LOCATIONS_ID));
							listMyLocationsBalta.add(c.getString(LocationDetails.TAG_MY_LOCATIONS_BALTA));
							listMyLocationsLatitudine.add(c.getString(LocationDetails.TAG_MY_LOCATIONS_LATITUDINE));
							listMyLocationsLongitudine.add(c.getString(LocationDetails.TAG_MY_LOCATIONS_LONGITUDINE));
							listMyLocationsTitlu.add(c.getString(LocationDetails.TAG_MY_LOCATIONS_TITLU));
							listMyLocationsData.add(c.getString(LocationDetails.TAG_MY_LOCATIONS_DATA));
						}
						updateMyList();
					}
					else
					{
						// The list is emptied too, as the last place may have been deleted meanwhile
						updateMyList();

						// updateMyList sets the title first, so the empty-list text must be set
						// after it in order to replace it.
						TextView mytitlu = (TextView)findViewById(R.id.mytitlu);
						mytitlu.setText("Nu exista locatii salvate. Salveaza prima ta locatie din harta unei balti.");
						// Uses COMPLEX_UNIT_PX because getDimension already returns the size
						// converted to pixels.
						mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.titlu_comentarii_font));
					}
				}
				catch (JSONException e)
				{
					// On a malformed reply the overlay is hidden and the list view keeps whatever
					// adapter it had.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							((RelativeLayout)findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
						}
					});
				}
			}
		}
	}
}
