// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: plain
// replacement that logs the hits it is sent instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A tracker made from a tracker configuration XML (GoogleAnalytics.newTracker). Each hit is
 * logged under the tag "Tracker" together with the tracking id.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    private final String trackingId;
    private final Map<String, String> screenNames;
    private boolean autoActivityTracking;

    Tracker(String trackingId, boolean autoActivityTracking, Map<String, String> screenNames) {
        this.trackingId = trackingId;
        this.autoActivityTracking = autoActivityTracking;
        this.screenNames = new HashMap<>(screenNames);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        synchronized (this) {
            autoActivityTracking = enabled;
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        Log.i(TAG, "Hit " + hit);
    }

    /**
     * Sends a screen view for a started activity when automatic activity tracking is on; the
     * screen is named by the configuration's screenName entry for the class, else the class name.
     */
    void activityStarted(String activityClassName) {
        synchronized (this) {
            if (!autoActivityTracking) {
                return;
            }
        }
        String screenName = screenNames.get(activityClassName);
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        hit.put("&cd", screenName != null ? screenName : activityClassName);
        send(hit);
    }
}
