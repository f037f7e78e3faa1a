/*
 * Touch callback taking an event id and MotionEvent, returning a boolean.
 */
package tr.com.bralabex.kutil.listener;

import android.view.MotionEvent;

public interface OnTouchListener {
    public boolean onTouch (int eventId, MotionEvent event);
}
