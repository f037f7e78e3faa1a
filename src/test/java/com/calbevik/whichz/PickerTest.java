/*
 * Runs the mirarel photo picker end to end, starting it from a fragment the way an app screen
 * would. MediaStoreImages answers the picker's media queries from IMAGES, filtered by the mime
 * types in the query args. Each image's content URI is backed by a small PNG registered with the
 * shadow ContentResolver. The main test captures the intent that PickingFragment.pick() starts,
 * builds PhotoSelectionActivity from it, clicks grid cells, and finishes through the menu. It then
 * hands the picker's result back to the host activity, so the fragment's onActivityResult records
 * it for the assertions. The second test checks that a menu id the picker does not know is not
 * consumed.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.mirarel.MimeType;
import com.mirarel.Mirarel;
import com.mirarel.internal.ui.PhotoSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The photo picker (com.mirarel) as a fragment of the app would use it, over a device whose media
 * store holds a few images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickerTest {

	/** The device's images: id, mime type, width, height. */
	private static final Object[][] IMAGES = {
			{1L, "image/jpeg", 800, 600}, {2L, "image/jpeg", 100, 100}, {3L, "image/png", 800, 600},
			{4L, "image/jpeg", 1024, 768}, {5L, "image/jpeg", 640, 480}};

	/** Stands in for the media store: lists IMAGES of the asked mime types. */
	public static class MediaStoreImages extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The columns are id, width and height only; the mime type is never returned, because
			// this provider does the filtering itself.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
			for (Object[] image : IMAGES) {
				// With null args every image is listed. Otherwise the selection string is ignored
				// and an image is kept only if its mime type is one of the args. For args
				// {"image/jpeg"}, ids 1, 2, 4 and 5 are listed and the PNG with id 3 is dropped.
				if (args == null || Arrays.asList(args).contains(image[1])) {
					cursor.addRow(new Object[] {image[0], image[2], image[3]});
				}
			}
			return cursor;
		}

		/**
		 * Returning true lets the provider be created; the write operations below do nothing and
		 * report nothing changed.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A screen of the app that asks the picker for one or two large JPEG images. */
	public static class PickingFragment extends Fragment {
		int requestCode;
		/**
		 * Holds the data only when the result is RESULT_OK, so a cancelled pick leaves it null.
		 */
		Intent result;

		/**
		 * Asks for at least 1 and at most 2 JPEG images, sets the picker's quality bounds and
		 * passes request code 42, which the test reads back from requestCode.
		 */
		void pick() {
			// CreatePollFragment.getImages' options, with a count of 1..2
			Mirarel.from(this).choose(MimeType.of(MimeType.JPEG)).count(1, 2).quality(300000, 0x7FFFFFFF).capture(true)
					.bindCountViewWith(android.R.color.white, R.color.l_background_count).enableSelectedView(true)
					.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).forResult(42);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			result = resultCode == Activity.RESULT_OK ? data : null;
		}
	}

	@Test
	public void pickerListsTheDeviceImagesPicksWithinTheCountAndSelectReturnsThePicks() throws Exception {
		// Registers the provider under the MediaStore authority, so the picker's media queries
		// reach MediaStoreImages.
		Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
		for (Object[] image : IMAGES) {
			Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
			// The hue is the id times 60 degrees (image 1 at 60, image 5 at 300), so each picture
			// in the screenshot has its own colour.
			bitmap.eraseColor(Color.HSVToColor(new float[] {(Long) image[0] * 60, 0.6f, 0.9f}));
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) image[0]);
			// The supplier returns a new stream on each call, so the same URI can be opened more
			// than once.
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		}
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PickingFragment fragment = new PickingFragment();
		// commitNow attaches the fragment at once, so pick() runs on a fragment that already has
		// its host activity.
		host.getFragmentManager().beginTransaction().add(fragment, "picking").commitNow();
		fragment.pick();

		// Robolectric does not launch the picker itself; the test takes the intent the fragment
		// started.
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(PhotoSelectionActivity.class.getName(), started.intent.getComponent().getClassName());
		// The picker is built from that intent, so it gets the options set in pick().
		PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// only the large JPEG images: 1, 4 and 5
		GridView grid = (GridView) picker.findViewById(com.mirarel.R.id.mirarel_grid);
		// Images 1, 4 and 5 have 480000, 786432 and 307200 pixels, all at least 300000. Image 2
		// has only 10000 pixels, and image 3 is a PNG.
		assertEquals(3, grid.getCount());

		// Clicks grid positions 2, 0 and then 1. The third click would exceed the maximum of 2, so
		// it is refused and the toast below is shown.
		for (int position : new int[] {2, 0, 1}) {
			grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
		Screen.screenshot(picker, "picker");
		assertEquals("2 / 2", ((TextView) picker.findViewById(com.mirarel.R.id.mirarel_count)).getText().toString());
		assertEquals("You can pick up to 2 images", ShadowToast.getTextOfLatestToast());

		assertTrue(shadowOf(picker).clickMenuItem(com.mirarel.R.id.action_finish_select));
		assertTrue(picker.isFinishing());
		// The host does not get the result by itself; receiveResult passes the picker's result
		// code and intent on to the fragment.
		shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(42, fragment.requestCode);
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Image 5 comes before image 1, so the result keeps the order of the clicks and not the
		// order of the grid.
		assertEquals(ContentUris.withAppendedId(images, 5), fragment.result.getClipData().getItemAt(0).getUri());
		assertEquals(ContentUris.withAppendedId(images, 1), fragment.result.getClipData().getItemAt(1).getUri());
		assertEquals(2, fragment.result.getClipData().getItemCount());
	}

	@Test
	public void anUnknownMenuItemIsLeftToTheFramework() {
		// Only the maximum count is given, which is enough for the activity to be set up.
		Intent intent = new Intent().putExtra(PhotoSelectionActivity.EXTRA_MAX_COUNT, 1);
		PhotoSelectionActivity picker = Robolectric.buildActivity(PhotoSelectionActivity.class, intent).setup().get();
		// False means the picker left the unknown item to the framework, and the activity stays
		// open.
		assertFalse(picker.onOptionsItemSelected(new RoboMenuItem(12345)));
		assertFalse(picker.isFinishing());
	}
}
