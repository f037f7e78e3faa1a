/*
 * Maps integer and averaged vote scores to four ordered statuses, NULL through BEST, and picks the
 * drawable shown for each status in a given icon style. The int mapping reads stored votes, the
 * double mapping turns an average into the nearest status, and getVoteDrawable looks the icon up
 * through the application's resources.
 */
package com.calbevik.whichz.model;

import android.graphics.drawable.Drawable;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;

public enum VoteStatus {
    NULL(0), WORSE(1), GOOD(2), BEST(3);

    /**
     * Numeric score of each status; getStatus(double) builds its rounding thresholds from these.
     */
    public int value;

    private VoteStatus(int value) {
        this.value = value;
    }

    /**
     * Only 1, 2 and 3 map to a real status; 0, negatives and anything above 3 give NULL.
     */
    public static VoteStatus getStatus(int value) {
        VoteStatus status;
        switch (value) {
            case 1:
                status = WORSE;
                break;
            case 2:
                status = GOOD;
                break;
            case 3:
                status = BEST;
                break;
            default:
                status = NULL;
                break;
        }
        return status;
    }
    /**
     * Rounds half up against each score: 2.5 and above is BEST, 1.5 up to 2.5 is GOOD, 0.5 up to
     * 1.5 is WORSE, below 0.5 is NULL; for example 1.49 gives WORSE and 1.5 gives GOOD.
     */
    public static VoteStatus getStatus(double value) {
        return value >= GOOD.value + 0.5f ? BEST : (value >= WORSE.value + 0.5f ? GOOD : (value >= NULL.value + 0.5f ? WORSE : NULL));
    }

    public Drawable getVoteDrawable(VoteIconType drawableType) {
        int drawableInt = 0;
        if (this == BEST) {
            switch (drawableType) {
                case BIG:
                    drawableInt = R.drawable.smiley_xlarge_3;
                    break;
                case SMALL:
                    drawableInt = R.drawable.smiley_small_3;
                    break;
                case COUNTER_WHITE:
                    drawableInt = R.drawable.votes_button_3;
                    break;
                case COUNTER_RED:
                    drawableInt = R.drawable.smiley_large_badge_3;
                    break;
            }
        } else if (this == GOOD) {
            switch (drawableType) {
                case BIG:
                    drawableInt = R.drawable.smiley_xlarge_2;
                    break;
                case SMALL:
                    drawableInt = R.drawable.smiley_small_2;
                    break;
                case COUNTER_WHITE:
                    drawableInt = R.drawable.votes_button_2;
                    break;
                case COUNTER_RED:
                    drawableInt = R.drawable.smiley_large_badge_2;
                    break;
            }
        } else if (this == WORSE) {
            switch (drawableType) {
                case BIG:
                    drawableInt = R.drawable.smiley_xlarge_1;
                    break;
                case SMALL:
                    drawableInt = R.drawable.smiley_small_1;
                    break;
                case COUNTER_WHITE:
                    drawableInt = R.drawable.votes_button_1;
                    break;
                case COUNTER_RED:
                    drawableInt = R.drawable.smiley_large_badge_1;
                    break;
            }
        } else {
            switch (drawableType) {
                case BIG:
                    drawableInt = R.drawable.poll_detail_vote_menu;
                    break;
            }
        }
        // An id of 0 means no icon was chosen, so null is returned instead of a resource lookup.
        return (drawableInt == 0) ? null : App.getInstance().getResources().getDrawable(drawableInt);
    }
}
