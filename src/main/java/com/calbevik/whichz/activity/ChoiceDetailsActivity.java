/*
 * Full-screen pager that shows one ChoiceDetailFragment per choice of a poll. The poll is loaded
 * from the pollId and pollType extras, and the pager opens at the position extra. Fragments report
 * back through the PollVoteListener methods: voting sets isPollVoted, and the voter list reports
 * whether it is open and supplies its close listener. Back then closes an open voter list first.
 * Otherwise it ends with RESULT_OK and the poll only when another user's poll was voted on, and
 * with RESULT_CANCELED in every other case.
 */
package com.calbevik.whichz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.fragment.ChoiceDetailFragment;
import com.calbevik.whichz.listener.PollVoteListener;
import com.calbevik.whichz.listener.VoterListListener;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.model.User;
import com.calbevik.whichz.model.VoteStatus;

import java.util.HashMap;

import tr.com.bralabex.kutil.util.AppUtil;
import tr.com.bralabex.kutil.util.Log;

public class ChoiceDetailsActivity extends BaseActivity implements PollVoteListener, ViewPager.OnPageChangeListener {

    public static final String SELECTIONS = "currentSelection";
    public static final String POSITION = "position";

    private ViewPager viewPager;
    private Poll poll;
    private int pollId;
    private PollType pollType;
    private boolean isPollMine;
    private boolean isPollVoted;
    private boolean isVoterListOpen;
    private HashMap<Integer, VoteStatus> currentSelections;
    /**
     * These initializers run during construction, which depends on App having already set its
     * singleton.
     */
    private int statusBarHeight = AppUtil.getStatusBarHeight(App.getInstance());
    private int hoverMargin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.choice_hover_margin);
    private VoterListListener listCloseListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out behind the status bar and hides that bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The pollId and pollType extras are required; a missing extras bundle throws here.
        final Bundle extras = getIntent().getExtras();
        pollId = extras.getInt("pollId");
        pollType = (PollType) extras.getSerializable("pollType");
        poll = Poll.getPollForId(pollId, pollType);
        final int currentPosition = extras.getInt(ChoiceDetailsActivity.POSITION, 0);

        setContentView(R.layout.activity_choice_detail);
        viewPager = (ViewPager) findViewById(R.id.choice_detail_viewpager);
        viewPager.setAdapter(new ChoicePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPosition);
        viewPager.setOnPageChangeListener(this);
        // Compares the poll owner's id with the current user's id to decide which result back will
        // report.
        Log.i("Users: " + poll.getUser().getId() + " | " + User.getUser().getId());
        if (poll.getUser().getId() != User.getUser().getId()) {
            isPollMine = false;
        } else {
            isPollMine = true;
        }
        isPollVoted = false;
        isVoterListOpen = false;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {

    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Stored under SELECTIONS, but this activity's onCreate does not read it back.
        outState.putSerializable(SELECTIONS, currentSelections);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Closes the voter list only when a fragment has registered a close listener; otherwise
        // back finishes the activity.
        if (isVoterListOpen && listCloseListener != null) {
            listCloseListener.closeList();
        } else {
            if (isPollMine) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                final Intent resultIntent = new Intent();
                resultIntent.putExtra("poll", poll);
                // The result intent carries the poll only on RESULT_OK, so the caller gets the
                // updated poll only after a vote.
                if (!isPollVoted) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            }
        }
    }

    @Override
    public void setPollVoted() {
        isPollVoted = true;
    }

    @Override
    public void setVotersListOpen(final boolean isOpen) {
        isVoterListOpen = isOpen;
    }

    @Override
    public void setCloseListener(final VoterListListener listener) {
        listCloseListener = listener;
    }

    /**
     * State adapter with one page per poll choice; each page receives this activity as its vote
     * and voter-list listener.
     */
    class ChoicePagerAdapter extends FragmentStatePagerAdapter {
        public ChoicePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return poll.getChoices().size();
        }

        @Override
        public Fragment getItem(final int position) {
            return ChoiceDetailFragment.create(poll, pollType, position, ChoiceDetailsActivity.this);
        }
    }
}
