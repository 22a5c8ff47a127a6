/*
 * Checks the comment and rating screens against data written straight into the Backend's Store.
 * Each test seeds the comments or votes table, opens a screen with its intent extras, waits until
 * the progress overlay is gone, then reads rows, messages or toasts. Writes made through one
 * screen are read back by opening another, so these tests pass only when posting and reading agree
 * on the same tables.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import ro.quaritia.backend.Store;

public class CommentsTest extends AppTest {

    private static final String LAKE = "Balta Snagov";
    /**
     * Formatted once when the class loads, in the day-month-year form the screens show for a post
     * or vote made today.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    @Test
    public void readsLakeCommentsNewestFirstElseItsMessage() throws Exception {
        // Two comments are on LAKE and one is elsewhere, so the lake list has two rows; the dates
        // are equal, and post_id 2 is expected ahead of 1.
        comment("1", "seed-user-1", LAKE, "Ana", "Crapi mari", "porumb", "Crap", "3", "c1.jpg");
        comment("2", "seed-user-2", LAKE, "Dan", "Linistit", "", "", "", "blank.png");
        comment("3", "seed-user-2", "Lacul Cernica", "Dan", "Alt lac", "", "", "", "blank.png");
        ReadComments screen = settled(open(ReadComments.class, extras("numeBalta", LAKE)));
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // The row shows firstName, not the username field that comment() fills with a suffix.
        assertEquals("Dan", text(newest, R.id.commentUsername));
        assertEquals("Linistit", text(newest, R.id.commentTitle));
        // Empty bait and quantity show fallback words. A blank.png photo hides the image while
        // c1.jpg shows it, and quantity 3 reads as 3Kg.
        assertEquals("nespecificate", text(newest, R.id.textMomeli));
        assertEquals("nespecificata", text(newest, R.id.textCantitate));
        assertEquals(View.GONE, newest.findViewById(R.id.image).getVisibility());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("Ana", text(older, R.id.commentUsername));
        assertEquals("porumb", text(older, R.id.textMomeli));
        assertEquals("3Kg", text(older, R.id.textCantitate));
        assertEquals(View.VISIBLE, older.findViewById(R.id.image).getVisibility());

        ReadComments none = settled(open(ReadComments.class, extras("numeBalta", "Lacul Bucov")));
        assertEquals("Nu exista nici un comentariu. Posteaza tu primul.", text(none, R.id.afisareMesajReadComments));

        // no lake name: the service answers an error, shown in the screen's own message view
        ReadComments failed = settled(open(ReadComments.class, new Intent()));
        assertEquals("Nu s-a putut lua legatura cu baza de date. Va rugam reincercati.",
                text(failed, R.id.afisareMesajReadComments));
    }

    @Test
    public void writtenCommentShowsInLakeAndMyComments() throws Exception {
        String jurnal = new JSONArray().put(new JSONObject().put("idItem", "7").put("numeBalta", LAKE)
                .put("capturi", "Crap, Caras").put("momeli", "porumb").put("cantitate", "4").put("alte_detalii", "")
                .put("latitudine", "nespecificata").put("longitudine", "nespecificata")
                .put("titlu_pozitie", "nespecificat").put("date", "12-6-2026 ")).toString();
        AddComment screen = open(AddComment.class, extras("numeBalta", LAKE, "intrariJurnal", jurnal,
                "uniqueID", DEVICE, "firstName", "Ion", "lastName", "Popescu"));
        ((EditText) screen.findViewById(R.id.input_titlu_comentariu)).setText("Zi buna");
        // With only a title filled in, the screen refuses to send, and nothing reaches the
        // comments table.
        screen.trimiteComentariu(null);
        assertEquals("Toate campurile sunt obligatorii", toast());
        assertEquals(0, Store.table("comments").size());

        ((EditText) screen.findViewById(R.id.input_mesaj_comentariu)).setText("Au tras bine dimineata");
        Spinner spinner = screen.findViewById(R.id.mySpinnerJurnalComentariu);
        // Position 1 is the journal entry passed in intrariJurnal, labelled by its date and
        // catches.
        assertEquals("12-6-2026 - Crap, Caras", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        screen.trimiteComentariu(null);
        // The screen finishes only after the send completes, so wait before reading the toast.
        waitFor(screen::isFinishing);
        assertEquals("Comentariul a fost adaugat", toast());

        ReadComments lake = settled(open(ReadComments.class, extras("numeBalta", LAKE)));
        ListView list = lake.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ion", text(row, R.id.commentUsername));
        assertEquals("Au tras bine dimineata", text(row, R.id.commentMessage));
        assertEquals("Crap, Caras", text(row, R.id.textCapturi));
        assertEquals("4Kg", text(row, R.id.textCantitate));
        // The comment carries the posting day, not the journal entry's 12-6-2026, while the
        // catches and 4Kg come from the chosen entry.
        assertEquals(TODAY, text(row, R.id.commentData));

        MyComments mine = settled(open(MyComments.class, extras("uniqueID", DEVICE, "firstName", "Ion",
                "lastName", "Popescu")));
        ListView myList = mine.findViewById(R.id.myList);
        View myRow = myList.getAdapter().getView(0, null, myList);
        assertEquals(LAKE, text(myRow, R.id.commentBalta));
        assertEquals("Zi buna", text(myRow, R.id.commentTitle));
        assertEquals("porumb", text(myRow, R.id.textMomeli));
        // No photo was attached, so the image stays hidden in this list too.
        assertEquals(View.GONE, myRow.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void ratingIsRememberedWithItsDateAndZeroStarsRefused() {
        Intent intent = extras("numeBalta", "Lacul Cernica", "uniqueID", DEVICE, "firstName", "Ion",
                "lastName", "Popescu", "actual_stars", "3.0");
        RateBalta rate = settled(open(RateBalta.class, intent));
        assertEquals("Nu ati acordat pana acum nici o nota acestei balti. Votati acum.", text(rate, R.id.lblRateText));
        // With no star set, submit only toasts and the screen stays open.
        rate.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Trebuie selectata macar o stea", toast());

        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4f);
        rate.findViewById(R.id.btnSubmit).performClick();
        waitFor(rate::isFinishing);
        assertEquals("Votul dvs a fost inregistrat", toast());

        // Reopening with the same intent reads the vote just stored: 4 stars dated today.
        RateBalta again = settled(open(RateBalta.class, intent));
        assertEquals("Ati acordat 4 stele acestei balti in data de " + TODAY + ". Puteti schimba votul dvs acum.",
                text(again, R.id.lblRateText));
    }

    @Test
    public void untouchedBarSendsItsRatingWhenTheCheckFails() throws Exception {
        // a vote without a date: the stand-in cannot answer the check, so the bar keeps the lake's rating
        Store.table("votes").add(new JSONObject().put("uniqueID", DEVICE).put("numeBalta", LAKE).put("stars", "2.0"));
        RateBalta rate = settled(open(RateBalta.class,
                extras("numeBalta", LAKE, "uniqueID", DEVICE, "actual_stars", "3.0")));
        assertEquals("Nota actuala nu a putut fi preluata", toast());
        // The bar still holds actual_stars 3.0, and that value replaces the stored 2.0.
        rate.findViewById(R.id.btnSubmit).performClick();
        // The failure toast is still the latest one, so wait for a different text before checking.
        waitFor(() -> !"Nota actuala nu a putut fi preluata".equals(toast()));
        assertEquals("Votul dvs a fost inregistrat", toast());
        assertEquals("3.0", Store.where("votes", "uniqueID", DEVICE).get(0).getString("stars"));
    }

    @Test
    public void myCommentsListsOnlyMineElseItsMessage() throws Exception {
        // Only the first comment belongs to DEVICE, so My Comments lists one row, with quantity 2
        // shown as 2Kg and its photo shown.
        comment("1", DEVICE, "Lacul Cernica", "Ion", "Prima iesire", "rame", "Biban", "2", "c1.jpg");
        comment("2", "seed-user-1", LAKE, "Ana", "Crapi mari", "", "", "", "blank.png");
        MyComments mine = settled(open(MyComments.class, extras("uniqueID", DEVICE)));
        ListView list = mine.findViewById(R.id.myList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lacul Cernica", text(row, R.id.commentBalta));
        assertEquals("2Kg", text(row, R.id.textCantitate));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image).getVisibility());

        // An id with no comments gets the empty message in the title view.
        MyComments none = settled(open(MyComments.class, extras("uniqueID", "alt-telefon")));
        assertEquals("Nu exista comentarii. Posteaza primul tau comentariu accesand pagina baltii.",
                text(none, R.id.mytitlu));
    }

    private static <T extends Activity> T settled(T screen) {
        View overlay = screen.findViewById(R.id.relative_progress_bar);
        // Waits for GONE specifically; the tests treat this as the point where the server reply
        // has been applied.
        waitFor(() -> overlay.getVisibility() == View.GONE);
        return screen;
    }

    private static void comment(String id, String user, String lake, String name, String title, String momeli,
            String capturi, String cantitate, String photo) throws Exception {
        // username gets a " X" suffix, so rows showing the bare name prove firstName is used;
        // every row is dated 01-06-2026 and has the message Text.
        Store.table("comments").add(new JSONObject().put("post_id", id).put("uniqueID", user).put("numeBalta", lake)
                .put("username", name + " X").put("firstName", name).put("title", title).put("message", "Text")
                .put("momeli", momeli).put("capturi", capturi).put("cantitate", cantitate).put("photo", photo)
                .put("data", "01-06-2026"));
    }
}
