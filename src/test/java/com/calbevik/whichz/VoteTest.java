/*
 * Drives the voting flow end to end against a local test server. makePoll creates a two-choice
 * poll from one user to two receivers and adds one receiver's vote of 3 on the first choice.
 * openChoice then logs a user in and walks from the main list through the poll screen to one
 * choice page. From there the tests tap, swipe and drag with synthetic touch events, then check
 * the page, toasts, result codes and what the server stored. openChoice sets lastDetail and
 * started, so every test calls it before reading them.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevik.whichz.activity.ChoiceDetailsActivity;
import com.calbevik.whichz.activity.MainActivity;
import com.calbevik.whichz.activity.PollDetailActivity;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.model.User;
import com.calbevik.whichz.model.VoteStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Choice detail, voting and voters: Ayse sends a poll to Mehmet and Zeynep on the server
 * stand-in, Zeynep gives the first choice 3, and Mehmet opens it from his incoming list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoteTest {
	/**
	 * Base of the image URLs stored in each choice, pointing at the local server that makePoll
	 * starts, so choice pages load real pictures.
	 */
	private static final String SERVER = "http://127.0.0.1:18080";
	/** The poll screen the last choice was opened from, and the intent that opened it. */
	private PollDetailActivity lastDetail;
	/**
	 * Kept so a test can rebuild the choice screen from the same intent, or hand its result back
	 * to the poll screen.
	 */
	private Intent started;

	/** Forgets the logged-in user held in memory, as logout does, for the tests that follow. */
	@After
	public void forgetUser() {
		// Clearing the user here means the next test, which may expect a logged-out start, does
		// not inherit one.
		User.removeUser();
	}

	@Test
	public void tapOnChoiceOpensItsPageAndSwipingShowsTheOther() throws Exception {
		// Choice index 1 is the second choice, which nobody voted on.
		ChoiceDetailsActivity screen = openChoice("token-mehmet", makePoll(60), PollType.INCOMING, 1);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.choice_detail_viewpager);
		assertEquals(1, pager.getCurrentItem());
		// With no votes the page shows only its text, while the first choice also shows its vote
		// count of 1.
		assertEquals("[Blue coat]", Screen.texts(page(screen)).toString());
		assertImageShown(page(screen));

		// A rightward swipe goes back one page, from index 1 to index 0.
		swipeRight(screen);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("[Red coat, 1]", Screen.texts(page(screen)).toString());
		assertImageShown(page(screen));
		Screen.screenshot(screen, "vote-choice-page");
	}

	@Test
	public void draggingOntoASmileySendsTheVoteButNotWithoutNetwork() throws Exception {
		JSONObject poll = makePoll(60);
		ChoiceDetailsActivity screen = openChoice("token-mehmet", poll, PollType.INCOMING, 0);
		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The real network info is kept for restoring below, and null makes the app see no
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		drag(screen, R.id.choice_detail_vote_3, 0.5f, 0.5f);
		assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
		// The vote button keeps its menu icon, so no vote was recorded.
		assertEquals(R.drawable.poll_detail_vote_menu, drawableId(fab(screen)));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		drag(screen, R.id.choice_detail_vote_1, 0.5f, 0.5f);
		// The button shows the value-1 smiley at once, but the server call finishes in the
		// background, hence the wait that follows.
		assertEquals(R.drawable.smiley_xlarge_1, drawableId(fab(screen)));
		waitForMyVote(poll, 1);
		Screen.screenshot(screen, "vote-voted");
	}

	@Test
	public void choicePageRebuiltByTheSystemStillShowsAndVotes() throws Exception {
		JSONObject poll = makePoll(60);
		openChoice("token-mehmet", poll, PollType.INCOMING, 0);
		// Building a fresh activity from the saved intent lets recreate tear it down and rebuild
		// it, as the system does.
		ActivityController<ChoiceDetailsActivity> controller = Robolectric.buildActivity(ChoiceDetailsActivity.class, started).setup();
		// as after a rotation: the pages come back from their saved state
		controller.recreate();
		ChoiceDetailsActivity screen = controller.get();
		// Gives the restored pages and their images time to come back before the check.
		idle(1000);
		assertEquals("[Red coat, 1]", Screen.texts(page(screen)).toString());
		drag(screen, R.id.choice_detail_vote_2, 0.5f, 0.5f);
		waitForMyVote(poll, 2);
		screen.onBackPressed();
		// A sent vote ends the screen with RESULT_OK, which the poll screen receives in
		// backAfterAVoteShowsTheNewAverageAndCount.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void votersButtonShowsVotersOverABlurAndBackClosesItFirst() throws Exception {
		ChoiceDetailsActivity screen = openChoice("token-mehmet", makePoll(60), PollType.INCOMING, 0);
		page(screen).findViewById(R.id.choice_detail_ib_general_vote).performClick();
		idle(1000);
		RecyclerView voters = (RecyclerView) page(screen).findViewById(R.id.choice_detail_rw_voters_list);
		assertTrue(voters.isShown());
		// The blur view behind the list has a bitmap background rather than a color or none.
		assertTrue(page(screen).findViewById(R.id.choice_detail_v_blur).getBackground() instanceof BitmapDrawable);
		View row = voters.getChildAt(0);
		assertEquals("Zeynep Kaya", ((TextView) row.findViewById(R.id.voters_tv_name)).getText().toString());
		// The voter's smiley is value 3, the seed vote makePoll gave the first choice.
		assertEquals(R.drawable.smiley_small_3, drawableId((ImageView) row.findViewById(R.id.voters_iv_image)));
		Screen.screenshot(screen, "vote-voters");

		// The first back only hides the voter list and leaves the screen open, and only the second
		// back closes it.
		screen.onBackPressed();
		idle(1000);
		assertFalse(voters.isShown());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// a choice nobody voted on has an empty list
		screen = openChoice("token-mehmet", makePoll(60), PollType.INCOMING, 1);
		page(screen).findViewById(R.id.choice_detail_ib_general_vote).performClick();
		idle(1000);
		voters = (RecyclerView) page(screen).findViewById(R.id.choice_detail_rw_voters_list);
		assertTrue(voters.isShown());
		// The list is still shown for a choice with no votes, just with no rows.
		assertEquals(0, voters.getAdapter().getItemCount());
	}

	@Test
	public void backAfterAVoteShowsTheNewAverageAndCount() throws Exception {
		JSONObject poll = makePoll(60);
		ChoiceDetailsActivity screen = openChoice("token-mehmet", poll, PollType.INCOMING, 0);
		drag(screen, R.id.choice_detail_vote_1, 0.5f, 0.5f);
		waitForMyVote(poll, 1);
		screen.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		PollDetailActivity detail = lastDetail;
		// Robolectric does not route results between activities, so the choice screen's code and
		// intent are delivered to the poll screen by hand.
		shadowOf(detail).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		RecyclerView choices = (RecyclerView) detail.findViewById(R.id.scroll);
		// Choices sit one position down in the adapter, as in openChoice, so position 1 is the
		// first choice. The check waits for its count to go from 1 to 2 once the poll screen
		// reloads.
		Screen.waitFor(() -> "2".equals(((TextView) choices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.poll_detail_tv_vote_count)).getText().toString()));
		View row = choices.findViewHolderForAdapterPosition(1).itemView;
		// (3 + 1) / 2 = 2
		assertEquals(R.drawable.smiley_large_badge_2, drawableId((ImageView) row.findViewById(R.id.poll_detail_ib_general_vote)));
		// The user's own vote icon shows the value 1 just sent.
		assertEquals(R.drawable.smiley_small_1, drawableId((ImageView) row.findViewById(R.id.poll_detail_ib_my_vote)));
		Screen.screenshot(detail, "vote-poll-detail");
	}

	@Test
	public void ownPollAndExpiredPollHaveNoVoteButton() throws Exception {
		// The poll's author opens it from the Mine tab.
		ChoiceDetailsActivity screen = openChoice("token-ayse", makePoll(60), PollType.MINE, 0);
		assertEquals("[Red coat, 1]", Screen.texts(page(screen)).toString());
		// The author cannot vote, so the button is gone and the smileys never show, yet the voter
		// list stays reachable.
		assertEquals(View.GONE, fab(screen).getVisibility());
		assertFalse(page(screen).findViewById(R.id.choice_detail_vote_2).isShown());
		assertTrue(page(screen).findViewById(R.id.choice_detail_ib_general_vote).isShown());
		screen.onBackPressed();
		// No vote was sent, so the result is RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		// A duration of 0 gives an already expired poll, for which makePoll adds no seed vote.
		screen = openChoice("token-mehmet", makePoll(0), PollType.INCOMING, 0);
		assertEquals(View.GONE, fab(screen).getVisibility());
		Screen.screenshot(screen, "vote-expired");
	}

	@Test
	public void voteStatusRoundsTheAverageHalfUp() {
		// Averages round half up onto the smiley scale: 2.5 gives BEST but 2.49 gives GOOD, and
		// 0.49 gives NULL.
		assertEquals(VoteStatus.BEST, VoteStatus.getStatus(2.5));
		assertEquals(VoteStatus.GOOD, VoteStatus.getStatus(2.49));
		assertEquals(VoteStatus.GOOD, VoteStatus.getStatus(1.5));
		assertEquals(VoteStatus.WORSE, VoteStatus.getStatus(1.49));
		assertEquals(VoteStatus.WORSE, VoteStatus.getStatus(0.5));
		assertEquals(VoteStatus.NULL, VoteStatus.getStatus(0.49));
	}

	@Test
	public void onlyALiftInsideASmileyCountsAndOnlyAChangedVoteIsHandedBack() throws Exception {
		JSONObject poll = makePoll(60);
		ChoiceDetailsActivity screen = openChoice("token-mehmet", poll, PollType.INCOMING, 0);
		// the right and bottom edges are outside, the top left corner inside
		drag(screen, R.id.choice_detail_vote_3, 1f, 1f);
		// Lifting on the far corner counts as outside, so the button keeps its menu icon and no
		// vote is made.
		assertEquals(R.drawable.poll_detail_vote_menu, drawableId(fab(screen)));
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		screen = openChoice("token-mehmet", poll, PollType.INCOMING, 0);
		// Lifting on the smiley's top-left point counts as inside.
		drag(screen, R.id.choice_detail_vote_2, 0f, 0f);
		assertEquals(R.drawable.smiley_xlarge_2, drawableId(fab(screen)));
		waitForMyVote(poll, 2);

		// the same smiley again changes nothing
		screen = openChoice("token-mehmet", poll, PollType.INCOMING, 0);
		// Reopening shows the stored vote 2 on the button before any drag.
		assertEquals(R.drawable.smiley_xlarge_2, drawableId(fab(screen)));
		drag(screen, R.id.choice_detail_vote_2, 0.5f, 0.5f);
		screen.onBackPressed();
		// Dragging onto the same value again sends nothing new, so the screen ends with
		// RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	// ---- the server, as Ayse and Zeynep use it

	private static JSONObject call(String facebookToken, String method, String path, JSONObject body) throws Exception {
		// The sign-in token is mapped through Screen.serverToken before each request, so every
		// call acts as that user.
		return Screen.server(method, path, Screen.serverToken(facebookToken), body);
	}

	/** Ayse's poll for Mehmet and Zeynep with two seed pictures; Zeynep gives the first choice 3. */
	private static JSONObject makePoll(int duration) throws Exception {
		// Started before any request is made, and each test reaches it through makePoll.
		standin.server.StandInServer.start();
		JSONArray choices = new JSONArray()
				.put(new JSONObject().put("text", "Red coat").put("image", SERVER + "/images/ayse.png?v=1"))
				.put(new JSONObject().put("text", "Blue coat").put("image", SERVER + "/images/zeynep.png?v=1"));
		// Receivers are given by their server user ids. The created poll, with the choice ids the
		// server assigned, comes back under the key poll.
		JSONObject poll = call("token-ayse", "POST", "/polls", new JSONObject().put("duration", duration)
				.put("choices", choices).put("receivers", new JSONArray().put(2).put(3))).getJSONObject("poll");
		// An expired poll gets no seed vote, so all its choices start with none.
		if (duration > 0) {
			call("token-zeynep", "POST", "/polls/" + poll.getInt("id") + "/votes", new JSONObject()
					.put("choice_id", poll.getJSONArray("choices").getJSONObject(0).getInt("id")).put("value", 3));
		}
		return poll;
	}

	/** Waits until the server keeps Mehmet's vote on the first choice. */
	private static void waitForMyVote(JSONObject poll, int value) {
		// Polls because the app sends the vote in the background. Any JSON or network error fails
		// the test through AssertionError instead of being retried.
		Screen.waitFor(() -> {
			try {
				return call("token-mehmet", "GET", "/polls/" + poll.getInt("id"), null).getJSONObject("poll")
						.getJSONArray("choices").getJSONObject(0).getInt("my_vote") == value;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	// ---- the app, as Mehmet (or Ayse) uses it

	/** Logs in, lets MainActivity load the list, taps the poll there and then the choice. */
	private ChoiceDetailsActivity openChoice(String facebookToken, JSONObject json, PollType type, int choice) throws Exception {
		final int pollId = json.getInt("id");
		// Drops the user left by an earlier openChoice in the same test, so loginAs takes effect
		// for this token.
		User.removeUser();
		Screen.loginAs(facebookToken);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Own polls are listed under the Mine tab, and polls from others under Incoming.
		int tab = type == PollType.MINE ? R.id.main_btn_mine : R.id.main_btn_incoming;
		main.findViewById(tab).performClick();
		// Each tab's fragment is tagged with its button id as a string, which is how its list view
		// is found.
		View list = main.getFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
		// The list loads over the network, so rows may be missing until refreshing stops.
		Screen.waitFor(() -> !((SwipeRefreshLayout) list.findViewById(R.id.refresh_layout)).isRefreshing());
		RecyclerView polls = (RecyclerView) list.findViewById(R.id.scroll);
		// Poll rows start at adapter position 1, hence the +1 on the poll's index in the cached
		// list.
		int position = (type == PollType.MINE ? Poll.getPollMine() : Poll.getPollIncoming()).indexOf(Poll.getPollForId(pollId, type)) + 1;
		tapRow(polls, position);
		lastDetail = Screen.next(main, PollDetailActivity.class);
		tapRow((RecyclerView) lastDetail.findViewById(R.id.scroll), choice + 1);
		// Peeking leaves the started intent in place for Screen.next, while keeping it for later
		// result delivery.
		started = shadowOf(lastDetail).peekNextStartedActivityForResult().intent;
		ChoiceDetailsActivity screen = Screen.next(lastDetail, ChoiceDetailsActivity.class);
		idle(1000);
		return screen;
	}

	private static void tapRow(RecyclerView list, int position) {
		// RecyclerView only holds view holders for rows laid out on screen, so it scrolls first,
		// or the lookup below would return null.
		list.scrollToPosition(position);
		idle(100);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The page on screen. */
	private static View page(ChoiceDetailsActivity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.choice_detail_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager keeps neighbouring pages as children too, and the one whose left edge
			// equals the scroll offset is the one shown.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page on screen");
	}

	private static ImageView fab(ChoiceDetailsActivity screen) {
		return (ImageView) page(screen).findViewById(R.id.choice_detail_fab);
	}

	private static void assertImageShown(View page) {
		final ImageView image = (ImageView) page.findViewById(R.id.choice_detail_pw_image);
		Screen.waitFor(() -> image.getDrawable() != null);
	}

	private static int drawableId(ImageView view) {
		Drawable drawable = view.getDrawable();
		assertNotNull(drawable);
		// Drawables are compared by the resource id the shadow records when one is loaded from a
		// resource.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** One finger: each event goes to the window at screen coordinates, 20 ms apart. */
	private static void finger(Activity screen, long downTime, int action, float x, float y) {
		// Every event of one gesture shares downTime, which ties them into a single touch
		// sequence.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		screen.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
		// Advancing the clock spaces the events 20 ms apart and runs anything they posted.
		idle(20);
	}

	private static void swipeRight(Activity screen) {
		long down = SystemClock.uptimeMillis();
		// Moves from x 100 to 650 in 50 px steps at mid-height, 550 px in all, far enough for the
		// pager to change page.
		finger(screen, down, MotionEvent.ACTION_DOWN, 100, 640);
		for (int x = 150; x <= 650; x += 50) {
			finger(screen, down, MotionEvent.ACTION_MOVE, x, 640);
		}
		finger(screen, down, MotionEvent.ACTION_UP, 650, 640);
		idle(1000);
		// the pager scrolls as the window is drawn: draw it twice, as the screen would
		for (int i = 0; i < 2; i++) {
			View window = screen.getWindow().getDecorView();
			// Drawing into a throwaway bitmap runs the pager's computeScroll, which advances its
			// settle animation.
			window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
			idle(20);
		}
	}

	/**
	 * Presses the vote button, waits for the smileys to fan out, slides towards the smiley and
	 * lifts at (fx, fy) of its on-screen width and height.
	 */
	private static void drag(ChoiceDetailsActivity screen, int smiley, float fx, float fy) {
		int[] from = center(fab(screen));
		long down = SystemClock.uptimeMillis();
		finger(screen, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
		// The wait lets the smileys finish fanning out, so their screen positions below are final.
		idle(1000);
		View target = page(screen).findViewById(smiley);
		int[] to = new int[2];
		target.getLocationOnScreen(to);
		// A smiley at (100, 900) sized 80x80 with fx and fy of 0.5 gives a lift point of (140,
		// 940).
		float x = to[0] + fx * target.getWidth(), y = to[1] + fy * target.getHeight();
		// half way, between the buttons
		finger(screen, down, MotionEvent.ACTION_MOVE, from[0] + 2, from[1]);
		finger(screen, down, MotionEvent.ACTION_MOVE, (from[0] + x) / 2, (from[1] + y) / 2);
		// Only the lift point decides which smiley, if any, gets the vote.
		finger(screen, down, MotionEvent.ACTION_UP, x, y);
		idle(1000);
	}

	private static int[] center(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Integer division rounds down: a 75 px wide view at x 10 gives a center x of 47.
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}
}
