/*
 * Walks the fishing journal through the app's screens. An entry is written from a lake's page via
 * the journal form, then the journal list is checked for order, summary, sorting, filtering,
 * search, editing, deletion and opening the map. Tests seed the journal and locations tables
 * directly, reuse the lakes the Store already holds, and drive dialogs through their own views.
 * Lists reload asynchronously, so helpers wait for the hidden overlay or a new adapter before
 * reading rows. rows() flattens the list into a short text so a whole ordering compares in one
 * assertion.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ro.quaritia.backend.Store;

public class JournalTest extends AppTest {

    private static final String LAKE_A = "Balta Snagov";
    private static final String LAKE_B = "Lacul Cernica";

    @Test
    public void addEntryForLakeWithSavedPlace() throws Exception {
        // Uses the first lake the Store already holds, so the lakes table must not be empty after
        // reset.
        JSONObject lake = Store.table("lakes").get(0);
        String name = lake.getString("nume_balta");
        // A saved place for DEVICE at that lake; the form later offers it and takes its
        // coordinates, title and date.
        Store.table("locations").add(new JSONObject().put("id", "1").put("uniqueID", DEVICE).put("numeBalta", name)
                .put("latitudine", "45.1").put("longitudine", "25.2").put("titlu", "Ponton").put("data", "01-05-2026"));
        ArrayList<String> fish = new ArrayList<>();
        JSONArray pesti = lake.getJSONArray("pesti");
        for (int i = 0; i < pesti.length(); i++) {
            fish.add(pesti.getJSONObject(i).getString("nume_peste"));
        }
        Intent details = extras("actual_balta_id", lake.getString("id_balta"), "actual_balta_nume", name,
                "actual_balta_favorita", "nu", "actual_balta_judet", lake.getString("judet_balta"),
                "actual_balta_localitate", lake.getString("localitate_balta"), "actual_balta_lat", lake.getString("lat_balta"),
                "actual_balta_long", lake.getString("long_balta"), "stars", "0", "uniqueID", DEVICE, "firstName", "Ion", "lastName", "Pop");
        // The lake's fish names travel as listTipuriPeste, so the form's catch choices come from
        // this lake.
        details.putStringArrayListExtra("listTipuriPeste", fish);
        DetaliiBalta lakeScreen = open(DetaliiBalta.class, details);
        GridView grid = lakeScreen.findViewById(R.id.gridview);
        // A grid adapter marks the lake page as loaded before the journal button is pressed.
        waitFor(() -> grid.getAdapter() != null);
        lakeScreen.scrieInJurnal(null);
        // Robolectric records started activities without launching them, so the form is opened
        // from the recorded intent.
        CompleteazaJurnal form = open(CompleteazaJurnal.class, started(lakeScreen));

        form.trimiteJurnal(null);
        assertEquals("Selectati macar un tip de peste", toast());
        MultiSelectionSpinner spinner = form.findViewById(R.id.mySpinnerCapturi);
        spinner.performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the first two fish; with catches set, bait becomes the next required field.
        choices.getListView().performItemClick(null, 0, 0);
        choices.getListView().performItemClick(null, 1, 1);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.trimiteJurnal(null);
        assertEquals("Campul momeli este obligatoriu", toast());

        ((EditText) form.findViewById(R.id.momeli_nade)).setText("porumb");
        ((EditText) form.findViewById(R.id.cantitate_peste)).setText("7");
        ((EditText) form.findViewById(R.id.observatiiCapturi)).setText("vant slab");
        ((Spinner) form.findViewById(R.id.mySpinnerCompleteazaJurnal)).setSelection(1);
        EditText date = form.findViewById(R.id.data_pescuit);
        // Choosing position 1, the saved place, fills the date from it and shows its coordinates
        // below the spinner.
        waitFor(() -> date.getText().toString().equals("01-05-2026"));
        assertEquals("Latitudine: 45.1\nLongitudine: 25.2",
                ((TextView) form.findViewById(R.id.detalii_spinner_jurnal)).getText().toString());
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MAY is month 4 counted from zero, yet the field shows 12-05-2026 with a
        // one-based, zero-padded month.
        picker.updateDate(2026, Calendar.MAY, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> date.getText().toString().equals("12-05-2026"));

        form.trimiteJurnal(null);
        waitFor(form::isFinishing);
        assertEquals("Datele au fost adaugate in jurnal", toast());
        JSONObject row = Store.where("journal", "uniqueID", DEVICE).get(0);
        // The two ticked fish are joined by ", "; the coordinates and title come from the place,
        // and the date from the picker.
        assertEquals(name + "|" + fish.get(0) + ", " + fish.get(1) + "|porumb|7|vant slab|45.1|25.2|Ponton|12-05-2026",
                String.join("|", row.getString("numeBalta"), row.getString("capturi"), row.getString("momeli"),
                        row.getString("cantitate"), row.getString("alte_detalii"), row.getString("latitudine"),
                        row.getString("longitudine"), row.getString("titlu_pozitie"), row.getString("date")));
    }

    @Test
    public void journalListsEntriesNewestFirstAndSummarises() throws Exception {
        seedThree();
        Jurnal journal = openJournal();
        // Newest first: entries 3, 2 and 1, dated 03, 02 and 01-05-2026, give quantities 9, 10, 4;
        // the other device's 50 never shows.
        assertEquals(LAKE_A + " 9; " + LAKE_B + " 10; " + LAKE_A + " 4", rows(journal));
        View first = row(journal, 0);
        assertEquals("Capturi: Caras, Crap", text(first, R.id.jurnalCapturi));
        assertEquals("Momeli: boilies", text(first, R.id.jurnalMomeli));
        assertEquals("Alte detalii: dimineata", text(first, R.id.jurnalAlteDetalii));
        // With latitude nespecificata, the position shows that word instead of coordinates.
        assertEquals("Pozitie: nespecificata", text(first, R.id.jurnalPozitie));
        assertEquals("Data: 03-05-2026", text(first, R.id.jurnalData));

        journal.arataSumar(null);
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(summary).getMessage().toString();
        // Only DEVICE's three entries count: Cernica has the largest single catch, 10, and Snagov
        // appears twice. The average (4 + 10 + 9) / 3 = 7.666... prints as 7.67 after the doubled
        // space.
        assertTrue(message, message.contains("de 3 ori"));
        assertTrue(message, message.contains("cea mai mare cantitate de peste este " + LAKE_B + " (10 Kg)"));
        assertTrue(message, message.contains("de cele mai multe ori este " + LAKE_A + " (2 ori)"));
        assertTrue(message, message.contains("medie de  7.67 Kg"));
        // The neutral button closes the summary, and afterwards the list reads 9, 4, 10: both
        // Snagov entries before Cernica's.
        summary.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !summary.isShowing());
        assertEquals(LAKE_A + " 9; " + LAKE_A + " 4; " + LAKE_B + " 10", rows(journal));
    }

    @Test
    public void emptyJournalSaysSoAndOffersNoActions() {
        Store.table("journal").add(entry(1, "another-device", LAKE_A, "Crap", "5"));
        Jurnal journal = open(Jurnal.class, journalExtras());
        TextView title = journal.findViewById(R.id.mytitlujurnal);
        // Waits for the message and the hidden overlay together, so the checks below see the
        // finished load.
        waitFor(() -> "Nu exista salvari in jurnalul dvs.".equals(title.getText().toString()) && loaded(journal));
        assertEquals(View.GONE, journal.findViewById(R.id.myListJurnal).getVisibility());
        // Sorting an empty journal answers with a toast.
        journal.sortJurnal(null);
        assertEquals("Nu exista salvari in jurnal", toast());
    }

    @Test
    public void sortFilterAndSearch() throws Exception {
        seedThree();
        Jurnal journal = openJournal();

        sort(journal, "Cantitate peste", "Desc");
        assertEquals(LAKE_B + " 10; " + LAKE_A + " 9; " + LAKE_A + " 4", rows(journal));
        // Ascending gives 4, 9, 10, so quantities compare as numbers; as text, "10" would sort
        // before "4".
        sort(journal, "Cantitate peste", "Asc");
        assertEquals(LAKE_A + " 4; " + LAKE_A + " 9; " + LAKE_B + " 10", rows(journal));
        // "Lacul Cernica" sorts after "Balta Snagov", so descending by name starts with Cernica's
        // 10.
        sort(journal, "Nume balta", "Desc");
        assertTrue(rows(journal).startsWith(LAKE_B + " 10"));

        filter(journal, "Tip peste", "Somn");
        assertEquals(LAKE_B + " 10", rows(journal));
        journal.filterJurnal(null);
        // The clear-all button shows while a filter is active; clearing it restores the default
        // newest-first list.
        View clear = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonCancelAllFilters);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(LAKE_A + " 9; " + LAKE_B + " 10; " + LAKE_A + " 4", rows(journal));
        filter(journal, "Nume balta", LAKE_A);
        assertEquals(LAKE_A + " 9; " + LAKE_A + " 4", rows(journal));

        // The upper-case query still finds entry 3's "Caras, Crap", so matching ignores case.
        search(journal, "CARAS");
        assertEquals(LAKE_A + " 9", rows(journal));
        search(journal, "stiuca");
        // No match empties the list, and the message quotes the query.
        assertEquals("", rows(journal));
        assertEquals("Nu am putut gasi nici o intrare in jurnal care sa contina \"stiuca\". Va rugam reincercati.",
                ((TextView) journal.findViewById(R.id.afisareMesajSearchResults)).getText().toString());
    }

    @Test
    public void editThenDeleteAnEntry() throws Exception {
        Store.table("journal").add(entry(1, DEVICE, LAKE_A, "Crap", "4"));
        Store.table("journal").add(entry(2, DEVICE, LAKE_B, "Somn", "10"));
        // Newest first, so row 1 is entry 1: Snagov, Crap, 4.
        Jurnal journal = openJournal();

        row(journal, 1).findViewById(R.id.jurnalEdit).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        MultiSelectionSpinner fish = edit.findViewById(R.id.mySpinnerCapturi);
        assertEquals("Crap", fish.getSelectedItemsAsString());
        assertEquals("Nume balta: " + LAKE_A, ((TextView) edit.findViewById(R.id.textBaltaNume)).getText().toString());
        fish.performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = choices.getListView();
        // Finds Caras by its label, since its position depends on the fish list the dialog offers.
        for (int i = 0; i < items.getCount(); i++) {
            if ("Caras".equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText quantity = edit.findViewById(R.id.textEditeazaCantitate);
        // An empty quantity is refused with a toast; the same dialog is then reused with valid
        // values.
        quantity.setText("");
        edit.findViewById(R.id.buttonOkEditeazaPozitie).performClick();
        assertEquals("Campurile cantitate si momeli sunt obligatorii", toast());
        quantity.setText("6");
        ((EditText) edit.findViewById(R.id.textEditeazaMomeli)).setText("viermi");
        ((EditText) edit.findViewById(R.id.textEditeazaAlteDetalii)).setText("seara");
        // The screen installs a new adapter after reloading, so a different instance marks the
        // refreshed list.
        ListAdapter before = list(journal).getAdapter();
        edit.findViewById(R.id.buttonOkEditeazaPozitie).performClick();
        waitFor(() -> list(journal).getAdapter() != before && loaded(journal));
        assertEquals("Intrarea din jurnal a fost actualizata", toast());
        View changed = row(journal, 1);
        // Crap was already selected and Caras added, yet the catches read "Caras, Crap".
        assertEquals("Capturi: Caras, Crap", text(changed, R.id.jurnalCapturi));
        assertEquals("Cantitate: 6 Kg", text(changed, R.id.jurnalCantitate));
        assertEquals("Momeli: viermi", text(changed, R.id.jurnalMomeli));
        assertEquals("Alte detalii: seara", text(changed, R.id.jurnalAlteDetalii));

        // Row 0 is Cernica's entry 2; after confirming, only the edited Snagov entry with 6 Kg
        // remains, both in the list and in the Store.
        row(journal, 0).findViewById(R.id.jurnalDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sunteti sigur ca doriti sa stergeti aceasta intrare din jurnal ?", shadowOf(confirm).getMessage().toString());
        ListAdapter shown = list(journal).getAdapter();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(journal).getAdapter() != shown && loaded(journal));
        assertEquals("Intrarea din jurnal a fost stearsa", toast());
        assertEquals(LAKE_A + " 6", rows(journal));
        assertEquals(1, Store.table("journal").size());
    }

    @Test
    public void tapOnEntryWithPlaceOpensTheMap() throws Exception {
        Store.table("journal").add(entry(1, DEVICE, LAKE_A, "Crap", "4"));
        // Only entry 2 gets coordinates and a title; being newest, it is row 0.
        Store.table("journal").add(entry(2, DEVICE, LAKE_B, "Somn", "10")
                .put("latitudine", "45.1").put("longitudine", "25.2").put("titlu_pozitie", "Ponton"));
        Jurnal journal = openJournal();
        ListView list = list(journal);
        View placed = row(journal, 0);
        assertEquals("Pozitie: 45.1, 25.2", text(placed, R.id.jurnalPozitie));
        // The arrow shows only on rows with a place, matching which taps open the map.
        assertEquals(View.VISIBLE, placed.findViewById(R.id.jurnalArrow).getVisibility());
        assertEquals(View.GONE, row(journal, 1).findViewById(R.id.jurnalArrow).getVisibility());

        // Tapping the row without a place starts nothing.
        list.performItemClick(row(journal, 1), 1, 1);
        assertNull(started(journal));
        list.performItemClick(placed, 0, 0);
        Intent map = started(journal);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the entry's id, lake, coordinates, title, date and the device id.
        assertEquals("2|" + LAKE_B + "|45.1|25.2|Ponton|02-05-2026|" + DEVICE, String.join("|",
                map.getStringExtra("balta_id"), map.getStringExtra("balta_nume"), map.getStringExtra("balta_lat"),
                map.getStringExtra("balta_long"), map.getStringExtra("balta_titlu"), map.getStringExtra("balta_data"),
                map.getStringExtra("uniqueID")));
    }

    /**
     * The date is "0" + id, so ids 1 to 9 give 01-05-2026 to 09-05-2026, while id 10 would give
     * 010-05-2026. A JSONException is rethrown as AssertionError so callers need no throws clause.
     */
    private static JSONObject entry(int id, String user, String lake, String fish, String quantity) {
        try {
            return new JSONObject().put("idItem", String.valueOf(id)).put("uniqueID", user).put("numeBalta", lake)
                    .put("capturi", fish).put("momeli", "boilies").put("cantitate", quantity).put("alte_detalii", "dimineata")
                    .put("latitudine", "nespecificata").put("longitudine", "nespecificata")
                    .put("titlu_pozitie", "nespecificat").put("date", "0" + id + "-05-2026");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void seedThree() {
        List<JSONObject> journal = Store.table("journal");
        journal.add(entry(1, DEVICE, LAKE_A, "Crap", "4"));
        journal.add(entry(2, DEVICE, LAKE_B, "Somn", "10"));
        journal.add(entry(3, DEVICE, LAKE_A, "Caras, Crap", "9"));
        // Another device's entry, with the largest quantity, checks that the journal and its
        // summary leave out other users.
        journal.add(entry(4, "another-device", LAKE_B, "Somn", "50"));
    }

    private static Intent journalExtras() {
        return extras("uniqueID", DEVICE, "firstName", "Ion", "lastName", "Pop", "signupDate", "01-06-2026");
    }

    /** The journal as MainActivity opens it, once its entries and the fish types are in. */
    private static Jurnal openJournal() {
        Jurnal journal = open(Jurnal.class, journalExtras());
        waitFor(() -> list(journal).getAdapter() != null && loaded(journal));
        return journal;
    }

    private static boolean loaded(Jurnal journal) {
        return journal.findViewById(R.id.relative_progress_bar).getVisibility() == View.GONE;
    }

    private static ListView list(Jurnal journal) {
        return journal.findViewById(R.id.myListJurnal);
    }

    private static View row(Jurnal journal, int position) {
        ListView list = list(journal);
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "lake quantity", joined by "; ". */
    private static String rows(Jurnal journal) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(journal).getAdapter().getCount(); i++) {
            View row = row(journal, i);
            // Keeps the lake name after its "Nume balta: " prefix and only the digits of the
            // quantity: "Cantitate: 6 Kg" becomes 6, and a quantity of 6.5 would read 65.
            rows.add(text(row, R.id.jurnalNumeBalta).substring("Nume balta: ".length()) + " "
                    + text(row, R.id.jurnalCantitate).replaceAll("\\D", ""));
        }
        return String.join("; ", rows);
    }

    private static void sort(Jurnal journal, String by, String order) {
        journal.sortJurnal(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        choose(dialog.findViewById(R.id.mySpinner), by);
        radio(dialog.findViewById(R.id.radioGroupSortOrder), order).performClick();
        // This must run before OK is pressed, or OK would read the earlier spinner choice.
        shadowOf(Looper.getMainLooper()).idle(); // the spinner reports its choice at layout
        dialog.findViewById(R.id.buttonOk).performClick();
    }

    private static void filter(Jurnal journal, String by, String value) {
        journal.filterJurnal(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        radio(dialog.findViewById(R.id.radioGroupFilter), by).performClick();
        // Each criterion has its own value spinner.
        choose(dialog.findViewById(by.equals("Tip peste") ? R.id.mySpinnerTipPeste : R.id.mySpinnerNumeBalta), value);
        View ok = dialog.findViewById(R.id.buttonOkFilter);
        // OK appears only once the choice is reported, so the test waits for it rather than
        // clicking at once.
        waitFor(() -> ok.getVisibility() == View.VISIBLE);
        ok.performClick();
    }

    private static void search(Jurnal journal, String text) {
        journal.searchJurnal(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.searchText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before rows are read.
        waitFor(() -> !dialog.isShowing());
    }

    /** Selects the item with that text; the spinner reports it at its next layout. */
    private static void choose(Spinner spinner, String item) {
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches on the toString of each adapter item and takes the first equal one.
            if (item.equals(adapter.getItem(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    private static RadioButton radio(ViewGroup group, String label) {
        // Searches only the direct children of the group.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton && label.equals(((RadioButton) child).getText().toString())) {
                return (RadioButton) child;
            }
        }
        throw new AssertionError(label + " not offered");
    }
}
