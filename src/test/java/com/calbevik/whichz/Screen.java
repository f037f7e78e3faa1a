package com.calbevik.whichz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.model.LoginStatus;
import com.calbevik.whichz.model.User;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * What a person sees and does on a screen run under Robolectric: the texts shown, the
 * activity a tap starts, waiting for the server's answers, and a screenshot.
 */
public class Screen {

	/**
	 * Starts the server stand-in and logs in as the seed user with this Facebook token, as
	 * Login does with the server's answer; returns the user.
	 */
	public static JSONObject loginAs(String facebookToken) throws Exception {
		StandInServer.start();
		JSONObject answer = server("POST", "/login", null, new JSONObject().put("facebook_token", facebookToken));
		// The stored user is removed before logging in, so no user from an earlier test survives.
		User.removeUser();
		LoginStatus.login(answer.getJSONObject("user"), answer.getString("token"));
		ConnectionManager.clearToken();
		return answer.getJSONObject("user");
	}

	/** The server's token of the seed user with this Facebook token, as another client gets it. */
	public static String serverToken(String facebookToken) throws Exception {
		return server("POST", "/login", null, new JSONObject().put("facebook_token", facebookToken)).getString("token");
	}

	/**
	 * A call to the server stand-in as another client would make it (body: JSON or bytes);
	 * returns the answer, or the error's JSON.
	 */
	public static JSONObject server(String method, String path, String token, Object body) {
		try {
			// Fixed host and port; SettingsTest expects the about and legal pages at the same
			// address.
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
			c.setRequestMethod(method);
			if (token != null)
				c.setRequestProperty("X-Auth-Token", token);
			if (body != null) {
				c.setDoOutput(true);
				// A byte[] body is sent as is; anything else is sent as the UTF-8 bytes of its
				// toString, e.g. a JSONObject's JSON text.
				c.getOutputStream().write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8"));
			}
			// From 400 up, the body is on the error stream, so error JSON is returned like an
			// answer. The \A delimiter reads the whole stream as one token; an empty body throws
			// and becomes an AssertionError.
			return new JSONObject(new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main thread until the condition holds (answers come from background threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up 15 s after the call. Each round idles the main looper and then sleeps 20 ms so
		// background threads can answer; the condition is checked once more before the timeout is
		// tested.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the activity that the given activity started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started activity can be opened only
		// once.
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The texts of the text views and buttons on screen, in layout order ("[text]" for buttons). */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is hidden or lies wholly outside the window is skipped together with all its
		// children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		// Empty texts are left out, so list sizes count only non-empty labels.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			texts.add(view instanceof Button ? "[" + text + "]" : text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file and returns it. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView().getRootView();
		// The root must already be laid out; a width or height of zero makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; if target does not exist, FileOutputStream throws.
		File file = new File("target", name + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
