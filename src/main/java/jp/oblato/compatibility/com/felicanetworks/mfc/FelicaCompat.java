/*
 * Reports FeliCa push as available unless the device model name is in a fixed list of unsupported
 * models.
 */
package jp.oblato.compatibility.com.felicanetworks.mfc;

import android.os.Build;

/**
 * Checks whether the device model supports FeliCa push.
 */
public final class FelicaCompat {
    public static final String[] FELICA_PUSH_UNSUPPORTED_MODELS = {
            "IS04",
            "T-01C",
    };

    private FelicaCompat() {
    }

    public static boolean isFeliCaPushAvailable() {
        for (final String compatModel : FELICA_PUSH_UNSUPPORTED_MODELS) {
            // This is an exact, case-sensitive comparison, so any model not listed counts as
            // supported.
            if (compatModel.equals(Build.MODEL)) {
                return false;
            }
        }
        return true;
    }
}
