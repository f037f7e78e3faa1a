/*
 * Fills one poll row: the owner's name and picture, up to three choice thumbnails, a state style,
 * and the remaining time for active polls. The constructor binds the views, sets fonts, gathers
 * the three choice views into imageViews, and copies the thumbnail sizes from PollRecyclerAdapter
 * into static fields shared by all holders. bindView clears the images left from a recycled row,
 * loads the new ones through ResourceManager, picks the background and alpha from the active and
 * voted flags, and fills the timer from poll.getRecentTime. The timer texts are set through
 * View.post.
 */
package com.calbevik.whichz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.FontManager;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.User;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

public class PollViewHolder extends RecyclerView.ViewHolder {


    /**
     * Static, so it is copied from the adapter's field by whichever holder first finds it null,
     * and is then shared by every holder.
     */
    private static Size choiceImageSize;
    private static Size userPictureSize;
    /**
     * View objects
     */
    protected LinearLayout container;
    protected View background;
    protected View timerView;

    protected RelativeLayout deleteContainer;
    protected RoundedImageView iwUserImage;
    protected TextView tvUserName;
    protected TextView tvUserSurname;
    protected ImageView iwChoice1;
    protected ImageView iwChoice2;
    protected ImageView iwChoice3;
    protected TextView tvTimerDigit;
    protected TextView tvTimerText;
    /**
     * In milliseconds
     */
    private final long oneSecond = 1000;
    private final long oneMinute = 60000;
    private final long oneHour = 3600000;


    /**
     * Index 0 to 2 holds the view for the first to third choice, letting bindView fill them by
     * position.
     */
    protected ImageView[] imageViews = new ImageView[3];


    public PollViewHolder(View v) {
        super(v);
        container = (LinearLayout) v.findViewById(R.id.inbox_ll_poll_container);
        deleteContainer = (RelativeLayout) v.findViewById(R.id.inbox_rl_delete_container);
        background = v.findViewById(R.id.inbox_layout);
        timerView = v.findViewById(R.id.inbox_rl_time);

        iwUserImage = (RoundedImageView) v.findViewById(R.id.inbox_iw_user_image);
        tvUserName = (TextView) v.findViewById(R.id.inbox_tv_user_name);
        tvUserSurname = (TextView) v.findViewById(R.id.inbox_tv_user_surname);

        iwChoice1 = (ImageView) v.findViewById(R.id.inbox_iw_choice_image_1);
        iwChoice2 = (ImageView) v.findViewById(R.id.inbox_iw_choice_image_2);
        iwChoice3 = (ImageView) v.findViewById(R.id.inbox_iw_choice_image_3);

        tvTimerDigit = (TextView) v.findViewById(R.id.inbox_tv_timer_digit);
        tvTimerText = (TextView) v.findViewById(R.id.inbox_tv_timer_text);


        tvUserName.setTypeface(FontManager.getLightFont());
        tvUserSurname.setTypeface(FontManager.getBoldFont());
        tvTimerDigit.setTypeface(FontManager.getBoldFont());
        tvTimerText.setTypeface(FontManager.getLightFont());

        imageViews[0] = iwChoice1;
        imageViews[1] = iwChoice2;
        imageViews[2] = iwChoice3;

        // Copied only while still null; once set, later changes to the adapter's field are not
        // picked up here.
        if(userPictureSize == null){
            userPictureSize = PollRecyclerAdapter.userPictureSize;
        }

        if(choiceImageSize == null){
            choiceImageSize = PollRecyclerAdapter.choiceImageSize;
        }
    }

    /**
     * Every view is reset or overwritten here, because a recycled holder may still show data from
     * another poll.
     */
    public void bindView(final Poll poll) {
        User user = poll.getUser();

        List<Choice> choices = poll.getChoices();

        // The delete area is hidden on each bind so a row reused after a delete swipe does not
        // show it.
        deleteContainer.setVisibility(View.GONE);


        /**
         * Reset view
         */
        iwChoice1.setImageBitmap(null);
        iwChoice2.setImageBitmap(null);
        iwChoice3.setImageBitmap(null);

        iwUserImage.setImageBitmap(null);

        /**
         * Set user informations
         */
        tvUserName.setText(user.getFirstAndMiddleName());
        tvUserSurname.setText(user.getLastName());
        ResourceManager.getInstance().loadBitmap(user.getImageUrl(), null, iwUserImage);

        /**
         * Determine poll view status colors
         */
        boolean isActive = poll.isActive();
        boolean isVoted = poll.isVoted();

        // Active and voted: normal look; active and not voted: background activated; inactive:
        // container faded to 70% alpha.
        if (isActive && isVoted) {
            background.setActivated(false);
            container.setAlpha(1.00f);
        } else if (isActive && !isVoted) {
            background.setActivated(true);
            container.setAlpha(1.00f);
        } else if (!isActive) {
            background.setActivated(false);
            container.setAlpha(0.70f);
        }

        /**
         * Set timer. Show timer only for active polls
         */
        if(isActive) {
            setTimerInBackground(poll, tvTimerDigit, tvTimerText);
            timerView.setVisibility(View.VISIBLE);
        }else{
            timerView.setVisibility(View.INVISIBLE);
        }

        /**
         * Set choices
         */

        int i = 0;
        // Load choices
        for(Choice choice : choices){
            ImageView imageView = imageViews[i];
            // A recycled view may have been hidden by clearImageView for an earlier poll with
            // fewer choices, so it is shown again here.
            imageView.setVisibility(View.VISIBLE);
            ResourceManager.getInstance().loadThumbnail(choice.getImageUrl(), choiceImageSize, imageView);
            i++;
            // Stops after the third choice; any further choices are not shown.
            if(i == 3){
                break;
            }
        }

        // E.g. two choices leave i = 2, so only imageViews[2] is hidden.
        if(i < 3) {
            // Clear remaining image views
            for(int j = i; j < 3; j++){
                clearImageView(imageViews[j]);
            }
        }

        Log.i("PollView is filled");
    }

    private void clearImageView(final ImageView imageView) {
        imageView.setVisibility(View.GONE);
    }

    private void setTimerInBackground(final Poll poll, final TextView tvTimerDigit, final TextView tvTimerText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // E.g. 5,430,000 ms gives hours 1, minutes 1,830,000 / 60,000 = 30, seconds 30,000
                // / 1000 = 30.
                long milliseconds = poll.getRecentTime();
                long hours = milliseconds / oneHour;
                long minutes = (milliseconds % oneHour) / oneMinute;
                long seconds = (milliseconds % oneMinute) / oneSecond;
                setTimerTexts(hours, minutes, seconds, tvTimerDigit, tvTimerText);
            }
        }).run();
    }

    /**
     * Only the largest non-zero unit is shown: 1 h 30 m 30 s displays as "1" "h"; zero time
     * displays "0" "s".
     */
    private void setTimerTexts(long hour, long minutes, long seconds, TextView tvTimerDigit, TextView tvTimerText) {
        String digit;
        String text;
        if (hour > 0) {
            digit = String.valueOf(hour);
            text = "h";
        } else if (minutes > 0) {
            digit = String.valueOf(minutes);
            text = "m";
        } else {
            digit = String.valueOf(seconds);
            text = "s";
        }

        if (tvTimerDigit != null) {
            final String finalDigit = digit;
            // The texts are set through post so setText runs in the view's message queue rather
            // than directly from the caller.
            tvTimerDigit.post(new Runnable() {
                @Override
                public void run() {
                    tvTimerDigit.setText(finalDigit);
                }
            });
        }
        if (tvTimerText != null) {
            final String finalText = text;
            tvTimerText.post(new Runnable() {
                @Override
                public void run() {
                    tvTimerText.setText(finalText);
                }
            });
        }
    }
}
