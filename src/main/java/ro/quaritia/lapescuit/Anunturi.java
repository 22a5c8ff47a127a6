/*
 * Shows a list of classified ads fetched from a web service, plus a separate list of sponsored
 * ads, and lets the user sort, filter, search and show favorites on the device. onCreate starts
 * LoadAnunturi, which posts the user id and type, keeps the returned JSON array in anunturiArray
 * and fills parallel per-field lists; onResume starts LoadSponsorizari each time to fill the
 * sponsored lists. Each sort, filter, search or favorites view rebuilds the parallel lists from
 * anunturiArray and calls displayArray, which copies them into arrays for a fresh adapter and a
 * click listener that opens DetaliiAnunt. Network calls run in AsyncTask subclasses and use the
 * literal string "null" to mark failure; a server flag can show a message dialog whose "don't show
 * again" choice is posted back by UpdateAfisareMesaj.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding two ListViews: the main ad list, rebuilt from anunturiArray after every user
 * action, and the sponsored list, reloaded from the server on every resume.
 */
public class Anunturi extends Activity {

	/**
	 * Both views are looked up again and given a new adapter each time displayArray or
	 * displayArraySponsored runs; onDestroy detaches these adapters.
	 */
	ListView list, listSponsored;
	/**
	 * Adapters are recreated on every redraw instead of being updated in place, so each holds its
	 * own copy of the field arrays.
	 */
	AnunturiAdapter adapter, adapterSponsored;
	/**
	 * Analytics tracker taken from the application object in onCreate; it must be set before
	 * onResume and the button handlers, which all send hits through it.
	 */
	private Tracker mTracker;
	/**
	 * Screen name reported to the tracker on every resume.
	 */
	private String name = "AnunturiActivity";
	/**
	 * JSON keys read from the main ads response; the sponsored response uses matching keys with a
	 * "_sponsored" suffix, kept in separate constants because the two payloads are parsed
	 * separately.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_SUCCESS_SPONSORED = "success_sponsored";
	private static final String TAG_ANUNTURI = "anunturi";
	private static final String TAG_ANUNTURI_SPONSORED = "anunturi_sponsored";
	private static final String TAG_ANUNT_ID = "id_anunt";
	private static final String TAG_ID_ANUNT_SPONSORED = "id_anunt_sponsored";
	private static final String TAG_CATEGORIE = "categorie";
	private static final String TAG_CATEGORIE_SPONSORED = "categorie_sponsored";
	private static final String TAG_TIP_ANUNT = "tip_anunt";
	private static final String TAG_TIP_ANUNT_SPONSORED = "tip_anunt_sponsored";
	private static final String TAG_FAVORIT = "favorit";
	private static final String TAG_FAVORIT_SPONSORED = "favorit_sponsored";
	private static final String TAG_TITLU = "titlu";
	private static final String TAG_TITLU_SPONSORED = "titlu_sponsored";
	private static final String TAG_STARE_PRODUS = "stare_produs";
	private static final String TAG_PRET = "pret";
	private static final String TAG_PRET_SPONSORED = "pret_sponsored";
	private static final String TAG_POZA = "poza";
	private static final String TAG_POZA_SPONSORED = "poza_sponsored";
	private static final String TAG_JUDET = "judet";
	private static final String TAG_JUDET_SPONSORED = "judet_sponsored";
	private static final String TAG_DATA = "data";
	private static final String TAG_DATA_SPONSORED = "data_sponsored";
	/**
	 * Scratch list used by sortJsonArray, which appends to it, so callers assign a new empty list
	 * before each sort or the objects from the previous sort stay in it.
	 */
	private ArrayList<JSONObject> array;
	private ArrayList<JSONObject> sortArray;
	/**
	 * Master copy of every ad returned by the last successful load; sorting, filtering, search,
	 * favorites and "cancel all filters" all start from this array without changing it, so the
	 * server order is kept.
	 */
	private JSONArray anunturiArray = null;
	private JSONArray anunturiArray_sponsored = null;
	private JSONArray favoriteArray = null;
	private JSONArray cautaArray = null;
	private JSONArray filterArray = null;
	/**
	 * Parallel lists: index i of every list describes the same ad. Code that adds to one must add
	 * to all the lists displayArray reads, in the same order, or clicks would open the wrong ad's
	 * details.
	 */
	private ArrayList<String> listAnuntFavorite = new ArrayList<String>();
	private ArrayList<String> listAnuntID = new ArrayList<String>();
	private ArrayList<String> listAnuntCategorie = new ArrayList<String>();
	private ArrayList<String> listAnuntTip = new ArrayList<String>();
	private ArrayList<String> listAnuntStare = new ArrayList<String>();
	private ArrayList<String> listAnuntTitlu = new ArrayList<String>();
	private ArrayList<Integer> listAnuntPret = new ArrayList<Integer>();
	private ArrayList<String> listAnuntPoza = new ArrayList<String>();
	private ArrayList<String> listAnuntJudet = new ArrayList<String>();
	private ArrayList<String> listAnuntData = new ArrayList<String>();
	/**
	 * Parallel lists for the sponsored ads, filled only by LoadSponsorizari and cleared before
	 * each reload.
	 */
	private ArrayList<String> listAnuntFavorite_sponsored = new ArrayList<String>();
	private ArrayList<String> listAnuntID_sponsored = new ArrayList<String>();
	private ArrayList<String> listAnuntCategorie_sponsored = new ArrayList<String>();
	private ArrayList<String> listAnuntTip_sponsored = new ArrayList<String>();
	private ArrayList<String> listAnuntTitlu_sponsored = new ArrayList<String>();
	private ArrayList<Integer> listAnuntPret_sponsored = new ArrayList<Integer>();
	private ArrayList<String> listAnuntPoza_sponsored = new ArrayList<String>();
	private ArrayList<String> listAnuntJudet_sponsored = new ArrayList<String>();
	private ArrayList<String> listAnuntData_sponsored = new ArrayList<String>();
	/**
	 * Sorted, duplicate-free values used to fill the two spinners of the filter dialog; rebuilt
	 * every time that dialog opens.
	 */
	private ArrayList<String> arrayUniqueJudeteAnunt = new ArrayList<String>();
	private ArrayList<String> arrayUniqueCategorieAnunt = new ArrayList<String>();
	/**
	 * Values of the ad the user last clicked, copied from the snapshot arrays and passed as extras
	 * to the details screen.
	 */
	private String idAnunt;
	private String categorie;
	private String tip_anunt;
	private String titlu;
	private int pret;
	private String poza;
	private String judet;
	private String data;
	private String favorit;
	/**
	 * Same role as the fields above, for a clicked sponsored ad.
	 */
	private String idAnunt_sponsored, categorie_sponsored, tip_anunt_sponsored,
			id_sponsored, titlu_sponsored, poza_sponsored, judet_sponsored,
			data_sponsored, url_sponsored, favorit_sponsored;
	private int pret_sponsored;
	private EditText mSearchAnuntInput, mSearchAnuntJudet, mSearchAnuntLocalitate;
	/**
	 * Session values received in the starting intent and forwarded to the add and details screens;
	 * type is also sent to the server in LoadAnunturi and later reused by the filter dialog to
	 * hold the key it filters on.
	 */
	private String uniqueID, firstName, lastName, type;
	private CheckBox chkCautareAvansata, chkNuAfisaMesaj;
	private RadioButton radioSortOrder;
	private String searchAnuntInput, searchAnuntJudet, searchAnuntLocalitate;
	private String selectedCategorieSearchAnunt, selectedStareSearchAnunt, selectedTipSearchAnunt;
	private String selectedJudetAnunt, sortItem;
	/**
	 * Value picked in either filter spinner; filterArray compares it to the field named by type.
	 */
	private String dataValues;
	/**
	 * Sort direction; sortJsonArray reverses the ascending result only when this is exactly
	 * "Desc".
	 */
	private String sortValue = "Asc";
	private String filterValue = "categorie";
	/**
	 * Raw response bodies of the three requests, or the literal "null" when the request failed or
	 * the server did not answer 200.
	 */
	private String sResponse, sResponse_mesaj, sResponse_sponsored;
	/**
	 * Flags passed to AnunturiAdapter so it can tell the sponsored list from the main list;
	 * favorite_no is stored as the favorite flag of every sponsored ad.
	 */
	private String sponsored_yes = "yes";
	private String sponsored_no = "no";
	private String favorite_no = "no";
	private String afisareMesaj;
	/**
	 * Ad count reported by the server on a successful load; it stays 0 until then, so the sort,
	 * filter, search and favorites buttons only show a toast before the first load completes.
	 */
	private int noAnunturi;
	/**
	 * True while a category or county filter is shown; it decides whether the filter dialog offers
	 * the "cancel all filters" button.
	 */
	private boolean existingFilters = false;
	/**
	 * Whether the advanced search panel is ticked; cautaAnunt runs the four extra narrowing stages
	 * only when it is true.
	 */
	private boolean checkAvansat = false;
	/**
	 * Whether the "don't show this message again" box was ticked; read when the message dialog is
	 * closed.
	 */
	private boolean checkAfisare = false;

	/**
	 * Reads the session extras, hides the result message and starts the main ads request; the ads
	 * are loaded only here, while sponsored ads are reloaded on every resume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anunturi);
		Intent myIntent = getIntent();
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");
		type = myIntent.getStringExtra("type");

		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResultsAnunturi);
		// The message view is shown later only for empty results, errors or searches that match
		// nothing.
		resultateSearchMsg.setVisibility(TextView.GONE);

		// The cast requires the manifest to declare AppCrashReporting as the application class;
		// otherwise this throws ClassCastException.
		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();

		// The AsyncTask posts to the server on a background thread and fills the lists in
		// onPostExecute on the UI thread.
		LoadAnunturi load_anunturi = new LoadAnunturi();
		load_anunturi.execute();
	}

	/**
	 * Finishes explicitly after the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Reports the screen view and reloads the sponsored ads each time the activity returns to the
	 * foreground, for example after the details or add screens close.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mTracker.setScreenName(name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Cleared before the reload so a failed request leaves no old sponsored entries;
		// onPostExecute clears them again before adding the new ones.
		clearListsSponsored();

		LoadSponsorizari load_sponsorizari = new LoadSponsorizari();
		load_sponsorizari.execute();
	}

	/**
	 * Empties the parallel lists displayArray reads and hides the result message, so each rebuild
	 * starts from nothing and a stale "no results" text does not stay on screen.
	 */
	private void clearLists() {
		listAnuntID.clear();
		listAnuntCategorie.clear();
		listAnuntTip.clear();
		listAnuntFavorite.clear();
		listAnuntTitlu.clear();
		listAnuntPret.clear();
		listAnuntPoza.clear();
		listAnuntJudet.clear();
		listAnuntData.clear();

		// Cleared here so only the caller that finds no results needs to show the message again.
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResultsAnunturi);
		resultateSearchMsg.setText("");
		resultateSearchMsg.setVisibility(TextView.GONE);
	}

	/**
	 * Empties every sponsored parallel list so a reload does not append to the entries from the
	 * previous resume.
	 */
	private void clearListsSponsored() {
		listAnuntID_sponsored.clear();
		listAnuntCategorie_sponsored.clear();
		listAnuntTip_sponsored.clear();
		listAnuntFavorite_sponsored.clear();
		listAnuntTitlu_sponsored.clear();
		listAnuntPret_sponsored.clear();
		listAnuntPoza_sponsored.clear();
		listAnuntJudet_sponsored.clear();
		listAnuntData_sponsored.clear();
	}

	/**
	 * Detaching the adapters releases the adapter objects, which were built with this activity as
	 * their context.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Either list may still be null if its load never reached displayArray or
		// displayArraySponsored.
		if (list != null)
			list.setAdapter(null);
		if (listSponsored != null)
			listSponsored.setAdapter(null);
	}

	/**
	 * Rebuilds the parallel lists from the given array in its order and redraws the main list;
	 * used after sorting and after cancelling all filters. If an entry lacks a key, the loop stops
	 * there, the entries already read stay in the lists and no redraw takes place.
	 */
	private void updateList(JSONArray arrayAnunturi) {
		// Clearing first keeps the lists the same length as the array being shown.
		clearLists();
		try {
			for (int i = 0; i < arrayAnunturi.length(); i++) {
				JSONObject c = arrayAnunturi.getJSONObject(i);
				String anunt_id = c.getString(TAG_ANUNT_ID);
				String anunt_categorie = c.getString(TAG_CATEGORIE);
				String anunt_tip = c.getString(TAG_TIP_ANUNT);
				String stare_produs = c.getString(TAG_STARE_PRODUS);
				String anunt_titlu = c.getString(TAG_TITLU);
				int anunt_pret = c.getInt(TAG_PRET);
				String anunt_poza = c.getString(TAG_POZA);
				String anunt_judet = c.getString(TAG_JUDET);
				String anunt_data = c.getString(TAG_DATA);
				String anunt_favorit = c.getString(TAG_FAVORIT);

				// The photo field holds only a file name; the full image address is built by
				// appending it to the server's photo folder.
				String url_photo = "http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/"
						+ anunt_poza;

				// All ten lists get one value each per ad, keeping the index alignment
				// displayArray relies on.
				listAnuntID.add(anunt_id);
				listAnuntCategorie.add(anunt_categorie);
				listAnuntTip.add(anunt_tip);
				listAnuntStare.add(stare_produs);
				listAnuntTitlu.add(anunt_titlu);
				listAnuntPret.add(anunt_pret);
				listAnuntPoza.add(url_photo);
				listAnuntJudet.add(anunt_judet);
				listAnuntData.add(anunt_data);
				listAnuntFavorite.add(anunt_favorit);
			}
			// Called inside the try, so a JSON error skips the redraw and the list on screen keeps
			// its earlier contents.
			displayArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Hides the progress overlay whether or not parsing succeeded, so the sort dialog's
		// spinner never stays visible.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
				relative_progress_bar.setVisibility(RelativeLayout.GONE);
			}
		});
	}

	/**
	 * Same rebuild as updateList but without redrawing; the filter dialog uses it so the spinner
	 * choices come from all ads, while the list on screen keeps the arrays its adapter already
	 * holds.
	 */
	private void onlyUpdateList(JSONArray arrayAnunturi) {
		clearLists();
		try {
			for (int i = 0; i < arrayAnunturi.length(); i++) {
				JSONObject c = arrayAnunturi.getJSONObject(i);
				String anunt_id = c.getString(TAG_ANUNT_ID);
				String anunt_categorie = c.getString(TAG_CATEGORIE);
				String anunt_tip = c.getString(TAG_TIP_ANUNT);
				String stare_produs = c.getString(TAG_STARE_PRODUS);
				String anunt_titlu = c.getString(TAG_TITLU);
				int anunt_pret = c.getInt(TAG_PRET);
				String anunt_poza = c.getString(TAG_POZA);
				String anunt_judet = c.getString(TAG_JUDET);
				String anunt_data = c.getString(TAG_DATA);
				String anunt_favorit = c.getString(TAG_FAVORIT);

				String url_photo = "http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/"
						+ anunt_poza;

				listAnuntID.add(anunt_id);
				listAnuntCategorie.add(anunt_categorie);
				listAnuntTip.add(anunt_tip);
				listAnuntStare.add(stare_produs);
				listAnuntTitlu.add(anunt_titlu);
				listAnuntPret.add(anunt_pret);
				listAnuntPoza.add(url_photo);
				listAnuntJudet.add(anunt_judet);
				listAnuntData.add(anunt_data);
				listAnuntFavorite.add(anunt_favorit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the screen for posting a new ad, forwarding the session extras.
	 */
	public void adaugaAnunt(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Anunturi - adauga anunt")
				.build());
		Intent addIntent = new Intent(this, AddAnunt.class);
		addIntent.putExtra("uniqueID", uniqueID);
		addIntent.putExtra("firstName", firstName);
		addIntent.putExtra("lastName", lastName);
		startActivity(addIntent);
	}

	/**
	 * Shows a sort dialog and, on OK, sorts a copy of all ads by price or by date and redraws the
	 * list. Sorting always starts from anunturiArray, so any filter, search or favorites view is
	 * replaced by the full sorted list.
	 */
	public void sortAnunturi(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Sortare anunturi")
				.build());
		// Without loaded ads there is nothing to sort, so only a toast is shown.
		if (noAnunturi > 0) {
			// Reset on each opening so a direction left from an earlier dialog is not reused when
			// the user touches no radio button.
			sortValue = "Asc";
			LayoutInflater li = LayoutInflater.from(this);
			View promptsView = li.inflate(R.layout.sort_my_anunturi_dialog,
					null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setView(promptsView);
			alertDialogBuilder.setTitle("Sorteaza dupa:");
			final AlertDialog alertDialog = alertDialogBuilder.create();

			Spinner mSpinner = (Spinner) promptsView
					.findViewById(R.id.mySpinner);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.sort_array_anunturi,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
			// Maps the spinner label to the JSON key the comparator reads: "Pret" gives "pret"
			// (integer compare) and any other label gives "data" (string compare).
			mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Example: choosing "Pret" makes sortItem "pret"; a label the code does not
					// know falls back to "data".
					String selectedSortItem = parent.getItemAtPosition(pos)
							.toString();
					if (selectedSortItem.equals("Pret"))
						sortItem = "pret";
					else if (selectedSortItem.equals("Data adaugarii"))
						sortItem = "data";
					else
						sortItem = "data";
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					sortItem = "data";
				}
			});

			RadioGroup rGroup = (RadioGroup) promptsView
					.findViewById(R.id.radioGroupSortOrder);

			// The chosen radio button's label becomes sortValue; only "Desc" reverses the order in
			// sortJsonArray.
			rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
					RadioButton checkedRadioButton = (RadioButton) rGroup
							.findViewById(checkedId);
					boolean isChecked = checkedRadioButton.isChecked();
					if (isChecked) {
						// Only the newly checked button updates the value, so the order reflects
						// the last choice made.
						sortValue = checkedRadioButton.getText().toString();
					}
				}
			});

			Button mButtonOk = (Button) promptsView.findViewById(R.id.buttonOk);
			Button mButtonCancel = (Button) promptsView
					.findViewById(R.id.buttonCancel);

			// Shows the progress overlay, sorts, clears the filter flag because the sorted list
			// contains all ads, closes the dialog and redraws.
			mButtonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
							relative_progress_bar
									.setVisibility(RelativeLayout.VISIBLE);
						}
					});
					// sortJsonArray appends to array, so it must be a new empty list here or the
					// result would contain each ad twice after a second sort.
					array = new ArrayList<JSONObject>();
					array = sortJsonArray(sortItem, sortValue);
					// Wraps the sorted list back into a JSONArray so updateList can parse it like
					// the server array. Example: prices 50, 20, 30 with "Asc" come out as 20, 30,
					// 50; with "Desc" as 50, 30, 20.
					JSONArray jsArray = new JSONArray(array);
					// The shown list is now unfiltered, so the next filter dialog hides the
					// "cancel all filters" button.
					existingFilters = false;
					alertDialog.cancel();
					updateList(jsArray);
				}
			});
			mButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			alertDialog.show();
			// Touches outside the dialog do not dismiss it; only the OK and Cancel buttons close
			// it.
			alertDialog.setCanceledOnTouchOutside(false);
		} else
			Toast.makeText(this, "Nu exista anunturi", Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a dialog to filter the main list by category or by county, with spinner choices taken
	 * from the values present in all loaded ads.
	 */
	public void filterAnunturi(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Filtrare anunturi")
				.build());
		if (noAnunturi > 0) {
			// Category is the default filter key, matching the category spinner that starts
			// visible; the radio listener switches it to county.
			type = TAG_CATEGORIE;
			// Rebuilds the parallel lists from all ads without redrawing, so the spinner choices
			// below include values hidden by a filter currently shown.
			onlyUpdateList(anunturiArray);
			RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
			relative_progress_bar.setVisibility(RelativeLayout.GONE);
			LayoutInflater liFilter = LayoutInflater.from(this);
			View promptsViewFilter = liFilter.inflate(R.layout.filter_anunturi,
					null);
			AlertDialog.Builder alertDialogBuilderFilter = new AlertDialog.Builder(
					this);
			alertDialogBuilderFilter.setView(promptsViewFilter);
			alertDialogBuilderFilter.setTitle("Filtreaza dupa:");
			final AlertDialog alertDialogFilter = alertDialogBuilderFilter
					.create();

			final Spinner mySpinnerCategorie = (Spinner) promptsViewFilter
					.findViewById(R.id.mySpinnerCategorie);
			final Spinner mySpinnerJudet = (Spinner) promptsViewFilter
					.findViewById(R.id.mySpinnerJudet);

			// The category spinner starts visible and the county spinner hidden, matching the
			// default value of type set above.
			mySpinnerCategorie.setVisibility(Spinner.VISIBLE);
			mySpinnerJudet.setVisibility(Spinner.GONE);

			final Button mButtonOkFilter = (Button) promptsViewFilter
					.findViewById(R.id.buttonOkFilter);
			Button mButtonCancelFilter = (Button) promptsViewFilter
					.findViewById(R.id.buttonCancelFilter);
			Button mButtonCancelAllFilters = (Button) promptsViewFilter
					.findViewById(R.id.buttonCancelAllFilters);

			// OK stays hidden until a spinner reports a selection, which also sets dataValues, so
			// filtering never starts without a chosen value.
			mButtonOkFilter.setVisibility(Button.GONE);
			// The "cancel all filters" button is offered only while a filter is on screen.
			if (existingFilters) {
				mButtonCancelAllFilters.setVisibility(Button.VISIBLE);
			} else {
				mButtonCancelAllFilters.setVisibility(Button.GONE);
			}

			RadioGroup rGroupFilter = (RadioGroup) promptsViewFilter
					.findViewById(R.id.radioGroupFilter);

			// Switches which spinner is visible and which field filterArray compares; labels other
			// than "Categorie" or "Judet" change nothing.
			rGroupFilter
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup rGroupFilter,
								int checkedId) {
							RadioButton checkedRadioButton = (RadioButton) rGroupFilter
									.findViewById(checkedId);
							boolean isChecked = checkedRadioButton.isChecked();
							if (isChecked) {
								filterValue = checkedRadioButton.getText()
										.toString();
								if (filterValue.equals("Categorie")) {
									mySpinnerCategorie
											.setVisibility(Spinner.VISIBLE);
									mySpinnerJudet.setVisibility(Spinner.GONE);
									type = TAG_CATEGORIE;
								}
								if (filterValue.equals("Judet")) {
									mySpinnerJudet.setVisibility(Spinner.VISIBLE);
									mySpinnerCategorie
											.setVisibility(Spinner.GONE);
									type = TAG_JUDET;
								}
							}
						}
					});

			// The HashSet removes duplicates and the sort orders them alphabetically. Example:
			// counties "B", "A", "B" become the choices "A", "B".
			Set<String> uniqueJudeteAnunt = new HashSet<String>(listAnuntJudet);
			arrayUniqueJudeteAnunt.clear();
			for (String value : uniqueJudeteAnunt) {
				arrayUniqueJudeteAnunt.add(value);
			}

			// HashSet iteration order is not defined, so sorting is what gives the spinner a
			// stable order.
			Collections.sort(arrayUniqueJudeteAnunt);

			ArrayAdapter<String> adapterJudeteAnunt = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					arrayUniqueJudeteAnunt);
			adapterJudeteAnunt
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mySpinnerJudet.setAdapter(adapterJudeteAnunt);
			mySpinnerJudet
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							String selectedFilterItem = parent
									.getItemAtPosition(pos).toString();
							// Both spinners write to the same dataValues field; the last selection
							// made in either one is what OK filters on.
							dataValues = selectedFilterItem;
							mButtonOkFilter.setVisibility(Button.VISIBLE);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			Set<String> uniqueCategorieAnunt = new HashSet<String>(
					listAnuntCategorie);
			arrayUniqueCategorieAnunt.clear();
			for (String value : uniqueCategorieAnunt) {
				arrayUniqueCategorieAnunt.add(value);
			}

			Collections.sort(arrayUniqueCategorieAnunt);

			ArrayAdapter<String> adapterCategorieAnunt = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					arrayUniqueCategorieAnunt);
			adapterCategorieAnunt
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mySpinnerCategorie.setAdapter(adapterCategorieAnunt);
			mySpinnerCategorie
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							String selectedFilterItem = parent
									.getItemAtPosition(pos).toString();
							dataValues = selectedFilterItem;
							mButtonOkFilter.setVisibility(Button.VISIBLE);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			// Marks a filter as active, rebuilds the lists with only the matching ads and redraws
			// them.
			mButtonOkFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					existingFilters = true;
					// filterArray shows the progress overlay, and displayArray hides it again
					// after redrawing.
					filterArray(type, dataValues);
					alertDialogFilter.cancel();
					// With no matching ad the list is redrawn empty.
					displayArray();
				}
			});
			// Closes the dialog without changing the list on screen.
			mButtonCancelFilter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					existingFilters = false;
					alertDialogFilter.cancel();
				}
			});
			// Drops any filter by rebuilding and redrawing the list from all ads in server order.
			mButtonCancelAllFilters.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					existingFilters = false;
					alertDialogFilter.cancel();
					// updateList also hides the progress overlay and the result message.
					updateList(anunturiArray);
				}
			});
			alertDialogFilter.show();
			alertDialogFilter.setCanceledOnTouchOutside(false);
		} else
			Toast.makeText(this, "Nu exista anunturi", Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows only the ads whose favorite flag is "da"; any filter is considered dropped because the
	 * list is rebuilt from all ads.
	 */
	public void showAnunturiFavorite(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Arata anunturi favorite")
				.build());
		// Cleared before the check so the filter dialog does not offer "cancel all filters" for a
		// favorites view.
		existingFilters = false;
		if (noAnunturi > 0) {
			displayFavorite();
		} else
			Toast.makeText(this, "Nu exista anunturi favorite", Toast.LENGTH_LONG)
					.show();
	}

	/**
	 * Opens the search dialog: a title text field plus an optional advanced panel with county,
	 * category, condition and seller-type spinners. Pressing "Cauta" runs cautaAnunt on all loaded
	 * ads.
	 */
	public void searchAnunturi(View v) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Cauta anunt")
				.build());
		if (noAnunturi > 0) {
			RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
			relative_progress_bar.setVisibility(RelativeLayout.GONE);
			// Each opening starts with the advanced panel off and all criteria empty; an empty
			// criterion means "do not restrict by this field" in cautaAnunt.
			checkAvansat = false;
			selectedCategorieSearchAnunt = "";
			selectedStareSearchAnunt = "";
			selectedTipSearchAnunt = "";
			selectedJudetAnunt = "";

			LayoutInflater li = LayoutInflater.from(this);
			final View promptsViewSearch = li.inflate(R.layout.search_dialog_anunt, null);
			AlertDialog.Builder alertDialogBuilderSearch = new AlertDialog.Builder(this);
			alertDialogBuilderSearch.setView(promptsViewSearch);
			alertDialogBuilderSearch.setTitle("Cauta anunt");
			// The text field is read only when the user confirms; the search also clears the
			// filter flag because its result replaces any filtered view.
			alertDialogBuilderSearch.setPositiveButton("Cauta", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					existingFilters = false;
					mSearchAnuntInput = (EditText) promptsViewSearch
							.findViewById(R.id.searchTextAnunt);
					searchAnuntInput = mSearchAnuntInput.getText().toString();

					// An empty text matches every title, since each string contains the empty
					// string.
					cautaAnunt(searchAnuntInput);
				}
			});
			final AlertDialog alertDialogSearch = alertDialogBuilderSearch.create();
			alertDialogSearch.show();
			alertDialogSearch.setCanceledOnTouchOutside(false);

			// The listeners are attached after show(); the views already exist because the layout
			// was inflated before the dialog was built.
			chkCautareAvansata = (CheckBox) promptsViewSearch.findViewById(R.id.chkCautareAvansata);
			chkCautareAvansata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						checkAvansat = true;
						RelativeLayout relativeCautareAvansata = (RelativeLayout) promptsViewSearch.findViewById(R.id.relativeCautareAvansata);
						relativeCautareAvansata.setVisibility(RelativeLayout.VISIBLE);
					} else {
						checkAvansat = false;
						RelativeLayout relativeCautareAvansata = (RelativeLayout) promptsViewSearch.findViewById(R.id.relativeCautareAvansata);
						relativeCautareAvansata.setVisibility(RelativeLayout.GONE);
					}
				}
			});

			// Each spinner stores its label in a field that cautaAnunt reads only when the
			// advanced box is ticked.
			Spinner mSpinnerSearchCategorie = (Spinner) promptsViewSearch.findViewById(R.id.myAnuntSpinnerSearchCategorie);

			ArrayAdapter<CharSequence> adapterSearchCategorie = ArrayAdapter.createFromResource(
					this, R.array.categorii_array_anunt, android.R.layout.simple_spinner_item);

			adapterSearchCategorie.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSearchCategorie.setAdapter(adapterSearchCategorie);
			mSpinnerSearchCategorie
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							selectedCategorieSearchAnunt = parent
									.getItemAtPosition(pos).toString();
							Log.d("Msg", "selectedCategorieSearchAnunt onSelect: "
									+ selectedCategorieSearchAnunt);

						}

						@Override
						public void
						onNothingSelected(AdapterView<?> arg0) {
							selectedCategorieSearchAnunt = "";
						}
					});

			Spinner mSpinnerSearchStare = (Spinner) promptsViewSearch.findViewById(R.id.myAnuntSpinnerSearchStare);

			ArrayAdapter<CharSequence> adapterSearchStare = ArrayAdapter.createFromResource(
					this, R.array.stare_array_anunt, android.R.layout.simple_spinner_item);

			adapterSearchStare.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSearchStare.setAdapter(adapterSearchStare);
			mSpinnerSearchStare
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							selectedStareSearchAnunt = parent
									.getItemAtPosition(pos).toString();
							Log.d("Msg", "selectedStareSearchAnunt onSelect: "
									+ selectedStareSearchAnunt);

						}

						@Override
						public void
						onNothingSelected(AdapterView<?> arg0) {
							selectedStareSearchAnunt = "";
						}
					});

			Spinner mSpinnerSearchTip = (Spinner) promptsViewSearch.findViewById(R.id.myAnuntSpinnerSearchTip);

			ArrayAdapter<CharSequence> adapterSearchTip = ArrayAdapter.createFromResource(
					this, R.array.tip_persoana_array_anunt, android.R.layout.simple_spinner_item);

			adapterSearchTip.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSearchTip.setAdapter(adapterSearchTip);
			mSpinnerSearchTip
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							selectedTipSearchAnunt = parent
									.getItemAtPosition(pos).toString();
							Log.d("Msg", "selectedTipSearchAnunt onSelect: "
									+ selectedTipSearchAnunt);

						}

						@Override
						public void
						onNothingSelected(AdapterView<?> arg0) {
							selectedTipSearchAnunt = "";
						}
					});

			Spinner mSpinnerSearchJudet = (Spinner) promptsViewSearch.findViewById(R.id.myAnuntSpinnerSearchJudet);

			ArrayAdapter<CharSequence> adapterSearchJudet = ArrayAdapter.createFromResource(
					this, R.array.arrayJudete, android.R.layout.simple_spinner_item);

			adapterSearchJudet.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			mSpinnerSearchJudet.setAdapter(adapterSearchJudet);
			mSpinnerSearchJudet
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							selectedJudetAnunt = parent
									.getItemAtPosition(pos).toString();
							Log.d("Msg", "selectedJudetAnunt onSelect: "
									+ selectedJudetAnunt);

						}

						@Override
						public void
						onNothingSelected(AdapterView<?> arg0) {
							selectedJudetAnunt = "";
						}
					});

		} else
			Toast.makeText(this, "Nu exista anunturi salvate", Toast.LENGTH_LONG).show();
	}

	/**
	 * Redraws the main list from the current parallel lists. The lists are copied into arrays that
	 * both the adapter and the click listener capture, so clearing or rebuilding the lists later
	 * does not change what a click on an existing row opens.
	 */
	private void displayArray() {
		// Arrays are taken from the lists in the same index order, so position p in every array
		// refers to the same ad.
		final String[] iStrings = listAnuntID.toArray(new String[listAnuntID
				.size()]);
		final String[] mStrings = listAnuntCategorie
				.toArray(new String[listAnuntCategorie.size()]);
		final String[] qStrings = listAnuntFavorite
				.toArray(new String[listAnuntFavorite.size()]);
		final String[] bStrings = listAnuntTitlu.toArray(new String[listAnuntTitlu
				.size()]);
		final String[] cStrings = listAnuntTip.toArray(new String[listAnuntTip
				.size()]);
		final String[] dStrings = listAnuntPoza.toArray(new String[listAnuntPoza
				.size()]);
		final String[] jStrings = listAnuntJudet.toArray(new String[listAnuntJudet
				.size()]);
		final String[] sStrings = listAnuntData.toArray(new String[listAnuntData
				.size()]);
		// Prices are unboxed into an int array for the adapter and the price extra.
		final int[] wStrings = convertIntegers(listAnuntPret);
		// The view is looked up on each call, which also sets the field onDestroy uses.
		list = (ListView) findViewById(R.id.list);
		// A new adapter on each call; sponsored_no tells it these rows are ordinary ads.
		adapter = new AnunturiAdapter(Anunturi.this, mStrings, qStrings, bStrings,
				cStrings, dStrings, jStrings, sStrings, wStrings, sponsored_no);
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.transperent_color);
		list.setDivider(drawable);
		// A transparent divider 20 pixels high spaces the rows apart.
		list.setDividerHeight(20);
		list.setAdapter(adapter);

		// A clicked row's position indexes the captured arrays to send all its fields, plus the
		// session extras, to the details screen.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each value is also stored in a field, though only the intent extras reach the
				// details screen.
				idAnunt = iStrings[position];
				categorie = mStrings[position];
				tip_anunt = cStrings[position];
				titlu = bStrings[position];
				pret = wStrings[position];
				poza = dStrings[position];
				judet = jStrings[position];
				data = sStrings[position];
				favorit = qStrings[position];
				Intent l = new Intent(Anunturi.this, DetaliiAnunt.class);
				l.putExtra("actual_anunt_id", idAnunt);
				l.putExtra("actual_anunt_categorie", categorie);
				l.putExtra("actual_anunt_tip", tip_anunt);
				l.putExtra("actual_anunt_titlu", titlu);
				l.putExtra("actual_anunt_pret", pret);
				l.putExtra("actual_anunt_poza", poza);
				l.putExtra("actual_anunt_judet", judet);
				l.putExtra("actual_anunt_data", data);
				l.putExtra("actual_anunt_favorit", favorit);
				l.putExtra("uniqueID", uniqueID);
				l.putExtra("firstName", firstName);
				l.putExtra("lastName", lastName);
				startActivity(l);
			}
		});
		// Hides the progress overlay once the list is redrawn; displayArray runs on the UI thread,
		// so the Runnable runs straight away.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
				relative_progress_bar.setVisibility(RelativeLayout.GONE);
			}
		});
	}

	/**
	 * Redraws the sponsored list from the sponsored parallel lists, in the same way displayArray
	 * does for the main list, with sponsored_yes so the adapter marks these rows.
	 */
	private void displayArraySponsored() {
		final String[] iStrings_sponsored = listAnuntID_sponsored
				.toArray(new String[listAnuntID_sponsored.size()]);
		final String[] mStrings_sponsored = listAnuntCategorie_sponsored
				.toArray(new String[listAnuntCategorie_sponsored.size()]);
		final String[] qStrings_sponsored = listAnuntFavorite_sponsored
				.toArray(new String[listAnuntFavorite_sponsored.size()]);
		final String[] bStrings_sponsored = listAnuntTitlu_sponsored
				.toArray(new String[listAnuntTitlu_sponsored.size()]);
		final String[] cStrings_sponsored = listAnuntTip_sponsored
				.toArray(new String[listAnuntTip_sponsored.size()]);
		final String[] dStrings_sponsored = listAnuntPoza_sponsored
				.toArray(new String[listAnuntPoza_sponsored.size()]);
		final String[] jStrings_sponsored = listAnuntJudet_sponsored
				.toArray(new String[listAnuntJudet_sponsored.size()]);
		final String[] sStrings_sponsored = listAnuntData_sponsored
				.toArray(new String[listAnuntData_sponsored.size()]);
		final int[] wStrings_sponsored = convertIntegers(listAnuntPret_sponsored);
		// The sponsored list has its own ListView, separate from the main list that sorting and
		// filtering replace.
		listSponsored = (ListView) findViewById(R.id.list_sponsored);
		adapterSponsored = new AnunturiAdapter(Anunturi.this, mStrings_sponsored,
				qStrings_sponsored, bStrings_sponsored, cStrings_sponsored,
				dStrings_sponsored, jStrings_sponsored, sStrings_sponsored,
				wStrings_sponsored, sponsored_yes);
		Drawable drawableSponsored = ContextCompat.getDrawable(this, R.drawable.transperent_color);
		listSponsored.setDivider(drawableSponsored);
		listSponsored.setDividerHeight(20);
		listSponsored.setAdapter(adapterSponsored);

		// Clicks open the same details screen with the same extra names as the main list.
		listSponsored
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						idAnunt_sponsored = iStrings_sponsored[position];
						categorie_sponsored = mStrings_sponsored[position];
						tip_anunt_sponsored = cStrings_sponsored[position];
						titlu_sponsored = bStrings_sponsored[position];
						pret_sponsored = wStrings_sponsored[position];
						poza_sponsored = dStrings_sponsored[position];
						judet_sponsored = jStrings_sponsored[position];
						data_sponsored = sStrings_sponsored[position];
						favorit_sponsored = qStrings_sponsored[position];
						Intent l = new Intent(Anunturi.this, DetaliiAnunt.class);
						l.putExtra("actual_anunt_id", idAnunt_sponsored);
						l.putExtra("actual_anunt_categorie", categorie_sponsored);
						l.putExtra("actual_anunt_tip", tip_anunt_sponsored);
						l.putExtra("actual_anunt_titlu", titlu_sponsored);
						l.putExtra("actual_anunt_pret", pret_sponsored);
						l.putExtra("actual_anunt_poza", poza_sponsored);
						l.putExtra("actual_anunt_judet", judet_sponsored);
						l.putExtra("actual_anunt_data", data_sponsored);
						l.putExtra("actual_anunt_favorit", favorit_sponsored);
						l.putExtra("uniqueID", uniqueID);
						l.putExtra("firstName", firstName);
						l.putExtra("lastName", lastName);
						startActivity(l);
					}
				});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
				relative_progress_bar.setVisibility(RelativeLayout.GONE);
			}
		});
	}

	/**
	 * Rebuilds the parallel lists with only the ads whose category or county equals the given
	 * value, ignoring case; the caller redraws. type must be TAG_CATEGORIE or TAG_JUDET, otherwise
	 * nothing is added and an empty list results.
	 */
	private void filterArray(String type, String data) {
		try {
			// The overlay shown here is hidden again by the displayArray call that follows.
			RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
			relative_progress_bar.setVisibility(RelativeLayout.VISIBLE);
			// Clearing first means a JSON error part way leaves only the matches found so far.
			clearLists();
			filterArray = new JSONArray();
			// Reads from the master array, so a new filter always replaces an earlier one instead
			// of narrowing it further.
			filterArray = anunturiArray;
			for (int i = 0; i < filterArray.length(); i++) {
				JSONObject c = filterArray.getJSONObject(i);
				String anunt_id = c.getString(TAG_ANUNT_ID);
				String anunt_categorie = c.getString(TAG_CATEGORIE);
				String anunt_tip = c.getString(TAG_TIP_ANUNT);
				String stare_produs = c.getString(TAG_STARE_PRODUS);
				String anunt_titlu = c.getString(TAG_TITLU);
				int anunt_pret = c.getInt(TAG_PRET);
				String anunt_poza = c.getString(TAG_POZA);
				String anunt_judet = c.getString(TAG_JUDET);
				String anunt_data = c.getString(TAG_DATA);
				String anunt_favorit = c.getString(TAG_FAVORIT);

				String url_photo = "http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/"
						+ anunt_poza;
				// Example: filter "Feeder" matches a category "feeder" because both sides are
				// lowercased before comparing.
				if (type.equals(TAG_CATEGORIE)) {
					// Lowercasing uses the default locale.
					String compared_categorie = data.toLowerCase();
					String existing_categorie = anunt_categorie.toLowerCase();

					if (existing_categorie.equals(compared_categorie)) {
						listAnuntID.add(anunt_id);
						listAnuntCategorie.add(anunt_categorie);
						listAnuntTip.add(anunt_tip);
						listAnuntStare.add(stare_produs);
						listAnuntTitlu.add(anunt_titlu);
						listAnuntPret.add(anunt_pret);
						listAnuntPoza.add(url_photo);
						listAnuntJudet.add(anunt_judet);
						listAnuntData.add(anunt_data);
						listAnuntFavorite.add(anunt_favorit);
					}
				}
				// Separate if rather than else-if; the two keys are different strings, so an ad is
				// added at most once.
				if (type.equals(TAG_JUDET)) {
					String compared_judet = data.toLowerCase();
					String existing_judet = anunt_judet.toLowerCase();

					if (existing_judet.equals(compared_judet)) {
						listAnuntID.add(anunt_id);
						listAnuntCategorie.add(anunt_categorie);
						listAnuntTip.add(anunt_tip);
						listAnuntStare.add(stare_produs);
						listAnuntTitlu.add(anunt_titlu);
						listAnuntPret.add(anunt_pret);
						listAnuntPoza.add(url_photo);
						listAnuntJudet.add(anunt_judet);
						listAnuntData.add(anunt_data);
						listAnuntFavorite.add(anunt_favorit);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the lists with only the ads flagged "da" as favorite, shows a notice when there are
	 * none and redraws.
	 */
	private void displayFavorite() {
		// Counts the kept ads so the empty notice can be shown even though the list is redrawn
		// anyway.
		int number_fav_results = 0;
		try {
			clearLists();
			favoriteArray = new JSONArray();
			favoriteArray = anunturiArray;
			for (int i = 0; i < favoriteArray.length(); i++) {
				JSONObject c = favoriteArray.getJSONObject(i);
				String anunt_id = c.getString(TAG_ANUNT_ID);
				String anunt_categorie = c.getString(TAG_CATEGORIE);
				String anunt_tip = c.getString(TAG_TIP_ANUNT);
				String stare_produs = c.getString(TAG_STARE_PRODUS);
				String anunt_titlu = c.getString(TAG_TITLU);
				int anunt_pret = c.getInt(TAG_PRET);
				String anunt_poza = c.getString(TAG_POZA);
				String anunt_judet = c.getString(TAG_JUDET);
				String anunt_data = c.getString(TAG_DATA);
				String anunt_favorit = c.getString(TAG_FAVORIT);

				String url_poza = "http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/"
						+ anunt_poza;

				// The comparison is case-sensitive: only the exact value "da" marks a favorite.
				if (anunt_favorit.equals("da")) {
					number_fav_results++;
					listAnuntID.add(anunt_id);
					listAnuntCategorie.add(anunt_categorie);
					listAnuntTip.add(anunt_tip);
					listAnuntStare.add(stare_produs);
					listAnuntTitlu.add(anunt_titlu);
					listAnuntPret.add(anunt_pret);
					listAnuntPoza.add(url_poza);
					listAnuntJudet.add(anunt_judet);
					listAnuntData.add(anunt_data);
					listAnuntFavorite.add(anunt_favorit);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResultsAnunturi);
		// Set after clearLists has hidden the message, so the notice stays visible for the empty
		// favorites view.
		if (number_fav_results == 0) {
			resultateSearchMsg
					.setText("Nu aveti nici un anunt adaugat la favorite.");
			resultateSearchMsg.setVisibility(TextView.VISIBLE);
		}
		// Redraws even when nothing matched, which replaces the shown list with an empty one.
		displayArray();
	}

	/**
	 * Searches all loaded ads: in advanced mode it first narrows them by county, category,
	 * condition and seller type, then keeps the ads whose title contains the search text, ignoring
	 * case. The matches replace the shown list and an empty result shows a message.
	 */
	private void cautaAnunt(String searchCriteria) {
		int number_search_results = 0;
		RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
		// Shown here and hidden by displayArray at the end.
		relative_progress_bar.setVisibility(RelativeLayout.VISIBLE);
		try {
			// Lowercased once for the title match; the no-results message therefore also shows the
			// lowercased text.
			searchCriteria = searchCriteria.toLowerCase();
			clearLists();
			cautaArray = new JSONArray();
			// The search reads the master array, so it always covers all ads, not the list
			// currently on screen.
			cautaArray = anunturiArray;
			JSONArray list_1 = new JSONArray();
			JSONArray list_2 = new JSONArray();
			JSONArray list_3 = new JSONArray();
			JSONArray list_4 = new JSONArray();
			JSONArray list_5 = new JSONArray();

			// Each stage below either copies the matching entries into a new array or, when its
			// criterion is empty, passes the previous stage's array through unchanged.
			Log.d("Msg", "checkAvansat: " + checkAvansat);

			// advanced search narrows the list by judet, categorie, stare and tip in turn
			if (checkAvansat) {
				// Stage 1: county. This comparison is exact and case-sensitive, unlike the later
				// stages.
				list_1 = cautaArray;
				Log.d("Msg", "list_1 lenght: " + list_1.length());
				for (int i = 0; i < list_1.length(); i++) {
					JSONObject c = list_1.getJSONObject(i);
					String anunt_judet = c.getString(TAG_JUDET);
					// An empty county means no restriction.
					if (!selectedJudetAnunt.equals("")) {
						if (anunt_judet.equals(selectedJudetAnunt))
							list_2.put(list_1.get(i));
					} else
						list_2 = list_1;
				}
				Log.d("Msg", "list_2 lenght: " + list_2.length());
				// Stage 2: category, compared with both sides lowercased.
				for (int i = 0; i < list_2.length(); i++) {
					JSONObject c = list_2.getJSONObject(i);
					String anunt_categorie = c
							.getString(TAG_CATEGORIE);
					String compared_my_anunt_categorie = anunt_categorie
							.toLowerCase();
					String existingCategorieSearchAnunt = selectedCategorieSearchAnunt
							.toLowerCase();
					// Example: with category "Lansete" selected, an ad whose category is "lansete"
					// passes on to the next stage.
					if (!selectedCategorieSearchAnunt.equals("")) {
						if (compared_my_anunt_categorie
								.equals(existingCategorieSearchAnunt)) {
							Log.d("Msg",
									"choose item "
											+ i
											+ ", compared_my_anunt_categorie: "
											+ compared_my_anunt_categorie
											+ ", existingCategorieSearchAnunt: "
											+ existingCategorieSearchAnunt);
							list_3.put(list_2.get(i));
						}
					} else
						list_3 = list_2;
				}
				Log.d("Msg", "list_3 lenght: " + list_3.length());
				// Stage 3: product condition, compared with both sides lowercased.
				for (int i = 0; i < list_3.length(); i++) {
					JSONObject c = list_3.getJSONObject(i);
					String stare_produs = c
							.getString(TAG_STARE_PRODUS);
					String compared_my_anunt_stare = stare_produs
							.toLowerCase();
					String existingStareSearchAnunt = selectedStareSearchAnunt
							.toLowerCase();
					Log.d("Msg", "selectedStareSearchAnunt: "
							+ selectedStareSearchAnunt);
					if (!selectedStareSearchAnunt.equals("")) {
						if (compared_my_anunt_stare
								.equals(existingStareSearchAnunt)) {
							Log.d("Msg",
									"choose item "
											+ i
											+ ", compared_my_anunt_stare: "
											+ compared_my_anunt_stare
											+ ", existingStareSearchAnunt: "
											+ existingStareSearchAnunt);
							list_4.put(list_3.get(i));
						}
					} else
						list_4 = list_3;
				}
				Log.d("Msg", "list_4 lenght: " + list_4.length());
				// Stage 4: seller type, compared with both sides lowercased; its output is the
				// input to the title match.
				for (int i = 0; i < list_4.length(); i++) {
					JSONObject c = list_4.getJSONObject(i);
					String anunt_tip = c.getString(TAG_TIP_ANUNT);
					String compared_my_anunt_tip = anunt_tip.toLowerCase();
					String existingTipSearchAnunt = selectedTipSearchAnunt
							.toLowerCase();
					Log.d("Msg", "selectedTipSearchAnunt: "
							+ selectedTipSearchAnunt);
					if (!selectedTipSearchAnunt.equals("")) {
						if (compared_my_anunt_tip
								.equals(existingTipSearchAnunt)) {
							Log.d("Msg",
									"choose item "
											+ i
											+ ", compared_my_anunt_tip: "
											+ compared_my_anunt_tip
											+ ", existingTipSearchAnunt: "
											+ existingTipSearchAnunt);
							list_5.put(list_4.get(i));
						}
					} else
						list_5 = list_4;
				}
			} else
				list_5 = cautaArray;
			Log.d("Msg", "list_5 lenght: " + list_5.length());
			Log.d("Msg", "cauta array final: " + list_5);
			// Final stage: keep ads whose lowercased title contains the lowercased search text.
			for (int i = 0; i < list_5.length(); i++) {
				Log.d("Msg", "j: " + i);
				JSONObject c = list_5.getJSONObject(i);
				String anunt_id = c.getString(TAG_ANUNT_ID);
				String anunt_categorie = c.getString(TAG_CATEGORIE);
				String anunt_tip = c.getString(TAG_TIP_ANUNT);
				String anunt_titlu = c.getString(TAG_TITLU);
				int anunt_pret = c.getInt(TAG_PRET);
				String anunt_poza = c.getString(TAG_POZA);
				String anunt_judet = c.getString(TAG_JUDET);
				String anunt_data = c.getString(TAG_DATA);
				String anunt_favorit = c.getString(TAG_FAVORIT);

				String url_poza_anunt = "http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/"
						+ anunt_poza;

				// Example: query "carb" matches the title "Lanseta Carbon" because "lanseta
				// carbon" contains "carb".
				String compared_anunt_titlu = anunt_titlu.toLowerCase();
				String existingSearchCriteria = searchCriteria.toLowerCase();

				// contains is a substring test, so a partial word matches as well.
				if (compared_anunt_titlu.contains(existingSearchCriteria)) {
					number_search_results++;
					listAnuntID.add(anunt_id);
					listAnuntCategorie.add(anunt_categorie);
					listAnuntTip.add(anunt_tip);
					listAnuntTitlu.add(anunt_titlu);
					listAnuntPret.add(anunt_pret);
					listAnuntPoza.add(url_poza_anunt);
					listAnuntJudet.add(anunt_judet);
					listAnuntData.add(anunt_data);
					listAnuntFavorite.add(anunt_favorit);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResultsAnunturi);
		// The message text depends on the mode: advanced search reports unmatched criteria, simple
		// search repeats the text that was searched.
		if (number_search_results == 0) {
			if (checkAvansat) {
				resultateSearchMsg
						.setText("Nu am putut gasi nici un anunt care sa corespunda criteriilor alese. Va rugam reincercati.");
				resultateSearchMsg.setVisibility(TextView.VISIBLE);
			} else {
				resultateSearchMsg
						.setText("Nu am putut gasi nici un anunt care sa contina \""
								+ searchCriteria + "\". Va rugam reincercati.");
				resultateSearchMsg.setVisibility(TextView.VISIBLE);
			}
		}
		displayArray();
	}

	/**
	 * Copies all ads from anunturiArray into array, sorts that list by the given key and returns
	 * it, reversed when the order is "Desc". The caller must set array to a new empty list first,
	 * because this method only appends. The key "data" is compared as lowercased strings; any
	 * other key is read as an integer.
	 */
	private ArrayList sortJsonArray(final String sort_item,
			final String sort_order) {
		// An entry that cannot be read as an object is skipped and the loop continues.
		for (int i = 0; i < anunturiArray.length(); i++) {
			try {
				array.add(anunturiArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Collections.sort is stable, so ads with equal keys keep their server order in ascending
		// results and end up in reverse server order after the Desc reversal.
		Collections.sort(array, new Comparator<JSONObject>() {

			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				int i = 0;
				try {
					// Strings compare character by character, so date text sorts correctly only if
					// its format puts the most significant part first.
					if (sort_item.equals("data"))
						i = lhs.getString(sort_item).toLowerCase()
								.compareTo(rhs.getString(sort_item).toLowerCase());
					else {
						// Integers compare by value. Example: ids 3, 10, 7 sort as 3, 7, 10, and
						// with "Desc" as 10, 7, 3, where a string compare would put "10" before
						// "3".
						int o1 = lhs.getInt(sort_item);
						int o2 = rhs.getInt(sort_item);
						if (o1 > o2)
							i = 1;
						else if (o1 < o2)
							i = -1;
					}
				} catch (JSONException e) {
					// A missing or unreadable key leaves i at 0, so that pair counts as equal and
					// keeps its relative order.
					e.printStackTrace();
				}

				return i;
			}
		});

		// Reversing the ascending result gives descending order.
		if (sort_order.equals("Desc"))
			Collections.reverse(array);

		return array;
	}

	/**
	 * Unboxes a list of Integer into a new int array of the same length and order; a null element
	 * throws NullPointerException on unboxing.
	 */
	public static int[] convertIntegers(List<Integer> integers) {
		int[] ret = new int[integers.size()];
		Iterator<Integer> iterator = integers.iterator();
		for (int i = 0; i < ret.length; i++) {
			// The iterator walks the list once, so this is linear for both array lists and linked
			// lists.
			ret[i] = iterator.next().intValue();
		}
		return ret;
	}

	/**
	 * Shows the server message dialog with a "don't show again" box; closing it with the box
	 * ticked posts that choice to the server.
	 */
	private void afiseazaMesaj() {
		// Reset each time so a box ticked in an earlier dialog does not carry over.
		checkAfisare = false;
		LayoutInflater li = LayoutInflater.from(this);
		final View promptsViewAnunt = li.inflate(R.layout.mesaj_anunturi_dialog, null);
		AlertDialog.Builder alertDialogBuilderMesaj = new AlertDialog.Builder(this);
		alertDialogBuilderMesaj.setView(promptsViewAnunt);
		alertDialogBuilderMesaj.setTitle("Mesaj");
		alertDialogBuilderMesaj.setPositiveButton("Inchide fereastra", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag is read when the button is pressed, so only the final state of the box
				// counts.
				if (checkAfisare) {
					UpdateAfisareMesaj update_afisare_mesaj = new UpdateAfisareMesaj();
					update_afisare_mesaj.execute();
				}
			}
		});
		final AlertDialog alertDialogMesaj = alertDialogBuilderMesaj.create();
		alertDialogMesaj.show();
		alertDialogMesaj.setCanceledOnTouchOutside(false);

		// The listener is attached after show(); the checkbox already exists because the layout
		// was inflated before the dialog was built.
		chkNuAfisaMesaj = (CheckBox) promptsViewAnunt.findViewById(R.id.chkNuAfisaMesaj);
		chkNuAfisaMesaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked())
					checkAfisare = true;
				else
					checkAfisare = false;
			}
		});
	}

	/**
	 * Posts the user id with afisare=nu so the server can stop sending the message flag; the
	 * response is parsed only for logging.
	 */
	public class UpdateAfisareMesaj extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the response body, or the literal "null" on a non-200 answer or any I/O error,
		 * which onPostExecute checks before parsing.
		 */
		protected String doInBackground(Void... arg0) {
			try {

				// A new URL only throws MalformedURLException for a badly formed address.
				URL url = new URL(
						"https://www.anunturi-server.example/preview/android_la_pescuit/webservice/update_afisare_mesaj.php");
				// Form-encoded body; the id is inserted as it is.
				String postParameters = "uniqueID=" + uniqueID + "&afisare=nu";

				HttpURLConnection httpUrlConnection = (HttpURLConnection) url
						.openConnection();
				// Output must be enabled before getOutputStream, or the POST body cannot be
				// written.
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);

				// Connect and read each give up after 30 seconds, which ends up in the IOException
				// branch.
				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);

				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				// The body must be written and closed before getResponseCode, which sends the
				// request and waits for the answer.
				OutputStream os = new BufferedOutputStream(
						httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();

				// HttpsURLConnection.HTTP_OK is the inherited constant 200, so plain HTTP and
				// HTTPS answers are checked alike.
				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection
						.getResponseMessage();
				Log.d("Msg", "serverResponseCode = " + serverResponseCode
						+ ", serverResponseMessage = "
						+ serverResponseMessage);

				// Only a 200 answer has its body read; any other code returns the "null" marker.
				if (serverResponseCode == HttpsURLConnection.HTTP_OK) {
					InputStream responseStream = new BufferedInputStream(
							httpUrlConnection.getInputStream());

					BufferedReader responseStreamReader = new BufferedReader(
							new InputStreamReader(responseStream));
					// Lines are joined with "\n", so the body ends with one newline, which the
					// JSON parser ignores.
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((line = responseStreamReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					// The field is shared across calls, so it is reset before taking the new body.
					sResponse_mesaj = "";
					sResponse_mesaj = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				} else {
					// The string "null" is the failure marker; a body with exactly that text would
					// be treated the same way.
					sResponse_mesaj = "null";
				}

			} catch (MalformedURLException e) {
				// Each failure path sets the marker so doInBackground always returns a non-null
				// string.
				sResponse_mesaj = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_mesaj = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_mesaj = "null";
				e.printStackTrace();
			}

			return sResponse_mesaj;
		}

		/**
		 * Runs on the UI thread; success_mesaj and message_mesaj are only logged and nothing on
		 * screen changes.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);

			// The marker is compared as text, so result is never null here because doInBackground
			// always assigns it.
			if (!result.equals("null")) {

				int success_mesaj;
				String message_mesaj;

				try {

					// A body that is not JSON or lacks either key ends in the catch, which only
					// prints the stack trace.
					JSONObject JResponse_mesaj = new JSONObject(result);
					success_mesaj = JResponse_mesaj.getInt("success_mesaj");
					message_mesaj = JResponse_mesaj.getString("message_mesaj");

					Log.d("Msg", "success_mesaj = " + success_mesaj
							+ ", message_mesaj = " + message_mesaj);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				Log.d("Msg", "result = null : " + result);
		}
	}

	/**
	 * Loads the sponsored ads for the user and shows them in the second list; a failed request
	 * closes the activity after a toast.
	 */
	public class LoadSponsorizari extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute already runs on the UI thread, so the Runnable runs at once and the
			// overlay shows before the request starts.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
					relative_progress_bar.setVisibility(RelativeLayout.VISIBLE);
				}
			});
		}

		/**
		 * Posts the user id and returns the body or the "null" marker, following the same
		 * connection steps as the other tasks.
		 */
		protected String doInBackground(Void... arg0) {
			try {

				URL url = new URL(
						"https://www.anunturi-server.example/preview/android_la_pescuit/webservice/get_anunturi_sponsorizate.php");
				// Form-encoded body with the user id only.
				String postParameters = "uniqueID=" + uniqueID;

				HttpURLConnection httpUrlConnection = (HttpURLConnection) url
						.openConnection();
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);

				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);

				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				OutputStream os = new BufferedOutputStream(
						httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();

				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection
						.getResponseMessage();
				Log.d("Msg", "serverResponseCode = " + serverResponseCode
						+ ", serverResponseMessage = "
						+ serverResponseMessage);

				// Only a 200 answer has its body read; any other code gives the marker.
				if (serverResponseCode == HttpsURLConnection.HTTP_OK) {
					InputStream responseStream = new BufferedInputStream(
							httpUrlConnection.getInputStream());

					BufferedReader responseStreamReader = new BufferedReader(
							new InputStreamReader(responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((line = responseStreamReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					sResponse_sponsored = "";
					sResponse_sponsored = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				} else {
					// The marker makes onPostExecute show a toast and finish the activity.
					sResponse_sponsored = "null";
				}

			} catch (MalformedURLException e) {
				sResponse_sponsored = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_sponsored = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_sponsored = "null";
				e.printStackTrace();
			}

			return sResponse_sponsored;
		}

		/**
		 * Parses the sponsored response and fills and redraws the sponsored list when
		 * success_sponsored is 1; any other value leaves that list empty and not redrawn. The
		 * progress overlay is hidden at the end in every case except a finish, which still runs
		 * the hide step.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);

			// No usable answer closes the whole screen, not only the sponsored part, after the
			// toast.
			if (result.equals("null")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								Anunturi.this,
								"Aplicatia nu a primit raspuns de la server. Va rugam reincercati.",
								Toast.LENGTH_LONG).show();
						// finish() ends the activity after the current lifecycle step; the hide
						// step below still runs.
						finish();
					}
				});
			} else {

				int success_sponsored;
				String message_sponsored;

				JSONObject JResponse_sponsored;

				try {
					// Cleared again right before parsing so only entries from this response are
					// kept.
					clearListsSponsored();
					JResponse_sponsored = new JSONObject(result);
					success_sponsored = JResponse_sponsored
							.getInt(TAG_SUCCESS_SPONSORED);
					message_sponsored = JResponse_sponsored
							.getString("message_sponsored");

					// A missing "message_sponsored" key throws before this check, so both keys
					// must be present for anything to be shown.
					if (success_sponsored == 1) {
						anunturiArray_sponsored = JResponse_sponsored
								.getJSONArray(TAG_ANUNTURI_SPONSORED);
						for (int j = 0; j < anunturiArray_sponsored.length(); j++) {

							JSONObject c_sponsored = anunturiArray_sponsored
									.getJSONObject(j);
							String idAnunt_sponsored = c_sponsored
									.getString(TAG_ID_ANUNT_SPONSORED);
							String categorie_sponsored = c_sponsored
									.getString(TAG_CATEGORIE_SPONSORED);
							String tip_anunt_sponsored = c_sponsored
									.getString(TAG_TIP_ANUNT_SPONSORED);
							String titlu_sponsored = c_sponsored
									.getString(TAG_TITLU_SPONSORED);
							int pret_sponsored = c_sponsored
									.getInt(TAG_PRET_SPONSORED);
							String poza_sponsored = c_sponsored
									.getString(TAG_POZA_SPONSORED);
							String judet_sponsored = c_sponsored
									.getString(TAG_JUDET_SPONSORED);
							String data_sponsored = c_sponsored
									.getString(TAG_DATA_SPONSORED);

							String url_sponsored = "http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/"
									+ poza_sponsored;
							listAnuntID_sponsored.add(idAnunt_sponsored);
							listAnuntCategorie_sponsored
									.add(categorie_sponsored);
							listAnuntTip_sponsored.add(tip_anunt_sponsored);
							// Sponsored ads carry no favorite flag in the response, so each one is
							// stored as "no".
							listAnuntFavorite_sponsored.add(favorite_no);
							listAnuntTitlu_sponsored.add(titlu_sponsored);
							listAnuntPret_sponsored.add(pret_sponsored);
							listAnuntPoza_sponsored.add(url_sponsored);
							listAnuntJudet_sponsored.add(judet_sponsored);
							listAnuntData_sponsored.add(data_sponsored);
						}
						// Redraws only after the loop ends, so a JSON error part way shows nothing
						// new.
						displayArraySponsored();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Hides the overlay after any result, including a JSON error.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
					relative_progress_bar.setVisibility(RelativeLayout.GONE);
				}
			});
		}
	}

	/**
	 * Loads all ads for the user, stores them in anunturiArray, shows them newest id first and may
	 * show the server message dialog. The response's success value chooses the outcome: 1 shows
	 * the ads, 2 shows an empty-state notice, anything else shows a database error notice.
	 */
	public class LoadAnunturi extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
					relative_progress_bar.setVisibility(RelativeLayout.VISIBLE);
				}
			});
		}

		protected String doInBackground(Void... unsued) {
			try {

				URL url = new URL(
						"https://www.anunturi-server.example/preview/android_la_pescuit/webservice/anunturi.php");
				// Sends type as received in the intent; at this point the filter dialog has not
				// yet replaced it.
				String postParameters = "uniqueID=" + uniqueID + "&type=" + type;

				HttpURLConnection httpUrlConnection = (HttpURLConnection) url
						.openConnection();
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);

				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);

				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				OutputStream os = new BufferedOutputStream(
						httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();

				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection
						.getResponseMessage();
				Log.d("Msg", "serverResponseCode = " + serverResponseCode
						+ ", serverResponseMessage = "
						+ serverResponseMessage);

				// Only a 200 answer has its body read; other codes and exceptions give the "null"
				// marker.
				if (serverResponseCode == HttpsURLConnection.HTTP_OK) {
					InputStream responseStream = new BufferedInputStream(
							httpUrlConnection.getInputStream());

					BufferedReader responseStreamReader = new BufferedReader(
							new InputStreamReader(responseStream));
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
		 * Runs on the UI thread after the request; the marker "null" closes the activity, anything
		 * else is parsed as JSON.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Msg", "result = " + result);

			// With no answer the screen cannot show anything, so it closes after the toast.
			if (result.equals("null")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								Anunturi.this,
								"Aplicatia nu a primit raspuns de la server. Va rugam reincercati.",
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
			} else {

				int success;
				String message;

				JSONObject JResponse;

				try {

					// Cleared before parsing so the lists only hold ads from this response.
					clearLists();

					JResponse = new JSONObject(result);
					success = JResponse.getInt(TAG_SUCCESS);
					message = JResponse.getString("message");

					// A missing "message" key throws before this check and ends in the catch,
					// which only hides the overlay.
					if (success == 1) {
						noAnunturi = JResponse.getInt("noAnunturi");
						afisareMesaj = JResponse.getString("afisareMesaj");
						// Kept as the master array that every later sort, filter, search and
						// favorites view starts from.
						anunturiArray = JResponse
								.getJSONArray(TAG_ANUNTURI);
						array = new ArrayList<JSONObject>();
						// array is set to a new list first because sortJsonArray appends. The id
						// is compared as an integer, so with "Desc" the ad with the highest id is
						// shown first.
						array = sortJsonArray(TAG_ANUNT_ID, "Desc");
						JSONArray jsArray = new JSONArray(array);

						// Fills the parallel lists in the sorted order; anunturiArray itself keeps
						// the server order.
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject c = jsArray.getJSONObject(i);
							String idAnunt = c.getString(TAG_ANUNT_ID);
							String categorie = c.getString(TAG_CATEGORIE);
							String tip_anunt = c.getString(TAG_TIP_ANUNT);
							String stare_produs = c
									.getString(TAG_STARE_PRODUS);
							String titlu = c.getString(TAG_TITLU);
							int pret = c.getInt(TAG_PRET);
							String poza = c.getString(TAG_POZA);
							String judet = c.getString(TAG_JUDET);
							String data = c.getString(TAG_DATA);
							String favorit = c.getString(TAG_FAVORIT);

							String url = "http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/"
									+ poza;

							listAnuntID.add(idAnunt);
							listAnuntCategorie.add(categorie);
							listAnuntTip.add(tip_anunt);
							listAnuntStare.add(stare_produs);
							listAnuntFavorite.add(favorit);
							listAnuntTitlu.add(titlu);
							listAnuntPret.add(pret);
							listAnuntPoza.add(url);
							listAnuntJudet.add(judet);
							listAnuntData.add(data);
						}
						// The message dialog is shown over the list, which is drawn right after.
						if (afisareMesaj.equals("da"))
							afiseazaMesaj();
						displayArray();
					} else if (success == 2) {
						TextView mytitlu = (TextView) findViewById(R.id.afisareMesajSearchResultsAnunturi);
						mytitlu.setVisibility(TextView.VISIBLE);
						mytitlu.setText("Nu exista nici un anunt. Adauga tu unul folosind meniul de mai jos.");
						// The text size is read from a dimension resource in pixels, so the notice
						// uses the same size on every screen density as that resource.
						mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								(getResources()
										.getDimension(R.dimen.titlu_comentarii_font)));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
								relative_progress_bar
										.setVisibility(RelativeLayout.GONE);
							}
						});
						// The message flag is read here too, so the server message can appear even
						// with no ads.
						afisareMesaj = JResponse.getString("afisareMesaj");
						if (afisareMesaj.equals("da"))
							afiseazaMesaj();
					} else {
						// Any success value other than 1 or 2 shows a database error notice
						// instead of the list.
						TextView mytitlu = (TextView) findViewById(R.id.afisareMesajSearchResultsAnunturi);
						mytitlu.setVisibility(TextView.VISIBLE);
						mytitlu.setText("Nu s-a putut lua legatura cu baza de date. Va rugam reincercati.");
						mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								(getResources()
										.getDimension(R.dimen.titlu_comentarii_font)));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
								relative_progress_bar
										.setVisibility(RelativeLayout.GONE);
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed or incomplete answer leaves the lists empty and only hides the
					// progress overlay.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
							relative_progress_bar
									.setVisibility(RelativeLayout.GONE);
						}
					});
				}
			}
		}
	}
}
