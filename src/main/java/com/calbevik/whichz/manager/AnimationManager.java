/*
 * Builds Android property animators for a view: scaling on both axes as one set, fading through
 * alpha, and moving along X or Y. The durations are read from integer resources into static fields
 * when the class first loads, so App.getInstance() must already return a context by then.
 */
package com.calbevik.whichz.manager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;

public class AnimationManager {

    public static int transAnimDurationLong = App.getInstance().getResources().getInteger(R.integer.create_transition_anim_long_duration);
    public static int transAnimDurationShort = App.getInstance().getResources().getInteger(R.integer.create_transition_anim_short_duration);
    public static int fadeAnimDuration = App.getInstance().getResources().getInteger(R.integer.create_add_btn_fade_anim_duration);
    public static int scaleAnimDuration = App.getInstance().getResources().getInteger(R.integer.create_add_btn_scale_anim_duration);

    /**
     * Targets are absolute: a scaleFactor of 0.5 animates from the current scale to half size, not
     * by a further half.
     */
    public static AnimatorSet getScaleAnimation(View view, float scaleFactor, int duration) {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", scaleFactor);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", scaleFactor);
        scaleDownX.setDuration(duration);
        scaleDownY.setDuration(duration);

        AnimatorSet scaleDown = new AnimatorSet();
        // play().with() starts both axes together, so the view keeps its proportions while
        // scaling.
        scaleDown.play(scaleDownX).with(scaleDownY);
        return scaleDown;
    }

    public static ObjectAnimator getAlphaAnimation(View view, float alpha, int duration) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, alpha).setDuration(duration);
    }

    public static ObjectAnimator getTransitionAnimationForX(View view, float translatePosition, int duration, boolean isLinear) {
        // translatePosition is an offset from the view's layout position, not a screen coordinate.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, translatePosition).setDuration(duration);
        // Non-linear moves overshoot the target and settle back; otherwise the animator's default
        // interpolator applies.
        if (!isLinear)
            transAnim.setInterpolator(new OvershootInterpolator());

        return transAnim;
    }

    public static ObjectAnimator getTransitionAnimationForY(View view, float translatePosition, int duration, boolean isLinear) {
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, translatePosition).setDuration(duration);
        if (!isLinear)
            transAnim.setInterpolator(new OvershootInterpolator());
        return transAnim;
    }
}
