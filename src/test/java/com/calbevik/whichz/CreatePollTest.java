/*
 * Drives CreatePollActivity under Robolectric through making a poll: picking or shooting a photo,
 * scaling and saving it, uploading it, setting the timer, choosing friends and sending. Results
 * are checked both on screen and by asking the server through the Screen helpers. MediaStandIn
 * answers the activity's media queries with the path of a JPEG that photo() writes just before.
 * Network is installed as the JVM's default ProxySelector before each test and replaced after it,
 * so a test can hold requests to one path behind a semaphore or send them to a failing proxy.
 * Tests combine the two to keep uploads pending while they check that sending waits, and to bring
 * up the failure dialogs.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbevik.whichz.activity.CreatePollActivity;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Issue 5: making a poll from photos and sending it to friends, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreatePollTest {

	/** The device's media store: answers the _data column with the path of the picked photo. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance, not the test; each query
		 * returns this path until a test sets a new one, and null before any test sets it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Ignores the uri, projection and selection: every query gets one row whose single
			// _data column holds path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The camera test expects EXTRA_OUTPUT to end in /8, which is the segment appended
			// here.
			return Uri.withAppendedPath(uri, "8");
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The network on the way to the server: holds the calls to one path (the image store's
	 * uploads unless told otherwise) at a gate, or breaks them, and counts the broken ones.
	 */
	static class Network extends ProxySelector {
		/**
		 * Read when the class loads, which happens when the first Network is made and before logIn
		 * installs it, so restoreNetwork can put the JVM's previous selector back.
		 */
		static final ProxySelector DEFAULT = ProxySelector.getDefault();
		/**
		 * Prefix of the URI path that select matches; tests change it to /polls or /friends to
		 * hold or break those calls instead of uploads.
		 */
		volatile String path = "/uploads/";
		/**
		 * When set, each matching request takes one permit before it goes out; a Semaphore(0)
		 * holds every such request until the test releases permits, one per request.
		 */
		volatile Semaphore gate;
		/**
		 * While true, a matching request is routed through an HTTP proxy at a local address, and
		 * the failure tests count on that request failing.
		 */
		volatile boolean down;
		volatile int failed;

		/**
		 * select runs on the thread making the request, so the acquire blocks that request's
		 * thread and leaves the test thread and the main looper free to run.
		 */
		@Override
		public List<Proxy> select(URI uri) {
			if (uri.getPath().startsWith(path)) {
				// Read once into g, so the null check and the acquire use the same semaphore even
				// if a test replaces the field in between.
				Semaphore g = gate;
				if (g != null) g.acquireUninterruptibly();
				// down is read after the gate, so a test can switch it while a request is held and
				// the released request sees the new value.
				if (down) return Arrays.asList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}
			// Requests outside the path, and matching requests while down is false, connect
			// directly.
			return Arrays.asList(Proxy.NO_PROXY);
		}

		@Override
		public synchronized void connectFailed(URI uri, SocketAddress address, IOException e) {
			failed++;
		}
	}

	/**
	 * JUnit builds a new test instance for each test, so path, gate and down start from their
	 * defaults every time.
	 */
	private final Network network = new Network();

	@Before
	public void logIn() throws Exception {
		Screen.loginAs("token-ayse");
		Robolectric.setupContentProvider(MediaStandIn.class, "media");
		ProxySelector.setDefault(network);
	}

	@After
	public void restoreNetwork() {
		// The default selector is JVM-wide, so without this it would stay in place, with any gate
		// it holds, after the test ends.
		ProxySelector.setDefault(Network.DEFAULT);
	}

	// ---- jobs

	@Test
	public void photoFromGalleryIsScaledSavedShownAndUploaded() throws Exception {
		CreatePollActivity activity = open();
		holdAndRelease(activity, R.id.create_ib_use_camera);
		// Only the camera intent is checked here; the photo itself comes through the gallery in
		// pickPhoto, which consumes its own started intent.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		Choice choice = pickPhoto(activity, 1200, 800);
		// Right after the pick, the choice's image URL is the local path of the scaled copy.
		File saved = new File(choice.getImageUrl());
		assertEquals(ResourceManager.getInstance().getFolder(), saved.getParentFile());
		Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
		// the shorter side is brought to the created image width (500), the sides keep their ratio
		assertEquals(App.getInstance().getCreatedImageSize().getWidth(), bitmap.getHeight());
		// 1200x800 has 800 as its shorter side; bringing it to 500 scales by 0.625, and 1200 ×
		// 0.625 = 750.
		assertEquals(750, bitmap.getWidth());

		// Lets the RecyclerView lay out the new row before the test reads it.
		idle(100);
		View row = list(activity).getChildAt(0);
		android.widget.ImageView image = (android.widget.ImageView) row.findViewById(R.id.create_choice_iw_choice);
		// Waits until the thumbnail is loaded and the upload has replaced the local path with an
		// http URL.
		Screen.waitFor(() -> image.getDrawable() != null && choice.getImageUrl().startsWith("http"));
		// The bytes at the uploaded URL must equal the saved file, so the upload sends the scaled
		// file unchanged.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), download(choice.getImageUrl()));
		look(activity, "create-poll-choice");
	}

	@Test
	public void photoTakenWithTheCameraIsReadFromWhereItWasWritten() throws Exception {
		CreatePollActivity activity = open();
		holdAndRelease(activity, R.id.create_ib_use_camera);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The activity passes a URI from the media provider as EXTRA_OUTPUT; the /8 comes from
		// MediaStandIn.insert.
		assertEquals("content://media/external/images/media/8", capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// the camera writes the photo there and answers with no data
		MediaStandIn.path = photo(900, 600).getPath();
		// The result carries no data, so the activity can only find the photo through the
		// EXTRA_OUTPUT URI, which MediaStandIn resolves to the path set above.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(1, activity.getChoices().size());
		Bitmap bitmap = BitmapFactory.decodeFile(activity.getChoices().get(0).getImageUrl());
		// 900x600 has 600 as its shorter side; bringing it to 500 scales by 5/6, and 900 × 5/6 =
		// 750.
		assertEquals(750, bitmap.getWidth());
	}

	@Test
	public void cancelRemovesChoiceAndNextNeedsOne() throws Exception {
		CreatePollActivity activity = open();
		View next = activity.findViewById(R.id.create_poll_btn_submit);
		// Next is inactive until there is at least one choice.
		assertFalse(next.isActivated());

		pickPhoto(activity, 600, 600);
		assertTrue(next.isActivated());
		idle(100);
		// Taps the cancel button of the only choice's row; the longer idle lets the removal
		// finish.
		list(activity).getChildAt(0).findViewById(R.id.create_choice_ib_cancel).performClick();
		idle(500);
		assertEquals(0, activity.getChoices().size());
		// One child is left with no choices, so the list shows a row that is not a choice.
		assertEquals(1, list(activity).getChildCount());
		assertFalse(next.isActivated());

		// A tap on the inactive Next must not open the friends screen, whose submit button would
		// then be found.
		next.performClick();
		idle(100);
		assertNull(activity.findViewById(R.id.friends_btn_submit));
	}

	@Test
	public void timerListSetsDurationSentInMinutes() throws Exception {
		CreatePollActivity activity = open();
		pickPhoto(activity, 600, 600);
		ListView rows = openTimerList(activity);
		// Each of the five rows gives two texts, a value and its unit.
		assertEquals(Arrays.asList("10", "minute", "30", "minute", "60", "minute", "6", "hours", "24", "hours"), Screen.texts(rows));

		// Index 4 is the last row, 24 hours.
		rows.performItemClick(rows.getChildAt(4), 4, 4);
		idle(100);
		// Once a row is picked, the time field shows the value with a short unit.
		assertEquals(Arrays.asList("24", "h"), Screen.texts(activity.findViewById(R.id.create_poll_rl_time)));
		Poll poll = sendToAllFriends(activity);
		// The duration is sent in minutes, so 24 hours is 1440; the expire time lies 24 ×
		// 3,600,000 ms after the start.
		assertEquals(24 * 60, poll.getDuration());
		assertEquals(24 * 3600_000L, poll.getExpireTime().getTime() - poll.getStartTime().getTime());
	}

	@Test
	public void sendWaitsForUploadsThenCreatesPollForPickedFriends() throws Exception {
		// A gate with no permits holds the upload, so the send below has to wait for it.
		network.gate = new Semaphore(0);
		CreatePollActivity activity = open();
		pickPhoto(activity, 600, 600);
		openFriends(activity);
		assertEquals(Arrays.asList("Send to friends", "Select all"), Screen.texts(activity.findViewById(R.id.toolbar)));
		List<String> shown = Screen.texts(activity.findViewById(R.id.scroll));
		assertTrue(shown.containsAll(Arrays.asList("All friends", "Pick friends")));
		// Until the private option is chosen, no friend rows are shown.
		assertFalse(shown.contains("Demir"));

		activity.findViewById(R.id.poll_share_option_layout_private).performClick();
		idle(500);
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.scroll);
		assertEquals(4, grid.getChildCount());
		// The second friend is tapped twice, which deselects them, so the poll should reach only
		// the other two.
		friend(grid, "Demir").performClick();
		friend(grid, "Kaya").performClick();
		friend(grid, "Kaya").performClick();
		friend(grid, "Sahin").performClick();
		look(activity, "create-poll-friends");
		// Taken before sending, to show that nothing is added while the upload is held.
		int before = Poll.getPollMine().size();
		activity.findViewById(R.id.friends_btn_submit).performClick();
		idle(500);
		// The sending dialog stays up while the upload waits at the gate.
		assertEquals(Arrays.asList("Sending your poll…"), Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		assertFalse(activity.isFinishing());
		assertEquals(before, Poll.getPollMine().size());

		// Ten permits let the held upload and any later upload pass.
		network.gate.release(10);
		Screen.waitFor(activity::isFinishing);
		Poll poll = Poll.getPollMine().get(0);
		assertEquals(before + 1, Poll.getPollMine().size());
		// The newest poll in the server's list of my polls is the one the app shows first.
		assertEquals(poll.getId(), Screen.server("GET", "/polls?type=mine", Screen.serverToken("token-ayse"), null).getJSONArray("polls").getJSONObject(0).getInt("id"));
		// Checked once per friend account: the two friends still picked can read the poll and the
		// deselected one cannot.
		assertTrue(visibleTo("token-mehmet", poll.getId()));
		assertFalse(visibleTo("token-zeynep", poll.getId()));
		assertTrue(visibleTo("token-emre", poll.getId()));
		assertTrue(poll.getChoice(0).getImageUrl().startsWith("http"));
	}

	@Test
	public void failedUploadOffersSendAgainOrCancel() throws Exception {
		// With the network down, the upload fails right after the pick, before any send.
		network.down = true;
		CreatePollActivity activity = open();
		Choice choice = pickPhoto(activity, 600, 600);
		Dialog dialog = waitForDialog("A photo could not be uploaded.");
		assertEquals(Arrays.asList("Error", "A photo could not be uploaded.", "[Cancel]", "[Send again]"), Screen.texts(dialog.getWindow().getDecorView()));
		// Restored before Send again is tapped, so the retry succeeds.
		network.down = false;
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		Screen.waitFor(() -> choice.getImageUrl().startsWith("http"));
		// A retried upload on its own does not close the screen.
		assertFalse(activity.isFinishing());

		// This time Cancel is chosen on the failure dialog, which closes the whole screen.
		network.down = true;
		pickPhoto(activity, 600, 600);
		waitForDialog("A photo could not be uploaded.").findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		idle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editChoiceGivesTextAndAddsAndUploadsTheChoice() throws Exception {
		CreatePollActivity activity = open();
		// Opens a 600x1000 photo straight in the edit fragment, without going through the gallery.
		activity.setCurrentChoice(new Choice(photo(600, 1000).getPath()));
		activity.beginTransaction(CreatePollActivity.EDIT_CHOICE_FRAGMENT);
		idle(100);
		android.widget.ImageView image = (android.widget.ImageView) activity.findViewById(R.id.edit_choice_iw_image);
		Screen.waitFor(() -> image.getDrawable() != null);
		((EditText) activity.findViewById(R.id.edit_choice_et_text)).setText("  Left one ");
		look(activity, "create-poll-edit-choice");
		activity.findViewById(R.id.edit_choice_ib_submit).performClick();
		// Submitting adds the choice at once, with the saved local file as its URL.
		assertEquals(1, activity.getChoices().size());
		Choice choice = activity.getChoices().get(0);
		File saved = new File(choice.getImageUrl());
		assertEquals(ResourceManager.getInstance().getFolder(), saved.getParentFile());
		idle(500);

		// The edit screen is gone after submitting.
		assertNull(activity.findViewById(R.id.edit_choice_ib_submit));
		// The text is stored without its surrounding spaces.
		assertEquals("Left one", choice.getText());
		assertTrue(Screen.texts(list(activity)).contains("Left one"));
		Screen.waitFor(() -> choice.getImageUrl().startsWith("http"));
		assertArrayEquals(Files.readAllBytes(saved.toPath()), download(choice.getImageUrl()));
	}

	// ---- rules

	@Test
	public void timerRowsAreMinutesAndSixtyIsTheDefault() throws Exception {
		// Expected durations for rows 0 to 3, in minutes; row 4 is checked in
		// timerListSetsDurationSentInMinutes.
		int[] minutes = {10, 30, 60, 6 * 60};
		for (int row = 0; row < minutes.length; row++) {
			// A new activity for each row, since each send finishes the one before it.
			CreatePollActivity activity = open();
			pickPhoto(activity, 600, 600);
			ListView rows = openTimerList(activity);
			rows.performItemClick(rows.getChildAt(row), row, row);
			idle(100);
			assertEquals(minutes[row], sendToAllFriends(activity).getDuration());
		}
		CreatePollActivity untouched = open();
		pickPhoto(untouched, 600, 600);
		// With no row picked, the field shows 60 m and the poll lasts 60 minutes.
		assertEquals(Arrays.asList("60", "m"), Screen.texts(untouched.findViewById(R.id.create_poll_rl_time)));
		assertEquals(60, sendToAllFriends(untouched).getDuration());
	}

	@Test
	public void pollIsSentOnceEveryChoiceIsUploaded() throws Exception {
		network.gate = new Semaphore(0);
		CreatePollActivity activity = open();
		pickPhoto(activity, 600, 600);
		pickPhoto(activity, 600, 600);
		openFriends(activity);
		shadowOf(activity).clickMenuItem(R.id.action_friends_select_all);
		activity.findViewById(R.id.friends_btn_submit).performClick();
		// One permit lets one of the two held uploads through; the send must keep waiting for the
		// other.
		network.gate.release(1);
		Screen.waitFor(() -> activity.getChoices().stream().filter(c -> c.getImageUrl().startsWith("http")).count() == 1);
		assertFalse(activity.isFinishing());
		network.gate.release(1);
		Screen.waitFor(activity::isFinishing);
		// Both choices are in the poll once the second upload has passed.
		assertEquals(2, Poll.getPollMine().get(0).getChoices().size());
	}

	@Test
	public void photoRemovedAfterItsUploadLeavesThePollToTheKeptOne() throws Exception {
		CreatePollActivity activity = open();
		Choice removed = pickPhoto(activity, 600, 600);
		Choice kept = pickPhoto(activity, 600, 600);
		Screen.waitFor(() -> removed.getImageUrl().startsWith("http") && kept.getImageUrl().startsWith("http"));
		idle(100);
		// The first row belongs to the first pick, which is removed after both photos have
		// uploaded.
		list(activity).getChildAt(0).findViewById(R.id.create_choice_ib_cancel).performClick();
		idle(500);
		Poll poll = sendToAllFriends(activity);
		assertEquals(1, poll.getChoices().size());
		// The poll carries only the kept choice's uploaded URL.
		assertEquals(kept.getImageUrl(), poll.getChoice(0).getImageUrl());
	}

	@Test
	public void failedSendClosesTheSendingDialogAndSendCanBeTappedAgain() throws Exception {
		CreatePollActivity activity = open();
		Choice choice = pickPhoto(activity, 600, 600);
		Screen.waitFor(() -> choice.getImageUrl().startsWith("http"));
		// The upload is already done, so switching the path to /polls breaks only the poll
		// request.
		network.path = "/polls";
		network.down = true;
		openFriends(activity);
		shadowOf(activity).clickMenuItem(R.id.action_friends_select_all);
		activity.findViewById(R.id.friends_btn_submit).performClick();
		// Read right after the tap, while the latest dialog is still the sending one.
		Dialog sending = ShadowDialog.getLatestDialog();
		Screen.waitFor(() -> !sending.isShowing());
		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		network.down = false;
		// A second tap on Send works and reuses the URL uploaded before.
		activity.findViewById(R.id.friends_btn_submit).performClick();
		Screen.waitFor(activity::isFinishing);
		assertEquals(choice.getImageUrl(), Poll.getPollMine().get(0).getChoice(0).getImageUrl());
	}

	@Test
	public void friendsArrivingLateAreListedForPickingAndIgnoredOnceTheScreenIsLeft() throws Exception {
		// The friends request is held instead of uploads, which go straight through.
		network.path = "/friends";
		network.gate = new Semaphore(0);
		CreatePollActivity activity = open();
		pickPhoto(activity, 600, 600);
		// Pick friends before they come
		activity.findViewById(R.id.create_poll_btn_submit).performClick();
		idle(100);
		activity.findViewById(R.id.poll_share_option_layout_private).performClick();
		// The first permit lets the held friends request finish after the private option is
		// already chosen.
		network.gate.release();
		Screen.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		idle(500);
		RecyclerView grid = (RecyclerView) activity.findViewById(R.id.scroll);
		assertEquals(4, grid.getChildCount());
		// Throws if the expected friend row is missing, which proves the late list was shown.
		friend(grid, "Sahin");

		// back to the photos before they come
		activity.onBackPressed();
		activity.findViewById(R.id.create_poll_btn_submit).performClick();
		idle(100);
		activity.onBackPressed();
		idle(100);
		// Cleared so the wait below can tell when the second friends response has been stored.
		User.setFriends(null);
		network.gate.release();
		Screen.waitFor(() -> User.getFriends() != null);
		// The late answer must not bring back the friends screen after it was left.
		assertNull(activity.findViewById(R.id.friends_btn_submit));
	}

	@Test
	public void sendAgainAfterAFailedUploadCompletesTheWaitingSend() throws Exception {
		// The upload is both held and set to fail, and Send is tapped before it runs.
		network.gate = new Semaphore(0);
		network.down = true;
		CreatePollActivity activity = open();
		pickPhoto(activity, 600, 600);
		openFriends(activity);
		shadowOf(activity).clickMenuItem(R.id.action_friends_select_all);
		activity.findViewById(R.id.friends_btn_submit).performClick();
		// One permit lets the upload into the failing connection.
		network.gate.release(1);
		Dialog dialog = waitForDialog("A photo could not be uploaded.");
		assertFalse(activity.isFinishing());

		network.down = false;
		// The retry passes too: down is off and a permit is given before Send again is tapped.
		network.gate.release(1);
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		// The waiting send finishes by itself once the retry succeeds; Send is not tapped again.
		Screen.waitFor(activity::isFinishing);
		assertTrue(Poll.getPollMine().get(0).getChoice(0).getImageUrl().startsWith("http"));
	}

	// ---- what a person does on these screens

	private CreatePollActivity open() {
		// setup() runs create, start and resume, so the views exist when this returns.
		return Robolectric.buildActivity(CreatePollActivity.class).setup().get();
	}

	private static RecyclerView list(Activity activity) {
		return (RecyclerView) activity.findViewById(R.id.create_poll_recycle_view);
	}

	private static void idle(long millis) {
		// Moves the main looper's clock on by millis and runs the tasks that come due, such as
		// posted delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A screenshot in target/ once the pictures have faded in (they start on the first drawing). */
	private static void look(Activity activity, String name) throws IOException {
		idle(100);
		// The first capture draws the views for the first time, which starts the fade; the same
		// name is used again 300 ms later, after the fade.
		Screen.screenshot(activity, name);
		idle(300);
		Screen.screenshot(activity, name);
	}

	/** Holds the add button, slides onto the gallery or camera button and lets go. */
	private static void holdAndRelease(Activity activity, int buttonId) {
		View add = activity.findViewById(R.id.create_ib_add);
		View target = activity.findViewById(buttonId);
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t. The press lands 5 px right of the add button's
		// left edge at y 50 and is held for 1000 ms of looper time, then slides to the target's
		// centre x and lifts there.
		add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, add.getX() + 5, 50, 0));
		idle(1000);
		// Only the x coordinate aims at the button; y stays 50 throughout.
		float x = target.getX() + target.getWidth() / 2f;
		add.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, 50, 0));
		add.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 50, 0));
		idle(1000);
	}

	/** A photo of the given size, as the gallery holds it. */
	private static File photo(int width, int height) throws IOException {
		// A solid colour saved as a JPEG at quality 90 in a temp file; only its size matters to
		// the scaling checks.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.rgb(200, 60, 40));
		File file = File.createTempFile("gallery", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Releases the add button on the gallery and picks a photo there; returns its new choice. */
	private static Choice pickPhoto(CreatePollActivity activity, int width, int height) throws IOException {
		holdAndRelease(activity, R.id.create_ib_use_gallery);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Set before the result arrives, because the activity resolves the returned content URI
		// through query.
		MediaStandIn.path = photo(width, height).getPath();
		int before = activity.getChoices().size();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The choice is added at once, before any upload, and at the end of the list.
		assertEquals(before + 1, activity.getChoices().size());
		return activity.getChoices().get(before);
	}

	private static ListView openTimerList(Activity activity) {
		activity.findViewById(R.id.create_poll_rl_time).performClick();
		idle(100);
		// The timer list opens in a ListPopupWindow, read here as the latest popup the application
		// showed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
	}

	/** Taps Next and waits for the friends to load. */
	private static void openFriends(Activity activity) {
		activity.findViewById(R.id.create_poll_btn_submit).performClick();
		idle(100);
		// The progress bar goes away once the friends have loaded.
		Screen.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		idle(100);
	}

	/** Next, all friends from the menu, Send; returns the poll my polls then show first. */
	private static Poll sendToAllFriends(CreatePollActivity activity) throws Exception {
		openFriends(activity);
		shadowOf(activity).clickMenuItem(R.id.action_friends_select_all);
		activity.findViewById(R.id.friends_btn_submit).performClick();
		// The activity finishes after the server accepts the poll, and my polls then list it
		// first.
		Screen.waitFor(activity::isFinishing);
		Poll poll = Poll.getPollMine().get(0);
		// Selecting all must reach each of the three friend accounts.
		for (String friend : new String[] {"token-mehmet", "token-zeynep", "token-emre"}) {
			assertTrue(visibleTo(friend, poll.getId()));
		}
		return poll;
	}

	private static View friend(RecyclerView grid, String surname) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Compares whole texts, so the surname has to be one of the row's texts on its own.
			if (Screen.texts(grid.getChildAt(i)).contains(surname)) return grid.getChildAt(i);
		}
		throw new AssertionError(surname + " is not shown");
	}

	private static Dialog waitForDialog(String text) {
		// Waits for a showing dialog that contains this text, because another dialog, such as the
		// sending one, may be the latest first.
		Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	private static byte[] download(String url) throws IOException {
		// A plain java.net fetch, so it passes through the installed selector like the app's own
		// requests.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Whether the friend with this Facebook token may read the poll on the server. */
	private static boolean visibleTo(String facebookToken, int pollId) throws Exception {
		// The server answers with a poll key only when this user may read the poll.
		return Screen.server("GET", "/polls/" + pollId, Screen.serverToken(facebookToken), null).has("poll");
	}
}
