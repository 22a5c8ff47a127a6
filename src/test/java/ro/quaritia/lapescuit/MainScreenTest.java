/*
 * Tests the main menu, the shop, the account screen and the Facebook and rating buttons. Buttons
 * are found by their label text, not by ID. Each click is checked through the intent it started,
 * which must carry the user's device ID and name. The Facebook tests clear the access token first
 * so that the first share has to log in.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /** Clicks the one button of the screen that shows the given label. */
    private static void click(Activity screen, int label) {
        String text = screen.getString(label);
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also returns views whose text only contains the label, so only buttons
        // with exactly that text are kept.
        found.removeIf(v -> !(v instanceof Button) || !text.equals(((Button) v).getText().toString()));
        // The label is the assertion message, so a missing or repeated button names the label that
        // failed.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
    }

    /** Clicks the button and checks that it started the screen with the user's extras. */
    private static Intent opens(Activity from, int label, Class<? extends Activity> screen) {
        click(from, label);
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(DEVICE, intent.getStringExtra("uniqueID"));
        assertEquals("Ion", intent.getStringExtra("firstName"));
        assertEquals("Popescu", intent.getStringExtra("lastName"));
        return intent;
    }

    @Test
    public void menuButtonsOpenTheirScreensWithTheUser() {
        MainActivity main = open(MainActivity.class, user());
        assertEquals("Bine ai venit Ion", text(main, R.id.afisareUsername));
        int[] labels = {R.string.meniu_balti_txt, R.string.meniu_contul_meu_txt, R.string.meniu_jurnal_txt, R.string.meniu_ajutor_txt};
        // Parallel to labels: each menu button must open the screen at the same index.
        Class<?>[] screens = {ListareBalti.class, MyAccount.class, Jurnal.class, Help.class};
        Intent last = null;
        for (int i = 0; i < labels.length; i++) {
            last = opens(main, labels[i], screens[i].asSubclass(Activity.class));
            // Every menu screen also gets the signup date.
            assertEquals("01-06-2026", last.getStringExtra("signupDate"));
        }
        // last is the intent of the final loop pass, the help screen, so help opens with the same
        // extras the menu sends.
        Help help = open(Help.class, last);
        assertTrue(text(help, R.id.ajutorText).contains("Lista baltilor"));

        // The shop button asks for all ad categories, sent as the type "toate".
        assertEquals("toate", opens(main, R.string.meniu_magazin_txt, Magazin.class).getStringExtra("type"));
    }

    @Test
    public void everyShopButtonOpensItsAds() {
        MainActivity main = open(MainActivity.class, user());
        Magazin magazin = open(Magazin.class, opens(main, R.string.meniu_magazin_txt, Magazin.class));
        int[] labels = {R.string.magazin_toate_txt, R.string.magazin_scule_txt, R.string.magazin_momeli_txt,
                R.string.magazin_navomodele_txt, R.string.magazin_barci_txt, R.string.magazin_sonare_txt,
                R.string.magazin_diverse_txt};
        // The type each shop button sends, at the same index as its label. Its first button sends
        // the same "toate" as the menu's shop button.
        String[] types = {"toate", "Scule si accesorii", "Momeli si nada", "Navomodele si accesorii",
                "Barci si accesorii", "Sonare si radare", "Diverse"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(types[i], opens(magazin, labels[i], Anunturi.class).getStringExtra("type"));
        }
    }

    @Test
    public void shareOnFacebookLogsInThenShares() {
        // No access token, so the first share must go through Facebook login first.
        AccessToken.setCurrentAccessToken(null);
        MainActivity main = open(MainActivity.class, user());
        View progress = main.findViewById(R.id.relative_progress_bar);
        click(main, R.string.meniu_facebook_txt);
        // The progress overlay shows from the click until the share reports back.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> "Mesajul a fost partajat cu succes.".equals(toast()));
        assertEquals(View.GONE, progress.getVisibility());
        assertNotNull(AccessToken.getCurrentAccessToken());

        // Logged in now: the second share goes straight to the dialog.
        click(main, R.string.meniu_facebook_txt);
        // The second share, now logged in, is counted by a second toast, and the progress stays
        // hidden.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aFailedFirstFacebookLoginHidesTheProgress() {
        AccessToken.setCurrentAccessToken(null);
        MainActivity main = open(MainActivity.class, user());
        View progress = main.findViewById(R.id.relative_progress_bar);
        // The overlay is made visible by hand, so the assertion shows the result handling hides
        // it.
        progress.setVisibility(View.VISIBLE);
        // The login dialog answers without a token, as on a network error.
        main.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void rateTheAppOpensItsStorePage() {
        MainActivity main = open(MainActivity.class, user());
        // Rating the app starts a view intent for the app's store page, not a screen of the app.
        click(main, R.string.meniu_noteaza_aplicatia_txt);
        Intent store = started(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ro.quaritia.lapescuit", store.getDataString());
    }

    @Test
    public void myAccountShowsTheUserAndOpensTheirScreens() {
        MainActivity main = open(MainActivity.class, user());
        MyAccount account = open(MyAccount.class, opens(main, R.string.meniu_contul_meu_txt, MyAccount.class));
        // The account screen joins first and last name with a space and prefixes the signup date.
        assertEquals("Ion Popescu", text(account, R.id.contNumeUtilizator));
        assertEquals("Inscris din: 01-06-2026", text(account, R.id.contDataInscrierii));
        // Each account button must open its own screen and pass the user's extras on.
        opens(account, R.string.cont_comentariile_mele, MyComments.class);
        opens(account, R.string.cont_sponsorizeaza_balta, SponsorizareBalta.class);
        opens(account, R.string.cont_baltile_sponsorizate, BaltiSponsorizate.class);
        opens(account, R.string.cont_locurile_mele, MyLocations.class);
        opens(account, R.string.cont_anunturile_mele, MyAnunturi.class);
        assertEquals("01-06-2026", opens(account, R.string.cont_sugestii, Sugestii.class).getStringExtra("signupDate"));
    }
}
