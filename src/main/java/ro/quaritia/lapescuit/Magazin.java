/*
 * Shop menu screen. It receives the user identity through its starting intent and reports a screen
 * view to analytics each time it resumes. Each button handler sends an "Action" event named after
 * its button, then opens Anunturi with the identity extras and a category string in "type". The
 * handlers differ only in that event name and type value.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Magazin extends Activity {

    /**
     * Screen name reported to the analytics tracker in onResume.
     */
    private String name = "MagazinActivity";
    private Tracker mTracker;
    private String firstName;
    private String lastName;
    private String uniqueID;
    private String signupDate;
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;

    Bitmap bitmap;

    /**
     * The Facebook SDK is initialized before the layout is inflated. The tracker comes from the
     * application object.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext()); 
        setContentView(R.layout.activity_magazin);
        // The cast requires the running application class to be AppCrashReporting; any other class
        // throws ClassCastException here.
        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();
        // Missing extras leave these fields null, and the buttons pass them on to Anunturi as
        // null.
        Intent myIntent = getIntent(); // preluam datele primite (uniqueID, firstName, etc)
        uniqueID  = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName  = myIntent.getStringExtra("lastName");
        signupDate= myIntent.getStringExtra("signupDate");
    }

    /**
     * Runs on every resume, including a return from Anunturi, so each return is counted as another
     * screen view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** BUTOANE **/

    public void afisare_toate_anunturile(View v) {
            // Takes a View so it can be bound as a click handler; the event is sent before the
            // next screen starts. "toate" is the only type value not written as a category name
            // like those below.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Magazin toate_anunturile")
                    .build());
            Intent new1 = new Intent(this, Anunturi.class);
            new1.putExtra("uniqueID", uniqueID);
            new1.putExtra("firstName", firstName);
            new1.putExtra("lastName", lastName);
            new1.putExtra("type", "toate");
            startActivity(new1);
    }

    public void afiseaza_scule_accesorii(View v) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Magazin scule_accesorii")
                .build());
        // The extras keys match those read in onCreate; signupDate is not passed on by this or any
        // other button.
        Intent new2 = new Intent(this, Anunturi.class);
        new2.putExtra("uniqueID", uniqueID);
        new2.putExtra("firstName", firstName);
        new2.putExtra("lastName", lastName);
        new2.putExtra("type", "Scule si accesorii");
        startActivity(new2);
    }

    public void afiseaza_momeli_nada(View v) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Magazin momeli_nada")
                .build());
        // The type string must match a category name exactly, including case and spaces, for any
        // comparison made on it.
        Intent new3 = new Intent(this, Anunturi.class);
        new3.putExtra("uniqueID", uniqueID);
        new3.putExtra("firstName", firstName);
        new3.putExtra("lastName", lastName);
        new3.putExtra("type", "Momeli si nada");
        startActivity(new3);
    }

    public void afiseaza_navomodele_accesorii(View v) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Magazin navomodele_accesorii")
                .build());
        // Same pattern as the other buttons; only the event action and the type value "Navomodele
        // si accesorii" change.
        Intent new3 = new Intent(this, Anunturi.class);
        new3.putExtra("uniqueID", uniqueID);
        new3.putExtra("firstName", firstName);
        new3.putExtra("lastName", lastName);
        new3.putExtra("type", "Navomodele si accesorii");
        startActivity(new3);
    }

    public void afiseaza_barci_accesorii(View v) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Magazin barci_accesorii")
                .build());
        // Opens Anunturi for the "Barci si accesorii" category with the same three identity
        // extras.
        Intent new3 = new Intent(this, Anunturi.class);
        new3.putExtra("uniqueID", uniqueID);
        new3.putExtra("firstName", firstName);
        new3.putExtra("lastName", lastName);
        new3.putExtra("type", "Barci si accesorii");
        startActivity(new3);
    }

    public void afiseaza_sonare_radare(View v) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Magazin sonare_radare")
                .build());
        // Opens Anunturi for the "Sonare si radare" category; its event action is "Magazin
        // sonare_radare".
        Intent new3 = new Intent(this, Anunturi.class);
        new3.putExtra("uniqueID", uniqueID);
        new3.putExtra("firstName", firstName);
        new3.putExtra("lastName", lastName);
        new3.putExtra("type", "Sonare si radare");
        startActivity(new3);
    }

    public void afiseaza_diverse(View v) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Magazin diverse")
                .build());
        // Opens Anunturi for the "Diverse" category. startActivity keeps Magazin on the back
        // stack, so Back returns here and onResume reports the screen again.
        Intent new3 = new Intent(this, Anunturi.class);
        new3.putExtra("uniqueID", uniqueID);
        new3.putExtra("firstName", firstName);
        new3.putExtra("lastName", lastName);
        new3.putExtra("type", "Diverse");
        startActivity(new3);
    }
}
