/*
 * Checks how the connectivity receivers that the manifest registers react when the system's
 * connectivity broadcast arrives under Robolectric. Each test first sets the Wi-Fi and mobile
 * network states in the shadow ConnectivityManager through network(), then calls
 * connectivityChanged() to deliver the broadcast. Two channels report into the shared list told.
 * One is a listener added through ConnectionReceiver's static methods, and the other is a local
 * broadcast receiver for "connectionIsNotAvaible". setUp adds both and tearDown removes both, so
 * nothing stays registered with the static ConnectionReceiver from one test to the next.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tr.com.bralabex.kutil.connectivity.ConnectionReceiver;

/** The receivers the manifest registers for connectivity changes (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private Application app;
	/**
	 * Collects every notification in the order it arrives, from both the ConnectionReceiver
	 * listener and the local broadcast receiver.
	 */
	private final List<String> told = new ArrayList<>();
	/**
	 * Records the flag it is given as "available true" or "available false", so assertions can
	 * tell it apart from the local broadcast's action.
	 */
	private final ConnectionReceiver.ConnectionListener listener = available -> told.add("available " + available);
	private final BroadcastReceiver local = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Records the action name, which is only "connectionIsNotAvaible" because of the
			// filter in setUp.
			told.add(intent.getAction());
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ConnectionReceiver.addConnectionListener(listener);
		LocalBroadcastManager.getInstance(app).registerReceiver(local, new IntentFilter("connectionIsNotAvaible"));
	}

	@After
	public void tearDown() {
		// The listener registry is reached through static methods, so a listener left behind would
		// keep appending to told.
		ConnectionReceiver.removeConnectionListener(listener);
		LocalBroadcastManager.getInstance(app).unregisterReceiver(local);
	}

	@Test
	public void lostNetworkShowsErrorAndTellsTheApp() {
		// Both networks are down, so the app should report the connection as lost.
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, false);
		connectivityChanged();

		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
		// Exactly two entries means one listener call and one local broadcast, with neither sent
		// twice; contains is used because the order of the two is not asserted.
		assertEquals(2, told.size());
		assertEquals(true, told.contains("available false"));
		assertEquals(true, told.contains("connectionIsNotAvaible"));
	}

	@Test
	public void mobileNetworkAloneCountsAsConnected() {
		network(ConnectivityManager.TYPE_WIFI, false);
		// Mobile connected with Wi-Fi down must count as a connection.
		network(ConnectivityManager.TYPE_MOBILE, true);
		connectivityChanged();

		// No toast was shown at all during this test.
		assertNull(ShadowToast.getTextOfLatestToast());
		// A single entry shows that no "connectionIsNotAvaible" broadcast went out when mobile
		// alone was up.
		assertEquals(List.of("available true"), told);
	}

	@Test
	public void listenerThatRemovesItselfWhenToldLeavesTheOthersTold() {
		// This listener removes itself while it is being notified. The test checks that the
		// listeners after it are still told, and that the removal holds for the next broadcast.
		ConnectionReceiver.ConnectionListener once = new ConnectionReceiver.ConnectionListener() {
			@Override
			public void onConnectionChanged(boolean available) {
				told.add("once " + available);
				ConnectionReceiver.removeConnectionListener(this);
			}
		};
		ConnectionReceiver.ConnectionListener last = available -> told.add("last " + available);
		ConnectionReceiver.addConnectionListener(once);
		ConnectionReceiver.addConnectionListener(last);
		try {
			network(ConnectivityManager.TYPE_WIFI, true);
			connectivityChanged();
			connectivityChanged();
			// Trace: the first broadcast tells setUp's listener, then once, then last; the second
			// tells only setUp's listener and last, because once has removed itself.
			assertEquals(List.of("available true", "once true", "last true", "available true", "last true"), told);
		} finally {
			// The finally block removes both listeners even if an assertion fails, so they cannot
			// reach later tests.
			ConnectionReceiver.removeConnectionListener(once);
			ConnectionReceiver.removeConnectionListener(last);
		}
	}

	private void network(int type, boolean available) {
		// Detailed state, availability and state all follow the available flag; the subtype is 0.
		NetworkInfo info = ShadowNetworkInfo.newInstance(available ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, available, available ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Stores the info under its type, so a later lookup of that network type returns it.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
	}

	/** The system's broadcast, delivered to the receivers of the manifest. */
	private void connectivityChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the queued broadcast delivery, and any toast, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
