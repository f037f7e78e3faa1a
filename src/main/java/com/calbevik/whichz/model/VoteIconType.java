/*
 * Selects which size or counter style of vote icon VoteStatus.getVoteDrawable returns.
 */
package com.calbevik.whichz.model;

public enum VoteIconType {
    SMALL, BIG, COUNTER_WHITE, COUNTER_RED
}
