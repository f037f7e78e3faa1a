/*
 * Opens the app from MainActivity under Robolectric with StandInServer running and follows a
 * hand-over to Login if MainActivity finished at once. When the facebook.token property is set, it
 * taps the login button and waits for the next MainActivity to stop refreshing. It then prints the
 * current screen's class name and each text Screen.texts finds, and saves a screenshot named
 * screenshot.
 */
package com.calbevik.whichz;

import com.calbevik.whichz.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.server.StandInServer;

/**
 * The start command (README): opens the app from its launcher activity as a person would,
 * prints what the screen shows and writes a screenshot. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		android.app.Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A finished MainActivity has handed over to Login, so Screen.next is asked for that
		// class.
		if (screen.isFinishing()) {
			screen = Screen.next(screen, com.calbevik.whichz.activity.Login.class);
		}
		// With no token set, the run stops on whichever screen opened first.
		if (System.getProperty("facebook.token") != null) {
			final android.app.Activity login = screen;
			login.findViewById(R.id.loginButton).performClick();
			Screen.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			screen = Screen.next(login, MainActivity.class);
			final android.support.v4.widget.SwipeRefreshLayout list = (android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.refresh_layout);
			Screen.waitFor(() -> !list.isRefreshing());
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : Screen.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File file = Screen.screenshot(screen, "screenshot");
		System.out.println("Screenshot: " + file);
	}
}
