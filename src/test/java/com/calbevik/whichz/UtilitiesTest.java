/*
 * Pins down how the bundled helper utilities behave under Robolectric on a 360x640 dp xhdpi
 * screen. The tests cover hex formatting, list emptiness, database and connection cleanup that
 * tolerates null, display size lookup and a per-model feature check. Each test builds its own
 * objects. The device model and the keep-alive system property are set directly by the tests that
 * read them.
 */
package com.calbevik.whichz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalsaren.database.SQLiteDatabaseUtils;
import com.dalsaren.lang.StringUtils;
import com.dalsaren.net.HttpURLConnectionUtils;
import com.dalsaren.net.HttpsURLConnectionUtils;
import com.dalsaren.view.DisplayUtils;
import com.dalsaren.widget.ListViewUtils;

import jp.oblato.compatibility.com.felicanetworks.mfc.FelicaCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The rules of the library utilities the first commit carries (com.dalsaren, FelicaCompat).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UtilitiesTest {

	@Test
	public void byteToHexWritesTwoUppercaseDigitsPerByte() {
		assertNull(StringUtils.byteToHex(null));
		assertEquals("", StringUtils.byteToHex(new byte[0]));
		// Negative bytes print as their unsigned value and small ones are zero-padded: 10 gives
		// 0A, -1 gives FF, 127 gives 7F and -128 gives 80.
		assertEquals("0AFF7F80", StringUtils.byteToHex(new byte[] {10, -1, 127, -128}));
	}

	@Test
	public void listViewIsEmptyOnlyWhenAListHasNoItems() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		// A null list counts as not empty rather than throwing, while a list with no adapter
		// counts as empty.
		assertFalse(ListViewUtils.isEmpty(null));
		assertTrue(ListViewUtils.isEmpty(list));
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a"}));
		assertFalse(ListViewUtils.isEmpty(list));
	}

	@Test
	public void databaseHelpersSkipNullAndEndOrCloseOtherwise() {
		// Both helpers take null without throwing, so cleanup code can call them without checking
		// first.
		SQLiteDatabaseUtils.endTransaction(null);
		SQLiteDatabaseUtils.close(null);

		// create(null) opens an in-memory database, so nothing is left on disk after the test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t (x INTEGER)");
		db.beginTransaction();
		db.execSQL("INSERT INTO t VALUES (1)");
		// ended without setTransactionSuccessful: rolled back
		SQLiteDatabaseUtils.endTransaction(db);
		assertFalse(db.inTransaction());
		// Zero rows shows the insert was undone rather than committed.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "t"));
		SQLiteDatabaseUtils.close(db);
		assertFalse(db.isOpen());
	}

	@Test
	public void connectionHelpersSkipNullAndKeepKeepAliveOnThisSdk() {
		HttpURLConnectionUtils.disconnect(null);
		HttpsURLConnectionUtils.disconnect(null);
		// Clearing the property first makes the check meaningful: null afterwards shows the helper
		// left it unset on this SDK level.
		System.clearProperty("http.keepAlive");
		HttpURLConnectionUtils.avoidConnectionPoolPollution();
		assertNull(System.getProperty("http.keepAlive"));
	}

	@Test
	public void displaySizesAreTheDefaultDisplaysFromEachEntryPoint() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// xhdpi is two pixels per dp, so the 360x640 dp screen is 720x1280 pixels.
		assertEquals(new Point(720, 1280), DisplayUtils.getDisplaySize(activity.getWindowManager()));
		assertEquals(720, DisplayUtils.getDisplayWidth(activity));
		assertEquals(1280, DisplayUtils.getDisplayHeight(activity));
		// The application context has no window of its own, yet it must report the same default
		// display size as the activity.
		assertEquals(720, DisplayUtils.getDisplayWidth(activity.getApplicationContext()));
		assertEquals(1280, DisplayUtils.getDisplayHeight(activity.getApplicationContext()));
	}

	@Test
	public void feliCaPushIsUnavailableOnlyOnTheListedModels() {
		for (String model : new String[] {"IS04", "T-01C"}) {
			ShadowBuild.setModel(model);
			// The model goes into the failure message, so a failing case names the model it failed
			// on.
			assertFalse(model, FelicaCompat.isFeliCaPushAvailable());
		}
		// A lowercase name, a longer name and another model all report available, so these cases
		// show the check neither ignores case nor matches prefixes.
		for (String model : new String[] {"is04", "IS04a", "SO-01C"}) {
			ShadowBuild.setModel(model);
			assertTrue(model, FelicaCompat.isFeliCaPushAvailable());
		}
	}
}
