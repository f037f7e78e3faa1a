/*
 * Application subclass that publishes itself as a process-wide singleton from its constructor,
 * then in onCreate derives debug mode, caches the app color, registers the notification sender id,
 * sets up fonts and sends one app-open analytics event through a lazily cached tracker. The static
 * getters return meaningful values only after the constructor and onCreate have run.
 */
package com.calbevik.whichz;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calbevik.whichz.manager.FontManager;

import java.util.HashMap;

import tr.com.bralabex.kutil.model.Notification;
import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

public class App extends Application {

	public static enum TrackerName {
		PRIVATE_TRACKER,
		CORPORATE_TRACKER
	}

	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static App singleton;
	private static boolean isDebugMode;
	private static int appColor;

	HashMap<TrackerName, Tracker> trackers = new HashMap<>();

	private Size createdImageSize;
	
	public App() {
		super();
		// Set in the constructor, before onCreate, so field initializers of later components such
		// as activities can already call getInstance.
		singleton = this;
		Log.i("App Constructor");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Debug mode follows the FLAG_DEBUGGABLE bit of the installed package and also switches
		// the logger's running mode.
		isDebugMode = ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) != 0;
		Log.setRunningMode(isDebugMode);
		appColor = getResources().getColor(R.color.globalAppColor);

		Notification.setSenderId(getApplicationContext(), GCM_SENDER_ID);
		FontManager.setup(getApplicationContext());
		// The private tracker gets automatic activity tracking, and then one event is sent for
		// each process start.
		final Tracker t = getTracker(TrackerName.PRIVATE_TRACKER);
		t.enableAutoActivityTracking(true);
		t.send(new HitBuilders.EventBuilder()
				.setCategory("Uygulama açılışı")
				.setLabel("Label")
				.setAction("Açılma")
				.build());

		Log.i("App OnCreate");
	}

	public static App getInstance() {
		return singleton;
	}
	
	public static boolean isDebugMode() {
		return isDebugMode;
	}

	public static int getAppColor() {
		return appColor;
	}

	/**
	 * Created lazily as 500 by 900; later calls return the same instance.
	 */
	public Size getCreatedImageSize() {
		if (createdImageSize == null) {
			createdImageSize = new Size(500, 900);
		}

		return createdImageSize;
	}

	/**
	 * Creates the tracker for a name on its first request and caches it, so each name maps to one
	 * tracker; synchronized so that concurrent first requests do not race on the HashMap.
	 */
	synchronized public Tracker getTracker(final TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			final Tracker tracker;
			if (trackerId == TrackerName.PRIVATE_TRACKER) {
				tracker = analytics.newTracker(R.xml.app_tracker);
			} else {
				tracker = analytics.newTracker(R.xml.app_tracker);
			}
			trackers.put(trackerId, tracker);
		}

		return trackers.get(trackerId);
	}

}
