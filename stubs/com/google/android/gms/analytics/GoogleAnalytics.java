// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics (an
// analytics service, not rebuilt): plain replacement that logs instead of sending.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration XML is not read: the stand-in sends nothing anywhere. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, activity.getClass().getSimpleName() + " started");
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, activity.getClass().getSimpleName() + " stopped");
    }
}
