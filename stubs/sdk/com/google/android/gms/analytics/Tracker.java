// Stand-in for the Google Analytics SDK (not served by any registry): a tracker that records every
// hit it is asked to send, stamped with its tracking id and the current screen name.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        sentHits.add(Collections.unmodifiableMap(hit));
    }

    /** The hits sent so far, oldest first (keys "&t" hit type, "&cd" screen, "&ec" category, "&ea" action). */
    public List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(sentHits);
    }
}
