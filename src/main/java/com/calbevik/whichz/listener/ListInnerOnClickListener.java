package com.calbevik.whichz.listener;

/**
 * Click on an inner item of a list entry, reported by both positions.
 */
@Deprecated
public interface ListInnerOnClickListener {

    /**
     * Passed for a position that does not apply.
     */
    public static final int POSITION_NULL = -1;
    public void listInnerOnClick(int position, int secondPosition);

}
