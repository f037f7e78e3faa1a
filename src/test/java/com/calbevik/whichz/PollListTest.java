package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevik.whichz.activity.CreatePollActivity;
import com.calbevik.whichz.activity.MainActivity;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/**
 * The main screen as Zeynep (seed user 3) sees it, with polls that Mehmet (2) sends her and
 * polls of her own, made on the server stand-in for each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PollListTest {

	/**
	 * 24-bit RGB with no alpha, the same form color() returns. Every channel is 0, 0x80 or 0xff,
	 * which are the only values color() can give.
	 */
	static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, GRAY = 0x808080, CYAN = 0x00ffff, YELLOW = 0xffff00, MAGENTA = 0xff00ff;
	static final int ZEYNEP = 3, MEHMET = 2, AYSE = 1;

	// ---- the server stand-in, through plain HTTP as another client would use it

	static String token(String facebookToken) throws Exception {
		StandInServer.start();
		return Screen.serverToken(facebookToken);
	}

	/** Uploads a one-colour PNG and returns the URL the stand-in serves it at. */
	static String image(String token, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		// Each colour has its own upload path, named from its hex without leading zeros. RED gives
		// "/uploads/cff0000.png" and GREEN gives "/uploads/cff00.png".
		return Screen.server("PUT", "/uploads/c" + Integer.toHexString(rgb) + ".png", token, out.toByteArray()).getString("url");
	}

	/** A poll of the owner's to the receivers; duration 0 makes it expired at once. */
	static JSONObject poll(String owner, int[] receivers, int duration, String... images) throws Exception {
		JSONArray choices = new JSONArray();
		for (String image : images)
			choices.put(new JSONObject().put("image", image).put("text", ""));
		JSONArray to = new JSONArray();
		for (int receiver : receivers)
			to.put(receiver);
		return Screen.server("POST", "/polls", owner, new JSONObject().put("duration", duration).put("choices", choices).put("receivers", to)).getJSONObject("poll");
	}

	static void vote(String voter, JSONObject poll, int choice, int value) throws Exception {
		// choice is an index into the returned poll's choices, and it is turned into the server's
		// choice id here.
		int choiceId = poll.getJSONArray("choices").getJSONObject(choice).getInt("id");
		Screen.server("POST", "/polls/" + poll.getInt("id") + "/votes", voter, new JSONObject().put("choice_id", choiceId).put("value", value));
	}

	static JSONArray polls(String token, String type) {
		// optJSONArray gives null when the answer has no "polls" array.
		return Screen.server("GET", "/polls?type=" + type, token, null).optJSONArray("polls");
	}

	/** Empties both lists of the user on the server: hides the received polls, deletes the own ones. */
	static void clear(String token) throws Exception {
		// Both lists are read before anything changes, so hiding or deleting does not shift the
		// arrays being walked.
		JSONArray incoming = polls(token, "incoming"), mine = polls(token, "mine");
		for (int i = 0; i < incoming.length(); i++)
			Screen.server("POST", "/polls/" + incoming.getJSONObject(i).getInt("id") + "/hide", token, new JSONObject());
		for (int i = 0; i < mine.length(); i++)
			Screen.server("DELETE", "/polls/" + mine.getJSONObject(i).getInt("id"), token, null);
	}

	// ---- the app

	/** Logs in as Zeynep, opens the main screen and waits for both lists. */
	static MainActivity open() throws Exception {
		Screen.loginAs("token-zeynep");
		User.removeUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both tabs load when the screen opens. The lists are complete only once both spinners
		// have stopped.
		until(() -> !refresh(main, R.id.main_btn_incoming).isRefreshing() && !refresh(main, R.id.main_btn_mine).isRefreshing());
		return main;
	}

	static View tab(Activity main, int tab) {
		// Each tab's fragment is tagged with its button's view id, turned into a string.
		return main.getFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
	}

	static SwipeRefreshLayout refresh(Activity main, int tab) {
		return (SwipeRefreshLayout) tab(main, tab).findViewById(R.id.refresh_layout);
	}

	static RecyclerView list(Activity main, int tab) {
		return (RecyclerView) tab(main, tab).findViewById(R.id.scroll);
	}

	/** The row at this adapter position (0 is the header), scrolled into view. */
	static View row(RecyclerView list, int position) {
		// The holder exists only after a layout pass, which runs as the main looper is driven by
		// until.
		list.scrollToPosition(position);
		until(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** "29 m": the time left shown on a poll row. */
	static String timeLeft(View row) {
		return text(row, R.id.inbox_tv_timer_digit) + " " + text(row, R.id.inbox_tv_timer_text);
	}

	/** The row shows this many minutes left, or a minute less if the test ran slowly. */
	static void assertMinutesLeft(int minutes, View row) {
		// For a 30-minute poll, assertMinutesLeft(29, row) accepts "29 m" or "28 m". The failure
		// message is the text actually shown.
		assertTrue(timeLeft(row), timeLeft(row).equals(minutes + " m") || timeLeft(row).equals(minutes - 1 + " m"));
	}

	/** Pulls the list down: the refresh layout calls the listener it was given. */
	static void pull(SwipeRefreshLayout layout) throws Exception {
		// The private field is read by reflection, so this depends on the support library's field
		// name. No swipe gesture and no spinner are involved.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		until(() -> !layout.isRefreshing());
	}

	/** The colour at the middle of the picture an image view shows, once it has loaded. */
	static int color(ImageView view) {
		// a row being bound again shows an empty bitmap until its picture comes
		until(() -> view.getDrawable() != null && !(view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap() == null));
		Drawable drawable = view.getDrawable();
		if (drawable instanceof LayerDrawable)
			drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
		android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2), color = 0;
		// each channel to 0, 0x80 or 0xff: pictures from the disk cache went through JPEG
		for (int shift = 0; shift < 24; shift += 8) {
			int channel = (pixel >> shift) & 0xff;
			// The alpha byte is never read. 0x3f becomes 0, 0x40 and 0xbf become 0x80, and 0xc0
			// becomes 0xff. So 0xfffe7e03 becomes 0xff8000.
			color |= (channel < 0x40 ? 0 : channel < 0xc0 ? 0x80 : 0xff) << shift;
		}
		return color;
	}

	/** A screenshot once the pictures have faded in (they fade in as the clock moves on). */
	static void screenshot(Activity activity, String name) throws Exception {
		Screen.screenshot(activity, name);
		// 300 ms of looper time, so the second shot shows the pictures after the fade.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Screen.screenshot(activity, name);
	}

	/** Runs the main thread, letting its clock move on, until the condition holds. */
	static void until(BooleanSupplier condition) {
		// The 15-second limit is wall-clock time. Each round moves the looper clock 20 ms, and the
		// short sleep lets network threads get work done.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// ---- jobs

	@Test
	public void listsShowPollsInOrderWithOwnerThumbnailsTimeLeftAndHighlight() throws Exception {
		String mehmet = token("token-mehmet"), zeynep = token("token-zeynep");
		clear(zeynep);
		String red = image(mehmet, RED), green = image(mehmet, GREEN), blue = image(mehmet, BLUE), gray = image(mehmet, GRAY);
		// made in an order other than Poll.compareTo's (the server lists the newest first)
		poll(mehmet, new int[]{ZEYNEP}, 0, blue, red);
		vote(zeynep, poll(mehmet, new int[]{ZEYNEP}, 600, green), 0, 3);
		poll(mehmet, new int[]{ZEYNEP}, 30, gray);
		poll(mehmet, new int[]{ZEYNEP}, 60, red, green, blue, gray);
		poll(zeynep, new int[]{MEHMET}, 45, gray, red);

		MainActivity main = open();
		RecyclerView incoming = list(main, R.id.main_btn_incoming);
		// Header plus the four received polls. The user's own poll appears only under mine.
		assertEquals(5, incoming.getAdapter().getItemCount());
		// active ones first, not voted before voted, soonest end first; the expired one last
		View first = row(incoming, 1), second = row(incoming, 2), voted = row(incoming, 3), expired = row(incoming, 4);
		assertMinutesLeft(29, first);
		assertMinutesLeft(59, second);
		// 600 minutes less a moment is shown in whole hours, truncated: "9 h".
		assertEquals("9 h", timeLeft(voted));
		// INVISIBLE and not GONE, so the row keeps its layout.
		assertEquals(View.INVISIBLE, expired.findViewById(R.id.inbox_rl_time).getVisibility());
		assertEquals("Mehmet Can Demir", text(second, R.id.inbox_tv_user_name) + text(second, R.id.inbox_tv_user_surname));
		// Only active polls the user has not voted on are highlighted.
		assertTrue(first.findViewById(R.id.inbox_layout).isActivated());
		assertTrue(second.findViewById(R.id.inbox_layout).isActivated());
		assertFalse(voted.findViewById(R.id.inbox_layout).isActivated());
		assertFalse(expired.findViewById(R.id.inbox_layout).isActivated());
		// three of the four choices, as the stand-in serves them
		assertEquals(RED, color((ImageView) second.findViewById(R.id.inbox_iw_choice_image_1)));
		assertEquals(GREEN, color((ImageView) second.findViewById(R.id.inbox_iw_choice_image_2)));
		assertEquals(BLUE, color((ImageView) second.findViewById(R.id.inbox_iw_choice_image_3)));
		// The voted poll has one choice, so the second slot is gone.
		assertEquals(View.GONE, voted.findViewById(R.id.inbox_iw_choice_image_2).getVisibility());
		screenshot(main, "poll-list-incoming");

		main.findViewById(R.id.main_btn_mine).performClick();
		until(() -> tab(main, R.id.main_btn_mine).isShown() && !tab(main, R.id.main_btn_incoming).isShown());
		View mine = row(list(main, R.id.main_btn_mine), 1);
		assertEquals("Zeynep Kaya", text(mine, R.id.inbox_tv_user_name) + text(mine, R.id.inbox_tv_user_surname));
		assertMinutesLeft(44, mine);
		assertEquals(GRAY, color((ImageView) mine.findViewById(R.id.inbox_iw_choice_image_1)));

		// pull to refresh fetches the list again
		poll(zeynep, new int[]{MEHMET}, 10, green);
		pull(refresh(main, R.id.main_btn_mine));
		assertMinutesLeft(9, row(list(main, R.id.main_btn_mine), 1));
		screenshot(main, "poll-list-mine");

		main.findViewById(R.id.main_btn_settings).performClick();
		until(() -> tab(main, R.id.main_btn_settings).isShown() && !tab(main, R.id.main_btn_mine).isShown());
		assertFalse(main.findViewById(R.id.main_fab).isShown());
	}

	@Test
	public void emptyRowsOpenCreatePollAndTheShareDialog() throws Exception {
		clear(token("token-zeynep"));
		MainActivity main = open();

		// an empty list has only its empty row
		View share = row(list(main, R.id.main_btn_incoming), 0);
		assertEquals(main.getString(R.string.empty_list_share), text(share, R.id.empty_list_tv_description));
		screenshot(main, "poll-list-empty");
		share.findViewById(R.id.empty_list_tv_description).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Facebook", dialog.getListView().getAdapter().getItem(0));

		main.findViewById(R.id.main_btn_mine).performClick();
		View create = row(list(main, R.id.main_btn_mine), 0);
		assertEquals(main.getString(R.string.empty_list_new), text(create, R.id.empty_list_tv_description));
		create.findViewById(R.id.empty_list_tv_description).performClick();
		Screen.next(main, CreatePollActivity.class);
	}

	@Test
	public void floatingButtonOpensCreatePollAndPollCreatedRedrawsMyPolls() throws Exception {
		String zeynep = token("token-zeynep");
		clear(zeynep);
		MainActivity main = open();
		main.findViewById(R.id.main_btn_mine).performClick();
		main.findViewById(R.id.main_fab).performClick();
		Screen.next(main, CreatePollActivity.class);

		// what CreatePollActivity does with the server's answer to its new poll
		Poll.addPoll2MinePolls(new Poll(poll(zeynep, new int[]{MEHMET}, 20, image(zeynep, BLUE))), 0);
		android.support.v4.content.LocalBroadcastManager.getInstance(main).sendBroadcast(new android.content.Intent("pollCreated"));
		RecyclerView list = list(main, R.id.main_btn_mine);
		// no scrolling here: a layout of its own would show the poll without the broadcast
		until(() -> list.findViewHolderForAdapterPosition(1) != null);
		View row = list.findViewHolderForAdapterPosition(1).itemView;
		assertMinutesLeft(19, row);
		assertEquals(BLUE, color((ImageView) row.findViewById(R.id.inbox_iw_choice_image_1)));
	}

	@Test
	public void rowOfAPollWithMoreChoicesShowsEverySlotAfterARefresh() throws Exception {
		String mehmet = token("token-mehmet"), zeynep = token("token-zeynep");
		clear(zeynep);
		poll(mehmet, new int[]{ZEYNEP}, 60, image(mehmet, RED));
		MainActivity main = open();
		// A one-choice poll hides slot 3. The three-choice poll that takes this row after the pull
		// must show every slot again, even with pictures that never load.
		assertEquals(View.GONE, row(list(main, R.id.main_btn_incoming), 1).findViewById(R.id.inbox_iw_choice_image_3).getVisibility());

		// ends sooner, so it takes the first row; its pictures are not there to load
		poll(mehmet, new int[]{ZEYNEP}, 30, "", "", "");
		pull(refresh(main, R.id.main_btn_incoming));
		View first = row(list(main, R.id.main_btn_incoming), 1);
		assertMinutesLeft(29, first);
		assertTrue(first.findViewById(R.id.inbox_iw_choice_image_2).isShown());
		assertTrue(first.findViewById(R.id.inbox_iw_choice_image_3).isShown());
	}

	@Test
	public void answersThatComeAfterTheMainScreenClosedAreDropped() throws Exception {
		Screen.loginAs("token-zeynep");
		// The lists are left as the server has them. Only the late answers matter here.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		until(() -> !refresh(main, R.id.main_btn_incoming).isRefreshing() && !refresh(main, R.id.main_btn_mine).isRefreshing());
		CreatePollTest.Network network = new CreatePollTest.Network();
		network.path = "/polls";
		network.down = true;
		network.gate = new Semaphore(0);
		ProxySelector.setDefault(network);
		try {
			// Sent synchronously, so both refreshes start before the screen is destroyed.
			LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("pollRefresh"));
			controller.pause().stop().destroy();
			// The two permits are given only after destroy, so both answers arrive with the screen
			// gone.
			network.gate.release(2);
			until(() -> network.failed >= 2);
			// the two failures reach the main thread right after
			long end = System.currentTimeMillis() + 1000;
			// The test has no assertion: it passes if the late failures reach the main thread
			// during this second without throwing.
			until(() -> System.currentTimeMillis() > end);
		} finally {
			ProxySelector.setDefault(CreatePollTest.Network.DEFAULT);
		}
	}

	@Test
	public void longPressDeletesOwnPollAndHidesReceivedOne() throws Exception {
		String mehmet = token("token-mehmet"), zeynep = token("token-zeynep");
		clear(zeynep);
		JSONObject received = poll(mehmet, new int[]{ZEYNEP}, 60, image(mehmet, RED));
		JSONObject own = poll(zeynep, new int[]{MEHMET}, 60, image(zeynep, GREEN));
		MainActivity main = open();

		View row = row(list(main, R.id.main_btn_incoming), 1);
		row.performLongClick();
		assertTrue(row.findViewById(R.id.inbox_ib_delete).isShown());
		screenshot(main, "poll-list-delete");
		row.findViewById(R.id.inbox_ib_delete).performClick();
		// Right after the tap only the empty row is left, before the server has answered.
		assertEquals(1, list(main, R.id.main_btn_incoming).getAdapter().getItemCount());
		until(() -> polls(zeynep, "incoming").length() == 0);
		// hidden for Zeynep only: Mehmet still has it
		assertEquals(received.getInt("id"), Screen.server("GET", "/polls/" + received.getInt("id"), mehmet, null).getJSONObject("poll").getInt("id"));

		main.findViewById(R.id.main_btn_mine).performClick();
		View mine = row(list(main, R.id.main_btn_mine), 1);
		mine.performLongClick();
		mine.findViewById(R.id.inbox_ib_delete).performClick();
		until(() -> polls(zeynep, "mine").length() == 0);
		// deleted: Mehmet cannot read it any more
		assertEquals(100, Screen.server("GET", "/polls/" + own.getInt("id"), mehmet, null).getInt("error_code"));
	}

	@Test
	public void failedDeleteOrHideBringsThePollBackInItsPlace() throws Exception {
		String mehmet = token("token-mehmet"), zeynep = token("token-zeynep");
		clear(zeynep);
		String gray = image(zeynep, GRAY);
		poll(zeynep, new int[]{MEHMET}, 10, gray);
		JSONObject gone = poll(zeynep, new int[]{MEHMET}, 20, gray);
		poll(zeynep, new int[]{MEHMET}, 30, gray);
		JSONObject received = poll(mehmet, new int[]{ZEYNEP}, 60, image(mehmet, RED));
		MainActivity main = open();
		// both polls vanish from the server behind the app's back, so its requests fail
		Screen.server("DELETE", "/polls/" + gone.getInt("id"), zeynep, null);
		Screen.server("DELETE", "/polls/" + received.getInt("id"), mehmet, null);

		main.findViewById(R.id.main_btn_mine).performClick();
		RecyclerView mine = list(main, R.id.main_btn_mine);
		View middle = row(mine, 2);
		middle.performLongClick();
		middle.findViewById(R.id.inbox_ib_delete).performClick();
		// The row goes at once: header plus two. When the delete fails it comes back, making 4.
		assertEquals(3, mine.getAdapter().getItemCount());
		until(() -> mine.getAdapter().getItemCount() == 4);
		// Positions are read only after animations end, when rows are in their final places.
		until(() -> !mine.isAnimating());
		assertMinutesLeft(9, row(mine, 1));
		assertMinutesLeft(19, row(mine, 2));
		assertMinutesLeft(29, row(mine, 3));

		main.findViewById(R.id.main_btn_incoming).performClick();
		RecyclerView incoming = list(main, R.id.main_btn_incoming);
		View only = row(incoming, 1);
		only.performLongClick();
		only.findViewById(R.id.inbox_ib_delete).performClick();
		until(() -> incoming.getAdapter().getItemCount() == 2 && !incoming.isAnimating());
		assertMinutesLeft(59, row(incoming, 1));
	}

	@Test
	public void imageLoaderShowsAndKeepsPictures() throws Exception {
		String zeynep = token("token-zeynep");
		ResourceManager images = ResourceManager.getInstance();
		// the stand-in serves an image without the "?v=" of its URL too
		String cyan = image(zeynep, CYAN);
		// The "?v=" query is cut off, so the cyan picture is loaded under its bare path.
		String plain = cyan.substring(0, cyan.indexOf('?'));
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		images.loadBitmap(plain, null, view);
		assertEquals(CYAN, color(view));
		// kept on the disk where the next load looks for it
		assertTrue(new File(images.getLocalPathFromWebUrl(plain)).exists());

		// a file in the cache that does not decode (a save cut short) is fetched again
		String magenta = image(zeynep, MAGENTA);
		// The broken file is written before any load of this URL, so the loader meets it in its
		// cache.
		try (FileOutputStream out = new FileOutputStream(images.getLocalPathFromWebUrl(magenta))) {
			out.write("not a picture".getBytes());
		}
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		images.loadBitmap(magenta, null, other);
		assertEquals(MAGENTA, color(other));
	}

	@Test
	public void twoViewsLoadingOnePictureShareOneDownload() throws Exception {
		String yellow = image(token("token-zeynep"), YELLOW), path = new URL(yellow).getPath();
		AtomicInteger connections = new AtomicInteger();
		Semaphore gate = new Semaphore(0);
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// the first connection to the picture waits at the gate
				if (uri.getPath().equals(path) && connections.getAndIncrement() == 0)
					gate.acquireUninterruptibly();
				return Arrays.asList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			ImageView first = new ImageView(RuntimeEnvironment.getApplication()), second = new ImageView(RuntimeEnvironment.getApplication());
			ResourceManager.getInstance().loadBitmap(yellow, null, first);
			// The second load starts only once the first download is held, so it cannot open its
			// own connection first.
			until(() -> connections.get() == 1);
			ResourceManager.getInstance().loadBitmap(yellow, null, second);
			// This leaves the second loader time to connect if it would. A count of 2 would then
			// fail the last assert.
			Thread.sleep(500);
			gate.release();
			assertEquals(YELLOW, color(first));
			assertEquals(YELLOW, color(second));
			assertEquals(1, connections.get());
		} finally {
			// This frees the held connection if an assert failed before the release. An extra
			// permit is never taken, because the count is past zero.
			gate.release();
			ProxySelector.setDefault(network);
		}
	}

	@Test
	public void manyPollsEndingAtTheSameTimesSortSoonestFirst() throws Exception {
		// 64 active polls, ending in one, two or three hours in turn, sorted as the lists sort them
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// UTC with a literal Z, the form of the finished_at values.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		List<Poll> polls = new ArrayList<>();
		for (int i = 0; i < 64; i++)
			polls.add(new Poll(new JSONObject().put("id", i + 1).put("finished_at", format.format(new Date(now + 3600000L * (1 + i % 3))))));
		// A Poll made with no arguments serves as the comparator.
		Collections.sort(polls, new Poll());
		// Only non-decreasing end times are checked. Polls with equal end times may come in any
		// order.
		for (int i = 1; i < 64; i++)
			assertTrue(polls.get(i - 1).getExpireTime().getTime() <= polls.get(i).getExpireTime().getTime());
	}
}
