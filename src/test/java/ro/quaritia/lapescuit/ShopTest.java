/*
 * Drives the shop screens through Robolectric against ads seeded in the backend `Store`. `Magazin`
 * opens the ads list `Anunturi`, which holds a sponsored list and a main list. From there the
 * tests use the sort, filter, search, favourite and one-time-message dialogs. They then go on to
 * ad details (`DetaliiAnunt`), the add form (`AddAnunt`) and the user's own ads (`MyAnunturi`).
 * Helpers read each list by building every row view from its adapter and collecting one text view
 * per row. Tests change the `ads`, `ad_favorites` and `ad_messages` tables directly, then reopen a
 * screen so that it reads them again.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ro.quaritia.backend.Store;

public class ShopTest extends AppTest {

    /**
     * The titles of all six seeded ads, in the order the unfiltered "toate" list shows them. The
     * filter-clearing and delete tests compare against it.
     */
    private static final String ALL = "[Scaun pescar pliabil, Sonar portabil wireless, Barca pneumatica 2.7 m, "
            + "Navomodel nadire 2 cuve, Boilies capsuni 1 kg, Lanseta crap 3.6 m]";

    /**
     * The list screen counts as loaded once the sponsored list has an adapter.
     */
    private static Anunturi anunturi(String type) {
        Anunturi a = open(Anunturi.class, extras("uniqueID", DEVICE, "firstName", "Ana", "lastName", "Pop", "type", type));
        waitFor(() -> ((ListView) a.findViewById(R.id.list_sponsored)).getAdapter() != null);
        return a;
    }

    /** The texts of one view in each row the list's adapter makes. */
    private static List<String> rows(Activity a, int listId, int viewId) {
        // A list without an adapter yields an empty list of texts.
        ListView list = a.findViewById(listId);
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the list's string form, such as "[a, b]", so it can be compared with `ALL`.
     */
    private static String titles(Activity a) {
        return rows(a, R.id.list, R.id.titlu_anunt).toString();
    }

    /**
     * Selects by visible text and waits until the spinner reports it. A missing item fails the
     * test instead of leaving the old selection.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                waitFor(() -> spinner.getSelectedItem().toString().equals(item));
                return;
            }
        }
        throw new AssertionError(item + " not in spinner");
    }

    /**
     * Clicks every button whose text matches. If none matches, nothing is clicked and no error is
     * raised.
     */
    private static void check(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
        waitFor(() -> true);
    }

    @Test
    public void categoryShowsItsAdsWithTheSponsoredAndEmptyCategoryItsMessage() {
        Magazin magazin = open(Magazin.class, extras("uniqueID", DEVICE, "firstName", "Ana", "lastName", "Pop"));
        // The category button starts `Anunturi` with the category's label as the `type` extra.
        magazin.afiseaza_sonare_radare(null);
        Intent intent = started(magazin);
        assertEquals(Anunturi.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sonare si radare", intent.getStringExtra("type"));
        Anunturi a = anunturi("Sonare si radare");
        assertEquals("[Sonar portabil wireless]", titles(a));
        assertEquals("[600 RON]", rows(a, R.id.list, R.id.pret_anunt).toString());
        assertEquals("[Cluj]", rows(a, R.id.list, R.id.judet_anunt).toString());
        assertEquals("[Boilies capsuni 1 kg]", rows(a, R.id.list_sponsored, R.id.titlu_anunt).toString());

        // Deleting every "Diverse" ad from the store makes that category show its empty-list
        // message.
        Store.table("ads").removeAll(Store.where("ads", "categorie", "Diverse"));
        a = anunturi("Diverse");
        assertEquals("Nu exista nici un anunt. Adauga tu unul folosind meniul de mai jos.",
                text(a, R.id.afisareMesajSearchResultsAnunturi));
    }

    @Test
    public void allAdsNewestFirstAndAnAdWithoutPhotoShowsNone() {
        Magazin magazin = open(Magazin.class, extras("uniqueID", DEVICE, "firstName", "Ana", "lastName", "Pop"));
        magazin.afisare_toate_anunturile(null);
        assertEquals("toate", started(magazin).getStringExtra("type"));
        Anunturi a = anunturi("toate");
        assertEquals(ALL, titles(a));
        ListView list = a.findViewById(R.id.list);
        // Row 3 has no photo, so its image view is hidden; row 2 has one, so it stays visible.
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.image).getVisibility());
    }

    @Test
    public void sortByPriceAndByDate() {
        Anunturi a = anunturi("toate");
        a.sortAnunturi(null);
        AlertDialog sort = dialog();
        // Sorting by price with "Desc" ranks the prices from 1800 down to 45.
        select(sort.findViewById(R.id.mySpinner), "Pret");
        check(sort.findViewById(R.id.radioGroupSortOrder), "Desc");
        sort.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> true);
        assertEquals("[1800 RON, 1200 RON, 600 RON, 250 RON, 90 RON, 45 RON]",
                rows(a, R.id.list, R.id.pret_anunt).toString());

        a.sortAnunturi(null);
        sort = dialog();
        // Only the criterion changes here, and the date sort comes out ascending.
        select(sort.findViewById(R.id.mySpinner), "Data adaugarii");
        sort.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> true);
        assertEquals("[2024-01-20, 2024-02-28, 2024-03-10, 2024-04-15, 2024-05-02, 2024-06-01]",
                rows(a, R.id.list, R.id.data_anunt).toString());
    }

    @Test
    public void filterByCategoryThenCountyThenClear() {
        Anunturi a = anunturi("toate");
        a.filterAnunturi(null);
        AlertDialog filter = dialog();
        // The "cancel all filters" button is hidden while no filter is active; the third opening
        // uses it.
        assertEquals(View.GONE, filter.findViewById(R.id.buttonCancelAllFilters).getVisibility());
        select(filter.findViewById(R.id.mySpinnerCategorie), "Barci si accesorii");
        filter.findViewById(R.id.buttonOkFilter).performClick();
        waitFor(() -> true);
        assertEquals("[Barca pneumatica 2.7 m]", titles(a));

        a.filterAnunturi(null);
        filter = dialog();
        // Choosing "Judet" shows the county spinner. The two Timis ads that result exclude the
        // boat, so the county filter replaces the category filter instead of narrowing it.
        check(filter.findViewById(R.id.radioGroupFilter), "Judet");
        assertEquals(View.VISIBLE, filter.findViewById(R.id.mySpinnerJudet).getVisibility());
        select(filter.findViewById(R.id.mySpinnerJudet), "Timis");
        filter.findViewById(R.id.buttonOkFilter).performClick();
        waitFor(() -> true);
        assertEquals("[Scaun pescar pliabil, Navomodel nadire 2 cuve]", titles(a));

        a.filterAnunturi(null);
        filter = dialog();
        filter.findViewById(R.id.buttonCancelAllFilters).performClick();
        waitFor(() -> true);
        assertEquals(ALL, titles(a));
    }

    @Test
    public void favouriteAdsAndTheirMessageWhenNone() throws Exception {
        Anunturi a = anunturi("toate");
        a.showAnunturiFavorite(null);
        // With no favourites stored, the list is empty and the message is shown.
        assertEquals("Nu aveti nici un anunt adaugat la favorite.", text(a, R.id.afisareMesajSearchResultsAnunturi));
        assertEquals("[]", titles(a));

        // Marks ad "4" as a favourite for this device; the screen is reopened so that it reads the
        // new row.
        Store.table("ad_favorites").add(new org.json.JSONObject().put("uniqueID", DEVICE).put("anunt_id", "4"));
        a = anunturi("toate");
        a.showAnunturiFavorite(null);
        assertEquals("[Barca pneumatica 2.7 m]", titles(a));
    }

    @Test
    public void searchByTitleAndWithAdvancedCriteria() {
        Anunturi a = anunturi("toate");
        a.searchAnunturi(null);
        AlertDialog search = dialog();
        ((EditText) search.findViewById(R.id.searchTextAnunt)).setText("SONAR");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("[Sonar portabil wireless]", titles(a));

        a.searchAnunturi(null);
        search = dialog();
        // Ticking advanced search enables the four criteria spinners. The boat is the only ad
        // matching all four.
        search.findViewById(R.id.chkCautareAvansata).performClick();
        select(search.findViewById(R.id.myAnuntSpinnerSearchJudet), "Ilfov");
        select(search.findViewById(R.id.myAnuntSpinnerSearchCategorie), "Barci si accesorii");
        select(search.findViewById(R.id.myAnuntSpinnerSearchStare), "Folosit");
        select(search.findViewById(R.id.myAnuntSpinnerSearchTip), "Particular");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("[Barca pneumatica 2.7 m]", titles(a));

        a.searchAnunturi(null);
        search = dialog();
        ((EditText) search.findViewById(R.id.searchTextAnunt)).setText("Caiac");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("Nu am putut gasi nici un anunt care sa contina \"caiac\". Va rugam reincercati.",
                text(a, R.id.afisareMesajSearchResultsAnunturi));
    }

    @Test
    public void oneTimeMessageNotShownAgainOnceRefused() {
        // The first opening shows a message dialog. Ticking "don't show" and confirming stores a
        // row with `afisare` set to "nu".
        anunturi("toate");
        AlertDialog message = dialog();
        assertTrue(message.isShowing());
        message.findViewById(R.id.chkNuAfisaMesaj).performClick();
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !Store.where("ad_messages", "uniqueID", DEVICE, "afisare", "nu").isEmpty());
        assertFalse(message.isShowing());

        anunturi("Diverse");
        // Reopening shows no new dialog, so the latest dialog is still the one dismissed above.
        assertSame(message, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adDetailsWithSellerAndItsVisitsCounted() {
        Anunturi a = anunturi("toate");
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, 3, 3);
        Intent intent = started(a);
        assertEquals("3", intent.getStringExtra("actual_anunt_id"));
        DetaliiAnunt d = open(DetaliiAnunt.class, intent);
        waitFor(() -> text(d, R.id.vanzator_nume).length() > 0);
        assertEquals("Navomodel nadire 2 cuve", text(d, R.id.actual_anunt_titlu));
        assertEquals("Navomodel cu doua cuve si GPS.", text(d, R.id.actual_anunt_descriere));
        assertEquals("Pret: 1800 RON (Negociabil)", text(d, R.id.actual_anunt_pret));
        assertEquals("Categorie: Navomodele si accesorii", text(d, R.id.actual_anunt_categorie));
        assertEquals("Stare produs: Nou", text(d, R.id.actual_anunt_stare));
        assertEquals("Tip anunt: P.F.A", text(d, R.id.actual_anunt_tip));
        assertEquals("Data adaugarii: 2024-01-20", text(d, R.id.actual_anunt_data));
        // The first opening counts 6 visits, and opening again raises the count to 7.
        assertEquals("Vizualizari: 6", text(d, R.id.actual_anunt_vizite));
        assertEquals("P.F.A: Vasile Ionescu", text(d, R.id.vanzator_nume));
        assertEquals("Adresa: Bd. Revolutiei 10, Timisoara, Timis", text(d, R.id.vanzator_adresa));
        assertEquals("Email: Nespecificat", text(d, R.id.vanzator_email));
        assertEquals("Telefon: 0733000222", text(d, R.id.vanzator_telefon));

        DetaliiAnunt again = open(DetaliiAnunt.class, intent);
        waitFor(() -> text(again, R.id.actual_anunt_vizite).equals("Vizualizari: 7"));
    }

    @Test
    public void emailAndCallTheSeller() {
        Anunturi a = anunturi("toate");
        ((ListView) a.findViewById(R.id.list_sponsored)).performItemClick(null, 0, 0);
        DetaliiAnunt d = open(DetaliiAnunt.class, started(a));
        waitFor(() -> text(d, R.id.vanzator_nume).length() > 0);
        assertEquals("Firma: Momeli Crap SRL", text(d, R.id.vanzator_nume));
        d.emailVanzator(null);
        // Email goes through a chooser whose inner intent is a `mailto:` SENDTO.
        Intent mail = started(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("vanzari@momeli.example", mail.getData().getSchemeSpecificPart());
        d.callVanzator(null);
        assertEquals("Vanzatorul nu are numar de telefon", toast());

        // The boat's seller has a phone, so calling starts a DIAL intent with a `tel:` URI.
        a = anunturi("Barci si accesorii");
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0);
        DetaliiAnunt boat = open(DetaliiAnunt.class, started(a));
        waitFor(() -> text(boat, R.id.vanzator_nume).length() > 0);
        boat.callVanzator(null);
        Intent dial = started(boat);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0722000111", dial.getDataString());
    }

    @Test
    public void emailAndCallWithoutTheAdsDetailsSayTheServerDidNotAnswer() {
        // An ad id with no data makes the details screen finish. The toast count is reset so only
        // the two actions below are counted.
        DetaliiAnunt d = open(DetaliiAnunt.class, extras("uniqueID", DEVICE, "actual_anunt_id", "99", "actual_anunt_favorit", "nu"));
        waitFor(d::isFinishing);
        ShadowToast.reset();
        d.emailVanzator(null);
        d.callVanzator(null);
        // Email and call each show the "no answer from server" toast, and neither starts an
        // intent.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", toast());
        assertNull(started(d));
    }

    @Test
    public void addAndRemoveFavouriteAfterConfirmation() {
        // This category holds a single ad; its favourite marker is hidden at first.
        Anunturi a = anunturi("Scule si accesorii");
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0);
        DetaliiAnunt d = open(DetaliiAnunt.class, started(a));
        waitFor(() -> text(d, R.id.vanzator_nume).length() > 0);
        assertEquals(View.GONE, d.findViewById(R.id.arata_fav_anunt).getVisibility());
        d.addToFavorites(null);
        // Adding needs confirmation through the dialog's positive button.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Anuntul a fost adaugat la Favorite".equals(toast()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.arata_fav_anunt).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.removeFavorites).getVisibility());
        a = anunturi("Scule si accesorii");
        a.showAnunturiFavorite(null);
        assertEquals("[Lanseta crap 3.6 m]", titles(a));

        // Removing needs the same confirmation. It restores the add button and empties the
        // device's favourites.
        d.removeFromFavorites(null);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Anuntul a fost sters de la Favorite".equals(toast()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.addFavorites).getVisibility());
        assertTrue(Store.where("ad_favorites", "uniqueID", DEVICE).isEmpty());
    }

    @Test
    public void addAnAdAfterRefusingAMissingField() {
        Anunturi a = anunturi("Diverse");
        a.adaugaAnunt(null);
        Intent intent = started(a);
        assertEquals(AddAnunt.class.getName(), intent.getComponent().getClassName());
        AddAnunt add = open(AddAnunt.class, intent);
        assertEquals("Ana Pop", text(add, R.id.input_nume_vanzator));
        ((EditText) add.findViewById(R.id.input_titlu_anunt)).setText("Juvelnic 3 m");
        ((EditText) add.findViewById(R.id.input_descriere_anunt)).setText("Juvelnic cauciucat.");
        // Title and description alone are not enough; the required-fields toast is shown and the
        // form stays open.
        add.trimiteAnunt(null);
        assertEquals("Campurile marcate cu * sunt obligatorii", toast());

        ((EditText) add.findViewById(R.id.input_pret_anunt)).setText("70");
        ((EditText) add.findViewById(R.id.input_localitate_vanzator)).setText("Brasov");
        select(add.findViewById(R.id.spinnerCategorieAnunt), "Diverse");
        select(add.findViewById(R.id.spinnerJudetAnunt), "Brasov");
        select(add.findViewById(R.id.spinnerTipAnunt), "Particular");
        // With price, locality, category, county and type filled in, the ad is sent and the form
        // finishes.
        add.trimiteAnunt(null);
        waitFor(add::isFinishing);
        assertEquals("Anuntul a fost adaugat", toast());

        a = anunturi("Diverse");
        // The new ad is listed before the older "Diverse" ad.
        assertEquals("[Juvelnic 3 m, Scaun pescar pliabil]", titles(a));
        assertEquals("[Brasov, Timis]", rows(a, R.id.list, R.id.judet_anunt).toString());
        ((ListView) a.findViewById(R.id.list)).performItemClick(null, 0, 0);
        DetaliiAnunt d = open(DetaliiAnunt.class, started(a));
        waitFor(() -> text(d, R.id.vanzator_nume).length() > 0);
        // The seller line is labelled "Nume" for this ad, where the sellers above had "P.F.A" and
        // "Firma".
        assertEquals("Nume: Ana Pop", text(d, R.id.vanzator_nume));
        // The negotiable box was never ticked, so the price reads "Nenegociabil".
        assertEquals("Pret: 70 RON (Nenegociabil)", text(d, R.id.actual_anunt_pret));
    }

    @Test
    public void myAdsListEditAndDelete() throws Exception {
        // Gives ad "4" to this device so `MyAnunturi` lists it.
        Store.where("ads", "id_anunt", "4").get(0).put("uniqueID", DEVICE);
        MyAnunturi my = open(MyAnunturi.class, extras("uniqueID", DEVICE, "firstName", "Ana", "lastName", "Pop"));
        ListView list = my.findViewById(R.id.list_my_anunturi);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Barca pneumatica 2.7 m"), rows(my, R.id.list_my_anunturi, R.id.anuntTitle));
        assertEquals("[1200 RON (Nenegociabil)]", rows(my, R.id.list_my_anunturi, R.id.textAnuntPret).toString());
        assertEquals("[Str. Lacului 4, Snagov, Ilfov]", rows(my, R.id.list_my_anunturi, R.id.textAnuntAdresa).toString());

        // The edit and delete buttons sit inside the row view, so they are clicked on a view built
        // from the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.anuntEdit).performClick();
        AlertDialog edit = dialog();
        EditText titlu = edit.findViewById(R.id.editTitluAnunt);
        assertEquals("Barca pneumatica 2.7 m", titlu.getText().toString());
        titlu.setText("");
        edit.findViewById(R.id.buttonOk).performClick();
        // An emptied title is refused with the same required-fields toast as the add form.
        assertEquals("Campurile marcate cu * sunt obligatorii", toast());
        titlu.setText("Barca 2.7 m cu podina");
        ((EditText) edit.findViewById(R.id.editPretAnunt)).setText("1100");
        // Toggling negotiable turns the price line into "(Negociabil)".
        edit.findViewById(R.id.editNegociabilAnunt).performClick();
        edit.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> "Anuntul a fost actualizat".equals(toast()) && rows(my, R.id.list_my_anunturi, R.id.anuntTitle)
                .equals(Arrays.asList("Barca 2.7 m cu podina")));
        assertEquals("[1100 RON (Negociabil)]", rows(my, R.id.list_my_anunturi, R.id.textAnuntPret).toString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.anuntDelete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the list empties and its message is shown.
        waitFor(() -> "Anuntul a fost sters".equals(toast()) && list.getAdapter().getCount() == 0);
        assertEquals("Nu aveti nici un anunt adaugat", text(my, R.id.afisareMesajMyAnunturi));
        // The deleted ad also disappears from the full list, which is `ALL` without its title.
        assertEquals(ALL.replace("Barca pneumatica 2.7 m, ", ""), titles(anunturi("toate")));
    }
}
