package tr.com.bralabex.kutil.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen, version, time and view helpers.
 */
public class AppUtil {
    /** Server time format, always in UTC. */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Size of the activity's display in pixels, without the system decorations.
     */
    public static Size getScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return new Size(point.x, point.y);
    }

    /**
     * Height of the system status bar in pixels, 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Screen height left to the app below the status bar.
     */
    public static int getAppScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight(context);
    }

    /**
     * The app's versionCode.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Parses a server time such as "2015-04-01T10:20:30.000Z" (UTC).
     *
     * @return the time, or null when the text is empty or not in that format
     */
    public static Date getTime(String time) {
        if (isNull(time))
            return null;
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(time);
        } catch (ParseException e) {
            Log.i("Time cannot be parsed: " + time);
            return null;
        }
    }

    /**
     * True for null, blank text and the text "null" (what JSON gives for a null value).
     */
    public static boolean isNull(String text) {
        return text == null || text.trim().length() == 0 || text.equals("null");
    }

    /**
     * True when the screen point lies inside the view's rectangle on the screen.
     */
    public static boolean isViewInBounds(View view, Point point) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains(point.x, point.y);
    }
}
