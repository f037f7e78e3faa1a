package tr.com.bralabex.kutil.util;

/**
 * Custom Log class which display that logs if it is running on debug mode.
 */
public class Log {
    private static String TAG = "Whichz";
    /**
     * Logging is off until setRunningMode(true) is called.
     */
    private static Boolean IS_DEBUG = false;

    public static void i(String message) {
        if (IS_DEBUG)
            android.util.Log.i(TAG, message);
    }

    public static void e(String message) {
        if (IS_DEBUG)
            android.util.Log.e(TAG, message);
    }

    /**
     * Sets the mode for every caller in the process, since the flag is static.
     */
    public static void setRunningMode(Boolean isDebug) {
        IS_DEBUG = isDebug;
    }
}
