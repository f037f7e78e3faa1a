package com.calbevik.whichz.listener;

import android.view.MotionEvent;

/**
 * Touch on list Item or at any location of it.
 */
public interface OnTouchListener {

    /**
     * Return true when the touch at index is consumed.
     */
    public boolean onTouch(int index, MotionEvent motionEvent);
}
