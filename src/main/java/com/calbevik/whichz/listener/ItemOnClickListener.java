package com.calbevik.whichz.listener;

/**
 *  Fragment-Activity communication for creating Poll Detail Activity.
 */
public interface ItemOnClickListener {

    /**
     * position is the clicked row's index in the list.
     */
    void itemClick(int position);

}
