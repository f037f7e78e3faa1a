/*
 * Shows one choice of a poll (its image, text and vote count) with a floating button that, held
 * down, fans out three vote buttons; sliding onto one and releasing records that vote. Touches on
 * the fab drive the flow: ACTION_DOWN starts openAnimations, ACTION_MOVE and ACTION_UP go through
 * handleContact, which hit-tests the buttons only once the open animator set has finished, and
 * ACTION_UP ends with closeAnimations. setSelection turns the chosen button into a VoteStatus,
 * updates the fab icon and the choice, and sends the vote through ConnectionManager when it
 * changed. A second button lays a blurred snapshot over the screen and slides up the list of
 * voters; the PollVoteListener is told when that list opens or closes, and closeList, from
 * VoterListListener, reverses it.
 */
package com.calbevik.whichz.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.adapter.VotersAdapter;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.listener.PollVoteListener;
import com.calbevik.whichz.listener.VoterListListener;
import com.calbevik.whichz.manager.AnimationManager;
import com.calbevik.whichz.manager.FontManager;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.model.Vote;
import com.calbevik.whichz.model.VoteIconType;
import com.calbevik.whichz.model.VoteStatus;
import com.calbevik.whichz.util.AppError;
import com.calbevik.whichz.view.VoteButton;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import tr.com.bralabex.kutil.util.AppUtil;
import tr.com.bralabex.kutil.util.BlurBuilder;
import tr.com.bralabex.kutil.util.Log;

import uk.co.senab.photoview.PhotoView;

public class ChoiceDetailFragment extends Fragment implements VoterListListener, View.OnClickListener, View.OnTouchListener {

    /**
     * The choice at choiceIndex of poll, resolved in onCreate; every view builder and setSelection
     * read and update it.
     */
    private Choice choice;
    private Poll poll;
    private PollType pollType;
    /**
     * Set by create, or taken from the hosting activity when the system rebuilds the fragment;
     * told about votes and about the voters list opening or closing.
     */
    private PollVoteListener pollVoteListener;

    private TextView text;
    private PhotoView photoView;
    private TextView tvVoteCount;
    private FloatingActionButton fab;

    private RelativeLayout container;
    private VoteButton vote1, vote2, vote3;
    /**
     * vote1, vote2 and vote3 in that order; the list handleContact hit-tests and the view setup
     * resets.
     */
    private ArrayList<VoteButton> buttons;

    private ImageButton generalVoteBtn;
    private View vblur;
    private RelativeLayout votersContainer;
    RecyclerView voterListView;
    private LinearLayoutManager llm;

    private int choiceIndex;

    /**
     * Non-null only from openAnimations until closeAnimations; handleContact uses it as the
     * menu-open flag and also waits for it to stop running.
     */
    private AnimatorSet animatorSetForOpen;

    /**
     * isPollMine hides all voting controls; isPollVoted turns true on a release that lands on a
     * vote button.
     */
    private boolean isPollMine = false, isPollVoted = false;

    /**
     * Use this factory instead of the constructor; the fields it sets are needed by onCreate and
     * by setUserVisibleHint. The arguments keep them for a fragment the system rebuilds.
     */
    public static ChoiceDetailFragment create(Poll poll, PollType pollType, int choiceIndex, PollVoteListener listener){
        ChoiceDetailFragment fragment = new ChoiceDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("poll", poll);
        args.putSerializable("pollType", pollType);
        args.putInt("choiceIndex", choiceIndex);
        fragment.setArguments(args);

        // The fields are also set directly so a freshly created fragment needs no unpacking; the
        // listener lives only in the field, not in the arguments.
        fragment.poll = poll;
        fragment.pollType = pollType;
        fragment.isPollMine = pollType == PollType.MINE;
        fragment.choiceIndex = choiceIndex;

        fragment.pollVoteListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system (rotation, process death) has only its arguments, and
        // its activity as the listener.
        if (poll == null) {
            Bundle args = getArguments();
            poll = (Poll) args.getSerializable("poll");
            pollType = (PollType) args.getSerializable("pollType");
            isPollMine = pollType == PollType.MINE;
            choiceIndex = args.getInt("choiceIndex");
            pollVoteListener = (PollVoteListener) getActivity();
        }
        // Needs poll and choiceIndex from either path above; every later step reads choice instead
        // of indexing the poll again.
        this.choice = poll.getChoice(choiceIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice_detail, container, false);

        createImageAndText(view);

        createFab(view);

        // Must run after createFab, because for the poll owner it hides this.fab, which would
        // still be null otherwise.
        createVoteButtons(view);

        createVotersList(view);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every hint, true or false, so the listener's close target becomes whichever
        // fragment was hinted last; pollVoteListener must already be set.
        this.pollVoteListener.setCloseListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the voters button opens the list; other clicks, including the fab's, just reach the
        // log line.
        switch (v.getId()) {
            case R.id.choice_detail_ib_general_vote:
                this.openList();
                break;
        }
        Log.i("Vote is clicked");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.choice_detail_fab:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Offline, the menu does not open and animatorSetForOpen stays null, so the
                    // following MOVE and UP events change nothing in handleContact.
                    if (ConnectionManager.isOnline()) {
                        this.openAnimations();
                    } else {
                        new AppError(AppError.ErrorCodeConnectionNotAvaible).showError();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // handleContact must come before closeAnimations, which clears
                    // animatorSetForOpen; in the other order the release would be ignored and no
                    // vote recorded.
                    this.handleContact(event);
                    this.closeAnimations(null);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    this.handleContact(event);

                    // Keep the parent from intercepting the drag
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A parent that took the gesture over closes the menu without a vote.
                    this.closeAnimations(null);
                }
                break;
        }
        return false;
    }

    private void createImageAndText(View view) {
        this.text = (TextView) view.findViewById(R.id.choice_detail_tv_text);
        this.photoView = (PhotoView) view.findViewById(R.id.choice_detail_pw_image);

        text.setTypeface(FontManager.getLightFont());

        ResourceManager.getInstance().loadBitmap(this.choice.getImageUrl(), null, this.photoView);

        String choiceText = this.choice.getText();
        // An empty text hides the label with INVISIBLE, so it still keeps its place in the layout.
        if (choiceText.length() > 0)
            text.setText(choiceText);
        else
            text.setVisibility(View.INVISIBLE);
    }

    private void createFab(View view) {
        this.fab = (FloatingActionButton) view.findViewById(R.id.choice_detail_fab);

        fab.setImageDrawable(this.getMenuButtonDrawable());
        fab.setOnClickListener(this);
        fab.setOnTouchListener(this);

        // An inactive poll gets no fab, so voting cannot start.
        if (!this.poll.isActive())
            fab.setVisibility(View.GONE);
    }

    private void createVoteButtons(View view) {
        this.tvVoteCount = (TextView) view.findViewById(R.id.choice_detail_tv_vote_count);
        int voteCount = choice.getVoteCount();

        // A count of zero hides the label instead of showing "0".
        if (voteCount > 0)
            setVotesCount(voteCount);
        else
            tvVoteCount.setVisibility(View.INVISIBLE);

        this.generalVoteBtn = (ImageButton) view.findViewById(R.id.choice_detail_ib_general_vote);
        this.generalVoteBtn.setOnClickListener(this);

        this.container = (RelativeLayout) view.findViewById(R.id.choice_detail_container);
        this.vote1 = (VoteButton) view.findViewById(R.id.choice_detail_vote_1);
        this.vote2 = (VoteButton) view.findViewById(R.id.choice_detail_vote_2);
        this.vote3 = (VoteButton) view.findViewById(R.id.choice_detail_vote_3);

        this.buttons = new ArrayList<>(3);
        this.buttons.add(this.vote1);
        this.buttons.add(this.vote2);
        this.buttons.add(this.vote3);

        // Each button starts scaled down, unpressed and unselected, the closed-menu state that
        // openAnimations expands from.
        for (VoteButton btn : buttons) {
            btn.scaleDown();
            btn.setPressed(false);
            btn.setSelectedAsVote(false);
        }

        // isPollMine is set by create() for a poll of type MINE; the owner gets neither the fab nor
        // the vote buttons.
        if (this.isPollMine) {
            this.fab.setVisibility(View.GONE);
            for (VoteButton btn : buttons) {
                btn.setVisibility(View.GONE);
            }
        }

        // The icon comes from the choice's own value, not from the user's vote.
        this.generalVoteBtn.setImageDrawable(this.getVoterButtonDrawable());
    }

    private void createVotersList(View v) {
        this.vblur = v.findViewById(R.id.choice_detail_v_blur);

        llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end makes the list fill upward from the bottom of the RecyclerView.
        llm.setStackFromEnd(true);

        this.voterListView = (RecyclerView) v.findViewById(R.id.choice_detail_rw_voters_list);
        this.voterListView.setLayoutManager(llm);

        this.voterListView.setHasFixedSize(true);

    }

    private void setVotesCount(int count) {
        this.tvVoteCount.setText(String.valueOf(count));
    }

    private Drawable getMenuButtonDrawable() {
        Vote userVote = this.choice.getUserVote();
        VoteStatus status = null;
        if (userVote != null)
            status = this.choice.getUserVote().getValue();

        // With a user vote, say GOOD, the fab shows that status's BIG icon; with no vote, or a
        // vote whose value is null, it shows the default menu drawable.
        return status != null ? status.getVoteDrawable(VoteIconType.BIG) : this.getResources().getDrawable(R.drawable.poll_detail_vote_menu);
    }

    private Drawable getVoterButtonDrawable() {
        // VoteStatus.getStatus maps the choice's value to a status, whose COUNTER_WHITE icon is
        // used.
        VoteStatus voteStatus = VoteStatus.getStatus(this.choice.getValue());
        return voteStatus.getVoteDrawable(VoteIconType.COUNTER_WHITE);
    }

    private void setButtonHoveredState(VoteButton view, boolean state) {
        view.setPressed(state);
        // Pressed state and scale always change together, so a hovered button is drawn both
        // pressed and enlarged.
        if (state) {
            view.scaleUp();
        } else {
            view.scaleDown();
        }
    }

    private void handleContact(MotionEvent event) {
        // Hover and selection are only tracked once the open animation has finished; before the
        // menu is opened, after it is closed, or while it is still animating, touches leave the
        // buttons untouched.
        if (this.animatorSetForOpen != null && !this.animatorSetForOpen.isRunning()) {
            Log.i("hanlde contact ");
            int mX = (int) event.getRawX(), mY = (int) event.getRawY(); // Absolute position of the touch
            Point point = new Point(mX, mY);

            // Every button is re-tested on every event, so a pointer outside all of them clears
            // every selection and a release there records no vote.
            for (VoteButton v : this.buttons) {
                boolean status = AppUtil.isViewInBounds(v, point);
                this.setButtonHoveredState(v, status);
                v.setSelectedAsVote(status);
            }

            // Selection is only committed on release; MOVE events just update hover.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (VoteButton btn : this.buttons) {
                    if (btn.isSelectedAsVote()) {
                        int id = btn.getId();
                        this.setSelection(id);
                        this.isPollVoted = true;
                    }
                }
            }
        }
    }

    private void setSelection(int viewId) {
        VoteStatus status;
        int menuDrawableId;
        // The button id picks both the status and the large fab icon: vote_1 gives WORSE with
        // smiley_xlarge_1, vote_2 GOOD, vote_3 BEST; any other id gives NULL and the default menu
        // icon.
        switch (viewId) {
            case R.id.choice_detail_vote_1:
                status = VoteStatus.WORSE;
                menuDrawableId = R.drawable.smiley_xlarge_1;
                break;
            case R.id.choice_detail_vote_2:
                status = VoteStatus.GOOD;
                menuDrawableId = R.drawable.smiley_xlarge_2;
                break;
            case R.id.choice_detail_vote_3:
                status = VoteStatus.BEST;
                menuDrawableId = R.drawable.smiley_xlarge_3;
                break;
            default:
                status = VoteStatus.NULL;
                menuDrawableId = R.drawable.poll_detail_vote_menu;
                break;
        }
        // The fab icon is refreshed even when the vote did not change.
        this.fab.setImageDrawable(this.getResources().getDrawable(menuDrawableId));

        Vote userVote = this.choice.getUserVote();
        // Choosing the same status again, e.g. GOOD over an existing GOOD vote, neither notifies
        // the listener nor sends anything over the network.
        if (userVote == null || userVote.getValue() != status) {
            this.pollVoteListener.setPollVoted();
            this.choice.setUserVote(new Vote(status));
            // Called after setUserVote, so the choice passed along already carries the new vote.
            ConnectionManager.voteChoice(null,poll.getId(),choice);
        }
        Log.i("selection: " + status.value);
    }

    /**
     * @param view vote button
     * @return translation offset of the button when the vote menu opens
     */
    private Point getTransitionPosition(View view) {
        Resources resources = this.getResources();
        int point200 = resources.getDimensionPixelSize(R.dimen.vote_transition_200);
        int point250 = resources.getDimensionPixelSize(R.dimen.vote_transition_250);

        // Offsets in pixels from dimension resources: vote_1 moves (250, 0), vote_2 (200, 200) and
        // vote_3 (0, 250) in vote_transition units; any other view gets (0, 0).
        Point point;
        switch (view.getId()) {
            case R.id.choice_detail_vote_1:
                point = new Point(point250, 0);
                break;
            case R.id.choice_detail_vote_2:
                point = new Point(point200, point200);
                break;
            case R.id.choice_detail_vote_3:
                point = new Point(0, point250);
                break;
            default:
                point = new Point(0, 0);
                break;
        }

        return point;
    }

    private void openAnimations() {
        // The three buttons fade to full opacity while they move out.
        ObjectAnimator alpha1 = AnimationManager.getAlphaAnimation(this.vote1, 1.0f, AnimationManager.transAnimDurationLong);
        ObjectAnimator alpha2 = AnimationManager.getAlphaAnimation(this.vote2, 1.0f, AnimationManager.transAnimDurationLong);
        ObjectAnimator alpha3 = AnimationManager.getAlphaAnimation(this.vote3, 1.0f, AnimationManager.transAnimDurationLong);

        // getTransitionPosition is called once for the X animators and again for the Y ones, so
        // each button's offset is read from resources twice.
        ObjectAnimator trans1 = AnimationManager.getTransitionAnimationForX(this.vote1, this.getTransitionPosition(this.vote1).x, AnimationManager.transAnimDurationLong, false);
        ObjectAnimator trans2 = AnimationManager.getTransitionAnimationForX(this.vote2, this.getTransitionPosition(this.vote2).x, AnimationManager.transAnimDurationLong, false);
        ObjectAnimator trans3 = AnimationManager.getTransitionAnimationForX(this.vote3, this.getTransitionPosition(this.vote3).x, AnimationManager.transAnimDurationLong, false);

        ObjectAnimator trans11 = AnimationManager.getTransitionAnimationForY(this.vote1, this.getTransitionPosition(this.vote1).y, AnimationManager.transAnimDurationLong, false);
        ObjectAnimator trans22 = AnimationManager.getTransitionAnimationForY(this.vote2, this.getTransitionPosition(this.vote2).y, AnimationManager.transAnimDurationLong, false);
        ObjectAnimator trans33 = AnimationManager.getTransitionAnimationForY(this.vote3, this.getTransitionPosition(this.vote3).y, AnimationManager.transAnimDurationLong, false);

        // A new set replaces any earlier one; handleContact ignores touches until this set has
        // stopped running.
        this.animatorSetForOpen = new AnimatorSet();

        this.animatorSetForOpen.playTogether(alpha1, alpha2, alpha3, trans1, trans2, trans3, trans11, trans22, trans33);
        this.animatorSetForOpen.start();
    }

    private void closeAnimations(Animator.AnimatorListener listen) {
        ObjectAnimator animator1 = AnimationManager.getAlphaAnimation(this.fab, 1.0f, AnimationManager.transAnimDurationLong);
        ObjectAnimator alpha1 = AnimationManager.getAlphaAnimation(this.vote1, 0.0f, AnimationManager.transAnimDurationLong);
        ObjectAnimator alpha2 = AnimationManager.getAlphaAnimation(this.vote2, 0.0f, AnimationManager.transAnimDurationLong);
        ObjectAnimator alpha3 = AnimationManager.getAlphaAnimation(this.vote3, 0.0f, AnimationManager.transAnimDurationLong);

        // Buttons slide back to offset 0 over the short duration while their fade-out uses the
        // long one.
        ObjectAnimator trans1 = AnimationManager.getTransitionAnimationForX(this.vote1, 0.0f, AnimationManager.transAnimDurationShort, true);
        ObjectAnimator trans2 = AnimationManager.getTransitionAnimationForX(this.vote2, 0.0f, AnimationManager.transAnimDurationShort, true);
        ObjectAnimator trans3 = AnimationManager.getTransitionAnimationForX(this.vote3, 0.0f, AnimationManager.transAnimDurationShort, true);

        ObjectAnimator trans11 = AnimationManager.getTransitionAnimationForY(this.vote1, 0.0f, AnimationManager.transAnimDurationShort, true);
        ObjectAnimator trans22 = AnimationManager.getTransitionAnimationForY(this.vote2, 0.0f, AnimationManager.transAnimDurationShort, true);
        ObjectAnimator trans33 = AnimationManager.getTransitionAnimationForY(this.vote3, 0.0f, AnimationManager.transAnimDurationShort, true);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha1, alpha2, alpha3, trans1, trans2, trans3, trans11, trans22, trans33);

        if (listen != null)
            animator1.addListener(listen);

        // The set is started before the flag is cleared, so the buttons animate back even though
        // handleContact already stops reacting.
        animatorSet.start();
        // The menu is no longer open, so handleContact ignores touches until it opens again.
        this.animatorSetForOpen = null;
    }

    @SuppressLint("NewApi")
    private void openList() {
        final Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);

        // The blur is a snapshot of the choice container taken now; later changes to it do not
        // show in the overlay.
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(),BlurBuilder.blur(this.container));
        // setBackground is only called from Lollipop on; older versions use the older
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            vblur.setBackgroundDrawable(drawable);
        else
            vblur.setBackground(drawable);

        this.vblur.setVisibility(View.VISIBLE);
        this.voterListView.setVisibility(View.VISIBLE);

        // The adapter gets its own list copied from the choice's votes.
        ArrayList<Vote> votesList = new ArrayList<>(choice.getVotes());
        VotersAdapter adapter = new VotersAdapter(getActivity(), voterListView, votesList,null);
        voterListView.setAdapter(adapter);
        // Marks the list as open on the listener; closeList clears the mark again.
        this.pollVoteListener.setVotersListOpen(true);

        // The blur fades in over 500 ms while the list slides up with the bottom_up animation.
        AnimationManager.getAlphaAnimation(this.vblur,1.0f,500).start();
        this.voterListView.startAnimation(bottomUp);

    }

    @Override
    public void closeList() {
        final Animation bottomDown = AnimationUtils.loadAnimation(this.getActivity(), R.anim.bottom_down);

        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are hidden only after the slide-out finishes, so the list stays visible
                // while it animates away.
                vblur.setVisibility(View.INVISIBLE);
                voterListView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The listener learns the list is closed as soon as closing starts, not when the animation
        // ends.
        this.pollVoteListener.setVotersListOpen(false);
        this.voterListView.startAnimation(bottomDown);
        // The blur fades out at the same time as the list slides down, using the shared fade
        // duration.
        AnimationManager.getAlphaAnimation(this.vblur, 0.0f, AnimationManager.fadeAnimDuration).start();
    }
}
