/*
 * Application subclass holding one lazily created analytics Tracker, which every screen obtains
 * through getDefaultTracker.
 */
package ro.quaritia.lapescuit;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

// Aplicatia: tine trackerul Google Analytics folosit de toate ecranele
public class AppCrashReporting extends Application {

    private static final String TRACKING_ID = "UA-00000000-0";
    private Tracker mTracker;

    /**
     * Synchronized so two first calls cannot create two trackers; later calls return the same
     * instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
