/*
 * Holds one choice row of the poll detail list: the choice image, the user's own vote icon, the
 * overall vote icon and the vote count, the count set in the bold font.
 */
package com.calbevik.whichz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.FontManager;

public class PollDetailViewHolder extends RecyclerView.ViewHolder {
    protected TextView tvVoteCount;
    protected ImageView iwImage;
    protected ImageView iwMyVote;
    protected ImageView iwGeneralVote;



    public PollDetailViewHolder(View v) {
        super(v);
        tvVoteCount = (TextView)v.findViewById(R.id.poll_detail_tv_vote_count);
        iwImage = (ImageView)v.findViewById(R.id.poll_detail_iw_image);
        iwMyVote = (ImageView)v.findViewById(R.id.poll_detail_ib_my_vote);
        iwGeneralVote = (ImageView)v.findViewById(R.id.poll_detail_ib_general_vote);
        tvVoteCount.setTypeface(FontManager.getBoldFont());

    }
}
