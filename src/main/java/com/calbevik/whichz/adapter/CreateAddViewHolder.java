/*
 * Runs a list row whose add button, when pressed and held, fans out a camera button and a gallery
 * button. The finger can then slide onto one of them, and that choice is reported when the finger
 * lifts. A down touch on the add button starts openAnimations, moves go to handleContact, and an
 * up touch runs closeAnimations, after the open animation if it is still playing. When closing
 * ends, animatorListenerForClose reads the touched flags and calls the OnTouchListener with the
 * chosen button's id. Plain taps on the camera or gallery button go to the
 * ListInnerOnClickListener instead, with a null item.
 */
package com.calbevik.whichz.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.calbevik.whichz.R;
import com.calbevik.whichz.listener.OnTouchListener;
import com.calbevik.whichz.manager.AnimationManager;
import com.calbevik.whichz.model.Choice;

import tr.com.bralabex.kutil.listener.ListInnerOnClickListener;
import tr.com.bralabex.kutil.util.Log;

public class CreateAddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
    /**
     * Touch state of buttons.
     */
    private static boolean isGalleryButtonTouched = false;
    /**
     * Both flags are static, so all holders of this class share them; each down touch on an add
     * button clears them.
     */
    private static boolean isCameraButtonTouched = false;

    /**
     * Buttons
     */
    private ImageButton newButton;
    private ImageButton useGalleryButton;
    private ImageButton useCameraButton;

    /**
     * Assigned on each down touch by openAnimations; up and move events read it, so they rely on a
     * down touch having come first.
     */
    private AnimatorSet animatorSetForOpen;
    private OnTouchListener onTouchListener;
    private ListInnerOnClickListener<Choice> listInnerOnClickListener;

    public CreateAddViewHolder(View itemView) {
        super(itemView);
        newButton = (ImageButton) itemView.findViewById(R.id.create_ib_add);
        useGalleryButton = (ImageButton) itemView.findViewById(R.id.create_ib_use_gallery);
        useCameraButton = (ImageButton) itemView.findViewById(R.id.create_ib_use_camera);

        newButton.setOnClickListener(this);
        newButton.setOnTouchListener(this);

        // The gallery button's touches reach onTouch but fall through its switch, which returns
        // false, so its click still fires.
        useGalleryButton.setOnClickListener(this);
        useGalleryButton.setOnTouchListener(this);

        // The camera button gets no touch listener; a drag reaches it only by starting on the add
        // button and sliding across.
        useCameraButton.setOnClickListener(this);
    }

    /**
     * Returns the position for translation of top buttons.
     *
     * @return position
     */
    private float getTransitionPosition() {
        // Uses 1.2 times the camera button's width, so a 100 px wide button gives 120 px;
        // openAnimations moves the camera button right and the gallery button left by that
        // distance.
        return useCameraButton.getWidth() * 1.2f;
    }

    /**
     * Sets listener to handle touch events.
     */
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setListInnerOnClickListener(ListInnerOnClickListener listInnerOnClickListener) {
        this.listInnerOnClickListener = listInnerOnClickListener;
    }

    /**
     * A click on the add button does nothing because that button works through touches; camera and
     * gallery taps are passed on with their own id and no Choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_ib_add:
                break;
            default:
                if (listInnerOnClickListener == null) {
                    return;
                }
                if (view.getId() == R.id.create_ib_use_camera) {
                    listInnerOnClickListener.listInnerOnClick(R.id.create_ib_use_camera, null);
                } else if (view.getId() == R.id.create_ib_use_gallery) {
                    listInnerOnClickListener.listInnerOnClick(R.id.create_ib_use_gallery, null);
                }

                break;
        }
    }

    /**
     * Handles touch events of created buttons.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.create_ib_add:
                // Clears both flags so that a choice from an earlier gesture is not reported
                // again, then opens the side buttons.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("Down Action");
                    isCameraButtonTouched = false;
                    isGalleryButtonTouched = false;
                    openAnimations();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // If the buttons are still opening, closing waits for the end of the open
                    // animation through animatorListenerForOpen; otherwise it starts now. In both
                    // cases the choice is reported when closing ends.
                    if (animatorSetForOpen.isRunning()) {
                        animatorSetForOpen.addListener(animatorListenerForOpen);
                    } else {
                        closeAnimations(animatorListenerForClose);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    handleContact(event);
                    // Stops the parent list from treating the drag as a scroll while the finger
                    // picks a button.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so normal click handling on these buttons
        // still runs.
        return false;
    }

    /**
     * Listener for opening animations.
     */
    Animator.AnimatorListener animatorListenerForOpen = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Starts closing only after opening has finished, for an up touch that came during the
            // open animation.
            closeAnimations(animatorListenerForClose);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Listener for closing animations.
     */
    Animator.AnimatorListener animatorListenerForClose = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The camera flag is checked before the gallery flag; if neither is set, the gesture
            // ends without any call.
            if (isCameraButtonTouched) {
                onTouchListener.onTouch(R.id.create_ib_use_camera, null);
            } else if (isGalleryButtonTouched) {
                onTouchListener.onTouch(R.id.create_ib_use_gallery, null);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Handles control gestures for new buttons.
     */
    private void handleContact(MotionEvent event) {
        // Moves are ignored while the side buttons are still sliding out, because their positions
        // are not final yet.
        if (animatorSetForOpen.isRunning()) {
            return;
        }

        Log.i("hanlde contact");
        // Only the horizontal position is tested: a button counts as under the finger when the raw
        // x lies strictly between its x and x plus width, so x 200 and width 100 accept 250 but
        // not 300. A scale animation starts only when a flag changes, so holding the finger over a
        // button does not restart it.
        float mX = event.getRawX();
        if (mX > useGalleryButton.getX() && useGalleryButton.getX() + useGalleryButton.getWidth() > mX) {
            if (!isGalleryButtonTouched) {
                AnimatorSet scaleAnimatorSet = AnimationManager.getScaleAnimation(useGalleryButton, 1.3f, AnimationManager.scaleAnimDuration);
                scaleAnimatorSet.start();
                setPressState(useGalleryButton, true);
            }
        } else {
            if (isGalleryButtonTouched) {
                AnimatorSet scaleAnimatorSet = AnimationManager.getScaleAnimation(useGalleryButton, 1f, AnimationManager.scaleAnimDuration);
                scaleAnimatorSet.start();
                setPressState(useGalleryButton, false);
            }
        }

        if (mX > useCameraButton.getX() && useCameraButton.getX() + useCameraButton.getWidth() > mX) {
            if (!isCameraButtonTouched) {
                AnimatorSet scaleAnimatorSet = AnimationManager.getScaleAnimation(useCameraButton, 1.3f, AnimationManager.scaleAnimDuration);
                scaleAnimatorSet.start();
                setPressState(useCameraButton, true);
            }
        } else {
            if (isCameraButtonTouched) {
                AnimatorSet scaleAnimatorSet = AnimationManager.getScaleAnimation(useCameraButton, 1f, AnimationManager.scaleAnimDuration);
                scaleAnimatorSet.start();
                setPressState(useCameraButton, false);
            }
        }
    }

    /**
     * Opens choice creation buttons.
     */
    private void openAnimations() {
        ObjectAnimator alphaAnimation1 = AnimationManager.getAlphaAnimation(useCameraButton, 1f,
                AnimationManager.transAnimDurationLong);
        ObjectAnimator alphaAnimation2 = AnimationManager.getAlphaAnimation(useGalleryButton, 1f,
                AnimationManager.transAnimDurationLong);

        ObjectAnimator transAnimation1 = AnimationManager.getTransitionAnimationForX(useCameraButton, getTransitionPosition(),
                AnimationManager.transAnimDurationLong, false);
        ObjectAnimator transAnimation2 = AnimationManager.getTransitionAnimationForX(useGalleryButton, -1 * getTransitionPosition(),
                AnimationManager.transAnimDurationLong, false);
        // The add button's scale animation to 0.75 becomes the set that also plays the fades and
        // slides together. It is kept in animatorSetForOpen so touch handling can ask whether
        // opening is still running.
        animatorSetForOpen = AnimationManager.getScaleAnimation(newButton, 0.75f, AnimationManager.scaleAnimDuration);

        animatorSetForOpen.playTogether(alphaAnimation1, alphaAnimation2, transAnimation1, transAnimation2);
        animatorSetForOpen.start();
    }

    /**
     * Closes choice creation buttons.
     *
     * @param listen listener notified when the closing animation ends
     */
    private void closeAnimations(Animator.AnimatorListener listen) {
        ObjectAnimator alphaAnimation1 = AnimationManager.getAlphaAnimation(useCameraButton, 0f,
                AnimationManager.transAnimDurationLong);
        ObjectAnimator alphaAnimation2 = AnimationManager.getAlphaAnimation(useGalleryButton, 0f,
                AnimationManager.transAnimDurationLong);

        ObjectAnimator transAnimation1 = AnimationManager.getTransitionAnimationForX(useCameraButton, 0,
                AnimationManager.transAnimDurationLong, false);
        ObjectAnimator transAnimation2 = AnimationManager.getTransitionAnimationForX(useGalleryButton, 0,
                AnimationManager.transAnimDurationLong, false);
        // Reverses the opening: both side buttons fade out and slide back to 0, and all three
        // buttons return to full scale, including any side button that handleContact enlarged.
        AnimatorSet scaleAnimationSet1 = AnimationManager.getScaleAnimation(newButton, 1f,
                AnimationManager.scaleAnimDuration);

        Animator scaleAnimation2 = AnimationManager.getScaleAnimation(useCameraButton, 1, AnimationManager.scaleAnimDuration);
        Animator scaleAnimation3 = AnimationManager.getScaleAnimation(useGalleryButton, 1, AnimationManager.scaleAnimDuration);

        scaleAnimationSet1.playTogether(alphaAnimation1, alphaAnimation2, transAnimation1, transAnimation2,
                scaleAnimation2, scaleAnimation3);
        // The listener sits on the camera fade, so it fires when that fade ends, which has the
        // same long duration as the other fades and slides.
        alphaAnimation1.addListener(listen);
        scaleAnimationSet1.start();
    }

    /**
     * Sets pressed state for buttons.
     */
    private void setPressState(View view, boolean state) {
        view.setPressed(state);
        // Copies the pressed state into the shared flag that the close listener reads; other ids
        // only change how the button looks.
        switch (view.getId()) {
            case R.id.create_ib_use_gallery:
                isGalleryButtonTouched = state;
                break;
            case R.id.create_ib_use_camera:
                isCameraButtonTouched = state;
                break;
        }
    }
}
