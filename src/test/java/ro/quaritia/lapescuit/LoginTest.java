/*
 * Tests the sign-in screen for a new device and for a registered one. A new device waits until the
 * save button appears, fills in the name fields and saves. Login then finishes and starts
 * MainActivity with the device ID and user details. A device already registered goes straight to
 * the main screen, and a missing last name is refused.
 */
package ro.quaritia.lapescuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void newDeviceRegistersAndIsGreeted() {
        Login login = open(Login.class, new Intent());
        View save = login.findViewById(R.id.saveName);
        // The save button shows only after the screen's startup checks end, so the fields are
        // filled after it appears.
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.firstName)).setText("Ion");
        ((EditText) login.findViewById(R.id.lastName)).setText("Popescu");
        save.performClick();
        waitFor(login::isFinishing);
        Intent main = started(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Registration ties the user to the device ID, which is passed on as "uniqueID".
        assertEquals(DEVICE, main.getStringExtra("uniqueID"));
        MainActivity screen = open(MainActivity.class, main);
        assertEquals("Bine ai venit Ion", ((TextView) screen.findViewById(R.id.afisareUsername)).getText().toString());
    }

    /** Login whose connectivity check notes the thread it runs on. */
    public static class CheckedLogin extends Login {
        /**
         * Written on whichever thread runs the check and read on the test thread, hence volatile.
         */
        volatile Thread pingThread;

        @Override
        public boolean isInternetAvailable() {
            pingThread = Thread.currentThread();
            return super.isInternetAvailable();
        }
    }

    @Test
    public void theConnectivityCheckKeepsOffTheMainThread() {
        CheckedLogin login = open(CheckedLogin.class, new Intent());
        waitFor(() -> login.findViewById(R.id.saveName).getVisibility() == View.VISIBLE);
        // The save button is visible, so the check has run, and it must not have run on the main
        // looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread(), login.pingThread);
    }

    @Test
    public void emptyLastNameIsRefused() {
        Login login = open(Login.class, new Intent());
        View save = login.findViewById(R.id.saveName);
        waitFor(() -> save.getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.firstName)).setText("Ion");
        save.performClick();
        assertEquals("Toate campurile sunt obligatorii", toast());
        // Nothing is started when a field is empty, so the user stays on the login screen.
        assertNull(started(login));
    }

    @Test
    public void registeredDeviceSignsInByItself() throws Exception {
        register("Maria", "Ionescu");
        Login login = open(Login.class, new Intent());
        // With a registered device, Login finishes without any input and passes the stored first
        // name and signup date on.
        waitFor(login::isFinishing);
        Intent main = started(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Maria", main.getStringExtra("firstName"));
        assertEquals("01-06-2026", main.getStringExtra("signupDate"));
    }
}
