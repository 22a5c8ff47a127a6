/*
 * Base for Robolectric tests with a paused main looper. Before each test it brings up the Backend,
 * resets its Store, and gives the device a fixed ANDROID_ID and every requested permission. The
 * static helpers build intents from key/value pairs, open screens through their full start-up and
 * read view text. They also pump the main looper until a condition holds and seed rows straight
 * into the Store.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ro.quaritia.backend.Backend;
import ro.quaritia.backend.Store;

/** Base of the app's tests: the web service stand-in runs, its store is fresh, the device as installed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    /** The uniqueID of the device: no IMEI and only Android's fixed Wi-Fi MAC, so its ANDROID_ID, which a phone has. */
    static final String DEVICE = "5f3c9a1e7b2d4086";

    @Before
    public void startDevice() throws Exception {
        Backend.start();
        Store.reset();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest asks for, so screens never stop at a runtime
        // permission check.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Uses the same value that user() and register() store as uniqueID, so the id the app
        // reads matches the seeded rows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Lets the main looper run until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // In paused mode, posted tasks run only when the looper is idled; the 20 ms sleep
            // below lets work on other threads progress between passes. The condition is tested
            // before the deadline, so a condition that is true at the deadline still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its onCreate work has run.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent extras(String... keysAndValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    static Intent user() {
        return extras("uniqueID", DEVICE, "firstName", "Ion", "lastName", "Popescu", "signupDate", "01-06-2026");
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The latest dialog, once one shows. */
    static AlertDialog dialog() {
        // Waits first because a dialog may only appear after a server reply is handled on the main
        // looper.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent started(Activity activity) {
        // Each call removes the intent it returns, so the same intent cannot be read twice; it
        // gives null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void register(String firstName, String lastName) throws Exception {
        // Seeds a users row for DEVICE with typeID androidId and the text "null" as email, without
        // going through the app.
        Store.table("users").add(new JSONObject().put("uniqueID", DEVICE).put("typeID", "androidId")
                .put("email", "null").put("firstName", firstName).put("lastName", lastName)
                .put("signupDate", "01-06-2026"));
    }
}
