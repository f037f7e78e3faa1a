package tr.com.bralabex.kutil.snackbar;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Shows one snackbar at a time: a new one replaces the one on the screen.
 */
public class SnackbarManager {
    /** Weak, so a snackbar left behind does not keep its activity alive. */
    private static WeakReference<Snackbar> current;

    /**
     * Shows the snackbar on the main thread; it may be called from any thread.
     */
    public static void show(final Snackbar snackbar) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(snackbar);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(snackbar);
                }
            });
        }
    }

    private static void showNow(Snackbar snackbar) {
        Snackbar showing = current != null ? current.get() : null;
        if (showing != null && showing != snackbar)
            showing.dismissAnimation(false);
        if (!snackbar.isShowing())
            snackbar.show();
        current = new WeakReference<Snackbar>(snackbar);
    }
}
