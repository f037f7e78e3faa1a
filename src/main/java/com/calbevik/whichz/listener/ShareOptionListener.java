package com.calbevik.whichz.listener;

/**
 * Get Share Filter Option.
 */
public interface ShareOptionListener {

    /**
     * Exactly one of these is called, by the chosen visibility.
     */
    public void setOptionAsPrivate();
    public void setOptionAsPublic();

}
