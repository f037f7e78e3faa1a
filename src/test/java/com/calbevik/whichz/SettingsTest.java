/*
 * Taps each row of the settings list on MainActivity and asserts what follows: a fragment in the
 * container, a started intent, a toast, a dialog or nothing. Every test begins with openSettings,
 * which logs in and clicks the settings button; rows are addressed by adapter position through the
 * constants. Whether outside apps exist is controlled through Robolectric's package manager.
 * checkActivities(true) makes starting an unresolvable intent fail, and installApp registers an
 * activity whose filter resolves it. The share options are picked by index from the AlertDialog
 * that the invite row opens.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calbevik.whichz.activity.MainActivity;
import com.calbevik.whichz.fragment.FriendsFragment;
import com.calbevik.whichz.fragment.WebViewFragment;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The settings list, row by row as a user taps it, and the share dialog it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

	/**
	 * Adapter positions of the settings rows in list order; row and tapRow look rows up by these.
	 */
	private static final int FRIENDS = 0, INVITE = 1, RATE = 2, FEEDBACK = 3, ABOUT = 4, LEGAL = 5, VERSION = 6;

	@Test
	public void friendsRowOpensTheFriendsGridOverTheMainScreenAndBackClosesIt() throws Exception {
		MainActivity main = openSettings();
		tapRow(main, FRIENDS);
		// Pages opened from settings go into create_poll_fl_container over the main screen, so
		// back can pop them.
		Fragment friends = main.getFragmentManager().findFragmentById(R.id.create_poll_fl_container);
		assertTrue(friends instanceof FriendsFragment);
		// Six texts means three friends, each shown as a first-name view and a last-name view.
		Screen.waitFor(() -> Screen.texts(friends.getView()).size() == 6);
		Screen.screenshot(main, "settings-friends");
		// Ayse's friends, one cell each; no share bar (the grid is not in share mode)
		assertEquals(Arrays.asList("Mehmet Can ", "Demir", "Zeynep ", "Kaya", "Emre Ali ", "Sahin"), Screen.texts(friends.getView()));

		// Back pops the fragment; idling runs that transaction before the container is checked.
		main.onBackPressed();
		idle();
		assertNull(main.getFragmentManager().findFragmentById(R.id.create_poll_fl_container));
		assertTrue(row(main, FRIENDS).isShown());
	}

	@Test
	public void inviteFriendsRowOpensTheShareDialog() throws Exception {
		AlertDialog dialog = openShareDialog(openSettings());
		assertEquals(Arrays.asList("Facebook", "Twitter", "WhatsApp", "SMS", "Mail"), Screen.texts(dialog.getListView()));
	}

	@Test
	public void rateRowStartsTheStoreOrDoesNothingWithoutOne() throws Exception {
		MainActivity main = openSettings();
		// With checks on, an intent that nothing can handle fails to start, so the first tap must
		// start nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapRow(main, RATE);
		assertNull(shadowOf(main).getNextStartedActivity());

		// A store app that handles VIEW market links makes the second tap start the details page
		// for this package.
		installApp("com.android.vending", Intent.ACTION_VIEW, "market", null);
		tapRow(main, RATE);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=com.calbevik.whichz", intent.getDataString());
	}

	@Test
	public void sendFeedbackRowOpensTheMailChooserToTheContactAddress() throws Exception {
		MainActivity main = openSettings();
		tapRow(main, FEEDBACK);
		// Feedback opens mail with an empty body, unlike the mail share option, which carries the
		// share text.
		assertMailChooser(shadowOf(main).getNextStartedActivity(), "");
	}

	@Test
	public void aboutAndLegalRowsShowThoseServerPages() throws Exception {
		MainActivity main = openSettings();
		// Back between the two rows empties the container, so each tap's page is found fresh.
		for (int position : new int[] {ABOUT, LEGAL}) {
			tapRow(main, position);
			Fragment page = main.getFragmentManager().findFragmentById(R.id.create_poll_fl_container);
			assertTrue(page instanceof WebViewFragment);
			WebView webView = (WebView) page.getView().findViewById(R.id.webview_wv_page);
			// Both pages load from the same local server that Screen talks to.
			assertEquals("http://127.0.0.1:18080/" + (position == ABOUT ? "about" : "legal"), shadowOf(webView).getLastLoadedUrl());
			main.onBackPressed();
			idle();
		}
	}

	@Test
	public void versionRowShowsTheVersionName() throws Exception {
		MainActivity main = openSettings();
		String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The row shows a label and the name read from the installed package.
		assertEquals(Arrays.asList("Version", versionName), Screen.texts(row(main, VERSION)));
	}

	@Test
	public void facebookOptionShowsTheFeedDialog() throws Exception {
		MainActivity main = openSettings();
		chooseShareOption(main, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		List<String> post = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The post's texts are read from the dialog's own window; the message list is passed along
		// for a readable failure.
		assertTrue(post.toString(), post.contains(main.getString(R.string.share_text)));
	}

	@Test
	public void twitterAndWhatsAppStartTheirAppOrShowTheirError() throws Exception {
		MainActivity main = openSettings();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String[] packages = {"com.twitter.android", "com.whatsapp"};
		int[] errors = {R.string.error_activity_not_found_for_twitter, R.string.error_activity_not_found_for_whatsapp};
		// Options 1 and 2 are Twitter and WhatsApp; each is tried first without its app, then
		// after installing it.
		for (int i = 0; i < 2; i++) {
			chooseShareOption(main, 1 + i);
			assertNull(shadowOf(main).getNextStartedActivity());
			assertEquals(main.getString(errors[i]), ShadowToast.getTextOfLatestToast());

			// Registers a handler for plain-text SEND in that package only, since the app targets
			// the package explicitly.
			installApp(packages[i], Intent.ACTION_SEND, null, "text/plain");
			chooseShareOption(main, 1 + i);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(packages[i], intent.getPackage());
			assertEquals(main.getString(R.string.share_text), intent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void smsAndMailOptionsStartTheirIntents() throws Exception {
		MainActivity main = openSettings();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		chooseShareOption(main, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.error_activity_not_found_for_sms), ShadowToast.getTextOfLatestToast());

		// Registers a handler for VIEW with the sms scheme, which the SMS option's intent needs.
		installApp("com.android.mms", Intent.ACTION_VIEW, "sms", null);
		chooseShareOption(main, 3);
		Intent sms = shadowOf(main).getNextStartedActivity();
		// The data has no recipient, and the text goes in the sms_body extra.
		assertEquals("sms:", sms.getDataString());
		assertEquals(main.getString(R.string.share_text), sms.getStringExtra("sms_body"));

		// the system's chooser, which a device always has
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		chooseShareOption(main, 4);
		assertMailChooser(shadowOf(main).getNextStartedActivity(), main.getString(R.string.share_text));
	}

	private static MainActivity openSettings() throws Exception {
		Screen.loginAs("token-ayse");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_btn_settings).performClick();
		idle();
		return main;
	}

	private static View row(MainActivity main, int position) {
		RecyclerView list = (RecyclerView) main.findViewById(R.id.settings_rw_list);
		// findViewHolderForAdapterPosition returns null for rows not laid out, so only rows that
		// fit the configured screen can be tapped.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void tapRow(MainActivity main, int position) {
		row(main, position).performClick();
		idle();
	}

	private static AlertDialog openShareDialog(MainActivity main) {
		tapRow(main, INVITE);
		// The invite row is expected to have opened the most recent dialog, and as an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void chooseShareOption(MainActivity main, int option) {
		ListView options = openShareDialog(main).getListView();
		// The option index serves as view, position and id; getChildAt(option) matches only while
		// all five options are laid out.
		options.performItemClick(options.getChildAt(option), option, option);
		idle();
	}

	/** Makes an app with an activity for the action (and scheme or type) resolvable. */
	private static void installApp(String packageName, String action, String scheme, String type) throws Exception {
		// An activity named after the package is enough for the package manager to resolve intents
		// to it.
		ComponentName component = new ComponentName(packageName, packageName + ".Share");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null) filter.addDataScheme(scheme);
		if (type != null) filter.addDataType(type);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private static void assertMailChooser(Intent chooser, String text) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SENDTO mailto intent that carries the address and the text.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("contact@app.example", mail.getData().getSchemeSpecificPart());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void idle() {
		// Runs pending main-thread work, such as fragment transactions and dialog shows, before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
