package com.calbevik.whichz.listener;

/**
 * Share new Poll.
 */
public interface ShareListener {

    /**
     * Starts sharing the newly created poll.
     */
    public void share();
}
