// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (an analytics
// service, not rebuilt): plain replacement that logs the hits it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private boolean autoActivityTracking;

    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void send(Map<String, String> params) {
        Log.i("Tracker", "Hit " + params + (autoActivityTracking ? " (auto activity tracking)" : ""));
    }
}
