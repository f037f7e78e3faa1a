/*
 * Single callback that asks its implementer to close the voter list.
 */
package com.calbevik.whichz.listener;

public interface VoterListListener {
    public void closeList();
}
