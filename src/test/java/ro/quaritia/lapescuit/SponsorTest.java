/*
 * Robolectric tests of sponsoring a lake, of the list of the user's sponsored lakes and of sending
 * suggestions. Each test seeds or reads Store tables and drives the screens through their views.
 * It waits for the UI to settle, then checks toasts, stored rows, whether the screen finishes and
 * which activity it started. Purchases are prepared with IabHelper.setNextPurchase before buy is
 * clicked. The helpers sponsorScreen, pick, buy and rows wrap loading, choosing, buying and
 * reading the list, so each test reads as the user's steps.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ro.quaritia.backend.Store;
import ro.quaritia.lapescuit.util.IabHelper;
import ro.quaritia.lapescuit.util.Purchase;

public class SponsorTest extends AppTest {

    /**
     * Toast text expected whenever the chosen lake already has a live sponsorship from another
     * device: after picking it, after clicking buy, and when the service refuses the purchase.
     */
    private static final String TAKEN = "Aceasta balta este deja sponsorizata de altcineva.";
    /** 10/12/2026 12:00 UTC, and one month later. */
    private static final long BOUGHT = 1796904000000L, EXPIRES = 1799582400000L;

    /**
     * Inserts a sponsorship row straight into the store, every value a string. purchaseTime is set
     * 2592000000 ms (30 days) before expiryTime, and randomNumber is always "4321", which
     * mySponsoredLakesFromMyAccount expects in the order number of a row with an empty orderId.
     */
    private static void sponsorship(String uniqueID, String lake, String orderId, String autoRenewing,
                                    long expiryTime) throws Exception {
        Store.table("sponsorships").add(new JSONObject().put("uniqueID", uniqueID).put("numeBalta", lake)
                .put("randomNumber", "4321").put("orderId", orderId).put("autoRenewing", autoRenewing)
                .put("purchaseTime", String.valueOf(expiryTime - 2592000000L)).put("expiryTime", String.valueOf(expiryTime)));
    }

    /**
     * Waits until the spinner has an adapter and the progress bar is hidden, that is until the
     * lake list is loaded; pick reads that adapter.
     */
    private static SponsorizareBalta sponsorScreen() {
        SponsorizareBalta screen = open(SponsorizareBalta.class, user());
        Spinner spinner = screen.findViewById(R.id.mySpinnerNumeBalta);
        waitFor(() -> spinner.getAdapter() != null && !screen.findViewById(R.id.relative_progress_bar).isShown());
        return screen;
    }

    /** Picks the lake in the spinner as the user does. */
    private static void pick(SponsorizareBalta screen, String lake) {
        Spinner spinner = screen.findViewById(R.id.mySpinnerNumeBalta);
        // Items are compared with equals against the name, so the adapter items must be the lake
        // names themselves; each match is selected, so the last one wins.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (lake.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        // Waiting for the spinner to report the lake as selected lets the screen react to the
        // choice, which refusesNoLakeAndALakeSponsoredByAnother relies on when it expects a toast
        // right after pick.
        waitFor(() -> lake.equals(spinner.getSelectedItem()));
    }

    /** Clicks buy and waits for the store's answer to be handled. */
    private static void buy(SponsorizareBalta screen) {
        screen.findViewById(R.id.buyButton).performClick();
        // If the progress bar was never shown, this wait ends at once, so tests that need the
        // outcome wait on their own condition, such as isFinishing or a toast.
        waitFor(() -> !screen.findViewById(R.id.relative_progress_bar).isShown());
    }

    /** The rows of my sponsored lakes, each as its four lines. */
    private static List<String> rows(BaltiSponsorizate screen) {
        ListView list = screen.findViewById(R.id.myListBaltiSponsorizate);
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so no row
            // shows another row's texts; every child is cast to TextView.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            List<String> lines = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                lines.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            // One string per row, for example "Nume balta: … | Cerere numar: … | Reinnoire
            // automata: … | Data expirarii: …".
            rows.add(String.join(" | ", lines));
        }
        return rows;
    }

    @Test
    public void purchaseNotPaidOrNotOursSavesNothing() throws Exception {
        SponsorizareBalta screen = sponsorScreen();
        pick(screen, "Lacul Cernica");
        buy(screen);
        // The first buy ran without a prepared purchase; this one returns payload "alta-cerere"
        // and no orderId, and neither buy may store a row, close the screen or start another
        // activity.
        IabHelper.setNextPurchase(new Purchase("subs", "{\"developerPayload\":\"alta-cerere\"}", "semnatura"));
        buy(screen);
        waitFor(() -> true);
        assertTrue(Store.table("sponsorships").isEmpty());
        assertFalse(screen.isFinishing());
        assertNull(started(screen));
    }

    @Test
    public void paidPurchaseIsSavedAndListed() throws Exception {
        SponsorizareBalta screen = sponsorScreen();
        pick(screen, "Lacul Cernica");
        // The purchase carries an orderId and purchaseTime BOUGHT; the expected expiryTime is
        // EXPIRES, 2678400000 ms (31 days) later.
        IabHelper.setNextPurchase(new Purchase("subs",
                "{\"orderId\":\"GPA.3344-5566\",\"purchaseTime\":" + BOUGHT + "}", "semnatura"));
        screen.findViewById(R.id.buyButton).performClick();
        // buy() is not used here: success closes the screen, so finishing is the signal that the
        // answer was handled.
        waitFor(screen::isFinishing);
        assertEquals("Balta Lacul Cernica a fost sponsorizata. Va multumim!", toast());
        JSONObject saved = Store.where("sponsorships", "uniqueID", DEVICE).get(0);
        // The stored row records what the screen asked for when Lacul Cernica was picked:
        // productId balta_2 and payment id sponsorizare_balta_2.
        assertEquals("balta_2", saved.getString("productId"));
        assertEquals("sponsorizare_balta_2", saved.getString("googlePaymentId"));
        assertEquals(String.valueOf(EXPIRES), saved.getString("expiryTime"));

        Intent intent = started(screen);
        assertEquals(BaltiSponsorizate.class.getName(), intent.getComponent().getClassName());
        // The intent the screen started is reused to open the list, which must show exactly the
        // new sponsorship, with automatic renewal on.
        assertEquals(Arrays.asList("Nume balta: Lacul Cernica | Cerere numar: GPA.3344-5566 | "
                + "Reinnoire automata: da | Data expirarii: 10/01/2027"), rows(open(BaltiSponsorizate.class, intent)));
    }

    @Test
    public void refusesNoLakeAndALakeSponsoredByAnother() throws Exception {
        // Expiry is 864000000 ms (10 days) from the test's own clock, so these sponsorships count
        // as active whatever the fixed BOUGHT and EXPIRES values are.
        long later = System.currentTimeMillis() + 864000000L;
        sponsorship("alt-dispozitiv", "Lacul Bucov", "GPA.1", "true", later);
        SponsorizareBalta screen = sponsorScreen();
        // Nothing has been picked yet, so buying must ask for a lake.
        screen.findViewById(R.id.buyButton).performClick();
        assertEquals("Alegeti o balta din lista de mai sus", toast());

        pick(screen, "Lacul Bucov");
        assertEquals(TAKEN, toast());
        // Clearing the recorded toasts makes the next assertion see the toast from the click, not
        // the one left over from pick.
        ShadowToast.reset();
        screen.findViewById(R.id.buyButton).performClick();
        assertEquals(TAKEN, toast());

        // Another user sponsors the lake while this one is buying it: the service refuses.
        pick(screen, "Lacul Cernica");
        sponsorship("alt-dispozitiv", "Lacul Cernica", "GPA.2", "true", later);
        // The purchase JSON is empty; the checks below expect the TAKEN toast and no row stored
        // for this device.
        IabHelper.setNextPurchase(new Purchase("subs", "{}", "semnatura"));
        ShadowToast.reset();
        screen.findViewById(R.id.buyButton).performClick();
        // The refusal arrives only after a request, so the test waits for a toast instead of
        // reading it at once.
        waitFor(() -> toast() != null);
        assertEquals(TAKEN, toast());
        assertTrue(Store.where("sponsorships", "uniqueID", DEVICE).isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void buyBeforeTheLakesArriveAsksForALake() {
        // Backend.handle answers each call while holding the Store.class lock, so holding it here
        // keeps the lake list from arriving, and the spinner is still empty when buy is clicked.
        synchronized (Store.class) { // the stand-in has not answered yet
            open(SponsorizareBalta.class, user()).findViewById(R.id.buyButton).performClick();
        }
        assertEquals("Alegeti o balta din lista de mai sus", toast());
    }

    @Test
    public void mySponsoredLakesFromMyAccount() throws Exception {
        MyAccount account = open(MyAccount.class, user());
        // The handler is called directly with a null view; started(account) then gives the intent
        // it launched.
        account.baltile_sponsorizate(null);
        BaltiSponsorizate none = open(BaltiSponsorizate.class, started(account));
        TextView title = none.findViewById(R.id.mytitlu);
        // With no sponsorship rows for this device, the screen shows this title instead of any
        // rows.
        waitFor(() -> title.getText().toString().equals("Nu aveti nici o balta promovata"));

        sponsorship(DEVICE, "Balta Snagov", "GPA.1111-2222", "true", EXPIRES);
        sponsorship(DEVICE, "Lacul Bucov", "", "false", BOUGHT);
        // The third row belongs to another device and must not be listed; the two rows for this
        // device keep their insertion order.
        sponsorship("alt-dispozitiv", "Lacul Cernica", "GPA.9", "true", EXPIRES);
        account.baltile_sponsorizate(null);
        // The Lacul Bucov row has an empty orderId, so its expected order number joins its
        // expiryTime (BOUGHT) and randomNumber 4321 with a dot, and autoRenewing "false" shows as
        // "nu".
        assertEquals(Arrays.asList(
                "Nume balta: Balta Snagov | Cerere numar: GPA.1111-2222 | Reinnoire automata: da | Data expirarii: 10/01/2027",
                "Nume balta: Lacul Bucov | Cerere numar: " + BOUGHT + ".4321 | Reinnoire automata: nu | Data expirarii: 10/12/2026"),
                rows(open(BaltiSponsorizate.class, started(account))));
    }

    /**
     * Opens the suggestion screen and types the three fields without sending; each test calls
     * sendSuggestion itself.
     */
    private static Sugestii suggestion(String title, String message, String email) {
        Sugestii screen = open(Sugestii.class, user());
        ((EditText) screen.findViewById(R.id.input_titlu_send_suggestions)).setText(title);
        ((EditText) screen.findViewById(R.id.input_suggestion_message)).setText(message);
        ((EditText) screen.findViewById(R.id.input_suggestion_email)).setText(email);
        return screen;
    }

    @Test
    public void sendsASuggestionOfTheChosenType() throws Exception {
        Sugestii screen = suggestion("Balta noua la Buftea", "Va rog adaugati balta.", "ion@exemplu.ro");
        Spinner type = screen.findViewById(R.id.suggestion_type_spinner);
        // Index 1 is the type that must be stored as "Balta noua".
        type.setSelection(1);
        waitFor(() -> true);
        screen.sendSuggestion(null);
        waitFor(screen::isFinishing);
        assertEquals("Sugestia a fost trimisa. Va multumim!", toast());
        JSONObject saved = Store.table("suggestions").get(0);
        // uniqueID and lastName are not typed on the screen, so the request must carry them from
        // the user the screen was opened with.
        assertEquals(DEVICE, saved.getString("uniqueID"));
        assertEquals("Popescu", saved.getString("lastName"));
        assertEquals("Balta noua", saved.getString("suggestionsType"));
        assertEquals("Balta noua la Buftea", saved.getString("suggestionsTitlu"));
        assertEquals("Va rog adaugati balta.", saved.getString("suggestionsMessage"));
        assertEquals("ion@exemplu.ro", saved.getString("suggestionsEmail"));
    }

    @Test
    public void refusesAnInvalidEmailAndAnEmptyField() {
        // Every field is filled here, so only the malformed email can cause this refusal.
        suggestion("Titlu", "Mesaj", "ion@").sendSuggestion(null);
        assertEquals("Emailul nu este valid", toast());
        // The email is now valid and the message is empty, which must give the required-fields
        // toast.
        Sugestii screen = suggestion("Titlu", "", "ion@exemplu.ro");
        screen.sendSuggestion(null);
        assertEquals("Toate campurile sunt obligatorii", toast());
        waitFor(() -> true);
        // Neither refusal may reach the store or close the screen.
        assertTrue(Store.table("suggestions").isEmpty());
        assertFalse(screen.isFinishing());
    }
}
