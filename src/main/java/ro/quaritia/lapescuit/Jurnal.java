/*
 * Loads a signed-in user's fishing journal from a web service, shows it as a list, and lets the
 * user sort, filter, search, summarise, edit and delete entries. onCreate starts GetJurnalData,
 * which posts the user id, keeps the returned entries in arrayIntrariJurnal, draws them, and then
 * starts LoadTipuriPeste for the species list the edit dialog offers. Sort, filter, search and
 * summary all start from arrayIntrariJurnal, refill a set of parallel list fields in step, and
 * redraw through updateMyList or updateFiltrare. Edits and deletes post to the service in
 * background tasks and, when the reply reports success, fetch the whole journal again. A shared
 * progress overlay is shown before each request and hidden when its result has been handled.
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the adapter's edit and delete callbacks. The string they pass as position is used as an
 * entry's idItem: editIntrareJurnal matches it against each entry's idItem, and the delete request
 * sends it as the idItem form field.
 */
public class Jurnal extends Activity implements JurnalAdapter.JurnalAdapterCallback {

    /**
     * Body of the last journal fetch, or the literal string "null" when the request failed or the
     * status was not 200. onPostExecute tests for that exact text, not for a null reference, so a
     * reply whose body is literally "null" would be treated as a failure too.
     */
    private String sResponse;
    /**
     * Entry count reported by the server in intrari_jurnal. The summary, sort, filter and search
     * buttons open their dialogs only while it is above zero, otherwise they show a toast; the
     * summary also divides the total quantity by it, so it must be positive there.
     */
    private int noIntrariJurnal;

    private static final String TAG_POSTS_JURNAL = "posts_jurnal";
    /**
     * The whole journal exactly as last received, in server order. Sort, summary, filter, search,
     * edit and the cancel-all-filters button all read it instead of what is on screen, so a filter
     * never narrows a later search. It is null after a reply whose success_jurnal is not 1, which
     * is also when noIntrariJurnal becomes zero.
     */
    private JSONArray arrayIntrariJurnal = null;
    /**
     * Species array from the last successful LoadTipuriPeste reply; its nume_peste values are
     * copied into listTipuriPeste.
     */
    private JSONArray tipuriPeste = null;

    /**
     * Identity taken from the launching intent. uniqueID goes into the body of every request;
     * uniqueID and the two names are forwarded to MapsActivity on an item click.
     */
    private String uniqueID, firstName, lastName, signupDate;
    /**
     * data and type hold the filter dialog's chosen value and kind. The *_final fields hold the
     * entry chosen in editIntrareJurnal and s holds the species picked in its dialog;
     * UpdateJurnalTask reads them on a background thread after the OK button, so they must be set
     * before that task is started.
     */
    private String data, type, s, capturi_final, momeli_final, cantitate_final, alte_detalii_final, date_final, idItem_final, intrare_id_item, intrare_nume_balta, intrare_capturi, intrare_momeli;
    private String intrare_cantitate, intrare_alte_detalii, intrare_latitudine, intrare_longitudine, intrare_titlu_pozitie, intrare_data;
    /**
     * The *_pozitie_noua fields hold the edit dialog's quantity, bait and detail text at the
     * moment OK was pressed. finalPosition carries the idItem from the delete confirmation to
     * DeleteItemJurnalTask, which reads it when it builds its request.
     */
    private String cantitate_pozitie_noua, momeli_pozitie_noua, detalii_pozitie_noua, capturi_pozitie_noua, finalPosition;
    /**
     * sortValue starts as "Asc" and is reset to it whenever the sort dialog opens; sortJsonArray
     * reverses the order only for the exact text "Desc". The three sResponse_* fields use the same
     * "null" failure text as sResponse.
     */
    private String sResponse_delete, sResponse_update, filterValue, sortItem, sortValue = "Asc", numeBalta_final;

    /**
     * True after the filter dialog's OK button applied a filter; it makes the next filter dialog
     * show the cancel-all button. Sorting, searching and closing the summary set it back to false,
     * since each replaces whatever filtered view was on screen.
     */
    private boolean existingFilters = false;
    private static final String TAG_POSTS_TIPURI_PESTE = "posts_tipuri_peste";
    private String sResponse_tipuri_peste;

    /**
     * Lake name of every journal entry, filled only by the summary so it can count how often each
     * lake appears; clearLists empties it.
     */
    private ArrayList<String> listNume = new ArrayList<>();
    /**
     * Species names from the server, used as the choices of the edit dialog's multi-select
     * spinner. It stays empty until LoadTipuriPeste has finished at least once, and keeps its old
     * contents when a later load fails.
     */
    private ArrayList<String> listTipuriPeste = new ArrayList<>();
    /**
     * listIdItem through listDate are parallel lists: index i in each of the ten describes the
     * same entry. Every fill adds to all ten in one step and clearLists empties them together, so
     * their sizes stay equal and the arrays built from them line up for JurnalAdapter and for the
     * click handler.
     */
    private ArrayList<String> listIdItem = new ArrayList<>();
    private ArrayList<String> listNumeBalta = new ArrayList<>();
    private ArrayList<String> listCapturi = new ArrayList<>();
    private ArrayList<String> listMomeli = new ArrayList<>();
    private ArrayList<String> listCantitate = new ArrayList<>();
    private ArrayList<String> listLatitudine = new ArrayList<>();
    private ArrayList<String> listLongitudine = new ArrayList<>();
    private ArrayList<String> listAlteDetalii = new ArrayList<>();
    private ArrayList<String> listTitluPozitie = new ArrayList<>();
    private ArrayList<String> listDate = new ArrayList<>();
    /**
     * One element per species mention, taken by splitting each entry's capturi on commas, so a
     * species caught on three trips appears three times here.
     */
    private ArrayList<String> listTipPeste = new ArrayList<>();
    /**
     * listTipPeste and listBalti feed the filter spinners. updateMyList empties and refills them
     * from the whole journal; clearLists leaves them, so a filter or a search keeps every choice.
     * The HashSet in filterJurnal removes the repeats.
     */
    private ArrayList<String> listBalti = new ArrayList<>();
    /**
     * Sorted distinct species and lake names, rebuilt from listTipPeste and listBalti each time
     * the filter dialog opens; the two spinner adapters are built over these lists.
     */
    private ArrayList<String> arrayUniqueTipPeste = new ArrayList<>();
    private ArrayList<String> arrayUniqueNumeBalta = new ArrayList<>();
    /**
     * Working list filled by sortJsonArray. That method appends to it and returns it, so each
     * caller assigns a fresh ArrayList just before the call; otherwise every entry would appear
     * twice.
     */
    private ArrayList<JSONObject> array;

    /**
     * The list view and its adapter are looked up and replaced on every redraw; no adapter
     * survives from one redraw to the next.
     */
    ListView myListJurnal;
    JurnalAdapter myadapterJurnal;

    /**
     * Analytics tracker obtained from the application object; screen views are sent on resume and
     * an event on each button action.
     */
    private Tracker mTracker;
    private String name = "JurnalActivity";

    /**
     * Reads the user extras before anything else, because GetJurnalData's request body uses
     * uniqueID and is started at the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jurnal);

        Intent myIntent = getIntent();
        uniqueID = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");
        signupDate = myIntent.getStringExtra("signupDate");

        // The application object is cast to AppCrashReporting to reach its tracker, which onResume
        // needs before it sends the screen view.
        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();

        // Starts the load chain: GetJurnalData draws the journal and then starts LoadTipuriPeste.
        new GetJurnalData().execute();
    }

    // analytics
    @Override
    protected void onResume() {
        // Sends one screen view hit on every resume, including each return from MapsActivity.
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Hides the overlay that an item click shows just before it opens MapsActivity, so the
        // overlay is gone when the user comes back to this screen.
        RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        relative_progress_bar.setVisibility(View.GONE);
    }

    // clear the arrays
    private void clearLists() {
        // Empties the ten parallel lists and listNume and hides the search message, but keeps
        // listTipPeste and listBalti so the filter choices survive a filter or a search. Every
        // fill calls it first so new matches never mix with entries from the previous view.
        listIdItem.clear();
        listNumeBalta.clear();
        listCapturi.clear();
        listMomeli.clear();
        listCantitate.clear();
        listAlteDetalii.clear();
        listLatitudine.clear();
        listLongitudine.clear();
        listTitluPozitie.clear();
        listDate.clear();
        listNume.clear();

        // The message is hidden here so that it only stays visible when cautaJurnal, which calls
        // this first, finds no match and sets it again afterwards.
        TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResults);
        resultateSearchMsg.setText("");
        resultateSearchMsg.setVisibility(View.GONE);
    }

    /**
     * Finishes the activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    // edit and delete pressed
    @Override
    public void deletePressed(String position) {

        // Only logs the event and asks for confirmation; nothing is sent to the server until the
        // user answers yes in deleteIntrareJurnal.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Delete position")
                .build());

        deleteIntrareJurnal(position);
    }

    /**
     * Logs the event and opens the edit dialog for the entry whose idItem equals position.
     */
    @Override
    public void editPressed(String position) {

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Edit position")
                .build());

        editIntrareJurnal(position);
    }

    // populate the list
    private void updateFiltrare() {
        // Redraws the list from the parallel list fields as they currently stand, without reading
        // any JSON, so filterArray or cautaJurnal must fill those lists first. Unlike updateMyList
        // it leaves the filter spinner sources alone. The overlay shown by the caller is hidden
        // here.
        runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                relative_progress_bar.setVisibility(View.GONE);
            }
        });

        // The lists are copied into new arrays; the adapter and the click handler below index
        // these final arrays, so a later clearLists does not change what a click on this adapter
        // reads.
        final String[] cStrings = listIdItem.toArray(new String[listIdItem.size()]);
        final String[] iStrings = listNumeBalta.toArray(new String[listNumeBalta.size()]);
        final String[] bStrings = listCapturi.toArray(new String[listCapturi.size()]);
        final String[] nStrings = listMomeli.toArray(new String[listMomeli.size()]);
        final String[] jStrings = listCantitate.toArray(new String[listCantitate.size()]);
        final String[] kStrings = listAlteDetalii.toArray(new String[listAlteDetalii.size()]);
        final String[] oStrings = listLatitudine.toArray(new String[listLatitudine.size()]);
        final String[] pStrings = listLongitudine.toArray(new String[listLongitudine.size()]);
        final String[] rStrings = listTitluPozitie.toArray(new String[listTitluPozitie.size()]);
        final String[] gStrings = listDate.toArray(new String[listDate.size()]);

        myListJurnal = (ListView) findViewById(R.id.myListJurnal);

        myadapterJurnal = new JurnalAdapter(Jurnal.this, cStrings, iStrings, bStrings, nStrings, jStrings, kStrings, oStrings, pStrings, rStrings, gStrings);

        myadapterJurnal.setCallback(this);

        // A transparent drawable is used as the divider with height 20 pixels, which leaves an
        // empty gap between rows.
        Drawable drawable = ContextCompat.getDrawable(Jurnal.this, R.drawable.transperent_color);
        myListJurnal.setDivider(drawable);
        myListJurnal.setDividerHeight(20);

        myListJurnal.setAdapter(myadapterJurnal);

        // Copies the clicked row into the intrare_* fields and opens MapsActivity only when
        // neither coordinate equals the literal "nespecificata"; a row with either coordinate set
        // to that text does nothing on click.
        myListJurnal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intrare_id_item = cStrings[position];
                intrare_nume_balta = iStrings[position];
                intrare_capturi = bStrings[position];
                intrare_momeli = nStrings[position];
                intrare_cantitate = jStrings[position];
                intrare_alte_detalii = kStrings[position];
                intrare_latitudine = oStrings[position];
                intrare_longitudine = pStrings[position];
                intrare_titlu_pozitie = rStrings[position];
                intrare_data = gStrings[position];

                if (!intrare_latitudine.equals("nespecificata") && !intrare_longitudine.equals("nespecificata")) {

                    // The overlay stays up while MapsActivity starts and is hidden by onResume
                    // when this screen returns.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            relative_progress_bar.setVisibility(View.VISIBLE);
                        }
                    });
                    Intent mapIntent = new Intent(Jurnal.this, MapsActivity.class);
                    mapIntent.putExtra("balta_id", intrare_id_item);
                    mapIntent.putExtra("balta_nume", intrare_nume_balta);
                    mapIntent.putExtra("balta_lat", intrare_latitudine);
                    mapIntent.putExtra("balta_long", intrare_longitudine);
                    mapIntent.putExtra("balta_titlu", intrare_titlu_pozitie);
                    mapIntent.putExtra("balta_data", intrare_data);
                    mapIntent.putExtra("uniqueID", uniqueID);
                    mapIntent.putExtra("firstName", firstName);
                    mapIntent.putExtra("lastName", lastName);
                    startActivity(mapIntent);
                }
            }
        });
    }

    // display summary
    public void arataSumar(View v) {
        // Builds a summary dialog from the whole journal: the entry with the largest quantity, the
        // lake visited most often, and the mean quantity per trip. Closing the dialog redraws the
        // full journal sorted by lake name.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Arata sumar")
                .build());

        if (noIntrariJurnal > 0) {
            // clearLists also empties listNume, which the frequency count below needs to start
            // empty. The list on screen does not change here, because the adapter holds its own
            // arrays.
            clearLists();

            String numeBaltaSumar = "", cantitateSumar = "";

            double medie_peste = 0, suma_peste = 0, medie_peste_finala;
            int aparitii = 0;

            JSONObject c = null;
            String balta_aparitii = "";

            // Sorting by quantity in descending order puts the largest catch at index 0; the fresh
            // list is required because sortJsonArray appends to array.
            array = new ArrayList<>();
            array = sortJsonArray("cantitate", "Desc");

            JSONArray jsArray = new JSONArray(array);

            try {
                // Runs once and reads index 0 only, the entry with the highest quantity after the
                // descending sort.
                for (int i = 0; i < 1; i++) {
                    c = jsArray.getJSONObject(i);
                    numeBaltaSumar = c.getString("numeBalta");
                    cantitateSumar = c.getString("cantitate");
                }

                // Sums every quantity as an int; the mean is recomputed on each pass and only the
                // last value, total divided by noIntrariJurnal, is kept. Example: quantities 5, 3
                // and 10 with noIntrariJurnal 3 give a sum of 18 and a mean of 6.0.
                for (int i = 0; i < jsArray.length(); i++) {
                    c = jsArray.getJSONObject(i);
                    String numeBalta = c.getString("numeBalta");
                    int cantitate = c.getInt("cantitate");

                    listNume.add(numeBalta);

                    suma_peste = suma_peste + cantitate;
                    medie_peste = suma_peste / noIntrariJurnal;
                }

                // Counts each distinct lake in listNume and keeps the first one with a strictly
                // higher count; names A, B, A give A with 2. On a tie the winner is whichever name
                // the HashSet yields first, which has no fixed order.
                Set<String> unique = new HashSet<>(listNume);
                for (String key : unique) {
                    int c_aparitii = Collections.frequency(listNume, key);

                    if (c_aparitii > aparitii) {
                        aparitii = c_aparitii;
                        balta_aparitii = key;
                    }
                }
            } catch (JSONException e1) {
                // A JSONException stops the remaining steps, and the dialog still opens with
                // whatever values were reached before it.
                e1.printStackTrace();
            }

            // Mean rounded to two decimals, e.g. 20 Kg over 7 trips is 2.857142 and shows as 2.86.
            medie_peste_finala = round(medie_peste, 2);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Jurnal.this);

            alertDialogBuilder.setTitle("Sumar cont");

            alertDialogBuilder
                    .setMessage("  Ati fost la peste pana acum de " + noIntrariJurnal + " ori\n"
                            + " \n"
                            + "  Balta unde ati prins cea mai mare cantitate de peste este " + numeBaltaSumar + " (" + cantitateSumar + " Kg) \n"
                            + " \n"
                            + "  Balta unde ati pescuit de cele mai multe ori este " + balta_aparitii + " (" + aparitii + " ori)\n"
                            + " \n"
                            + "  Aveti o medie de  " + medie_peste_finala + " Kg de peste / partida de pescuit")
                    .setNeutralButton("Inchide fereastra", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                             // Closing redraws the full journal sorted by lake name; "ASC" is not
                             // the exact text "Desc", so the order is ascending. Any filter that
                             // was applied is dropped, which is why existingFilters is cleared.
                             array = new ArrayList<>();
                             array = sortJsonArray("numeBalta", "ASC");

                             JSONArray jsArray = new JSONArray(array);

                            existingFilters = false;
                            dialog.cancel();
                            updateMyList(jsArray);
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            Toast.makeText(Jurnal.this, "Nu exista salvari in jurnal", Toast.LENGTH_LONG).show();
        }
    }

    // round double
    public static double round(double value, int places) {
        // Rounds value to places decimals by scaling with 10 to the power places, rounding to the
        // nearest long with halves going up, and scaling back. Example: value 2.857 and places 2
        // give factor 100, 285.7 rounds to 286, result 2.86. Negative places throw
        // IllegalArgumentException.
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        long tmp = Math.round(value * factor);
        return (double) tmp / factor;
    }


    // sort journal
    public void sortJurnal(View v) {
        // Opens a dialog with a field spinner and an order radio group. The listeners only record
        // sortItem and sortValue; the OK button applies them to the whole journal and redraws it.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Sortare jurnal")
                .build());

        if (noIntrariJurnal > 0) {
            // Reset on each opening because the radio listener only fires on a change, so a dialog
            // where the order is never touched sorts ascending.
            sortValue = "Asc";
            LayoutInflater li = LayoutInflater.from(Jurnal.this);

            View promptsView = li.inflate(R.layout.spinner_sort_dialog, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    Jurnal.this);

            alertDialogBuilder.setView(promptsView);

            alertDialogBuilder.setTitle("Sorteaza dupa:");

            final AlertDialog alertDialog = alertDialogBuilder.create();

            // spinner
            Spinner mSpinner = (Spinner) promptsView.findViewById(R.id.mySpinner);

            // The spinner labels come from the sort_array_jurnal resource; the selection listener
            // maps them to JSON keys.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.sort_array_jurnal, android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    // Only the label "Cantitate peste" selects the numeric sort on cantitate;
                    // every other label sorts by lake name as text.
                    if (parent.getItemAtPosition(pos).toString().equals("Cantitate peste")) {
                        sortItem = "cantitate";
                    } else
                        sortItem = "numeBalta";
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            RadioGroup rGroup = (RadioGroup) promptsView.findViewById(R.id.radioGroupSortOrder);
            // sortValue becomes the checked button's text, so sortJsonArray reverses only when
            // that label reads exactly "Desc".
            rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                    RadioButton checkedRadioButton = (RadioButton) rGroup.findViewById(checkedId);
                    boolean isChecked = checkedRadioButton.isChecked();
                    if (isChecked) {
                        sortValue = checkedRadioButton.getText().toString();
                    }
                }
            });

            Button mButtonOk = (Button) promptsView.findViewById(R.id.buttonOk);
            Button mButtonCancel = (Button) promptsView.findViewById(R.id.buttonCancel);
            mButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            relative_progress_bar.setVisibility(View.VISIBLE);
                        }
                    });
                    // Sorts a fresh copy of the whole journal and redraws it; existingFilters is
                    // cleared because the sorted full journal replaces any filtered view.
                    array = new ArrayList<>();
                    array = sortJsonArray(sortItem, sortValue);

                    JSONArray jsArray = new JSONArray(array);
                    existingFilters = false;

                    alertDialog.cancel();
                    updateMyList(jsArray);
                }
            });
            mButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            // Touching outside does not close the dialog, so only the two buttons end it.
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
        } else
            Toast.makeText(Jurnal.this, "Nu exista salvari in jurnal", Toast.LENGTH_LONG).show();
    }

    // filter journal
    public void filterJurnal(View v) {
        // Opens a dialog to keep only entries that mention one species or one lake. The radio
        // buttons choose which spinner is visible and set type; picking from a spinner stores the
        // value in data and reveals OK. OK runs filterArray and then updateFiltrare; cancel-all
        // redraws arrayIntrariJurnal.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Filtrare jurnal")
                .build());

        if (noIntrariJurnal > 0) {
            // Defaults to the species filter, matching the spinner that is visible when the dialog
            // opens.
            type = "tipPeste";

            // The overlay is hidden before the dialog opens; filterArray shows it again when OK is
            // pressed.
            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
            relative_progress_bar.setVisibility(View.GONE);

            LayoutInflater liFilter = LayoutInflater.from(Jurnal.this);

            View promptsViewFilter = liFilter.inflate(R.layout.filter_jurnal, null);

            AlertDialog.Builder alertDialogBuilderFilter = new AlertDialog.Builder(
                    Jurnal.this);

            alertDialogBuilderFilter.setView(promptsViewFilter);

            alertDialogBuilderFilter.setTitle("Filtreaza dupa:");

            final AlertDialog alertDialogFilter = alertDialogBuilderFilter.create();

            // spinner
            final Spinner mySpinnerTipPeste = (Spinner) promptsViewFilter.findViewById(R.id.mySpinnerTipPeste);
            final Spinner mySpinnerNumeBalta = (Spinner) promptsViewFilter.findViewById(R.id.mySpinnerNumeBalta);

            mySpinnerTipPeste.setVisibility(View.VISIBLE);
            mySpinnerNumeBalta.setVisibility(View.GONE);

            final Button mButtonOkFilter = (Button) promptsViewFilter.findViewById(R.id.buttonOkFilter);
            Button mButtonCancelFilter = (Button) promptsViewFilter.findViewById(R.id.buttonCancelFilter);
            final Button mButtonCancelAllFilters = (Button) promptsViewFilter.findViewById(R.id.buttonCancelAllFilters);

            // OK stays hidden until a spinner reports a selection and sets data.
            mButtonOkFilter.setVisibility(View.GONE);

            // The cancel-all button is offered only when a filter is currently applied.
            if (existingFilters) {
                mButtonCancelAllFilters.setVisibility(View.VISIBLE);
            } else {
                mButtonCancelAllFilters.setVisibility(View.GONE);
            }

            RadioGroup rGroupFilter = (RadioGroup) promptsViewFilter.findViewById(R.id.radioGroupFilter);
            rGroupFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rGroupFilter, int checkedId) {
                    RadioButton checkedRadioButton = (RadioButton) rGroupFilter.findViewById(checkedId);
                    boolean isChecked = checkedRadioButton.isChecked();
                    if (isChecked) {
                        filterValue = checkedRadioButton.getText().toString();

                        // The radio labels are matched exactly; any other label leaves type and
                        // the visible spinner unchanged.
                        if (filterValue.equals("Tip peste")) {
                            mySpinnerTipPeste.setVisibility(View.VISIBLE);
                            mySpinnerNumeBalta.setVisibility(View.GONE);
                            type = "tipPeste";
                        }

                        if (filterValue.equals("Nume balta")) {
                            mySpinnerNumeBalta.setVisibility(View.VISIBLE);
                            mySpinnerTipPeste.setVisibility(View.GONE);
                            type = "numeleBaltii";
                        }
                    }
                }
            });

            // filter spinner populate
            Set<String> uniqueTipPeste = new HashSet<>(listTipPeste);
            // Distinct species from listTipPeste, sorted. The set is case-sensitive, so entries
            // "Crap, Caras" and "crap" give the three choices Caras, Crap and crap, uppercase
            // sorting before lowercase.
            arrayUniqueTipPeste.clear();

            for (String key : uniqueTipPeste) {
                arrayUniqueTipPeste.add(key);
            }
            Collections.sort(arrayUniqueTipPeste);

            ArrayAdapter<String> adapterTipPeste = new ArrayAdapter<String>(Jurnal.this, android.R.layout.simple_spinner_item, arrayUniqueTipPeste);
            adapterTipPeste.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mySpinnerTipPeste.setAdapter(adapterTipPeste);
            mySpinnerTipPeste.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Both spinners write the same data field, so the value used is whichever
                    // spinner reported last.
                    String selectedFilterItem = parent.getItemAtPosition(pos).toString();
                    data = selectedFilterItem;
                    mButtonOkFilter.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Distinct lake names from listBalti, sorted in the same case-sensitive way.
            Set<String> uniqueNumeBalta = new HashSet<>(listBalti);
            arrayUniqueNumeBalta.clear();

            for (String key : uniqueNumeBalta) {
                arrayUniqueNumeBalta.add(key);
            }
            Collections.sort(arrayUniqueNumeBalta);

            ArrayAdapter<String> adapterNumeBalta = new ArrayAdapter<String>(Jurnal.this, android.R.layout.simple_spinner_item, arrayUniqueNumeBalta);
            adapterNumeBalta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mySpinnerNumeBalta.setAdapter(adapterNumeBalta);
            mySpinnerNumeBalta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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

            mButtonOkFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // filterArray must fill the parallel lists before updateFiltrare draws them.
                    existingFilters = true;
                    filterArray(type, data);
                    alertDialogFilter.cancel();
                    updateFiltrare();
                }
            });

            mButtonCancelFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without redrawing, so whatever list is on screen stays as it is.
                    existingFilters = false;
                    alertDialogFilter.cancel();
                }
            });
            mButtonCancelAllFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the full journal in server order and rebuilds the filter spinner
                    // sources from it.
                    existingFilters = false;
                    alertDialogFilter.cancel();
                    updateMyList(arrayIntrariJurnal);
                }
            });

            alertDialogFilter.show();
            alertDialogFilter.setCanceledOnTouchOutside(false);
        } else
            Toast.makeText(Jurnal.this, "Nu exista salvari in jurnal", Toast.LENGTH_LONG).show();
    }

    // search journal
    public void searchJurnal(View v) {
        // Asks for a text and passes it to cautaJurnal. The search always runs over the whole
        // journal, and existingFilters is cleared because the result replaces any filter.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Cauta jurnal")
                .build());

        if (noIntrariJurnal > 0) {
            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
            // The overlay is hidden while the dialog is open; cautaJurnal shows it again once the
            // search starts.
            relative_progress_bar.setVisibility(View.GONE);

            View promptsViewSearch = LayoutInflater.from(this).inflate(R.layout.search_dialog_jurnal, null);

            AlertDialog.Builder alertDialogBuilderSearch = new AlertDialog.Builder(this);

            alertDialogBuilderSearch.setView(promptsViewSearch);
            alertDialogBuilderSearch.setTitle("Cauta in jurnal");

            alertDialogBuilderSearch.setPositiveButton("Cauta", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    existingFilters = false;
                    EditText searchJurnalInput = (EditText) promptsViewSearch.findViewById(R.id.searchText);
                    String searchJurnalTxt = searchJurnalInput.getText().toString();
                    cautaJurnal(searchJurnalTxt);
                }
            });

            AlertDialog alertDialogSearch = alertDialogBuilderSearch.create();
            alertDialogSearch.show();
            alertDialogSearch.setCanceledOnTouchOutside(false);
        } else
            Toast.makeText(Jurnal.this, "Nu exista salvari in jurnal", Toast.LENGTH_LONG).show();
    }

    // getting the json array
    class GetJurnalData extends AsyncTask<String, String, String> {
        /**
         * Shows the overlay before the journal request; it is hidden once the list is drawn or the
         * reply is handled.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relative_progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Posts uniqueID to the journal service and returns the body. Any failure, whether a
         * non-200 status, a malformed URL, a protocol error or another IOException, gives the
         * literal string "null" instead of throwing.
         */
        protected String doInBackground(String... args) {
            try {
                URL url;
                HttpURLConnection httpUrlConnection;

                url = new URL("https://www.jurnal-service.example/preview/android_la_pescuit/webservice/get_jurnal_details.php");

                // Form body with a single field, for example uniqueID=abc, sent as
                // application/x-www-form-urlencoded.
                String postParameters = "uniqueID=" + uniqueID;

                int serverResponseCode;

                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                // Connect and read timeouts of 30 seconds each; a timeout surfaces as an
                // IOException and therefore as "null".
                httpUrlConnection.setConnectTimeout(30 * 1000);
                httpUrlConnection.setReadTimeout(30 * 1000);

                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // The body is written as UTF-8 and the stream closed before getResponseCode, which
                // completes the request and reads the status line.
                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                serverResponseCode = httpUrlConnection.getResponseCode();
                final String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);

                // Only status 200 reads the body; each line is rejoined with a newline, and the
                // trailing newline does not stop the JSON parse below.
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                    String line;
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();

                    sResponse = "";
                    sResponse = stringBuilder.toString();
                    Log.d("Msg", "sResponse: " + sResponse);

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
         * Runs on the UI thread. A "null" result closes the activity with a toast; any other
         * result is parsed, and afterwards the species load always starts, even when parsing
         * failed.
         */
        protected void onPostExecute(final String result) {
            Log.d("Msg", "result = " + result);
            if (result.equals("null")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Jurnal.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } else {
                try {
                    // Expected reply: an int success_jurnal, a string message_jurnal, an int
                    // intrari_jurnal and an array posts_jurnal whose objects carry idItem,
                    // numeBalta, capturi, momeli, cantitate, alte_detalii, latitudine,
                    // longitudine, titlu_pozitie and date.
                    JSONObject JResponse = new JSONObject(result);
                    int success_jurnal = JResponse.getInt("success_jurnal");
                    // The message value is not used, but a missing key still throws a
                    // JSONException and sends control to the catch block.
                    JResponse.getString("message_jurnal");

                    if (success_jurnal == 1) {
                        noIntrariJurnal = JResponse.getInt("intrari_jurnal");
                        arrayIntrariJurnal = null;

                        arrayIntrariJurnal = JResponse.getJSONArray(TAG_POSTS_JURNAL);

                        myListJurnal = (ListView) findViewById(R.id.myListJurnal);
                        myListJurnal.setVisibility(View.VISIBLE);

                        // Draws the full journal in server order; updateMyList also hides the
                        // overlay.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateMyList(arrayIntrariJurnal);
                            }
                        });

                    } else {
                        // Any other success value is shown as an empty journal: the array is
                        // dropped, the count is zero so the action buttons only show a toast, and
                        // the list view is hidden.
                        arrayIntrariJurnal = null;
                        noIntrariJurnal = 0;

                        TextView mytitlu = (TextView) findViewById(R.id.mytitlujurnal);
                        mytitlu.setText("Nu exista salvari in jurnalul dvs.");

                        mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.titlu_comentarii_font));

                        myListJurnal = (ListView) findViewById(R.id.myListJurnal);
                        myListJurnal.setVisibility(View.GONE);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                relative_progress_bar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // On a parse error only the overlay is hidden; the list keeps whatever it
                    // showed before.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            relative_progress_bar.setVisibility(View.GONE);
                        }
                    });
                }

                // after the journal, load the fish types
                new LoadTipuriPeste().execute();
            }
        }
    }

    // sorting the json array
    private ArrayList sortJsonArray(final String sort_item, final String sort_order) {
        // Copies every entry of arrayIntrariJurnal into the field array, sorts it, and returns
        // that same list. It appends rather than replaces, so callers give array a fresh list
        // first. Entries that fail getJSONObject are skipped. Requires arrayIntrariJurnal to be
        // set, which the noIntrariJurnal checks in the callers ensure.
        JSONArray new_sort_array = new JSONArray();

        JSONArray sortArray = arrayIntrariJurnal;

        for (int i = 0; i < sortArray.length(); i++) {
            try {
                array.add(sortArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(array, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {

                int result = 0;

                try {
                    // cantitate is compared as an int, so quantities 10 and 9 order as 9 before
                    // 10, whereas comparing them as text would put "10" first.
                    if (sort_item.equals("cantitate")) {

                        int lhsValue = lhs.getInt(sort_item);
                        int rhsValue = rhs.getInt(sort_item);

                        if (lhsValue > rhsValue) {
                            result = 1;
                        } else if (lhsValue < rhsValue) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                    } else {
                        String leftValue = lhs.getString(sort_item);
                        String rightValue = rhs.getString(sort_item);

                        // Other keys compare as lowercased text, so "snagov" and "Snagov" count as
                        // equal and keep their relative order.
                        result = leftValue.toLowerCase().compareTo(rightValue.toLowerCase());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

        });

        // Collections.sort gives ascending order; the exact text "Desc" reverses it to descending,
        // while any other text, including "desc" or "ASC", stays ascending.
        if (sort_order.equals("Desc")) {
            Collections.reverse(array);
        }

        return array;
    }

    // filter the array
    private void filterArray(String type, String data) {
        // Refills the parallel lists with the entries of arrayIntrariJurnal that match data,
        // ignoring case. It does not redraw; the filter dialog's OK handler calls updateFiltrare
        // right after it.
        String compared_tip_peste, compared_nume_balta, existing_nume_balta;
        String idItem, numeBalta, capturi, momeli, cantitate, alte_detalii, latitudine, longitudine, titlu_pozitie, date;

        try {

            // Shown here and hidden again by updateFiltrare once the filtered list is drawn.
            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
            relative_progress_bar.setVisibility(View.VISIBLE);

            clearLists();

            JSONArray filterArray = new JSONArray();
            filterArray = arrayIntrariJurnal;

            for (int i = 0; i < filterArray.length(); i++) {

                JSONObject c_jurnal = filterArray.getJSONObject(i);

                idItem = c_jurnal.getString("idItem");
                numeBalta = c_jurnal.getString("numeBalta");
                capturi = c_jurnal.getString("capturi");
                momeli = c_jurnal.getString("momeli");
                cantitate = c_jurnal.getString("cantitate");
                alte_detalii = c_jurnal.getString("alte_detalii");
                latitudine = c_jurnal.getString("latitudine");
                longitudine = c_jurnal.getString("longitudine");
                titlu_pozitie = c_jurnal.getString("titlu_pozitie");
                date = c_jurnal.getString("date");

                if (type.equals("tipPeste")) {
                    compared_tip_peste = data.toLowerCase();
                    // Matching is by substring on the comma-separated catches: data "Crap" keeps
                    // an entry whose capturi is "Caras, Crap" and also one whose capturi contains
                    // a longer name that includes "Crap".
                    if (capturi.toLowerCase().contains(compared_tip_peste)) {

                        listIdItem.add(idItem);
                        listNumeBalta.add(numeBalta);
                        listCapturi.add(capturi);
                        listMomeli.add(momeli);
                        listCantitate.add(cantitate);
                        listAlteDetalii.add(alte_detalii);
                        listLatitudine.add(latitudine);
                        listLongitudine.add(longitudine);
                        listTitluPozitie.add(titlu_pozitie);
                        listDate.add(date);
                    }
                }

                if (type.equals("numeleBaltii")) {
                    compared_nume_balta = data.toLowerCase();
                    existing_nume_balta = numeBalta.toLowerCase();
                    // Either lake name may contain the other, so "Snagov" and "Lacul Snagov" match
                    // in both directions. An entry whose lake name is empty matches every value,
                    // because every string contains the empty string.
                    if (existing_nume_balta.contains(compared_nume_balta) || compared_nume_balta.contains(existing_nume_balta)) {
                        listIdItem.add(idItem);
                        listNumeBalta.add(numeBalta);
                        listCapturi.add(capturi);
                        listMomeli.add(momeli);
                        listCantitate.add(cantitate);
                        listAlteDetalii.add(alte_detalii);
                        listLatitudine.add(latitudine);
                        listLongitudine.add(longitudine);
                        listTitluPozitie.add(titlu_pozitie);
                        listDate.add(date);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the scan; the lists keep the entries matched before it.
            e.printStackTrace();
        }
    }

    // searching the journal
    private void cautaJurnal(String searchCriteria) {
        // Refills the parallel lists with entries whose lake name, catches, baits or other details
        // contain the search text, ignoring case, then redraws through updateFiltrare. Quantity,
        // coordinates, position title and date are not searched.
        String compared_nume_balta, compared_capturi, compared_momeli, compared_alte_detalii;
        String idItem, numeBalta, capturi, momeli, cantitate, alte_detalii, latitudine, longitudine, titlu_pozitie, date;
        String existingSearchCriteria;

        int number_search_results = 0;

        RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        relative_progress_bar.setVisibility(View.VISIBLE);

        // match against lake name, catches, baits and other details
        try {
            // Lowercased once here; the text shown in the no-result message is this lowercased
            // form.
            searchCriteria = searchCriteria.toLowerCase();

            clearLists();

            JSONArray filterArray = new JSONArray();
            filterArray = arrayIntrariJurnal;

            for (int i = 0; i < filterArray.length(); i++) {

                JSONObject c_jurnal = filterArray.getJSONObject(i);

                idItem = c_jurnal.getString("idItem");
                numeBalta = c_jurnal.getString("numeBalta");
                capturi = c_jurnal.getString("capturi");
                momeli = c_jurnal.getString("momeli");
                cantitate = c_jurnal.getString("cantitate");
                alte_detalii = c_jurnal.getString("alte_detalii");
                latitudine = c_jurnal.getString("latitudine");
                longitudine = c_jurnal.getString("longitudine");
                titlu_pozitie = c_jurnal.getString("titlu_pozitie");
                date = c_jurnal.getString("date");


                compared_nume_balta = numeBalta.toLowerCase();
                compared_capturi = capturi.toLowerCase();
                compared_momeli = momeli.toLowerCase();
                compared_alte_detalii = alte_detalii.toLowerCase();
                existingSearchCriteria = searchCriteria.toLowerCase();

                // Example: "viermi" keeps an entry whose momeli is "Viermi, porumb". An empty
                // search text keeps every entry, since every field contains the empty string.
                if (compared_nume_balta.contains(existingSearchCriteria) || compared_capturi.contains(existingSearchCriteria) ||
                        compared_momeli.contains(existingSearchCriteria) || compared_alte_detalii.contains(existingSearchCriteria)) {

                    number_search_results++;

                    listIdItem.add(idItem);
                    listNumeBalta.add(numeBalta);
                    listCapturi.add(capturi);
                    listMomeli.add(momeli);
                    listCantitate.add(cantitate);
                    listAlteDetalii.add(alte_detalii);
                    listLatitudine.add(latitudine);
                    listLongitudine.add(longitudine);
                    listTitluPozitie.add(titlu_pozitie);
                    listDate.add(date);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView resultateSearchMsg = (TextView) findViewById(R.id.afisareMesajSearchResults);
        // With no match the message is shown and the list is redrawn empty; with matches the
        // message stays hidden because clearLists hid it.
        if (number_search_results == 0) {
            resultateSearchMsg.setText("Nu am putut gasi nici o intrare in jurnal care sa contina \"" + searchCriteria + "\". Va rugam reincercati.");
            resultateSearchMsg.setVisibility(View.VISIBLE);
        }
        updateFiltrare();
    }

    // edit journal item
    public void editIntrareJurnal(String position) {
        // Finds the entry whose idItem equals position in arrayIntrariJurnal, copies it into the
        // *_final fields, and opens an edit dialog prefilled from them. The lake name is only
        // displayed and is sent back unchanged, as is the date.
        String idItem, numeBalta, capturi, momeli, cantitate, alte_detalii, latitudine, longitudine, titlu_pozitie, date;

        RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        // The overlay is hidden while the dialog is open; UpdateJurnalTask shows it when the
        // request starts.
        relative_progress_bar.setVisibility(View.GONE);

        try {
            JSONArray filterArray = new JSONArray();
            filterArray = arrayIntrariJurnal;

            for (int i = 0; i < filterArray.length(); i++) {
                JSONObject c_jurnal = filterArray.getJSONObject(i);

                idItem = c_jurnal.getString("idItem");
                numeBalta = c_jurnal.getString("numeBalta");
                capturi = c_jurnal.getString("capturi");
                momeli = c_jurnal.getString("momeli");
                cantitate = c_jurnal.getString("cantitate");
                alte_detalii = c_jurnal.getString("alte_detalii");
                latitudine = c_jurnal.getString("latitudine");
                longitudine = c_jurnal.getString("longitudine");
                titlu_pozitie = c_jurnal.getString("titlu_pozitie");
                date = c_jurnal.getString("date");

                // Every entry is scanned; with duplicate ids the last match found is the one kept.
                if (idItem.equals(position)) {
                    idItem_final = idItem;
                    numeBalta_final = numeBalta;
                    capturi_final = capturi;
                    momeli_final = momeli;
                    cantitate_final = cantitate;
                    alte_detalii_final = alte_detalii;
                    date_final = date;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LayoutInflater li = LayoutInflater.from(Jurnal.this);

        View promptsView = li.inflate(R.layout.edit_jurnal_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                Jurnal.this);

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder.setTitle("Editeaza intrarea din jurnal");

        final AlertDialog alertDialog = alertDialogBuilder.create();

        Button mButtonOk = (Button) promptsView.findViewById(R.id.buttonOkEditeazaPozitie);
        Button mButtonCancel = (Button) promptsView.findViewById(R.id.buttonCancelEditeazaPozitie);

        // The choices come from listTipuriPeste, loaded by LoadTipuriPeste after the journal. The
        // entry's catches are split on commas with any surrounding spaces, so "Crap , Caras"
        // preselects Crap and Caras.
        final MultiSelectionSpinner spinner = (MultiSelectionSpinner) promptsView.findViewById(R.id.mySpinnerCapturi);
        String[] tipuriPesteArray = listTipuriPeste.toArray(new String[listTipuriPeste.size()]);
        String[] capturi_existente = capturi_final.split("\\s*,\\s*");

        spinner.setItems(tipuriPesteArray);
        spinner.setSelection(capturi_existente);

        TextView textEditeazaNumeBalta = (TextView) promptsView.findViewById(R.id.textBaltaNume);
        EditText textEditeazaCantitate = (EditText) promptsView.findViewById(R.id.textEditeazaCantitate);
        EditText textEditeazaMomeli = (EditText) promptsView.findViewById(R.id.textEditeazaMomeli);
        EditText textEditeazaAlteDetalii = (EditText) promptsView.findViewById(R.id.textEditeazaAlteDetalii);

        textEditeazaNumeBalta.setText("Nume balta: " + numeBalta_final);
        textEditeazaCantitate.setText(cantitate_final);
        textEditeazaMomeli.setText(momeli_final);
        textEditeazaAlteDetalii.setText(alte_detalii_final);

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen species are read through getSelectedItemsAsString; an empty string
                // means nothing is selected.
                s = "";
                s = spinner.getSelectedItemsAsString();

                // The field values are read at click time, so edits made in the dialog are what
                // gets sent.
                EditText textEditeazaCantitate = (EditText) promptsView.findViewById(R.id.textEditeazaCantitate);
                EditText textEditeazaMomeli = (EditText) promptsView.findViewById(R.id.textEditeazaMomeli);
                EditText textEditeazaAlteDetalii = (EditText) promptsView.findViewById(R.id.textEditeazaAlteDetalii);

                cantitate_pozitie_noua = textEditeazaCantitate.getText().toString();
                momeli_pozitie_noua = textEditeazaMomeli.getText().toString();
                detalii_pozitie_noua = textEditeazaAlteDetalii.getText().toString();

                // At least one species, a quantity and a bait are required; the details field may
                // be empty. On a failed check the dialog stays open with a toast.
                if (s.equals("")) {
                    Toast.makeText(Jurnal.this, "Selectati macar un tip de peste", Toast.LENGTH_LONG).show();
                } else {
                    if (cantitate_pozitie_noua.equals("") || momeli_pozitie_noua.equals("")) {
                        Toast.makeText(Jurnal.this, "Campurile cantitate si momeli sunt obligatorii", Toast.LENGTH_SHORT).show();
                    } else {
                        // The task reads s and the *_pozitie_noua fields set just above, so they
                        // must be assigned before execute.
                        new UpdateJurnalTask().execute();
                        alertDialog.cancel();
                    }
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    // delete journal item
    public void deleteIntrareJurnal(final String position) {
        // Asks for confirmation; "Nu" has no listener and only closes the dialog.
        new AlertDialog.Builder(Jurnal.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Stergere intrare jurnal")
                .setMessage("Sunteti sigur ca doriti sa stergeti aceasta intrare din jurnal ?")
                .setPositiveButton("Da", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is stored in a field because DeleteItemJurnalTask reads it from
                        // there when it builds its request.
                        finalPosition = position;

                        new DeleteItemJurnalTask().execute();
                    }
                })
                .setNegativeButton("Nu", null)
                .show();
    }

    // update mylist
    private void updateMyList(JSONArray arrayIntrari) {
        // Rebuilds the parallel lists, listTipPeste and listBalti from the given array and draws
        // them. Every caller passes the full journal, either in server order or as a sorted copy,
        // so the filter spinner choices always come from all entries.
        String idItem, numeBalta, capturi, momeli, cantitate, alte_detalii, latitudine, longitudine, titlu_pozitie, date;
        String[] pesti_list;

        // The filter sources are cleared here, unlike in clearLists, because this method refills
        // them from the whole array.
        clearLists();
        listTipPeste.clear();
        listBalti.clear();

        try {
            for (int i = 0; i < arrayIntrari.length(); i++) {
                JSONObject c_jurnal = arrayIntrari.getJSONObject(i);

                idItem = c_jurnal.getString("idItem");
                numeBalta = c_jurnal.getString("numeBalta");
                capturi = c_jurnal.getString("capturi");
                momeli = c_jurnal.getString("momeli");
                cantitate = c_jurnal.getString("cantitate");
                alte_detalii = c_jurnal.getString("alte_detalii");
                latitudine = c_jurnal.getString("latitudine");
                longitudine = c_jurnal.getString("longitudine");
                titlu_pozitie = c_jurnal.getString("titlu_pozitie");
                date = c_jurnal.getString("date");

                listIdItem.add(idItem);
                listNumeBalta.add(numeBalta);
                listCapturi.add(capturi);
                listMomeli.add(momeli);
                listCantitate.add(cantitate);
                listAlteDetalii.add(alte_detalii);
                listLatitudine.add(latitudine);
                listLongitudine.add(longitudine);
                listTitluPozitie.add(titlu_pozitie);
                listDate.add(date);

                // Each species in the entry is added on its own: "Crap, Caras" adds Crap and
                // Caras, and an empty capturi adds one empty string, since splitting an empty
                // string yields one empty element.
                pesti_list = capturi.split("\\s*,\\s*");
                for (int j = 0; j < pesti_list.length; j++) {
                    listTipPeste.add(pesti_list[j]);
                }
                listBalti.add(numeBalta);
            }
        } catch (JSONException e) {
            // A JSONException stops the fill; the entries read before it are still drawn.
            e.printStackTrace();
        }
        // Snapshot arrays as in updateFiltrare; the click handler below behaves the same way as
        // that one.
        final String[] cStrings = listIdItem.toArray(new String[listIdItem.size()]);
        final String[] iStrings = listNumeBalta.toArray(new String[listNumeBalta.size()]);
        final String[] bStrings = listCapturi.toArray(new String[listCapturi.size()]);
        final String[] nStrings = listMomeli.toArray(new String[listMomeli.size()]);
        final String[] jStrings = listCantitate.toArray(new String[listCantitate.size()]);
        final String[] kStrings = listAlteDetalii.toArray(new String[listAlteDetalii.size()]);
        final String[] oStrings = listLatitudine.toArray(new String[listLatitudine.size()]);
        final String[] pStrings = listLongitudine.toArray(new String[listLongitudine.size()]);
        final String[] rStrings = listTitluPozitie.toArray(new String[listTitluPozitie.size()]);
        final String[] gStrings = listDate.toArray(new String[listDate.size()]);

        myListJurnal = (ListView) findViewById(R.id.myListJurnal);

        myadapterJurnal = new JurnalAdapter(Jurnal.this, cStrings, iStrings, bStrings, nStrings, jStrings, kStrings, oStrings, pStrings, rStrings, gStrings);

        myadapterJurnal.setCallback(this);

        Drawable drawable = ContextCompat.getDrawable(Jurnal.this, R.drawable.transperent_color);
        myListJurnal.setDivider(drawable);
        myListJurnal.setDividerHeight(20);

        myListJurnal.setAdapter(myadapterJurnal);

        myListJurnal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intrare_id_item = cStrings[position];
                intrare_nume_balta = iStrings[position];
                intrare_capturi = bStrings[position];
                intrare_momeli = nStrings[position];
                intrare_cantitate = jStrings[position];
                intrare_alte_detalii = kStrings[position];
                intrare_latitudine = oStrings[position];
                intrare_longitudine = pStrings[position];
                intrare_titlu_pozitie = rStrings[position];
                intrare_data = gStrings[position];

                if (!intrare_latitudine.equals("nespecificata") && !intrare_longitudine.equals("nespecificata")) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            relative_progress_bar.setVisibility(View.VISIBLE);
                        }
                    });
                    Intent mapIntent = new Intent(Jurnal.this, MapsActivity.class);
                    mapIntent.putExtra("balta_id", intrare_id_item);
                    mapIntent.putExtra("balta_nume", intrare_nume_balta);
                    mapIntent.putExtra("balta_lat", intrare_latitudine);
                    mapIntent.putExtra("balta_long", intrare_longitudine);
                    mapIntent.putExtra("balta_titlu", intrare_titlu_pozitie);
                    mapIntent.putExtra("balta_data", intrare_data);
                    mapIntent.putExtra("uniqueID", uniqueID);
                    mapIntent.putExtra("firstName", firstName);
                    mapIntent.putExtra("lastName", lastName);
                    startActivity(mapIntent);
                }
            }
        });

        // Hides the overlay once the new adapter is in place.
        runOnUiThread(new Runnable() {
            public void run() {
                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                relative_progress_bar.setVisibility(View.GONE);
            }
        });
    }

    // request for deleting the item
    private class DeleteItemJurnalTask extends AsyncTask<Void, Void, String> {
        /**
         * Shows the overlay before the delete request.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relative_progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Posts idItem and uniqueID to the delete endpoint and returns the body, or the literal
         * "null" on any failure or non-200 status, as in GetJurnalData.
         */
        protected String doInBackground(Void... unsued) {
            try {
                URL url;
                HttpURLConnection httpUrlConnection;

                url = new URL("https://www.jurnal-service.example/preview/android_la_pescuit/webservice/delete_item_jurnal.php");

                // Example body: idItem=42&uniqueID=abc; finalPosition was set by the confirmation
                // dialog before this task started.
                String postParameters = "idItem=" + finalPosition + "&uniqueID=" + uniqueID;

                int serverResponseCode;

                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                httpUrlConnection.setConnectTimeout(30 * 1000);
                httpUrlConnection.setReadTimeout(30 * 1000);

                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                serverResponseCode = httpUrlConnection.getResponseCode();
                final String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);

                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                    String line;
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();

                    sResponse_delete = "";
                    sResponse_delete = stringBuilder.toString();
                    Log.d("Msg", "sResponse_delete: " + sResponse_delete);

                    responseStream.close();
                    httpUrlConnection.disconnect();
                } else {
                    sResponse_delete = "null";
                }

            } catch (final MalformedURLException e) {
                sResponse_delete = "null";
                e.printStackTrace();
            } catch (final ProtocolException e) {
                sResponse_delete = "null";
                e.printStackTrace();
            } catch (final IOException e) {
                sResponse_delete = "null";
                e.printStackTrace();
            }
            return sResponse_delete;
        }

        /**
         * A parsed reply with success_delete 0 only shows the server message; any other value
         * shows it and reloads the journal, which redraws the list without the deleted entry.
         */
        protected void onPostExecute(final String result) {
            Log.d("Msg", "result = " + result);
            if (result.equals("null")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Jurnal.this, "Intrarea din jurnal nu a putut fi stearsa", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                try {
                    JSONObject JResponse = new JSONObject(result);
                    int success_delete = JResponse.getInt("success_delete");
                    String message_delete = JResponse.getString("message_delete");

                    if (success_delete == 0) {
                        Log.d("Msg", "success_delete = 0: " + success_delete + ", message_delete: " + message_delete);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                relative_progress_bar.setVisibility(View.GONE);
                            }
                        });
                        Toast.makeText(Jurnal.this, message_delete, Toast.LENGTH_LONG).show();
                    } else {
                        Log.d("Msg", "success_delete = 1: " + success_delete + ", message_delete: " + message_delete);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                relative_progress_bar.setVisibility(View.GONE);
                            }
                        });
                        Toast.makeText(Jurnal.this, message_delete, Toast.LENGTH_LONG).show();
                        // The reload also resets noIntrariJurnal and reloads the species list,
                        // because GetJurnalData chains LoadTipuriPeste.
                        new GetJurnalData().execute();
                    }

                } catch (final Exception e) {
                    // Catches every exception, including a reply that is not JSON or lacks a key,
                    // and reports that the entry was not deleted.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            relative_progress_bar.setVisibility(View.GONE);
                        }
                    });
                    Toast.makeText(Jurnal.this, "Intrarea din jurnal nu a fost stearsa", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // request to update journal item
    private class UpdateJurnalTask extends AsyncTask<Void, Void, String> {
        /**
         * Shows the overlay before the update request.
         */
        protected void onPreExecute() {
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relative_progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Posts the edited entry to the update endpoint and returns the body, or the literal
         * "null" on any failure or non-200 status.
         */
        protected String doInBackground(Void... unsued) {
            try {
                URL url;
                HttpURLConnection httpUrlConnection;

                url = new URL("https://www.jurnal-service.example/preview/android_la_pescuit/webservice/update_jurnal.php");

                // The free-text fields are URL-encoded as UTF-8 so commas, spaces and ampersands
                // in them keep the form body intact, e.g. "Crap, Caras" goes as Crap%2C+Caras;
                // idItem, uniqueID and date_final are appended as they are.
                String postParameters = "idItem=" + idItem_final +
                        "&numeBalta=" + URLEncoder.encode(numeBalta_final, "UTF-8") +
                        "&uniqueID=" + uniqueID +
                        "&capturi_final=" + URLEncoder.encode(s, "UTF-8") +
                        "&momeli_final=" + URLEncoder.encode(momeli_pozitie_noua, "UTF-8") +
                        "&cantitate_final=" + URLEncoder.encode(cantitate_pozitie_noua, "UTF-8") +
                        "&alte_detalii_final=" + URLEncoder.encode(detalii_pozitie_noua, "UTF-8") +
                        "&date_final=" + date_final;

                int serverResponseCode;

                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                httpUrlConnection.setConnectTimeout(30 * 1000);
                httpUrlConnection.setReadTimeout(30 * 1000);

                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                serverResponseCode = httpUrlConnection.getResponseCode();
                final String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode2 = " + serverResponseCode + ", serverResponseMessage2 = " + serverResponseMessage);

                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                    String line;
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();

                    sResponse_update = "";
                    sResponse_update = stringBuilder.toString();
                    responseStream.close();
                    httpUrlConnection.disconnect();
                } else {
                    sResponse_update = "null";
                }

            } catch (final MalformedURLException e) {
                sResponse_update = "null";
                e.printStackTrace();
            } catch (final ProtocolException e) {
                sResponse_update = "null";
                e.printStackTrace();
            } catch (final IOException e) {
                sResponse_update = "null";
                e.printStackTrace();
            }
            return sResponse_update;
        }

        /**
         * A parsed reply with success_update 0 only shows the server message; any other value
         * shows it and reloads the journal so the edited entry is drawn from the server's copy.
         */
        protected void onPostExecute(final String result) {
            Log.d("Msg", "result = " + result);
            if (result.equals("null")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Jurnal.this, "Intrarea din jurnal nu a putut fi actualizata.", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                try {
                    JSONObject JResponse = new JSONObject(result);
                    int success_update = JResponse.getInt("success_update");
                    String message_update = JResponse.getString("message_update");

                    if (success_update == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                relative_progress_bar.setVisibility(View.GONE);
                            }
                        });
                        Toast.makeText(Jurnal.this, message_update, Toast.LENGTH_LONG).show();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                                relative_progress_bar.setVisibility(View.GONE);
                            }
                        });
                        Toast.makeText(Jurnal.this, message_update, Toast.LENGTH_LONG).show();
                        new GetJurnalData().execute();
                    }

                } catch (final Exception e) {
                    // Catches every exception, including a reply that is not JSON or lacks a key,
                    // and reports that the entry was not updated.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                            relative_progress_bar.setVisibility(View.GONE);
                        }
                    });
                    Toast.makeText(Jurnal.this, "Intrarea din jurnal nu a fost actualizata", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // load species of fish
    public class LoadTipuriPeste extends AsyncTask<Void, Void, String> {
        /**
         * Shows the overlay before the species request.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relative_progress_bar.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Posts uniqueID to the species endpoint and returns the body, or the literal "null" on
         * any failure or non-200 status, like the other tasks.
         */
        protected String doInBackground(Void... arg0) {
            try {
                URL url;
                HttpURLConnection httpUrlConnection;

                url = new URL("https://www.jurnal-service.example/preview/android_la_pescuit/webservice/get_pesti.php");

                String postParameters = "uniqueID=" + uniqueID;

                int serverResponseCode;

                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);

                httpUrlConnection.setConnectTimeout(30 * 1000);
                httpUrlConnection.setReadTimeout(30 * 1000);

                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
                os.write(postParameters.toString().getBytes("UTF-8"));
                os.flush();
                os.close();

                serverResponseCode = httpUrlConnection.getResponseCode();
                final String serverResponseMessage = httpUrlConnection.getResponseMessage();
                Log.d("Msg", "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);

                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                    String line;
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    responseStreamReader.close();

                    sResponse_tipuri_peste = "";
                    sResponse_tipuri_peste = stringBuilder.toString();
                    responseStream.close();
                    httpUrlConnection.disconnect();
                } else {
                    sResponse_tipuri_peste = "null";
                }

            } catch (final MalformedURLException e) {
                sResponse_tipuri_peste = "null";
                e.printStackTrace();
            } catch (final ProtocolException e) {
                sResponse_tipuri_peste = "null";
                e.printStackTrace();
            } catch (final IOException e) {
                sResponse_tipuri_peste = "null";
                e.printStackTrace();
            }
            return sResponse_tipuri_peste;
        }

        /**
         * A "null" result closes the activity as a failed journal load does. Otherwise, when
         * success_tipuri_peste is 1, listTipuriPeste is replaced by every nume_peste in
         * posts_tipuri_peste.
         */
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            Log.d("Msg", "result = " + result);
            if (result.equals("null")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(Jurnal.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } else {
                try {
                    JSONObject JResponse = new JSONObject(result);
                    int success_tipuri_peste = JResponse.getInt("success_tipuri_peste");
                    // Read only so that a reply without message_tipuri_peste fails the parse; its
                    // value is not used.
                    JResponse.getString("message_tipuri_peste");

                    if (success_tipuri_peste == 1) {
                        tipuriPeste = JResponse.getJSONArray(TAG_POSTS_TIPURI_PESTE);
                        // Cleared only on success, so a failed or unsuccessful reply leaves the
                        // previous species list in place for the edit dialog.
                        listTipuriPeste.clear();
                        for (int i = 0; i < tipuriPeste.length(); i++) {

                            JSONObject ct_peste = tipuriPeste.getJSONObject(i);
                            String numePeste = ct_peste.getString("nume_peste");

                            listTipuriPeste.add(numePeste);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every path, including the "null" one, so the overlay is always hidden when
            // this task ends.
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout relative_progress_bar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                    relative_progress_bar.setVisibility(View.GONE);
                }
            });
        }
    }
}
