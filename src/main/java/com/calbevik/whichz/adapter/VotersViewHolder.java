/*
 * Shows one voter: the name in the light font and a small icon drawn from the vote's value.
 */
package com.calbevik.whichz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.FontManager;
import com.calbevik.whichz.model.Vote;
import com.calbevik.whichz.model.VoteIconType;

public class VotersViewHolder extends RecyclerView.ViewHolder {

    protected ImageView iwImage;
    protected TextView tvVoterName;


    public VotersViewHolder(View v) {
        super(v);

        this.iwImage = (ImageView)v.findViewById(R.id.voters_iv_image);
        this.tvVoterName = (TextView)v.findViewById(R.id.voters_tv_name);

        tvVoterName.setTypeface(FontManager.getLightFont());
    }


    public void bindView(Vote vote){
        tvVoterName.setText(vote.getVoterName());
        // The icon comes from the vote value itself, asked for its SMALL drawable, so each value
        // type supplies its own image.
        iwImage.setImageDrawable(vote.getValue().getVoteDrawable(VoteIconType.SMALL));

    }

}
