/*
 * Runs login and logout through MainActivity, Login and the settings screen under Robolectric with
 * StandInServer, and steers the Facebook session through the facebook.token and facebook.declined
 * system properties. Each test starts and ends with no session, user or token. Results are read
 * from PreferencesManager, Poll's static lists, toasts and the activities started. createPoll
 * makes polls directly on the server so the main screen's lists have entries to show.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.activity.Login;
import com.calbevik.whichz.activity.MainActivity;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.manager.PreferencesManager;
import com.calbevik.whichz.model.LoginStatus;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.User;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Login through the Facebook stand-in and the server stand-in, logout from the settings, and
 * their error branches (declined permissions, a refused Facebook token, an unknown token).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** Robolectric keeps static fields between tests: start and leave with no session, user or token. */
	@Before
	@After
	public void loggedOut() {
		StandInServer.start();
		System.clearProperty("facebook.token");
		System.clearProperty("facebook.declined");
		Session.setActiveSession(null);
		User.removeUser();
		PreferencesManager.setUser(null);
		PreferencesManager.setToken(null);
		// The token held by ConnectionManager is dropped too, so no request reuses the previous
		// test's login.
		ConnectionManager.clearToken();
	}

	@Test
	public void loginOpensMainWithTheUsersLists() throws Exception {
		// One poll from another seed user that should appear among the logged-in user's incoming
		// polls, and one from that user to be listed as theirs.
		int incoming = createPoll("token-emre", 1);
		int mine = createPoll("token-ayse", 3);
		// Selects the account the login button logs in with.
		System.setProperty("facebook.token", "token-ayse");

		// With no user stored, MainActivity hands over to Login.
		Login login = Screen.next(Robolectric.buildActivity(MainActivity.class).setup().get(), Login.class);
		login.findViewById(R.id.loginButton).performClick();
		// Login ends asynchronously, so the test waits for a started activity before following it.
		Screen.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = Screen.next(login, MainActivity.class);
		waitForLists(main);

		assertEquals("Ayse Yilmaz", PreferencesManager.getUser().getName());
		assertTrue(PreferencesManager.getToken() != null);
		assertTrue(ids(Poll.getPollIncoming()).contains(incoming));
		assertTrue(ids(Poll.getPollMine()).contains(mine));
		assertTrue(Screen.texts(main.getWindow().getDecorView()).contains("Emre Ali "));
	}

	@Test
	public void logoutFromSettingsGoesToLoginAndForgetsTheUser() throws Exception {
		Screen.loginAs("token-zeynep");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForLists(main);
		main.findViewById(R.id.main_btn_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView settings = (RecyclerView) main.findViewById(R.id.settings_rw_list);
		// Logout is the last settings row; scrolling there makes the RecyclerView bind it, so
		// row() can find it among the children.
		settings.scrollToPosition(settings.getAdapter().getItemCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		row(settings, main.getString(R.string.settings_logout)).performClick();

		Screen.next(main, Login.class);
		assertNull(PreferencesManager.getUser());
		assertNull(PreferencesManager.getToken());
		// A fresh MainActivity now finishes at once and hands over to Login again, which the next
		// line follows.
		assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
		Screen.next(main, Login.class);
	}

	@Test
	public void declinedPermissionsShowTheErrorAndAskAgain() {
		System.setProperty("facebook.token", "token-mehmet");
		// Two permissions are declined on the first attempt.
		System.setProperty("facebook.declined", "email,user_friends");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.loginButton).performClick();

		assertEquals(login.getString(R.string.error_facebook_permissions_declined), ShadowToast.getTextOfLatestToast());
		// No activity starts while permissions are missing.
		assertNull(shadowOf(login).peekNextStartedActivity());
		// asked again, the user now grants them all
		System.clearProperty("facebook.declined");
		// The request is made again without a second tap.
		Screen.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Screen.next(login, MainActivity.class);
		assertEquals("Mehmet Can Demir", PreferencesManager.getUser().getName());
	}

	@Test
	public void refusedFacebookTokenShowsTheErrorClosesTheSessionAndStaysOnLogin() throws Exception {
		System.setProperty("facebook.token", "token-unknown");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.loginButton).performClick();
		Screen.waitFor(() -> ShadowToast.shownToastCount() > 0);

		assertEquals("The Facebook token is not valid.", ShadowToast.getTextOfLatestToast());
		// The session remains but no longer holds an access token.
		assertNull(Session.getActiveSession().getAccessToken());
		Intent next = shadowOf(login).getNextStartedActivity();
		// Either nothing was started or only Login itself was started again.
		assertTrue(String.valueOf(next), next == null || next.getComponent().getClassName().equals(Login.class.getName()));
		assertNull(PreferencesManager.getUser());
	}

	@Test
	public void unknownTokenLogsOutToLogin() throws Exception {
		JSONObject user = Screen.loginAs("token-emre");
		// Stores a token the server rejects, so MainActivity's first request fails.
		LoginStatus.login(user, "token-the-server-does-not-know");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screen.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		Screen.next(main, Login.class);
		assertNull(PreferencesManager.getUser());
		assertNull(PreferencesManager.getToken());
		assertEquals("Your session is not valid; please sign in again.", ShadowToast.getTextOfLatestToast());
	}

	private static void waitForLists(MainActivity main) {
		Screen.waitFor(() -> allDone(main.getWindow().getDecorView()));
	}

	/**
	 * Walks the whole view tree: any SwipeRefreshLayout still refreshing, at any depth, means the
	 * lists are not done.
	 */
	private static boolean allDone(View view) {
		if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (!allDone(group.getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	private static View row(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Screen.texts(row).contains(text)) {
				return row;
			}
		}
		// The message includes the bound texts, to show what was there instead.
		throw new AssertionError("no row " + text + " in " + Screen.texts(list));
	}

	private static List<Integer> ids(List<Poll> polls) {
		List<Integer> ids = new ArrayList<>();
		for (Poll poll : polls) {
			ids.add(poll.getId());
		}
		return ids;
	}

	/** A poll the seed user with this Facebook token sends to the user with this id, made on the server. */
	private static int createPoll(String facebookToken, int receiver) throws Exception {
		String token = Screen.serverToken(facebookToken);
		// A 60-minute poll with one choice made of text and an image URL, sent to the one given
		// receiver id.
		JSONObject body = new JSONObject().put("duration", 60)
				.put("choices", new JSONArray().put(new JSONObject().put("text", "a").put("image", "http://127.0.0.1:18080/images/emre.png?v=1")))
				.put("receivers", new JSONArray().put(receiver));
		return Screen.server("POST", "/polls", token, body).getJSONObject("poll").getInt("id");
	}
}
