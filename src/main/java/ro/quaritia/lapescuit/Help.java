/*
 * Shows a static help layout and reports a screen view to the shared tracker.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Pagina de ajutor: un text simplu, derulabil, despre fiecare parte a aplicatiei.
 */
public class Help extends Activity {
    private String name = "HelpActivity";
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
