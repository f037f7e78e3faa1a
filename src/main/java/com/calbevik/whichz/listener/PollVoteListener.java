/*
 * Host hooks after a vote: mark the poll voted, open or close the voter list, and register a
 * closer.
 */
package com.calbevik.whichz.listener;

/**
 * Get ready after voted.
 */
public interface PollVoteListener {


    public void setPollVoted();
    public void setVotersListOpen(boolean open);
    public void setCloseListener(VoterListListener voterListListener);
}
