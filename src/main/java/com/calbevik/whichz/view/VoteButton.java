/*
 * An image button that stores a vote-selection flag and its current scale, and animates between a
 * resting size of 1.0 and an enlarged 1.8 using an animation from AnimationManager. scaleUp and
 * scaleDown check the stored scale first, so repeated calls in the same direction start no new
 * animation.
 */
package com.calbevik.whichz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.calbevik.whichz.manager.AnimationManager;

/**
 * Class that extends ImageButton from API. It has an extra method to scale.
 */
public class VoteButton extends ImageButton {

    public static final float SCALE_UP = 1.8f;
    public static final float SCALE_DOWN = 1.0f;

    private float scale;
    private boolean isSelectedAsVote;


    public VoteButton(Context context) {
        super(context);
        this.scale = SCALE_DOWN;
        this.isSelectedAsVote = false;
    }

    public VoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scale = SCALE_DOWN;
        this.isSelectedAsVote = false;
    }

    public VoteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.scale = SCALE_DOWN;
        this.isSelectedAsVote = false;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isSelectedAsVote() {
        return isSelectedAsVote;
    }

    public void setSelectedAsVote(boolean selectedAsVote) {
        isSelectedAsVote = selectedAsVote;
    }

    public void scaleUp(){
        // Any scale above 1.0 counts as already enlarged, so this returns without animating.
        if(scale > SCALE_DOWN){
            return;
        }
        scale(SCALE_UP);
    }

    public void scaleDown(){
        // Any scale below 1.8 counts as not enlarged; for example, after setScale(1.2) this does
        // nothing.
        if(scale < SCALE_UP){
            return;
        }
        scale(SCALE_DOWN);
    }

    private void scale(float scale){
        // The field is set before the animation starts, so the guards above already see the target
        // size while it runs.
        this.setScale(scale);
        AnimationManager.getScaleAnimation(this, scale, AnimationManager.scaleAnimDuration).start();
    }
}
