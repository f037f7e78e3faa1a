/*
 * Runs push messages end to end under Robolectric. Each test logs in through Screen, creates polls
 * on the local server as another user, and then feeds a receive broadcast through push into
 * GcmIntentService. It then checks the outcome: a system notification, an in-app bar on the open
 * screen, or nothing at all. Posted notifications are read back through the shadow of the shared
 * NotificationManager, keyed by poll id. Work that finishes on background threads is awaited with
 * Screen.waitFor, which idles the main looper and retries for up to 15 seconds.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbevik.whichz.activity.MainActivity;
import com.calbevik.whichz.activity.PollDetailActivity;
import com.calbevik.whichz.manager.PreferencesManager;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.services.GcmIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;


import tr.com.bralabex.kutil.model.InAppNotification;
import tr.com.bralabex.kutil.model.Notification;

/** Push registration, push messages as system and in-app notifications (issue 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

	private Application app;
	/**
	 * Read through its Robolectric shadow, whose getNotification(id) finds a notification by the
	 * id it was posted under; the tests expect that id to be the poll id, or
	 * UNDEFINED_NOTIFICATION_ID when the message has no poll.
	 */
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Later tests rely on polls sent to receiver 1 reaching this user's Incoming list, and on
		// polls from this token showing as MINE.
		Screen.loginAs("token-ayse");
		// a screen left open by an earlier test must not take the messages in-app
		InAppNotification.setInAppNotificationCallBack(null);
	}

	@Test
	public void startSendsRegistrationIdToServer() throws Exception {
		// an id no other test registers (the stand-in makes it from the sender id)
		Notification.setSenderId(app, "push-test-" + System.nanoTime());
		// Building and setting up MainActivity is what starts registration; the test only observes
		// its effects.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The id is read once after the wait, so the server check below compares against one fixed
		// value.
		Screen.waitFor(() -> Notification.getRegistrationId(main) != null);
		String id = Notification.getRegistrationId(main);
		// the app sends it on a background thread
		Screen.waitFor(() -> devices().contains("\"" + id + "\""));
	}

	@Test
	public void storedRegistrationIdIsDroppedAfterAppUpdate() throws Exception {
		// The id is set directly and saved, so getRegistrationId has a stored value for the
		// current app version; the first assertion confirms that round trip.
		Notification.regId = "stored-id";
		Notification.saveRegistrationId(app);
		assertEquals("stored-id", Notification.getRegistrationId(app));

		// Raising the installed versionCode by one makes the saved id belong to an older version,
		// so it must no longer be returned.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
		assertNull(Notification.getRegistrationId(app));
	}

	@Test
	public void pollMessageShowsNotificationOpeningThePoll() throws Exception {
		int pollId = poll("token-mehmet", 1);
		// NP carries the sender's name as its only argument and the poll id under p.
		push(new JSONObject().put("loc-key", "NP").put("loc-args", new JSONArray().put("Mehmet")).put("p", pollId));

		// Awaited rather than checked at once, unlike the message without a poll, because this
		// path finishes off the main thread.
		Screen.waitFor(() -> shadowOf(notifications).getNotification(pollId) != null);
		android.app.Notification shown = shadowOf(notifications).getNotification(pollId);
		assertEquals("Mehmet sent you a new poll.", shadowOf(shown).getContentText());
		// The service is expected to have stored the poll locally as incoming, not only to have
		// shown it.
		assertNotNull(Poll.getPollForId(pollId, PollType.INCOMING));
		// getSavedIntents returns the stack the notification opens: MainActivity first, then the
		// screen for the poll.
		Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());

		// a message about another poll leaves this notification opening this poll
		int other = poll("token-mehmet", 1);
		push(new JSONObject().put("loc-key", "NP").put("loc-args", new JSONArray().put("Mehmet")).put("p", other));
		Screen.waitFor(() -> shadowOf(notifications).getNotification(other) != null);
		opens = shadowOf(shadowOf(notifications).getNotification(pollId).contentIntent).getSavedIntents();
		// If the second notification had replaced the first one's extras, this would read the
		// other poll's id.
		assertEquals(pollId, opens[1].getIntExtra("pollId", 0));

		// The saved intent is opened as the system would open it, proving it carries enough to
		// load the poll.
		PollDetailActivity detail = Robolectric.buildActivity(PollDetailActivity.class, opens[1]).setup().get();
		// the header row and the poll's two choices
		assertEquals(3, ((RecyclerView) detail.findViewById(R.id.scroll)).getAdapter().getItemCount());
	}

	@Test
	public void voteMessageOnAnotherScreenShowsBarOpeningMyPoll() throws Exception {
		int pollId = poll("token-ayse", 2);
		// The screen for the user's own poll is open, so a vote message about it should stay in
		// the app.
		Intent open = new Intent(app, PollDetailActivity.class).putExtra("pollId", pollId).putExtra("pollType", PollType.MINE);
		PollDetailActivity screen = Robolectric.buildActivity(PollDetailActivity.class, open).setup().get();

		push(new JSONObject().put("loc-key", "VP").put("loc-args", new JSONArray().put("Mehmet")).put("p", pollId));
		View bar = waitForBar(screen);
		assertEquals("Mehmet voted on your poll.", Screen.texts(bar).get(0));
		// A message shown as a bar must not also post a system notification.
		assertNull(shadowOf(notifications).getNotification(pollId));

		// The tap starts a fresh PollDetailActivity for the voted poll as MINE and finishes the
		// current screen.
		bar.findViewById(R.id.kutil_snackbar_text).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(PollDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(pollId, started.getIntExtra("pollId", 0));
		assertEquals(PollType.MINE, started.getSerializableExtra("pollType"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void messageWithoutPollOnMainScreenShowsBarThatReloadsIncoming() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both tabs must finish their first load, or the baseline row count could still change.
		waitForLists(main);
		int incoming = rows(main, R.id.main_btn_incoming);
		// Created on the server only; the list shows it only after a reload.
		poll("token-mehmet", 1);

		// YFJ has no p field, so there is no poll to fetch and the bar's tap should reload the
		// lists instead.
		push(new JSONObject().put("loc-key", "YFJ").put("loc-args", new JSONArray().put("Emre")));
		View bar = waitForBar(main);
		assertEquals("Your friend Emre joined Which'z.", Screen.texts(bar).get(0));

		bar.findViewById(R.id.kutil_snackbar_text).performClick();
		// The tap removes the bar before restarting MainActivity, which Screen.next asserts was
		// started.
		assertNull(main.findViewById(R.id.kutil_snackbar));
		Screen.next(main, MainActivity.class);
		waitForLists(main);
		// the new poll is on Incoming; My polls still holds only Ayse's own polls
		assertEquals(incoming + 1, rows(main, R.id.main_btn_incoming));
		main.findViewById(R.id.main_btn_mine).performClick();
		// A condition that is always true makes waitFor idle the main looper exactly once, so the
		// tab switch takes effect.
		Screen.waitFor(() -> true);
		assertFalse(Screen.texts(list(main, R.id.main_btn_mine)).toString().contains("Mehmet"));
	}

	@Test
	public void messageWithoutPollShowsNotificationOpeningMainWithRefresh() throws Exception {
		// YPE with neither arguments nor a poll id takes the path without a poll, which posts at
		// once.
		push(new JSONObject().put("loc-key", "YPE"));

		android.app.Notification shown = shadowOf(notifications).getNotification(Notification.UNDEFINED_NOTIFICATION_ID);
		assertEquals("Your poll has ended.", shadowOf(shown).getContentText());
		// Android does not post a notification that has no small icon
		assertNotNull(shown.getSmallIcon());
		// A single saved intent, not a stack, because there is no poll screen to open.
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		// pollRefresh tells MainActivity to reload its lists when it opens from this notification.
		assertTrue(opens.getBooleanExtra("pollRefresh", false));
	}

	@Test
	public void unknownKeyOrMessageWithoutAlertShowsNothing() throws Exception {
		push(new JSONObject().put("loc-key", "XYZ").put("loc-args", new JSONArray().put("Emre")));
		// An unknown loc-key posts nothing, even though it has arguments.
		assertEquals(0, shadowOf(notifications).size());

		// push(null) sends the broadcast with no alert extra at all.
		push(null);
		assertEquals(0, shadowOf(notifications).size());
		// The wake lock taken for the message must be released even when nothing is shown.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** A push message as Play services delivers it: a broadcast that starts GcmIntentService. */
	private void push(JSONObject alert) {
		// The action and the package category are what the app's GCM receiver matches.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		message.putExtra("from", "push-test");
		if (alert != null)
			message.putExtra("alert", alert.toString());
		app.sendBroadcast(message);
		// Idling delivers the broadcast, whose receiver starts the service; Robolectric only
		// records that start, so its intent is fetched next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// The service is built and given the intent by hand, with flags 0 and start id 1.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().startCommand(0, 1);
	}

	private static View waitForBar(Activity screen) {
		Screen.waitFor(() -> screen.findViewById(R.id.kutil_snackbar) != null);
		return screen.findViewById(R.id.kutil_snackbar);
	}

	private static View list(MainActivity main, int tab) {
		// Each tab's list fragment is tagged with its tab button's id as text.
		return main.getFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
	}

	private static void waitForLists(MainActivity main) {
		// Both lists are idle only when neither tab's refresh indicator is spinning.
		Screen.waitFor(() -> !((SwipeRefreshLayout) list(main, R.id.main_btn_incoming).findViewById(R.id.refresh_layout)).isRefreshing()
				&& !((SwipeRefreshLayout) list(main, R.id.main_btn_mine).findViewById(R.id.refresh_layout)).isRefreshing());
	}

	private static int rows(MainActivity main, int tab) {
		return ((RecyclerView) list(main, tab).findViewById(R.id.scroll)).getAdapter().getItemCount();
	}

	/** The registration ids the server keeps for the logged-in user. */
	private static String devices() {
		try {
			// The devices array is returned as JSON text, so a caller can search for an id in
			// quotes.
			return Screen.server("GET", "/devices", PreferencesManager.getToken(), null).getJSONArray("devices").toString();
		} catch (Exception e) {
			// Wrapping keeps this callable from a BooleanSupplier, which cannot throw checked
			// exceptions.
			throw new AssertionError(e);
		}
	}

	/** A poll with two choices made on the server by the user of this token for the receiver. */
	private static int poll(String facebookToken, int receiver) throws Exception {
		// The author's own server token, separate from the token the app holds for the logged-in
		// user.
		String token = Screen.serverToken(facebookToken);
		JSONArray choices = new JSONArray().put(new JSONObject().put("text", "a").put("image", ""))
				.put(new JSONObject().put("text", "b").put("image", ""));
		// A 60-second poll for one receiver; its id is read from the created poll in the answer.
		JSONObject body = new JSONObject().put("duration", 60).put("choices", choices).put("receivers", new JSONArray().put(receiver));
		return Screen.server("POST", "/polls", token, body).getJSONObject("poll").getInt("id");
	}
}
