/*
 * Starts the main activity with nobody logged in and checks that it hands over to the login
 * screen, whose tutorial pager holds five pages and whose login button is visible.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.calbevik.whichz.activity.Login;
import com.calbevik.whichz.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loggedOutStartShowsLoginWithFiveTutorialPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no logged-in user the main activity finishes itself at once, so the screen to check
		// is the one it started next.
		assertTrue(main.isFinishing());

		Login login = Screen.next(main, Login.class);
		ViewPager pager = (ViewPager) login.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(login.findViewById(R.id.loginButton).isShown());
	}
}
