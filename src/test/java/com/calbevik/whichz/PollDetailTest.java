/*
 * Checks PollDetailActivity using PollListTest's static helpers, which create users, polls and
 * votes on the server, open screens, pick rows, pull to refresh and wait with until(). The first
 * test opens a poll from the incoming list and checks each choice's picture, average-vote badge,
 * vote count and the viewer's own vote. It then casts another vote on the server and pulls to
 * refresh. The second test opens a poll by id, as a notification would. It routes requests for
 * that poll's path through a CreatePollTest.Network set as the default ProxySelector, and checks
 * that a failed pull stops the spinner and keeps the choices already shown.
 */
package com.calbevik.whichz;

import static com.calbevik.whichz.PollListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calbevik.whichz.activity.MainActivity;
import com.calbevik.whichz.activity.PollDetailActivity;
import com.calbevik.whichz.model.PollType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.concurrent.Semaphore;

/**
 * A poll opened from the incoming list, as Zeynep sees it, with votes cast on the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PollDetailTest {

	/** Whether the image view shows this drawable resource. */
	static boolean shows(ImageView view, int drawable) {
		// True only if the view is shown, holds a BitmapDrawable, and that bitmap has the same
		// size, config and pixels as the decoded resource; any other drawable type gives false.
		return view.isShown() && view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
				.sameAs(((BitmapDrawable) view.getResources().getDrawable(drawable)).getBitmap());
	}

	@Test
	public void tapOnPollOpensItsChoicesWithVotesAndPullFetchesItAgain() throws Exception {
		String mehmet = token("token-mehmet"), zeynep = token("token-zeynep"), ayse = token("token-ayse");
		// Empties the viewer's lists so that row positions depend only on the polls made here.
		clear(zeynep);
		// This poll ends in 10 minutes, so it sorts before the 60-minute one and takes row 1; the
		// tested poll is row 2 because row 0 is the header.
		poll(mehmet, new int[]{ZEYNEP}, 10, image(mehmet, GRAY));
		JSONObject poll = poll(mehmet, new int[]{ZEYNEP, AYSE}, 60, image(mehmet, RED), image(mehmet, GREEN));
		// Both votes go to choice 0, with values 3 (the viewer) and 1.
		vote(zeynep, poll, 0, 3);
		vote(ayse, poll, 0, 1);
		MainActivity main = open();

		row(list(main, R.id.main_btn_incoming), 2).performClick();
		PollDetailActivity detail = Screen.next(main, PollDetailActivity.class);
		RecyclerView choices = (RecyclerView) detail.findViewById(R.id.scroll);
		// Two choice rows follow position 0, one for each image of the poll.
		assertEquals(3, choices.getAdapter().getItemCount());
		View first = row(choices, 1), second = row(choices, 2);
		assertEquals(RED, color((ImageView) first.findViewById(R.id.poll_detail_iw_image)));
		assertEquals(GREEN, color((ImageView) second.findViewById(R.id.poll_detail_iw_image)));
		// the average of 3 and 1, two votes, and Zeynep's own 3
		assertTrue(shows((ImageView) first.findViewById(R.id.poll_detail_ib_general_vote), R.drawable.smiley_large_badge_2));
		assertEquals("2", text(first, R.id.poll_detail_tv_vote_count));
		assertTrue(first.findViewById(R.id.poll_detail_tv_vote_count).isShown());
		// The viewer voted 3, so the small smiley for 3 appears as their own vote.
		assertTrue(shows((ImageView) first.findViewById(R.id.poll_detail_ib_my_vote), R.drawable.smiley_small_3));
		// no votes yet on the second choice
		assertFalse(second.findViewById(R.id.poll_detail_ib_general_vote).isShown());
		assertFalse(second.findViewById(R.id.poll_detail_tv_vote_count).isShown());
		// The own-vote view either has no picture or is hidden.
		assertFalse(((ImageView) second.findViewById(R.id.poll_detail_ib_my_vote)).getDrawable() != null
				&& second.findViewById(R.id.poll_detail_ib_my_vote).isShown());
		screenshot(detail, "poll-detail");

		// The second choice now has a single vote of 3, so after the refresh it should show count
		// "1" and the large badge for 3.
		vote(ayse, poll, 1, 3);
		pull((SwipeRefreshLayout) detail.findViewById(R.id.refresh_layout));
		// The refreshed rows are bound again after the answer arrives, so the test waits for the
		// count to appear.
		until(() -> row(choices, 2).findViewById(R.id.poll_detail_tv_vote_count).isShown());
		View again = row(choices, 2);
		assertEquals("1", text(again, R.id.poll_detail_tv_vote_count));
		assertTrue(shows((ImageView) again.findViewById(R.id.poll_detail_ib_general_vote), R.drawable.smiley_large_badge_3));
		// color() waits until the rebound row's picture has loaded before it samples it.
		assertEquals(GREEN, color((ImageView) again.findViewById(R.id.poll_detail_iw_image)));
	}

	@Test
	public void pollOpenedByIdCanBePulledBeforeItArrivesAndAFailedPullStops() throws Exception {
		String mehmet = token("token-mehmet");
		JSONObject poll = poll(mehmet, new int[]{ZEYNEP}, 60, image(mehmet, RED), image(mehmet, GREEN));
		Screen.loginAs("token-zeynep");
		CreatePollTest.Network network = new CreatePollTest.Network();
		// Only requests to this poll's path go through the gate, which starts with no permits.
		network.path = "/polls/" + poll.getInt("id");
		network.gate = new Semaphore(0);
		ProxySelector.setDefault(network);
		try {
			// as a notification opens it: by id, not yet fetched
			Intent open = new Intent(RuntimeEnvironment.getApplication(), PollDetailActivity.class)
					.putExtra("pollId", poll.getInt("id")).putExtra("pollType", PollType.INCOMING);
			// The activity has only the id so far; its choice list fills once the pull fetches the
			// poll.
			PollDetailActivity detail = Robolectric.buildActivity(PollDetailActivity.class, open).setup().get();
			SwipeRefreshLayout layout = (SwipeRefreshLayout) detail.findViewById(R.id.refresh_layout);
			// Two permits are released before the pull.
			network.gate.release(2);
			pull(layout);
			RecyclerView choices = (RecyclerView) detail.findViewById(R.id.scroll);
			// Three items, the same count as for the two-choice poll in the first test, show that
			// the fetch arrived.
			until(() -> choices.getAdapter().getItemCount() == 3);

			// gone from the server: the spinner that the swipe started stops at the server's error
			network.gate = null;
			// The owner deletes the poll, so the viewer's next fetch gets the server's error.
			Screen.server("DELETE", "/polls/" + poll.getInt("id"), mehmet, null);
			// Sets the spinner as a swipe would, because pull() calls the refresh listener
			// directly and then waits for the spinner to stop.
			layout.setRefreshing(true);
			pull(layout);
			// the earlier pull's answer may stop the spinner first
			until(() -> "This poll does not exist or is not shared with you.".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(layout.isRefreshing());
			// The failed refresh keeps the choices from the earlier fetch.
			assertEquals(3, choices.getAdapter().getItemCount());
		} finally {
			// Restores the default selector even when an assertion fails, so later tests connect
			// normally.
			ProxySelector.setDefault(CreatePollTest.Network.DEFAULT);
		}
	}
}
