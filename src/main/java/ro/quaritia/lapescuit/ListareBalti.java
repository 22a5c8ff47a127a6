/*
 * Shows a list of balta entries fetched from a server, plus a second list of sponsored entries,
 * and lets the user sort, filter, search or show favorites. LoadBalti runs once from onCreate and
 * posts uniqueID to one endpoint; its JSON "posts" array becomes mBalti. LoadSponsorizari runs on
 * every onResume and fills mBalti_sponsored. Each display method rebuilds a set of parallel
 * per-field lists from these arrays, and updateListBalti or updateListBaltiSponsored copies those
 * lists into arrays for a LazyAdapter. Every button handler reads mBalti, so it depends on the
 * first load having succeeded. A row click sends that row's fields to DetaliiBalta.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is split into raw JSON arrays from the server and parallel lists derived from
 * them. Only the parallel lists reach the adapters.
 */
public class ListareBalti extends Activity {
	
	//Variabile
	
	private ProgressDialog pDialog;
	
	//special modifications
	private RadioButton radioSortOrder;
	
	//balti mature
	private String sResponse;
	
	//sponsorizari
	private String sResponse_sponsored;
	
	/**
	 * Stays null until LoadBalti.onPostExecute gets a response with success 1. After that,
	 * sorting, filtering, favorites and search all read it as the full, unfiltered source.
	 */
	private JSONArray mBalti = null; 
	/**
	 * Starts as an empty array rather than null, so the sponsored loops in the display methods run
	 * zero times until LoadSponsorizari has delivered its data.
	 */
	private JSONArray mBalti_sponsored = new JSONArray();
	//nume tipuri peste unice pentru pescuitul in balta
	private JSONArray mBalti_tipuri_peste = null;
	
	/**
	 * Once displayFavorite assigns it, it refers to the same object as mBalti rather than to a
	 * separate copy.
	 */
	private JSONArray favoriteArray = null;
	/**
	 * Once cautaBalta assigns it, it refers to the same object as mBalti.
	 */
	private JSONArray searchArray = null;
	/**
	 * Once filterArray assigns it, it refers to the same object as mBalti.
	 */
	private JSONArray filterArray = null;
	
	/**
	 * Filled from mBalti_tipuri_peste on every displayArray call and attached to the DetaliiBalta
	 * intent under "listTipuriPeste".
	 */
	private ArrayList<String> list_tipuri_peste = new ArrayList<String>();
	
	/**
	 * Keys read from the top level of the LoadBalti response.
	 */
	private static final String TAG_SUCCESS = "success";
	/**
	 * Key of the array of entries in the LoadBalti response.
	 */
	private static final String TAG_POSTS = "posts";
	/**
	 * Key of the second array in the LoadBalti response; without it the parse throws.
	 */
	private static final String TAG_POSTS_TIPURI_PESTE = "posts_tipuri_peste";
	/**
	 * Keys read from each object inside the "posts" array.
	 */
	private static final String TAG_ID_BALTA = "id_balta";
	private static final String TAG_NUME_BALTA = "nume_balta";
	private static final String TAG_BALTA_FAVORITA = "balta_favorita";
	private static final String TAG_JUDET_BALTA = "judet_balta";
	private static final String TAG_LOCALITATE_BALTA = "localitate_balta";
	private static final String TAG_LAT_BALTA = "lat_balta";
	private static final String TAG_LONG_BALTA = "long_balta";
	private static final String TAG_THUMB_BALTA = "thumb_balta";
	private static final String TAG_TAXA_MINIMA = "taxa_minima";
	/**
	 * Key read from each object of the posts_tipuri_peste array.
	 */
	private static final String TAG_TIP_PESTE = "nume_peste";
	/**
	 * Key of the value that the default listing sorts by, descending.
	 */
	private static final String TAG_STARS = "stars";
	
	/**
	 * Eleven parallel lists; index i in every list describes the same entry. Any code that adds to
	 * one list must add to all eleven in the same order, because the click handler in
	 * updateListBalti reads the same position from each derived array.
	 */
	private ArrayList<String> listID = new ArrayList<String>();
	private ArrayList<String> listNume = new ArrayList<String>();
	private ArrayList<String> listFavorite = new ArrayList<String>();
	private ArrayList<String> listJudet = new ArrayList<String>();
	private ArrayList<String> listUrl = new ArrayList<String>();
	private ArrayList<String> listLocalitate = new ArrayList<String>();
	private ArrayList<String> listLat = new ArrayList<String>();
	private ArrayList<String> listLong = new ArrayList<String>();
	private ArrayList<String> listThumb = new ArrayList<String>();
	/**
	 * Kept as Integer so that sortJsonArray can sort by this field numerically, and so that
	 * convertIntegers can turn it into the int[] that LazyAdapter takes.
	 */
	private ArrayList<Integer> listTaxaMinima = new ArrayList<Integer>();
	private ArrayList<String> listStars = new ArrayList<String>();
	
	// Listare balti sponsorizate
	private static final String TAG_POSTS_SPONSORED = "posts_sponsored";
	/**
	 * The sponsored response uses its own keys, with a _sponsored suffix, for the same fields as
	 * the main posts.
	 */
	private static final String TAG_ID_BALTA_SPONSORED = "id_balta_sponsored";
	private static final String TAG_NUME_BALTA_SPONSORED = "nume_balta_sponsored";
	private static final String TAG_BALTA_FAVORITA_SPONSORED = "balta_favorita_sponsored";
	private static final String TAG_JUDET_BALTA_SPONSORED = "judet_balta_sponsored";
	private static final String TAG_LOCALITATE_BALTA_SPONSORED = "localitate_balta_sponsored";
	private static final String TAG_LAT_BALTA_SPONSORED = "lat_balta_sponsored";
	private static final String TAG_LONG_BALTA_SPONSORED = "long_balta_sponsored";
	private static final String TAG_THUMB_BALTA_SPONSORED = "thumb_balta_sponsored";
	private static final String TAG_TAXA_MINIMA_SPONSORED = "taxa_minima_sponsored";
	private static final String TAG_STARS_SPONSORED = "stars_sponsored";
	
	/**
	 * Parallel lists for the sponsored entries, which follow the same alignment rule as the main
	 * lists.
	 */
	private ArrayList<String> listID_sponsored = new ArrayList<String>();
	private ArrayList<String> listNume_sponsored = new ArrayList<String>();
	private ArrayList<String> listFavorite_sponsored = new ArrayList<String>();
	private ArrayList<String> listJudet_sponsored = new ArrayList<String>();
	private ArrayList<String> listUrl_sponsored = new ArrayList<String>();
	private ArrayList<String> listLocalitate_sponsored = new ArrayList<String>();
	private ArrayList<String> listLat_sponsored = new ArrayList<String>();
	private ArrayList<String> listLong_sponsored = new ArrayList<String>();
	private ArrayList<String> listThumb_sponsored = new ArrayList<String>();
	private ArrayList<Integer> listTaxaMinima_sponsored = new ArrayList<Integer>();
	private ArrayList<String> listStars_sponsored = new ArrayList<String>();
	
	/**
	 * Distinct judet values from listJudet, sorted; they back the judet spinner in filterBalti.
	 */
	private ArrayList<String> arrayUniqueJudete = new ArrayList<String>();
	/**
	 * Distinct localitate values from listLocalitate, sorted; they back the localitate spinner in
	 * filterBalti.
	 */
	private ArrayList<String> arrayUniqueLocalitati = new ArrayList<String>();

	/**
	 * Read from the launching intent. uniqueID is posted to both endpoints, and uniqueID,
	 * firstName and lastName are forwarded to DetaliiBalta.
	 */
	private String uniqueID;
	private String firstName;
	private String lastName;
	private String signupDate;
	private String intrariJurnal;
	/**
	 * Last value picked in either filter spinner; filterArray compares entries against it.
	 */
	private String data; //poate fi o localitate sau judet

	ListView list;
	ListView listSponsored;

	/**
	 * Set from the clicked row just before the DetaliiBalta intent is built; apart from that they
	 * are not read.
	 */
	private String idBalta;
	private String numeBalta;
	private String baltaFavorita;
	private String judetBalta;
	private String localitateBalta;
	private String latBalta;
	private String longBalta;
	private String urlBalta;
	private String thumbBalta;
	private String stars;
	private int taxaMinima;
	
	/**
	 * Set from the clicked sponsored row before the intent to DetaliiBalta is built.
	 */
	private String idBalta_sponsored;
	private String numeBalta_sponsored;
	private String baltaFavorita_sponsored;
	private String judetBalta_sponsored;
	private String localitateBalta_sponsored;
	private String latBalta_sponsored;
	private String longBalta_sponsored;
	private String urlBalta_sponsored;
	private String thumbBalta_sponsored;
	private String taxaMinima_sponsored;
	private String stars_sponsored;

	/**
	 * Overwritten for each entry in a loop; only the value appended to listUrl or
	 * listUrl_sponsored matters.
	 */
	private String url_balta;
	private String url_balta_sponsored;
	
	/**
	 * Both adapters are rebuilt from new arrays on every update instead of being changed in place.
	 */
	LazyAdapter adapter;
	LazyAdapter adapterSponsored;

	/**
	 * The value is used directly as a JSON key by sortJsonArray. It is not reset when the sort
	 * dialog reopens, so the last spinner choice is kept.
	 */
	private String sort_item = "nume_balta";
	/**
	 * The only value sortJsonArray treats specially is "Desc". Any other value leaves the
	 * ascending order.
	 */
	private String sortValue = "Asc";
	/**
	 * Holds the text of the checked filter radio button; it is compared with "Judet" and
	 * "Localitate".
	 */
	private String filterValue = "Judet";
	/**
	 * Chooses which field filterArray compares with data.
	 */
	private String type; //judet sau localitate
	
	/**
	 * Passed as the last LazyAdapter argument, so the adapter can tell the sponsored list from the
	 * main list.
	 */
	private String sponsored_yes = "yes";
	private String sponsored_no = "no";
	private String favorite_no ="no";
	
	//variabila speciala care verifica daca exista filtre aplicate
	private boolean existingFilters = false;
	
	private String[] uStringsJudete; 
	private String[] uStringsLocalitati; 
	
	/**
	 * Working list that sortJsonArray appends into and sorts. displayArray replaces it with a new
	 * ArrayList before each call, so entries from an earlier sort do not pile up.
	 */
	private ArrayList<JSONObject> array; //pentru sortarea elementelor din JsonArray
	
	//variabile pentru screenviewbuilder
	private String name = "ListareBaltiActivity";
	/**
	 * Analytics tracker taken from the application object in onCreate. It is used for screen views
	 * in onResume and for button events.
	 */
	private Tracker mTracker;
  
	/**
	 * Reads the user fields, shows the progress overlay and starts the main download. The tracker
	 * must be set here because onResume, which runs after onCreate, uses it straight away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listare_balti);
		
		Intent myIntent = getIntent();
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");
		signupDate = myIntent.getStringExtra("signupDate");
		intrariJurnal = myIntent.getStringExtra("intrariJurnal");
		// The overlay stays visible until one of the update methods or a failure path in the
		// AsyncTasks hides it.
		RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
		relative_progress_bar.setVisibility(View.VISIBLE);
		
		// Starts hidden; it is shown only by the "no favorites" and "no search results" paths.
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResults);
		resultateSearchMsg.setVisibility(View.GONE);
		
		// Get the Tracker instance
    AppCrashReporting application = (AppCrashReporting) getApplication();
    // The cast only works if the manifest declares AppCrashReporting as the application class.
    mTracker = application.getDefaultTracker();

		// send request to server
		new LoadBalti().execute(); // create an instance of LoadBalti and then use execute() method to execute it
		
	} // end onCreate()


	/**
	 * Closes this activity on back.
	 */
	@Override
	public void onBackPressed () {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Runs after onCreate and again each time the activity returns to the foreground, for example
	 * after DetaliiBalta closes. The sponsored list is therefore re-downloaded every time.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
    // Set screen name.
    mTracker.setScreenName(name);
    // Send a screen view.
    mTracker.send(new HitBuilders.ScreenViewBuilder().build()); 
    
    // The sponsored lists are emptied before the request, so the new response replaces the old
    // entries instead of being added to them. This also hides any search or favorites message.
    clearListsSponsored(); //clear the arrays each time is activity comes up front
		// Send request to server for ads
		new LoadSponsorizari().execute();
	}
	
	
	/**
	 * Empties all eleven main lists and hides the results message. Callers call it before
	 * refilling, so a message they set afterwards stays visible.
	 */
	private void clearLists(){
		listID.clear(); 
		listNume.clear();	
		listFavorite.clear();
		listUrl.clear();
		listJudet.clear();
		listLocalitate.clear();
		listLat.clear();
		listLong.clear();
		listThumb.clear();
		listTaxaMinima.clear();
		listStars.clear();
		
		//anuleaza mesajul care indica numarul de rezultate obtinute la cautare si filtrare
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResults);

		//anuleaza textul din search results msg
		resultateSearchMsg.setText("");
		
		resultateSearchMsg.setVisibility(View.GONE);
		
	}
	
	/**
	 * The sponsored counterpart of clearLists. It also resets the shared results message, which is
	 * the same view.
	 */
	private void clearListsSponsored(){
		listID_sponsored.clear(); 
		listNume_sponsored.clear();	
		listFavorite_sponsored.clear();
		listJudet_sponsored.clear();
		listLocalitate_sponsored.clear();
		listUrl_sponsored.clear();
		listLat_sponsored.clear();
		listLong_sponsored.clear();
		listThumb_sponsored.clear();
		listTaxaMinima_sponsored.clear();
		listStars_sponsored.clear();
		
		//anuleaza mesajul care indica numarul de rezultate obtinute la cautare si filtrare
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResults);

		//anuleaza textul din search results msg
		resultateSearchMsg.setText("");
		
		resultateSearchMsg.setVisibility(View.GONE);
		
	}
  
  /**
   * Detaches both adapters from their ListViews when the activity is destroyed.
   */
  @Override
	public void onDestroy() {
		super.onDestroy();
		
		//goleste lista
		if(list!=null){
			list.setAdapter(null);
		}
		
		//goleste lista sponsorizata
		if(listSponsored!=null){
			listSponsored.setAdapter(null);
		}
	}
  
  
  //**Functii button-uri**//
	
	//Buton sortare
	public void sortBalti(View v) { 
		
		// Each time the dialog opens, the order falls back to ascending. It becomes "Desc" only if
		// the user checks that radio button again in this dialog.
		sortValue = "Asc";
		// Sorting rebuilds the list from all of mBalti, so any active filter is gone and the
		// "cancel all filters" button should not show next time.
		existingFilters = false;
		
		final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
		// Hidden here because the dialog replaces the busy state; displayArray shows it again
		// while it rebuilds.
		relative_progress_bar.setVisibility(View.GONE);
		
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.spinner_sort_dialog, null);
 
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 
		alertDialogBuilder.setView(promptsView);
		
		alertDialogBuilder.setTitle("Sorteaza dupa:");
 
			// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		
		// Spinner labels are mapped to JSON keys: "Nume" gives nume_balta and "Taxa" gives
		// taxa_minima. Any other label falls through to stars.
		Spinner mSpinner = (Spinner) promptsView.findViewById(R.id.mySpinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.sort_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        String selectedSortItem = parent.getItemAtPosition(pos).toString();
		        
		        if (selectedSortItem.equals("Nume")) {
		        	sort_item="nume_balta";
		        }
		        else if (selectedSortItem.equals("Taxa")) {
		        	sort_item="taxa_minima";
		        	
		        }
		        else {
		        	sort_item="stars";
		        }
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		
		RadioGroup rGroup = (RadioGroup)promptsView.findViewById(R.id.radioGroupSortOrder);
		// Only a change in the checked button updates sortValue, so if the user leaves the group
		// untouched, the "Asc" set above is used.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			  @Override  
			  public void onCheckedChanged(RadioGroup rGroup, int checkedId)
			  {
			   
		        // This puts the value (true/false) into the variable
		        RadioButton checkedRadioButton = (RadioButton)rGroup.findViewById(checkedId);
		        boolean isChecked = checkedRadioButton.isChecked();
		        
		        // If the radiobutton that has changed in check state is now checked...
		        if (isChecked)
		        {
		        	// The button text itself becomes the order, so the layout labels must read
		        	// exactly "Desc" for a descending sort.
		        	sortValue = checkedRadioButton.getText().toString();
		        }
 
			  }
			 }); 
			  
		// set up a button for dialog
		Button mButtonOk = (Button) promptsView.findViewById(R.id.buttonOk);
			  
		// Logs the chosen key and order, rebuilds the lists sorted that way, closes the dialog and
		// refreshes the list view.
		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Register an Event
	      mTracker.send(new HitBuilders.EventBuilder()
	          .setCategory("Action")
	          .setAction("Sortare balti dupa " + sort_item + " " + sortValue)
	          .build());
				displayArray(sort_item, sortValue);
				alertDialog.cancel();
				updateListBalti();
			}
		});
			  
		//Buton cancel
		Button mButtonCancel = (Button) promptsView.findViewById(R.id.buttonCancel);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		
		// dialog settings
		alertDialog.show();
		// The dialog can only be left through its own buttons, never by touching outside it.
		alertDialog.setCanceledOnTouchOutside(false);
	} //end sortBalti()

	
	//Buton Filtre
	public void filterBalti(View v) {
		
		//skip first dialog, go straight to judet
		displayArray("judet_balta", "Asc");
    // The displayArray call just above refills listJudet and listLocalitate from all of mBalti, so
    // the spinners below offer every value even if a filter was active. The type starts as "Judet"
    // to match the spinner that is visible by default.
    type = "Judet";
    
		final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
		relative_progress_bar.setVisibility(View.GONE);
		
		LayoutInflater liFilter = LayoutInflater.from(this);
		View promptsViewFilter = liFilter.inflate(R.layout.filter_dialog, null);
 
		AlertDialog.Builder alertDialogBuilderFilter = new AlertDialog.Builder(this);
 
		alertDialogBuilderFilter.setView(promptsViewFilter);
		
		alertDialogBuilderFilter.setTitle("Filtreaza dupa:");
 
			// create alert dialog
		final AlertDialog alertDialogFilter = alertDialogBuilderFilter.create();
		
		final Spinner mSpinnerJudet = (Spinner) promptsViewFilter.findViewById(R.id.mySpinnerJudet);
		final Spinner mSpinnerLocalitate = (Spinner) promptsViewFilter.findViewById(R.id.mySpinnerLocalitate);
		mSpinnerJudet.setVisibility(View.VISIBLE);
		mSpinnerLocalitate.setVisibility(View.GONE);
		final Button mButtonOkFilter = (Button) promptsViewFilter.findViewById(R.id.buttonOkFilter);
		final Button mButtonCancelFilter = (Button) promptsViewFilter.findViewById(R.id.buttonCancelFilter);
		final Button mButtonCancelAllFilters = (Button) promptsViewFilter.findViewById(R.id.buttonCancelAllFilters);
		// Hidden until a spinner selection sets data, so filterArray is never called before a
		// value has been picked.
		mButtonOkFilter.setVisibility(View.GONE);
		
		//arata butonul doar daca exista filtre aplicate
		if (existingFilters == true) {
			// Shown only after a filter was applied through OK and has not been replaced by
			// sorting, favorites or search, each of which sets the flag back to false.
			mButtonCancelAllFilters.setVisibility(View.VISIBLE);
		}
		else {
			mButtonCancelAllFilters.setVisibility(View.GONE);
		}
		
		RadioGroup rGroupFilter = (RadioGroup)promptsViewFilter.findViewById(R.id.radioGroupFilter);
		rGroupFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			  @Override  
			  public void onCheckedChanged(RadioGroup rGroupFilter, int checkedId)
			  {
			   
		        // This puts the value (true/false) into the variable
		        RadioButton checkedRadioButton = (RadioButton)rGroupFilter.findViewById(checkedId);
		        boolean isChecked = checkedRadioButton.isChecked();
		        
		        // If the radiobutton that has changed in check state is now checked...
		        if (isChecked)
		        {
		        	filterValue = checkedRadioButton.getText().toString();
		        
			        // Switching the radio button swaps which spinner is visible and which field
			        // filterArray will compare. The value in data stays whatever the last spinner
			        // selection set.
			        if(filterValue.equals("Judet")){
			        	mSpinnerJudet.setVisibility(View.VISIBLE);
			        	mSpinnerLocalitate.setVisibility(View.GONE);
			        	type = "Judet";
			        }
			        if(filterValue.equals("Localitate")){
			        	mSpinnerLocalitate.setVisibility(View.VISIBLE);
			        	mSpinnerJudet.setVisibility(View.GONE);
			        	type = "Localitate";
			        }
		        }
		        
			  }
			 });
		
		// A HashSet drops duplicate values before sorting. For example, listJudet [Cluj, Arad,
		// Cluj] becomes [Arad, Cluj].
		Set<String> uniqueJudete = new HashSet<String>(listJudet);
		arrayUniqueJudete.clear();
		
		for (String value: uniqueJudete) {
			arrayUniqueJudete.add(value);
		}
		Collections.sort(arrayUniqueJudete);
		
		ArrayAdapter<String> adapterJudet = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, arrayUniqueJudete);
		adapterJudet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpinnerJudet.setAdapter(adapterJudet);
		mSpinnerJudet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        String selectedFilterItem = parent.getItemAtPosition(pos).toString();
		        
	        	// Both spinners write to the same field, so the most recent selection from either
	        	// one wins.
	        	data = selectedFilterItem;
		        	
		        mButtonOkFilter.setVisibility(View.VISIBLE);
		        
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		
		// Built the same way as the judet options, from the localitate values of all entries.
		Set<String> uniqueLocalitati = new HashSet<String>(listLocalitate);
		arrayUniqueLocalitati.clear();
		
		for (String value: uniqueLocalitati) {
			arrayUniqueLocalitati.add(value);
		}
		Collections.sort(arrayUniqueLocalitati);
		
		ArrayAdapter<String> adapterLocalitate = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, arrayUniqueLocalitati);
		adapterLocalitate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLocalitate.setAdapter(adapterLocalitate);
		mSpinnerLocalitate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		        String selectedFilterItem = parent.getItemAtPosition(pos).toString();
		        
	        	data = selectedFilterItem;
		        	
		        mButtonOkFilter.setVisibility(View.VISIBLE);
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
		
		
			// set up a button for dialog (mButtonOkFilter this statement is declared above if you go up)
		mButtonOkFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Register an Event
	      mTracker.send(new HitBuilders.EventBuilder()
	          .setCategory("Action")
	          .setAction("Filtrare balti dupa " + type)
	          .build());
				// Setting the flag makes the next filter dialog offer "cancel all filters".
				existingFilters = true;
				// filterArray only refills the lists and does not refresh the view itself, which
				// is why updateListBalti follows after the dialog is closed.
				filterArray(type, data);
				alertDialogFilter.cancel();
				updateListBalti();
			}
		});
			  
		//Buton cancel
		mButtonCancelFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialogFilter.cancel();
			}
		});
		
		mButtonCancelAllFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Register an Event
				mTracker.send(new HitBuilders.EventBuilder()
           .setCategory("Action")
           .setAction("Sterge filtre balti")
           .build());
				existingFilters = false;
				// Clearing filters restores the same order as the first load: all entries by
				// stars, descending.
				displayArray("stars", "Desc");
				alertDialogFilter.cancel();
				updateListBalti();
			}
		});
		
		// dialog settings
		alertDialogFilter.show();
		// The dialog can only be left through one of its buttons.
		alertDialogFilter.setCanceledOnTouchOutside(false);
		
	}// end filterBalti()
	
	
	//Buton favorite
	public void showFavorite(View v) { 
		//Register an Event
  	mTracker.send(new HitBuilders.EventBuilder()
       .setCategory("Action")
       .setAction("Arata balti favorite")
       .build());
  	// The favorites view replaces any filter, so the "cancel all filters" button is hidden in the
  	// next filter dialog.
  	existingFilters = false;
  	displayFavorite();
	}
	
	//Buton cautare
	public void searchBalta(View v) { 
		//Register an Event
  	mTracker.send(new HitBuilders.EventBuilder()
       .setCategory("Action")
       .setAction("Cauta balta")
       .build());
  	// A search replaces any filter, so the flag is cleared.
  	existingFilters = false;
		final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
		relative_progress_bar.setVisibility(View.GONE);
		
		LayoutInflater liSearch = LayoutInflater.from(this);
		final View promptsViewSearch = liSearch.inflate(R.layout.search_dialog, null);
 
		AlertDialog.Builder alertDialogBuilderSearch = new AlertDialog.Builder(this);
 
		alertDialogBuilderSearch.setView(promptsViewSearch);
		
		alertDialogBuilderSearch.setTitle("Cauta balta");
		
		// Only the positive button runs the search. The text is read when the button is pressed,
		// so the value is whatever was typed at that moment.
		alertDialogBuilderSearch.setPositiveButton("Cauta",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				EditText searchBaltaInput = (EditText) promptsViewSearch.findViewById(R.id.searchText);
				
				String searchBaltaTxt = searchBaltaInput.getText().toString();
				
				cautaBalta(searchBaltaTxt);
			}
		  });
 
			// create alert dialog
		AlertDialog alertDialogSearch = alertDialogBuilderSearch.create();
		
		// dialog settings
		alertDialogSearch.show();
		// The dialog can only be left through its buttons.
		alertDialogSearch.setCanceledOnTouchOutside(false);
	} //end searchBalta()	
	
	//Functions
	
	// Functie care ordoneaza obiectele JSON aratate in lista
	private void displayArray(final String sorting, final String order) {
	
		// Rebuilds the main lists from every entry of mBalti in the order given by sortJsonArray,
		// then refills list_tipuri_peste. If an entry lacks one of the keys, getString or getInt
		// throws and the loop stops. Entries added before that point stay in the lists, and the
		// list view is refreshed anyway.
		try{
			final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
	  	relative_progress_bar.setVisibility(View.VISIBLE);
	  	
	  	clearLists();
	  	
			// A new ArrayList is needed because sortJsonArray appends into this field instead of
			// creating its own list.
			array = new ArrayList<JSONObject>();
			array = sortJsonArray(sorting, order);
			// Wraps the sorted objects in a JSONArray so they can be read back with the same
			// key-by-key loop used elsewhere.
			JSONArray jsArray = new JSONArray(array);
			
			// looping through All Balti
			for(int i = 0; i < jsArray.length(); i++){
				JSONObject c = jsArray.getJSONObject(i);

				// Storing each json item in variable
				String idBalta = c.getString(TAG_ID_BALTA);
				String numeBalta = c.getString(TAG_NUME_BALTA);
				String baltaFavorita = c.getString(TAG_BALTA_FAVORITA);
				String judetBalta = c.getString(TAG_JUDET_BALTA);
				String thumbBalta = c.getString(TAG_THUMB_BALTA);
				String localitateBalta = c.getString(TAG_LOCALITATE_BALTA);
				String latBalta = c.getString(TAG_LAT_BALTA);
				String longBalta = c.getString(TAG_LONG_BALTA);
				// getInt also accepts a numeric string, but it throws for a value that is not a
				// number, which ends the loop.
				int taxaMinima = c.getInt(TAG_TAXA_MINIMA);
				String stars = c.getString(TAG_STARS);

				// image is taken from a directory accessed externally
				url_balta = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta;
					
				// All eleven lists are appended together to keep indices aligned.
				listID.add(idBalta);
				listNume.add(numeBalta);
				listFavorite.add(baltaFavorita);
				listJudet.add(judetBalta);
				listUrl.add(url_balta);
				listLocalitate.add(localitateBalta);
				listLat.add(latBalta);
				listLong.add(longBalta);
				listThumb.add(thumbBalta);
				listTaxaMinima.add(taxaMinima);
				listStars.add(stars);

			} // end for loop
			
			// adauga nume_tipuri_pesti in lista
			list_tipuri_peste.clear();
			// list_tipuri_peste is cleared just above, so repeated sorts do not duplicate it.
			// mBalti_tipuri_peste is set together with mBalti in LoadBalti.
			for(int j = 0; j < mBalti_tipuri_peste.length(); j++){
				JSONObject c_tipuri_peste = mBalti_tipuri_peste.getJSONObject(j);

				// Storing each json item in variable
				String tip_peste = c_tipuri_peste.getString(TAG_TIP_PESTE);

				list_tipuri_peste.add(tip_peste);				
			} // end for loop

		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// Refreshes the view even after an exception, showing whatever was collected.
		updateListBalti();
		
	} //end displayArray()
	
	// Functie care incarca obiectele JSON sponsorizate aratate in lista
	private void displayArraySponsored(final String sorting, final String order) {
	
		// Copies every sponsored entry, in the order received, into the sponsored lists and
		// rebuilds the sponsored view. The sorting and order parameters are not used.
		try{
			
	  	clearListsSponsored();

			// adauga baltile sponsorizate in lista
			for(int j = 0; j < mBalti_sponsored.length(); j++){
				// The keys all carry the _sponsored suffix. A missing key throws and stops the
				// loop, leaving the entries already added.
				JSONObject c_sponsored = mBalti_sponsored.getJSONObject(j);

				// Storing each json item in variable
				String idBalta_sponsored = c_sponsored.getString(TAG_ID_BALTA_SPONSORED);
				String numeBalta_sponsored = c_sponsored.getString(TAG_NUME_BALTA_SPONSORED);
				String baltaFavorita_sponsored = c_sponsored.getString(TAG_BALTA_FAVORITA_SPONSORED);
				String judetBalta_sponsored = c_sponsored.getString(TAG_JUDET_BALTA_SPONSORED);
				String thumbBalta_sponsored = c_sponsored.getString(TAG_THUMB_BALTA_SPONSORED);
				String localitateBalta_sponsored = c_sponsored.getString(TAG_LOCALITATE_BALTA_SPONSORED);
				String latBalta_sponsored = c_sponsored.getString(TAG_LAT_BALTA_SPONSORED);
				String longBalta_sponsored = c_sponsored.getString(TAG_LONG_BALTA_SPONSORED);
				int taxaMinima_sponsored = c_sponsored.getInt(TAG_TAXA_MINIMA_SPONSORED);
				String stars_sponsored = c_sponsored.getString(TAG_STARS_SPONSORED);

				// image is taken from a directory accessed externally
				url_balta_sponsored = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta_sponsored;
					
				listID_sponsored.add(idBalta_sponsored);
				listNume_sponsored.add(numeBalta_sponsored);
				listFavorite_sponsored.add(baltaFavorita_sponsored);
				listJudet_sponsored.add(judetBalta_sponsored);
				listUrl_sponsored.add(url_balta_sponsored);
				listLocalitate_sponsored.add(localitateBalta_sponsored);
				listLat_sponsored.add(latBalta_sponsored);
				listLong_sponsored.add(longBalta_sponsored);
				listThumb_sponsored.add(thumbBalta_sponsored);
				listTaxaMinima_sponsored.add(taxaMinima_sponsored);
				listStars_sponsored.add(stars_sponsored);

			} // end for loop

		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// Called outside the try block, so the sponsored view is refreshed even if parsing stopped
		// partway.
		updateListBaltiSponsored();
		
	} //end displayArraySponsored()
	
	//Functie care filtreaza lista in functie de judet sau localitate
	private void filterArray(String type, String data){
		// Keeps only the mBalti entries whose judet or localitate field equals data. It does not
		// refresh the view; the caller does that.
		try{
			final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
	  	relative_progress_bar.setVisibility(View.VISIBLE);
	  	
			clearLists();
			
			filterArray = new JSONArray();
			// filterArray ends up referring to mBalti itself, so the loop reads the loaded data
			// directly.
			filterArray = mBalti;
			
			// looping through All Balti
			for(int i = 0; i < filterArray.length(); i++){
				JSONObject c = filterArray.getJSONObject(i);

				// Storing each json item in variable
				String idBalta = c.getString(TAG_ID_BALTA);
				String numeBalta = c.getString(TAG_NUME_BALTA);
				String baltaFavorita = c.getString(TAG_BALTA_FAVORITA);
				String judetBalta = c.getString(TAG_JUDET_BALTA);
				String thumbBalta = c.getString(TAG_THUMB_BALTA);
				String localitateBalta = c.getString(TAG_LOCALITATE_BALTA);
				String latBalta = c.getString(TAG_LAT_BALTA);
				String longBalta = c.getString(TAG_LONG_BALTA);
				int taxaMinima = c.getInt(TAG_TAXA_MINIMA);
				String stars = c.getString(TAG_STARS);

				// image is taken from a directory accessed externally
				url_balta = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta;

				// Comparison is exact and case-sensitive. For example, with type "Judet" and data
				// "Cluj", only entries whose judet_balta is exactly "Cluj" are kept. A type other
				// than "Judet" or "Localitate" keeps nothing.
				if(type.equals("Judet")){
					if(judetBalta.equals(data)){
						listID.add(idBalta);
						listNume.add(numeBalta);
						listFavorite.add(baltaFavorita);
						listJudet.add(judetBalta);
						listUrl.add(url_balta);
						listLocalitate.add(localitateBalta);
						listLat.add(latBalta);
						listLong.add(longBalta);
						listThumb.add(thumbBalta);
						listTaxaMinima.add(taxaMinima);
						listStars.add(stars);
					}
				}
				
				// Same exact match, applied to localitate_balta.
				if(type.equals("Localitate")){
					if(localitateBalta.equals(data)){
						listID.add(idBalta);
						listNume.add(numeBalta);
						listFavorite.add(baltaFavorita);
						listJudet.add(judetBalta);
						listUrl.add(url_balta);
						listLocalitate.add(localitateBalta);
						listLat.add(latBalta);
						listLong.add(longBalta);
						listThumb.add(thumbBalta);
						listTaxaMinima.add(taxaMinima);
						listStars.add(stars);
					}
				}
				
			} // end for loop
			
			// adauga baltile sponsorizate in lista
			for(int j = 0; j < mBalti_sponsored.length(); j++){
				// Sponsored entries are appended without any filter being applied.
				JSONObject c_sponsored = mBalti_sponsored.getJSONObject(j);

				// Storing each json item in variable
				String idBalta_sponsored = c_sponsored.getString(TAG_ID_BALTA_SPONSORED);
				String numeBalta_sponsored = c_sponsored.getString(TAG_NUME_BALTA_SPONSORED);
				String baltaFavorita_sponsored = c_sponsored.getString(TAG_BALTA_FAVORITA_SPONSORED);
				String judetBalta_sponsored = c_sponsored.getString(TAG_JUDET_BALTA_SPONSORED);
				String thumbBalta_sponsored = c_sponsored.getString(TAG_THUMB_BALTA_SPONSORED);
				String localitateBalta_sponsored = c_sponsored.getString(TAG_LOCALITATE_BALTA_SPONSORED);
				String latBalta_sponsored = c_sponsored.getString(TAG_LAT_BALTA_SPONSORED);
				String longBalta_sponsored = c_sponsored.getString(TAG_LONG_BALTA_SPONSORED);
				int taxaMinima_sponsored = c_sponsored.getInt(TAG_TAXA_MINIMA_SPONSORED);
				String stars_sponsored = c_sponsored.getString(TAG_STARS_SPONSORED);

				// image is taken from a directory accessed externally
				url_balta_sponsored = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta_sponsored;
					
				listID_sponsored.add(idBalta_sponsored);
				listNume_sponsored.add(numeBalta_sponsored);
				listFavorite_sponsored.add(baltaFavorita_sponsored);
				listJudet_sponsored.add(judetBalta_sponsored);
				listUrl_sponsored.add(url_balta_sponsored);
				listLocalitate_sponsored.add(localitateBalta_sponsored);
				listLat_sponsored.add(latBalta_sponsored);
				listLong_sponsored.add(longBalta_sponsored);
				listThumb_sponsored.add(thumbBalta_sponsored);
				listTaxaMinima_sponsored.add(taxaMinima_sponsored);
				listStars_sponsored.add(stars_sponsored);

			} // end for loop

		}catch(JSONException e){
			e.printStackTrace();
		}
		
	} //end filterArray()
	
	/**
	 * Keeps only the entries marked as favorites and shows a message when there are none.
	 */
	private void displayFavorite(){
		
		// Counts kept entries, so that an empty result can be reported to the user.
		int number_fav_results = 0;
		
		try{
			final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
	  	relative_progress_bar.setVisibility(View.VISIBLE);
	  	
			clearLists();
			
			favoriteArray = new JSONArray();
			// favoriteArray refers to mBalti itself, so all loaded entries are checked.
			favoriteArray = mBalti;
			
			// looping through All Balti
			for(int i = 0; i < favoriteArray.length(); i++){
				JSONObject c = favoriteArray.getJSONObject(i);

				// Storing each json item in variable
				String idBalta = c.getString(TAG_ID_BALTA);
				String numeBalta = c.getString(TAG_NUME_BALTA);
				String baltaFavorita = c.getString(TAG_BALTA_FAVORITA);
				String judetBalta = c.getString(TAG_JUDET_BALTA);
				String thumbBalta = c.getString(TAG_THUMB_BALTA);
				String localitateBalta = c.getString(TAG_LOCALITATE_BALTA);
				String latBalta = c.getString(TAG_LAT_BALTA);
				String longBalta = c.getString(TAG_LONG_BALTA);
				int taxaMinima = c.getInt(TAG_TAXA_MINIMA);
				String stars = c.getString(TAG_STARS);

				// image is taken from a directory accessed externally
				url_balta = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta;

				// Only the exact string "da" counts as a favorite; any other value, including a
				// different letter case, is skipped.
				if(baltaFavorita.equals("da")){
					number_fav_results++;
					
					listID.add(idBalta);
					listNume.add(numeBalta);
					listFavorite.add(baltaFavorita);
					listJudet.add(judetBalta);
					listUrl.add(url_balta);
					listLocalitate.add(localitateBalta);
					listLat.add(latBalta);
					listLong.add(longBalta);
					listThumb.add(thumbBalta);
					listTaxaMinima.add(taxaMinima);
					listStars.add(stars);
				}
				
			} // end for loop
			
			// adauga baltile sponsorizate in lista
			for(int j = 0; j < mBalti_sponsored.length(); j++){
				// Every sponsored entry is copied into the sponsored lists regardless of favorite
				// status.
				JSONObject c_sponsored = mBalti_sponsored.getJSONObject(j);

				// Storing each json item in variable
				String idBalta_sponsored = c_sponsored.getString(TAG_ID_BALTA_SPONSORED);
				String numeBalta_sponsored = c_sponsored.getString(TAG_NUME_BALTA_SPONSORED);
				String baltaFavorita_sponsored = c_sponsored.getString(TAG_BALTA_FAVORITA_SPONSORED);
				String judetBalta_sponsored = c_sponsored.getString(TAG_JUDET_BALTA_SPONSORED);
				String thumbBalta_sponsored = c_sponsored.getString(TAG_THUMB_BALTA_SPONSORED);
				String localitateBalta_sponsored = c_sponsored.getString(TAG_LOCALITATE_BALTA_SPONSORED);
				String latBalta_sponsored = c_sponsored.getString(TAG_LAT_BALTA_SPONSORED);
				String longBalta_sponsored = c_sponsored.getString(TAG_LONG_BALTA_SPONSORED);
				int taxaMinima_sponsored = c_sponsored.getInt(TAG_TAXA_MINIMA_SPONSORED);
				String stars_sponsored = c_sponsored.getString(TAG_STARS_SPONSORED);

				// image is taken from a directory accessed externally
				url_balta_sponsored = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta_sponsored;
					
				listID_sponsored.add(idBalta_sponsored);
				listNume_sponsored.add(numeBalta_sponsored);
				listFavorite_sponsored.add(baltaFavorita_sponsored);
				listJudet_sponsored.add(judetBalta_sponsored);
				listUrl_sponsored.add(url_balta_sponsored);
				listLocalitate_sponsored.add(localitateBalta_sponsored);
				listLat_sponsored.add(latBalta_sponsored);
				listLong_sponsored.add(longBalta_sponsored);
				listThumb_sponsored.add(thumbBalta_sponsored);
				listTaxaMinima_sponsored.add(taxaMinima_sponsored);
				listStars_sponsored.add(stars_sponsored);

			} // end for loop

		}catch(JSONException e){
			e.printStackTrace();
		}
		
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResults);

		// Set after clearLists has run, so the message stays visible on top of the empty list.
		if(number_fav_results == 0){
			resultateSearchMsg.setText("Nu aveti nici o balta adaugata la favorite.");
			resultateSearchMsg.setVisibility(View.VISIBLE);
		}
		
		// Refreshes the main list even when it is empty.
		updateListBalti();
	}
	
	/**
	 * Keeps entries whose name matches the query in either direction, ignoring case. The list is
	 * refreshed afterwards, with a message if nothing matched.
	 */
	private void cautaBalta(String searchCriteria){
		
		int number_search_results = 0;

		final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
  	relative_progress_bar.setVisibility(View.VISIBLE);
		
		try{
			// The query is lowercased once here. The names are lowercased one by one in the loop,
			// so the match ignores case on both sides.
			searchCriteria = searchCriteria.toLowerCase();
				
			clearLists();

			searchArray = new JSONArray();
			// searchArray refers to mBalti itself, so every loaded entry is tested.
			searchArray = mBalti;
			
			// looping through All Balti
			for(int i = 0; i < searchArray.length(); i++){
				JSONObject c = searchArray.getJSONObject(i);

				// Storing each json item in variable
				String idBalta = c.getString(TAG_ID_BALTA);
				String numeBalta = c.getString(TAG_NUME_BALTA);
				String baltaFavorita = c.getString(TAG_BALTA_FAVORITA);
				String judetBalta = c.getString(TAG_JUDET_BALTA);
				String thumbBalta = c.getString(TAG_THUMB_BALTA);
				String localitateBalta = c.getString(TAG_LOCALITATE_BALTA);
				String latBalta = c.getString(TAG_LAT_BALTA);
				String longBalta = c.getString(TAG_LONG_BALTA);
				int taxaMinima = c.getInt(TAG_TAXA_MINIMA);
				String stars = c.getString(TAG_STARS);

				// image is taken from a directory accessed externally
				url_balta = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta;

				// Lowercased copy used only for the comparison; the original name is what gets
				// stored.
				String compared_nume_balta = numeBalta.toLowerCase();
				
				// An entry matches if its name contains the query or the query contains its name.
				// For example, the query "lacul" matches "Lacul Mare", and the query "lacul mare
				// nord" also matches "Lacul Mare". An empty query matches every entry, because
				// every string contains "".
				if(compared_nume_balta.contains(searchCriteria) || searchCriteria.contains(compared_nume_balta)){
					number_search_results++;
					
					listID.add(idBalta);
					listNume.add(numeBalta);
					listFavorite.add(baltaFavorita);
					listJudet.add(judetBalta);
					listUrl.add(url_balta);
					listLocalitate.add(localitateBalta);
					listLat.add(latBalta);
					listLong.add(longBalta);
					listThumb.add(thumbBalta);
					listTaxaMinima.add(taxaMinima);
					listStars.add(stars);
				}
				
			} // end for loop
			
			// Sponsored entries are copied without applying the search.
			for(int j = 0; j < mBalti_sponsored.length(); j++){
				JSONObject c_sponsored = mBalti_sponsored.getJSONObject(j);

				// Storing each json item in variable
				String idBalta_sponsored = c_sponsored.getString(TAG_ID_BALTA_SPONSORED);
				String numeBalta_sponsored = c_sponsored.getString(TAG_NUME_BALTA_SPONSORED);
				String baltaFavorita_sponsored = c_sponsored.getString(TAG_BALTA_FAVORITA_SPONSORED);
				String judetBalta_sponsored = c_sponsored.getString(TAG_JUDET_BALTA_SPONSORED);
				String thumbBalta_sponsored = c_sponsored.getString(TAG_THUMB_BALTA_SPONSORED);
				String localitateBalta_sponsored = c_sponsored.getString(TAG_LOCALITATE_BALTA_SPONSORED);
				String latBalta_sponsored = c_sponsored.getString(TAG_LAT_BALTA_SPONSORED);
				String longBalta_sponsored = c_sponsored.getString(TAG_LONG_BALTA_SPONSORED);
				int taxaMinima_sponsored = c_sponsored.getInt(TAG_TAXA_MINIMA_SPONSORED);
				String stars_sponsored = c_sponsored.getString(TAG_STARS_SPONSORED);

				// image is taken from a directory accessed externally
				url_balta_sponsored = "http://www.app-server.example/preview/android_la_pescuit/poze/balti/thumbs/" + thumbBalta_sponsored;
					
				listID_sponsored.add(idBalta_sponsored);
				listNume_sponsored.add(numeBalta_sponsored);
				listFavorite_sponsored.add(baltaFavorita_sponsored);
				listJudet_sponsored.add(judetBalta_sponsored);
				listUrl_sponsored.add(url_balta_sponsored);
				listLocalitate_sponsored.add(localitateBalta_sponsored);
				listLat_sponsored.add(latBalta_sponsored);
				listLong_sponsored.add(longBalta_sponsored);
				listThumb_sponsored.add(thumbBalta_sponsored);
				listTaxaMinima_sponsored.add(taxaMinima_sponsored);
				listStars_sponsored.add(stars_sponsored);

			} // end for loop
	
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResults);
		
		// Because the query was lowercased, the message quotes it in lowercase.
		if(number_search_results == 0){
			resultateSearchMsg.setText("Nu am putut gasi nici o balta a carei nume sa contina \"" + searchCriteria + "\". Va rugam reincercati.");
			resultateSearchMsg.setVisibility(View.VISIBLE);
		}
		
		updateListBalti();
			
	} // end cautaBalta()
	
	/**
	 * Appends every mBalti object to the field array and sorts it in place; the caller must have
	 * reset array first. taxa_minima is compared as a number and any other key as lowercased text.
	 * For example, taxa 50 against 30 returns 1, so 30 comes first in ascending order. "Desc"
	 * reverses the sorted list.
	 */
	private ArrayList sortJsonArray(final String sort_item, final String sort_order) { 

    // An object that cannot be read is skipped; the loop continues with the rest.
    for (int i = 0; i < mBalti.length(); i++) {
    	try {
    		array.add(mBalti.getJSONObject(i));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    // Collections.sort is stable, so entries that compare equal keep their mBalti order in
    // ascending mode. Because "Desc" reverses the whole list afterwards, equal entries come out in
    // reverse order there.
    Collections.sort(array, new Comparator<JSONObject>() {

    	@Override
    	public int compare(JSONObject lhs, JSONObject rhs) {
    		// Stays 0 if a key is missing, so a pair that cannot be read is treated as equal.
    		int i=0;
    		try {
    			
    			if (sort_item.equals("taxa_minima")){
    				int o1 = lhs.getInt(sort_item);
        	
		        int o2 = rhs.getInt(sort_item);
			    	if (o1 > o2) 
		          i=1;
		        else if (o1 < o2)
		          i=-1;
    			}
    			else {
    				
    				// Used for nume_balta, stars and any other non-numeric key. Values are
    				// compared as lowercase text, character by character.
    				String o1 = lhs.getString(sort_item).toLowerCase();
            	
		        String o2 = rhs.getString(sort_item).toLowerCase();
			    	i = o1.compareTo(o2);
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		return i;
    	}

    });
    //reverse list
    if(sort_order.equals("Desc")){
    	
    	// Descending order is produced by reversing the ascending result, not by a separate
    	// comparator.
    	Collections.reverse(array);
    	
    }

    // Returns the same object as the field array, which displayArray wraps in a JSONArray.
    return array;
	}
	
	/**
	 * Unboxes a list of Integer into an int[] of the same length and order. For example, [20, 35]
	 * gives {20, 35}. A null element would throw NullPointerException on intValue().
	 */
	public static int[] convertIntegers(List<Integer> integers)
  {
      int[] ret = new int[integers.size()];
      Iterator<Integer> iterator = integers.iterator();
      for (int i = 0; i < ret.length; i++)
      {
          ret[i] = iterator.next().intValue();
      }
      return ret;
  }
	
	/**
	 * Copies the eleven main lists into new arrays and builds a new LazyAdapter from them. The
	 * arrays are snapshots, so the row click handler below keeps reading these values even after a
	 * later method has cleared and refilled the lists.
	 */
	private void updateListBalti(){
		
		String iStrings[]; //ID's
		iStrings = listID.toArray(new String[listID.size()]);
		
		String mStrings[]; //imageURL's
		mStrings = listUrl.toArray(new String[listUrl.size()]);
			
		String nStrings[]; //Balta names
		nStrings = listNume.toArray(new String[listNume.size()]);
		
		String qStrings[]; //Balta Favorite
		qStrings = listFavorite.toArray(new String[listFavorite.size()]);
		
		String jStrings[]; //Judet names
		jStrings = listJudet.toArray(new String[listJudet.size()]);
		
		String pStrings[]; //Localitate names
		pStrings = listLocalitate.toArray(new String[listLocalitate.size()]);
		
		String bStrings[]; //Lat Balta
		bStrings = listLat.toArray(new String[listLat.size()]);
		
		String cStrings[]; //Long Balta
		cStrings = listLong.toArray(new String[listLong.size()]);
		
		String dStrings[]; //Thumb Balta
		dStrings = listThumb.toArray(new String[listThumb.size()]);
		
		int wStrings[]; //TaxaMinima Balta
		// LazyAdapter takes the taxa values as int[], so the Integer list is unboxed here.
		wStrings = convertIntegers(listTaxaMinima);
		
		String sStrings[]; //Stars Balta
		sStrings = listStars.toArray(new String[listStars.size()]);
		
		// get list

		list=(ListView)findViewById(R.id.list);
		
		// Getting adapter by passing xml data ArrayList
	  adapter=new LazyAdapter(this, mStrings, nStrings, qStrings, jStrings, wStrings, pStrings, bStrings, cStrings, sStrings, sponsored_no);        
	  // A transparent drawable with a 20-pixel height turns the divider into empty space between
	  // rows.
	  Drawable drawable = ContextCompat.getDrawable(this, R.drawable.transperent_color);
	  list.setDivider(drawable);
	  list.setDividerHeight(20); // in pixels
	  list.setAdapter(adapter);
	    
	  // Click event for single list row
	  list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
	    	
	    	// The clicked position indexes every snapshot array. This works only because all
	    	// eleven lists were filled in step.
	    	idBalta = iStrings[position];
	      numeBalta = nStrings[position];
	      baltaFavorita = qStrings[position];
	      urlBalta = mStrings[position];
	      judetBalta = jStrings[position];
	      localitateBalta = pStrings[position];
	      latBalta = bStrings[position];
	      longBalta = cStrings[position];
	      thumbBalta = dStrings[position];
	      taxaMinima = wStrings[position];
	      stars = sStrings[position];
       
       // Trimite datele baltii catre DetaliiBalta
       Intent k = new Intent(ListareBalti.this, DetaliiBalta.class);
       // The details screen receives the row's id, name, favorite flag, judet, localitate,
       // coordinates and stars, plus the user fields.
       k.putExtra("actual_balta_id", idBalta);
       k.putExtra("actual_balta_nume", numeBalta);
       k.putExtra("actual_balta_favorita", baltaFavorita);
       k.putExtra("actual_balta_judet", judetBalta);
       k.putExtra("actual_balta_localitate", localitateBalta);
       k.putExtra("actual_balta_lat", latBalta);
       k.putExtra("actual_balta_long", longBalta);
       k.putExtra("stars", stars);
       k.putExtra("uniqueID", uniqueID);
       k.putExtra("firstName", firstName);
       k.putExtra("lastName", lastName);
       
       //trimite peste lista tipuri de peste pentru comparare
       k.putExtra("listTipuriPeste", list_tipuri_peste);
         
       startActivity(k);    	      
        }
    }); 
	  
	  // This method already runs on the UI thread, so runOnUiThread executes the block
	  // immediately. Hiding the overlay here ends the busy state that the callers turned on.
	  runOnUiThread(new Runnable() {
		   public void run() {
		   	final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
		  	relative_progress_bar.setVisibility(View.GONE);
		   }
	  });	
} // end updateListBalti()
	
	/**
	 * Does the same as updateListBalti for the sponsored lists, using the list_sponsored view and
	 * the sponsored_yes flag.
	 */
	private void updateListBaltiSponsored(){
		
		String iStrings_sponsored[]; //ID's
		iStrings_sponsored = listID_sponsored.toArray(new String[listID_sponsored.size()]);
			
		String mStrings_sponsored[]; //imageURL's
		mStrings_sponsored = listUrl_sponsored.toArray(new String[listUrl_sponsored.size()]);
		
		String nStrings_sponsored[]; //Balta names
		nStrings_sponsored = listNume_sponsored.toArray(new String[listNume_sponsored.size()]);
		
		String qStrings_sponsored[]; //Balta Favorite
		qStrings_sponsored = listFavorite_sponsored.toArray(new String[listFavorite_sponsored.size()]);
		
		String jStrings_sponsored[]; //Judet names
		jStrings_sponsored = listJudet_sponsored.toArray(new String[listJudet_sponsored.size()]);
		
		String pStrings_sponsored[]; //Localitate names
		pStrings_sponsored = listLocalitate_sponsored.toArray(new String[listLocalitate_sponsored.size()]);
		
		String bStrings_sponsored[]; //Lat Balta
		bStrings_sponsored = listLat_sponsored.toArray(new String[listLat_sponsored.size()]);
		
		String cStrings_sponsored[]; //Long Balta
		cStrings_sponsored = listLong_sponsored.toArray(new String[listLong_sponsored.size()]);
		
		String dStrings_sponsored[]; //Thumb Balta
		dStrings_sponsored = listThumb_sponsored.toArray(new String[listThumb_sponsored.size()]);
		
		int wStrings_sponsored[]; //Taxa Minima Balta
		// Unboxes the sponsored taxa values for LazyAdapter.
		wStrings_sponsored = convertIntegers(listTaxaMinima_sponsored);
		
		String sStrings_sponsored[]; //Stars Balta
		sStrings_sponsored = listStars_sponsored.toArray(new String[listStars_sponsored.size()]);
		
		// get list

		listSponsored=(ListView)findViewById(R.id.list_sponsored);
		
		// Getting adapter by passing xml data ArrayList
	  adapterSponsored=new LazyAdapter(this, mStrings_sponsored, nStrings_sponsored, qStrings_sponsored, jStrings_sponsored, wStrings_sponsored, pStrings_sponsored, bStrings_sponsored, cStrings_sponsored, sStrings_sponsored, sponsored_yes);        
	  Drawable drawableSponsored = ContextCompat.getDrawable(this, R.drawable.transperent_color);
	  listSponsored.setDivider(drawableSponsored);
	  listSponsored.setDividerHeight(20); // in pixels
	  listSponsored.setAdapter(adapterSponsored);
	    
	  // Click event for single list row
	  listSponsored.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
	    	
	    	// Reads the clicked position from the sponsored snapshot arrays, which are aligned by
	    	// the same rule as the main ones.
	    	idBalta_sponsored = iStrings_sponsored[position];
	      numeBalta_sponsored = nStrings_sponsored[position];
	      baltaFavorita_sponsored = qStrings_sponsored[position];
	      urlBalta_sponsored = mStrings_sponsored[position];
	      judetBalta_sponsored = jStrings_sponsored[position];
	      localitateBalta_sponsored = pStrings_sponsored[position];
	      latBalta_sponsored = bStrings_sponsored[position];
	      longBalta_sponsored = cStrings_sponsored[position];
	      thumbBalta_sponsored = dStrings_sponsored[position];
	      stars_sponsored = sStrings_sponsored[position];
       
       // Trimite datele baltii sponsorizate catre DetaliiBalta
       Intent l = new Intent(ListareBalti.this, DetaliiBalta.class);
       l.putExtra("actual_balta_id", idBalta_sponsored);
       l.putExtra("actual_balta_nume", numeBalta_sponsored);
       l.putExtra("actual_balta_favorita", baltaFavorita_sponsored);
       l.putExtra("actual_balta_judet", judetBalta_sponsored);
       l.putExtra("actual_balta_localitate", localitateBalta_sponsored);
       l.putExtra("actual_balta_lat", latBalta_sponsored);
       l.putExtra("actual_balta_long", longBalta_sponsored);
       // Unlike the main list, the sponsored row also sends its thumbnail name under
       // "actual_balta_thumb".
       l.putExtra("actual_balta_thumb", thumbBalta_sponsored);
       l.putExtra("stars", stars_sponsored);
       l.putExtra("uniqueID", uniqueID);
       l.putExtra("firstName", firstName);
       l.putExtra("lastName", lastName);
       
       //trimite peste lista tipuri de peste pentru comparare
       l.putExtra("listTipuriPeste", list_tipuri_peste);
         
       startActivity(l);    	      
        }
    }); 
	  
	  // Hides the overlay once the sponsored list has been rebuilt.
	  runOnUiThread(new Runnable() {
		   public void run() {
		   	final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
		  	relative_progress_bar.setVisibility(View.GONE);
		   }
	  });	
} // end updateListBaltiSponsored()
	
	
	/**
	 * Downloads the main listing in the background. The raw body is returned as a String; the
	 * string "null" marks any failure. onPostExecute parses it on the UI thread and either
	 * displays the entries or closes the activity.
	 */
	public class LoadBalti extends AsyncTask<Void, Void, String> {
	  
	 /**
	  * Before starting background thread show the progress bar
	  * */
		protected void onPreExecute() {
			super.onPreExecute();
			

			// onPreExecute already runs on the UI thread, so wrapping it in runOnUiThread just
			// runs the block immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
			  	relative_progress_bar.setVisibility(View.VISIBLE);
				}
			});
		} // end onPreExecute()
		
		/**
		 * Sends the uniqueID field as a form-encoded POST body and returns the full response text.
		 * Any non-200 status or I/O error yields "null" instead.
		 */
		protected String doInBackground(Void... unsued){
			
			try {
				
        // URL to connect to
				URL url = new URL ("https://www.app-server.example/preview/android_la_pescuit/webservice/balti8.php");
			 
				// Parameters to send
				String postParameters = "uniqueID="+uniqueID;
			 
				HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setUseCaches (false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput (true);
				// Both connecting and reading give up after 30 seconds, which ends in IOException
				// and the "null" path.
				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setRequestMethod ("POST");
				httpUrlConnection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			 
			 
				// Sent parameters
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
			 
			 
				// Handle response
				// create a variable to check response code
            int serverResponseCode =  httpUrlConnection.getResponseCode();
            final String serverResponseMessage = httpUrlConnection.getResponseMessage();
						Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);
					
            // Only HTTP 200 is read. Lines are joined with "\n" so that the JSON text keeps its
            // line structure.
            if(serverResponseCode == HttpURLConnection.HTTP_OK){
               	InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                
                BufferedReader responseStreamReader = 
                        new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                
                while((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();
            
                sResponse = "";

                sResponse = stringBuilder.toString();
                responseStream.close();
                httpUrlConnection.disconnect();
            }
            else{
                // "null" is a sentinel string, not a null reference, so onPostExecute can safely
                // call equals on the result.
                sResponse = "null";
            }
					
			} 
			catch (MalformedURLException e) {
				sResponse = "null";
				e.printStackTrace();
			} 
			catch (ProtocolException e) {
				sResponse = "null";
				e.printStackTrace();
			} 
			catch (IOException e) {
				sResponse = "null";
				e.printStackTrace();
			}

  		return sResponse;
		}
		
		/**
		 * Runs on the UI thread. A "null" result closes the activity. Otherwise success must equal
		 * 1 and both arrays must be present before anything is displayed.
		 */
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);

			// Without data from the server the activity cannot show anything, so it shows a toast
			// and finishes.
			if(result.equals("null")){
		    runOnUiThread(new Runnable() {
					public void run(){	
						Toast.makeText(ListareBalti.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			    
			}
			else{

				try {
					JSONObject JResponse = new JSONObject(result);

					// Throws JSONException if success is missing or not a number, and control
					// jumps to the catch below.
					int success = JResponse.getInt(TAG_SUCCESS);
      
					// The value is discarded, but a missing "message" key still throws and takes
					// the catch path.
					JResponse.getString("message");
       
					// raspuns primit cu succes
					if (success == 1) {
						
						// Getting Array of balti
						mBalti = JResponse.getJSONArray(TAG_POSTS);
						// mBalti and mBalti_tipuri_peste are set together. displayArray reads
						// both, so a response without posts_tipuri_peste ends in the catch block
						// before anything is shown.
						mBalti_tipuri_peste = JResponse.getJSONArray(TAG_POSTS_TIPURI_PESTE);
           
						// The first display uses stars in descending order, the same order that
						// "cancel all filters" restores.
						runOnUiThread(new Runnable() {
							public void run() {
								
								//sorteaza si afiseaza baltile
								displayArray("stars", "Desc");
															
							}
						});
           
					}
					else {
						// A success value other than 1 hides the overlay, shows a toast and closes
						// the activity.
						runOnUiThread(new Runnable() {
							   public void run() {
							   	final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
							  	relative_progress_bar.setVisibility(View.GONE);
							  	
							  	Toast.makeText(ListareBalti.this, "Nu s-a putut lua legatura cu serverul. Va rugam reincercati.", Toast.LENGTH_LONG).show();
	        				finish();
							   }
						});
					}

				} 
				catch (JSONException e) {
					// On a parse error the overlay is hidden and a toast is shown, but the
					// activity stays open with an empty list.
					e.printStackTrace();
					
					runOnUiThread(new Runnable() {
						   public void run() {
						   	final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
						  	relative_progress_bar.setVisibility(View.GONE);
						  	Toast.makeText(ListareBalti.this, "Nu s-a putut lua legatura cu serverul. Va rugam reincercati.", Toast.LENGTH_LONG).show();
						   }
					});
				}
    
			} // end else

		} // end onPostExecute()
	} // end class LoadBalti
	
	/**
	 * Downloads the sponsored entries in the background on every onResume. Unlike LoadBalti, none
	 * of its failure paths close the activity; they only hide the overlay.
	 */
	public class LoadSponsorizari extends AsyncTask<Void, Void, String> {
	  
	 /**
	  * Before starting background thread show the progress bar
	  * */
		protected void onPreExecute() {
			super.onPreExecute();
			
			runOnUiThread(new Runnable() {
				public void run() {
					final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
			  	relative_progress_bar.setVisibility(View.VISIBLE);
				}
			});
		} // end onPreExecute()
		
		/**
		 * Posts the same uniqueID form body to the sponsored endpoint. The "null" sentinel marks a
		 * non-200 status or an I/O error.
		 */
		protected String doInBackground(Void... arg0) {
			 try {
        // URL to connect to
				URL url_sponsored = new URL ("https://www.app-server.example/preview/android_la_pescuit/webservice/get_sponsorizari_2.php");
			 
				// Parameters to send
				String postParameters = "uniqueID="+uniqueID;
			 
				HttpURLConnection httpUrlConnection_sponsored = (HttpURLConnection) url_sponsored.openConnection();
				httpUrlConnection_sponsored.setUseCaches (false);
				httpUrlConnection_sponsored.setDoInput(true);
				httpUrlConnection_sponsored.setDoOutput (true);
				httpUrlConnection_sponsored.setConnectTimeout(30000);
				httpUrlConnection_sponsored.setReadTimeout(30000);
				httpUrlConnection_sponsored.setRequestMethod ("POST");
				httpUrlConnection_sponsored.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			 
			 
				// Sent parameters
				OutputStream os = new BufferedOutputStream(httpUrlConnection_sponsored.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
			 
			 
				// Handle response
				// create a variable to check response code
            int serverResponseCode =  httpUrlConnection_sponsored.getResponseCode();
            final String serverResponseMessage = httpUrlConnection_sponsored.getResponseMessage();
						Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);
					
            // Only HTTP 200 is read; the body lines are joined with "\n".
            if(serverResponseCode == HttpURLConnection.HTTP_OK){
               	InputStream responseStream = new BufferedInputStream(httpUrlConnection_sponsored.getInputStream());
                
                BufferedReader responseStreamReader = 
                        new BufferedReader(new InputStreamReader(responseStream));
                String line = "";
                StringBuilder stringBuilder = new StringBuilder();
                
                while((line = responseStreamReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                responseStreamReader.close();
            
                sResponse_sponsored = "";

                sResponse_sponsored = stringBuilder.toString();
                responseStream.close();
                httpUrlConnection_sponsored.disconnect();
            }
            else{
                sResponse_sponsored = "null";
            }
					
			} 
			catch (MalformedURLException e) {
				sResponse_sponsored = "null";
				e.printStackTrace();
			} 
			catch (ProtocolException e) {
				sResponse_sponsored = "null";
				e.printStackTrace();
			} 
			catch (IOException e) {
				sResponse_sponsored = "null";
				e.printStackTrace();
			}

  		return sResponse_sponsored;
			
		} // end of doInBackground
		
		/**
		 * Parses the sponsored response and replaces mBalti_sponsored only when success_sponsored
		 * equals 1.
		 */
		protected void onPostExecute(String result_sponsored){
			super.onPostExecute(result_sponsored);
			Log.d("Msg", "result = " + result_sponsored);

			// No response: a toast is shown and the overlay hidden. The sponsored list keeps the
			// state left by clearListsSponsored in onResume, and its view is not rebuilt.
			if(result_sponsored.equals("null")){
		    runOnUiThread(new Runnable() {
					public void run(){	
						Toast.makeText(ListareBalti.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
						final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
						relative_progress_bar.setVisibility(View.GONE);
					}
				});
			    
			}
			else{

				try {
					JSONObject JResponse_sponsored = new JSONObject(result_sponsored);

					// The sponsored response uses success_sponsored and message_sponsored instead
					// of the main response's keys. A missing key throws and takes the catch path.
					int success_sponsored = JResponse_sponsored.getInt("success_sponsored");
      
					JResponse_sponsored.getString("message_sponsored");
       
					// raspuns primit cu succes
					if (success_sponsored == 1) {
						
						// Getting Array of sponsored balti
						mBalti_sponsored = JResponse_sponsored.getJSONArray(TAG_POSTS_SPONSORED);
           
						// displayArraySponsored ignores its arguments and lists the entries in the
						// order received.
						runOnUiThread(new Runnable() {
							public void run() {
								
								//afiseaza baltile sponsorizate
								displayArraySponsored("nume_balta", "Asc");
															
							}
						});
           
					}
					else {
						// A success value other than 1 leaves mBalti_sponsored unchanged and only
						// hides the overlay.
						runOnUiThread(new Runnable() {
							   public void run() {
							   	final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
							  	relative_progress_bar.setVisibility(View.GONE);
							   }
						});
						
            
					}

				} 
				catch (JSONException e) {
					// A parse error only hides the overlay; mBalti_sponsored keeps its previous
					// value.
					e.printStackTrace();
					
					runOnUiThread(new Runnable() {
						   public void run() {
						   	final RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
						  	relative_progress_bar.setVisibility(View.GONE);
						   }
					});
				}
    
			} // end else

		} // end onPostExecute()
	} // end LoadSponsorizari
	
} // END OF PROGRAM
