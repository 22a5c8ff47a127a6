/*
 * Tests the lake screens: the list of lakes, the sponsored list above it, and the detail screen a
 * row opens. Each test opens the list through a launch intent for the device's user. It waits
 * until both lists are built, then drives the sort, filter, search and favourite dialogs and reads
 * the rows back through the adapters. The private helpers at the end wrap these dialog steps. Rows
 * added to Store tables before a screen opens change what that screen loads. Lists reload only
 * when a screen is opened again or resumed, so most tests call lista() again after a change.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ro.quaritia.backend.Store;

public class LakesTest extends AppTest {

    /**
     * Expected order of the main list by rating, highest first, as loaded with no sort, filter or
     * search applied; other tests reverse it or compare against it after clearing filters.
     */
    private static final List<String> BEST_FIRST = Arrays.asList("Lacul Mihailesti", "Balta Snagov",
            "Balta Paulesti", "Lacul Cernica", "Balta Comana", "Lacul Bucov");

    /**
     * Both sponsorship rows belong to other user IDs. Bucov's runs for one more day, while
     * Cernica's ended a day ago, so only Bucov gains a sponsored place from them. Comana appears
     * in the sponsored list through the lake data itself.
     */
    @Test
    public void listShowsBestRatedFirstAndSponsoredAbove() throws Exception {
        Store.table("sponsorships").add(new JSONObject().put("uniqueID", "seed-user-1").put("numeBalta", "Lacul Bucov")
                .put("expiryTime", String.valueOf(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS)));
        Store.table("sponsorships").add(new JSONObject().put("uniqueID", "seed-user-2").put("numeBalta", "Lacul Cernica")
                .put("expiryTime", String.valueOf(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)));
        MainActivity main = open(MainActivity.class, user());
        // The menu handler ignores its view argument here, so null is enough. The intent it
        // started is then used to open the list, so the list gets exactly the extras the menu
        // sends.
        main.listare_balti(null);
        ListareBalti lakes = open(ListareBalti.class, started(main));
        waitFor(() -> lakes.list != null && lakes.listSponsored != null);

        assertEquals(Arrays.asList("Lacul Bucov", "Balta Comana"), names(lakes.listSponsored));
        assertEquals(BEST_FIRST, names(lakes.list));
        View first = row(lakes.list, 0);
        assertEquals("Judet: Giurgiu", text(first, R.id.judet));
        assertEquals("Localitate: Mihailesti", text(first, R.id.localitate));
        assertEquals("Taxa: 45 RON", text(first, R.id.taxa));
        assertEquals(5.0f, ((RatingBar) first.findViewById(R.id.balta_rating)).getRating(), 0.01);
        // Row 5 is the last lake in the rating order, and it shows an empty rating bar.
        assertEquals(0f, ((RatingBar) row(lakes.list, 5).findViewById(R.id.balta_rating)).getRating(), 0.01);
        ImageView thumb = row(lakes.list, 5).findViewById(R.id.image);
        // Thumbnails load after the row is built, so the test polls until the image view has a
        // drawable instead of checking it at once.
        waitFor(() -> thumb.getDrawable() != null);
    }

    @Test
    public void sortsByNameFeeAndRating() {
        // Each sort() call reopens the sort dialog on the same screen, so the calls below run in
        // sequence on one list.
        ListareBalti lakes = lista();
        assertEquals(Arrays.asList("Balta Comana", "Balta Paulesti", "Balta Snagov", "Lacul Bucov", "Lacul Cernica",
                "Lacul Mihailesti"), sort(lakes, "Nume", "Asc"));
        assertEquals(Arrays.asList("Balta Comana", "Balta Paulesti", "Balta Snagov", "Lacul Mihailesti", "Lacul Cernica",
                "Lacul Bucov"), sort(lakes, "Taxa", "Desc"));
        List<String> worstFirst = new ArrayList<>(BEST_FIRST);
        Collections.reverse(worstFirst);
        // A null item makes choose() pick the option that is neither name nor fee, so these two
        // calls sort by rating. Ascending gives the exact reverse of BEST_FIRST.
        assertEquals(worstFirst, sort(lakes, null, "Asc"));
        assertEquals(BEST_FIRST, sort(lakes, null, "Desc"));
        // After the last sort, row 0 is Lacul Mihailesti. The click starts the detail screen with
        // the full fish-type list as an extra, in alphabetical order.
        lakes.list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Amur", "Biban", "Caras", "Crap", "Platica", "Salau", "Somn", "Stiuca"),
                started(lakes).getStringArrayListExtra("listTipuriPeste"));
    }

    @Test
    public void filtersByCountyOrLocalityAndClearsFilters() {
        ListareBalti lakes = lista();
        AlertDialog filter = filter(lakes);
        // The clear-all button is hidden while no filter is active.
        assertEquals(View.GONE, filter.findViewById(R.id.buttonCancelAllFilters).getVisibility());
        // The county spinner offers each county once, sorted alphabetically.
        assertEquals(Arrays.asList("Giurgiu", "Ilfov", "Prahova"), items(filter.findViewById(R.id.mySpinnerJudet)));
        choose(filter.findViewById(R.id.mySpinnerJudet), "Prahova");
        filter.findViewById(R.id.buttonOkFilter).performClick();
        assertEquals(Arrays.asList("Balta Paulesti", "Lacul Bucov"), names(lakes.list));

        filter = filter(lakes);
        // Switching the radio button to locality before choosing swaps which spinner applies.
        // Balta Snagov is in Ilfov, not Prahova, so getting it back shows the locality filter
        // replaced the county one instead of narrowing it.
        check(filter, "Localitate");
        choose(filter.findViewById(R.id.mySpinnerLocalitate), "Snagov");
        filter.findViewById(R.id.buttonOkFilter).performClick();
        assertEquals(Arrays.asList("Balta Snagov"), names(lakes.list));

        filter = filter(lakes);
        View clear = filter.findViewById(R.id.buttonCancelAllFilters);
        // With a filter now active, the dialog shows the clear button, and clicking it restores
        // the full rating order.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(BEST_FIRST, names(lakes.list));
    }

    @Test
    public void showsOnlyTheUsersFavourites() throws Exception {
        // This favourite belongs to another user ID, so the device's favourites view must still
        // come out empty.
        Store.table("lake_favorites").add(new JSONObject().put("uniqueID", "seed-user-1").put("numeBalta", "Balta Snagov"));
        ListareBalti lakes = lista();
        lakes.showFavorite(null);
        assertEquals(new ArrayList<String>(), names(lakes.list));
        // message() also asserts the message view is visible.
        assertEquals("Nu aveti nici o balta adaugata la favorite.", message(lakes));

        // Favourites are read when the list opens, so a fresh list is opened after adding the
        // device's own row.
        Store.table("lake_favorites").add(new JSONObject().put("uniqueID", DEVICE).put("numeBalta", "Lacul Cernica"));
        ListareBalti again = lista();
        // In BEST_FIRST order, row 3 is Lacul Cernica and shows the star. Row 1, Balta Snagov, is
        // only another user's favourite, so it has none.
        assertEquals(View.VISIBLE, row(again.list, 3).findViewById(R.id.steaFav).getVisibility());
        assertEquals(View.GONE, row(again.list, 1).findViewById(R.id.steaFav).getVisibility());
        again.showFavorite(null);
        assertEquals(Arrays.asList("Lacul Cernica"), names(again.list));
        assertEquals(View.GONE, again.findViewById(R.id.afisareMesajSearchResults).getVisibility());
    }

    @Test
    public void searchesByPartOfTheName() {
        ListareBalti lakes = lista();
        // Upper-case input still matches, so matching ignores case. The expected order is not the
        // rating order, so the assertion also fixes the order search returns.
        search(lakes, "LACUL");
        assertEquals(Arrays.asList("Lacul Cernica", "Lacul Bucov", "Lacul Mihailesti"), names(lakes.list));
        assertEquals(View.GONE, lakes.findViewById(R.id.afisareMesajSearchResults).getVisibility());
        // "nag" matches the middle of Snagov, a lake the previous search had left out, so each
        // search runs over all lakes, not over the last result.
        search(lakes, "nag");
        assertEquals(Arrays.asList("Balta Snagov"), names(lakes.list));
        search(lakes, "Pastrav");
        assertEquals(new ArrayList<String>(), names(lakes.list));
        // The no-result message quotes the search text in lower case.
        assertEquals("Nu am putut gasi nici o balta a carei nume sa contina \"pastrav\". Va rugam reincercati.",
                message(lakes));
    }

    @Test
    public void opensALakeWithItsDetailsFishOddsAndPicture() {
        ListareBalti lakes = lista();
        // Row 1 of the rating order is Balta Snagov.
        DetaliiBalta lake = detalii(lakes, lakes.list, 1);
        assertEquals("Balta Snagov", text(lake, R.id.actual_balta_nume));
        assertEquals("Judet: Ilfov", text(lake, R.id.actual_balta_judet));
        assertEquals("Localitate: Snagov", text(lake, R.id.actual_balta_localitate));
        assertEquals("La iesirea din Snagov spre Ghermanesti", text(lake, R.id.actual_balta_localizare));
        assertEquals("Taxa: 50 RON / zi / 2 lansete", text(lake, R.id.actual_balta_taxa));
        assertEquals(4.5f, ((RatingBar) lake.findViewById(R.id.balta_rating)).getRating(), 0.01);
        assertEquals("Nr. voturi: 2", text(lake, R.id.actual_balta_voturi));
        assertEquals("Zilnic 06:00 - 20:00", text(lake, R.id.actual_balta_program));
        assertEquals("Maxim 2 lansete. Pestele se elibereaza.", text(lake, R.id.actual_balta_regulament));
        assertEquals("Parcare pazita si toalete.", text(lake, R.id.actual_balta_informatii));
        assertEquals("Acces noaptea: Nu", text(lake, R.id.actual_balta_acces_noapte));
        assertTrue(text(lake, R.id.voturi_tipuri_peste).contains("de la 20 utilizatori"));
        // Each fish cell joins its name text with its percentage text, so "Crap - 60%" is the name
        // followed by " - 60%". Odds are shown here because the fish data comes from 20 users.
        assertEquals(Arrays.asList("Crap - 60%", "Caras - 30%"), fish(lake));
        ImageView big = lake.findViewById(R.id.big_image);
        // The large picture also arrives after the screen is shown, so it is polled like the
        // thumbnail.
        waitFor(() -> big.getDrawable() != null);

        // The sponsored list's rows open the detail screen too; Comana is checked with its own
        // fish split and rating.
        DetaliiBalta sponsored = detalii(lakes, lakes.listSponsored, 0);
        assertEquals("Balta Comana", text(sponsored, R.id.actual_balta_nume));
        assertEquals(Arrays.asList("Crap - 50%", "Somn - 25%", "Salau - 25%"), fish(sponsored));
        assertEquals(2.5f, ((RatingBar) sponsored.findViewById(R.id.balta_rating)).getRating(), 0.01);
    }

    @Test
    public void fewFishReportsListEveryFishWithoutOdds() {
        ListareBalti lakes = lista();
        // Row 3 is Lacul Cernica, whose fish data comes from only 5 users.
        DetaliiBalta lake = detalii(lakes, lakes.list, 3);
        assertEquals("Lacul Cernica", text(lake, R.id.actual_balta_nume));
        // With so few reports the percentage views are empty, so fish() returns bare names. The
        // title also changes to a plain heading.
        assertEquals(Arrays.asList("Crap", "Caras"), fish(lake));
        assertEquals("Tipuri de peste: ", text(lake, R.id.titlu_descriere));
        assertTrue(text(lake, R.id.voturi_tipuri_peste).contains("exista date de la 5 utilizatori"));
    }

    @Test
    public void detailsCarryTheUsersJournalAndPlacesForTheLake() throws Exception {
        // One place for this device and one for another user on the same lake; only the device's
        // own place may be passed on.
        Store.table("locations").add(new JSONObject().put("id", "1").put("uniqueID", DEVICE).put("numeBalta", "Balta Snagov")
                .put("latitudine", "44.70").put("longitudine", "26.18").put("titlu", "Ponton 3").put("data", "02-06-2026"));
        Store.table("locations").add(new JSONObject().put("id", "2").put("uniqueID", "seed-user-1")
                .put("numeBalta", "Balta Snagov").put("titlu", "Altul").put("data", "02-06-2026"));
        // The journal entry for the device on Balta Snagov.
        Store.table("journal").add(new JSONObject().put("idItem", "1").put("uniqueID", DEVICE).put("numeBalta", "Balta Snagov")
                .put("capturi", "Crap").put("momeli", "Porumb").put("cantitate", "3").put("date", "02-06-2026"));
        ListareBalti lakes = lista();
        DetaliiBalta lake = detalii(lakes, lakes.list, 1);
        lake.scrieInJurnal(null);
        // The places reach the next screen as one JSON array string. The stored "data" field comes
        // out under the key "date".
        JSONArray locatii = new JSONArray(started(lake).getStringExtra("intrariLocatii"));
        assertEquals(1, locatii.length());
        assertEquals("Ponton 3", locatii.getJSONObject(0).getString("titlu"));
        assertEquals("02-06-2026", locatii.getJSONObject(0).getString("date"));
        lake.writecomment(null);
        // The journal entries travel the same way, under their own extra.
        JSONArray jurnal = new JSONArray(started(lake).getStringExtra("intrariJurnal"));
        assertEquals("Porumb", jurnal.getJSONObject(0).getString("momeli"));

        DetaliiBalta other = detalii(lakes, lakes.list, 0);
        other.scrieInJurnal(null);
        // Lacul Mihailesti has no places for this device, and the extra is then the literal string
        // "null", not a missing extra.
        assertEquals("null", started(other).getStringExtra("intrariLocatii"));
    }

    @Test
    public void addsAndRemovesAFavouriteAfterConfirmation() {
        ListareBalti first = lista();
        DetaliiBalta lake = detalii(first, first.list, 1);
        View add = lake.findViewById(R.id.addFavorites);
        assertEquals(View.VISIBLE, add.getVisibility());
        // Both add and remove ask first, so nothing changes until confirm() presses the positive
        // button. The toast shows the store call finished.
        lake.addToFavorites(add);
        confirm();
        waitFor(() -> "Balta a fost adaugata la Favorite".equals(toast()));
        // After adding, the add button hides and the favourite marker shows on the same screen.
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.VISIBLE, lake.findViewById(R.id.arata_fav).getVisibility());
        // A new list is opened to see the stored favourite, since the old list does not reload by
        // itself.
        ListareBalti lakes = lista();
        lakes.showFavorite(null);
        assertEquals(Arrays.asList("Balta Snagov"), names(lakes.list));

        // The remove runs on the same detail screen that added the favourite, and the add button
        // comes back.
        lake.removeFromFavorites(lake.findViewById(R.id.removeFavorites));
        confirm();
        waitFor(() -> "Balta a fost stearsa de la Favorite".equals(toast()));
        assertEquals(View.VISIBLE, add.getVisibility());
        lakes = lista();
        lakes.showFavorite(null);
        assertEquals(new ArrayList<String>(), names(lakes.list));
    }

    @Test
    public void listKeepsWorkingWithNoSponsoredLakesAndWhenTheirCallFails() throws Exception {
        // Comana is marked not sponsored before the screen opens, so the sponsored list has no
        // lakes at the start.
        JSONObject comana = Store.where("lakes", "nume_balta", "Balta Comana").get(0).put("sponsored", false);
        // An ActivityController is used instead of open() so the test can pause and resume the
        // same screen later.
        ActivityController<ListareBalti> screen = Robolectric.buildActivity(ListareBalti.class, user()).setup();
        ListareBalti lakes = screen.get();
        View overlay = lakes.findViewById(R.id.relative_progress_bar);
        // The progress overlay hides only after loading ends, so the test waits for both the list
        // and the overlay.
        waitFor(() -> lakes.list != null && overlay.getVisibility() == View.GONE);
        lakes.showFavorite(null);
        assertEquals("Nu aveti nici o balta adaugata la favorite.", message(lakes));
        search(lakes, "nag");
        assertEquals(Arrays.asList("Balta Snagov"), names(lakes.list));

        // back on the list, the sponsored call alone fails: the stand-in cannot build a row without a thumb
        comana.put("sponsored", true).remove("thumb_balta");
        // Pause and resume make the screen load again. The test expects only the sponsored load to
        // fail, since the lake flagged as sponsored has no thumbnail.
        screen.pause().resume();
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals("Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", toast());
        // The failure shows a toast but leaves the screen open, and the searched list still holds
        // Balta Snagov.
        assertFalse(lakes.isFinishing());
        assertEquals(Arrays.asList("Balta Snagov"), names(lakes.list));
    }

    private static ListareBalti lista() {
        ListareBalti lakes = open(ListareBalti.class, user());
        // Both lists are filled after loading, so callers can read either one at once.
        waitFor(() -> lakes.list != null && lakes.listSponsored != null);
        return lakes;
    }

    /** Clicks a row of a lake list and opens the lake with the extras the click started it with. */
    private static DetaliiBalta detalii(ListareBalti lakes, ListView list, int position) {
        // The row's position is passed as its id as well. The intent the click starts is then used
        // to open the detail screen.
        list.performItemClick(null, position, position);
        DetaliiBalta lake = open(DetaliiBalta.class, started(lakes));
        // Details load in the background; the hidden progress overlay marks them as shown.
        waitFor(() -> lake.findViewById(R.id.relative_progress_bar).getVisibility() == View.GONE);
        return lake;
    }

    private static View row(AdapterView<?> list, int position) {
        // Asks the adapter for a new view with no recycled view, so every call binds the row again
        // from current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row's lake name is the text of its R.id.nume view.
            names.add(text(row(list, i), R.id.nume));
        }
        return names;
    }

    private static List<String> fish(DetaliiBalta lake) {
        List<String> fish = new ArrayList<>();
        AdapterView<?> grid = lake.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = row(grid, i);
            fish.add(text(cell, R.id.numePeste) + text(cell, R.id.procentPeste));
        }
        return fish;
    }

    private static String message(ListareBalti lakes) {
        TextView view = lakes.findViewById(R.id.afisareMesajSearchResults);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** Selects the item (null: the one that is neither "Nume" nor "Taxa") as the user does. */
    private static void choose(Spinner spinner, String item) {
        List<String> items = items(spinner);
        int position = items.indexOf(item);
        for (int i = 0; item == null && i < items.size(); i++) {
            // For a null item the loop keeps the last index that is neither "Nume" nor "Taxa". For
            // a named item the loop does not run and indexOf gives the position.
            position = items.get(i).equals("Nume") || items.get(i).equals("Taxa") ? position : i;
        }
        spinner.setSelection(position);
        // The condition is already true, so this call is kept only for what waitFor does before it
        // checks.
        waitFor(() -> true);
    }

    private static void check(AlertDialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, so only radio buttons
        // whose text is exactly the label are clicked.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(text)) {
                v.performClick();
            }
        }
        waitFor(() -> true);
    }

    private static List<String> sort(ListareBalti lakes, String item, String order) {
        // The handler ignores its view argument. The sort dialog it shows is picked up through
        // dialog().
        lakes.sortBalti(null);
        AlertDialog dialog = dialog();
        // The field is chosen before the order radio button, then OK applies both.
        choose(dialog.findViewById(R.id.mySpinner), item);
        check(dialog, order);
        dialog.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> true);
        return names(lakes.list);
    }

    private static AlertDialog filter(ListareBalti lakes) {
        lakes.filterBalti(null);
        return dialog();
    }

    private static void search(ListareBalti lakes, String text) {
        lakes.searchBalta(null);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.searchText)).setText(text);
        // The dialog's positive button runs the search on the text typed into R.id.searchText.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }
}
