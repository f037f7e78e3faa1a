// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics: plain
// replacement that makes trackers from their configuration XML and logs instead of sending.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One per process. newTracker reads a tracker configuration of the usual form:
 * string ga_trackingId, bool ga_autoActivityTracking and screenName entries (name = activity
 * class, text = screen name); other entries are skipped.
 */
public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<>();
    private int startedActivities;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        String trackingId = null;
        boolean autoActivityTracking = false;
        Map<String, String> screenNames = new HashMap<>();

        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                String name = parser.getAttributeValue(null, "name");
                if (name == null || !(tag.equals("string") || tag.equals("bool") || tag.equals("screenName"))) {
                    continue;
                }
                String value = parser.nextText().trim();
                if (tag.equals("screenName")) {
                    screenNames.put(name, value);
                } else if (name.equals("ga_trackingId")) {
                    trackingId = value;
                } else if (name.equals("ga_autoActivityTracking")) {
                    autoActivityTracking = Boolean.parseBoolean(value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Cannot read the tracker configuration", e);
        } finally {
            parser.close();
        }

        Tracker tracker = new Tracker(trackingId, autoActivityTracking, screenNames);
        synchronized (trackers) {
            trackers.add(tracker);
        }
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        List<Tracker> current;
        synchronized (trackers) {
            startedActivities++;
            current = new ArrayList<>(trackers);
        }
        for (Tracker tracker : current) {
            tracker.activityStarted(activity.getClass().getName());
        }
    }

    public void reportActivityStop(Activity activity) {
        int started;
        synchronized (trackers) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            started = startedActivities;
        }
        Log.i(TAG, activity.getClass().getSimpleName() + " stopped, " + started + " activities started");
    }
}
