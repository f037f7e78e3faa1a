/*
 * Shows a poll's choices as fixed-height rows, letting the base adapter create and bind any row
 * type it handles, such as the header. Each choice row shows its image, an overall vote icon with
 * a vote count when the choice has a value, and the current user's own vote icon when one exists.
 * Missing parts are made invisible rather than gone, so the row layout keeps its place.
 */
package com.calbevik.whichz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.model.VoteIconType;
import com.calbevik.whichz.model.VoteStatus;
import com.calbevik.whichz.util.Util;

import java.util.ArrayList;

import tr.com.bralabex.kutil.adapter.BaseRecyclerAdapter;

public class PollDetailAdapter extends BaseRecyclerAdapter<Choice> {
    /**
     * Row height in pixels from a shared helper, applied to every choice row when it is created.
     */
    int itemHeight;



    public PollDetailAdapter(Context context, RecyclerView recyclerView, ArrayList<Choice> items, View headerView) {
        super(context, items, recyclerView,headerView);
        itemHeight = Util.getRecyclerViewItemHeight(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent,viewType);
        // A null from the base class means the type is a plain choice row, so it is inflated here
        // with this adapter as its click listener.
        if (holder == null) {
            View view = mInflater.inflate(R.layout.layout_poll_detail, parent, false);
            view.setOnClickListener(this);
            view.getLayoutParams().height = itemHeight;
            holder=new PollDetailViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs for every holder; only choice rows get the work below.
        super.onBindViewHolder(holder, position);
        if (holder instanceof PollDetailViewHolder) {
            Choice choice = getItem(position);
            // A value at or below VALUE_NULL means there is no overall result yet, so the icon and
            // the count are hidden.
            if (choice.getValue() > Choice.VALUE_NULL) {
                ((PollDetailViewHolder)holder).iwGeneralVote.setImageDrawable(VoteStatus.getStatus(choice.getValue()).getVoteDrawable(VoteIconType.COUNTER_RED));
                ((PollDetailViewHolder)holder).tvVoteCount.setText(String.valueOf(choice.getVoteCount()));
                ((PollDetailViewHolder)holder).iwGeneralVote.setVisibility(View.VISIBLE);
                ((PollDetailViewHolder)holder).tvVoteCount.setVisibility(View.VISIBLE);
            } else {
                ((PollDetailViewHolder)holder).iwGeneralVote.setVisibility(View.INVISIBLE);
                ((PollDetailViewHolder)holder).tvVoteCount.setVisibility(View.INVISIBLE);
            }
            // No user vote means the current user has not voted on this choice, so the small icon
            // is hidden.
            if (choice.getUserVote() != null) {
                ((PollDetailViewHolder) holder).iwMyVote.setImageDrawable(choice.getUserVote().getValue().getVoteDrawable(VoteIconType.SMALL));
                ((PollDetailViewHolder)holder).iwMyVote.setVisibility(View.VISIBLE);
            } else
                ((PollDetailViewHolder)holder).iwMyVote.setVisibility(View.INVISIBLE);

            ResourceManager.getInstance().loadBitmap(choice.getImageUrl(),null, ((PollDetailViewHolder)holder).iwImage);
        }

    }


    private int getVoteBadge(double vote){
        return vote >= VoteStatus.GOOD.value + 0.5f ? R.drawable.smiley_large_badge_3 :
                vote >= VoteStatus.WORSE.value + 0.5f ? R.drawable.smiley_large_badge_2 :
                        vote >= VoteStatus.NULL.value + .5f ? R.drawable.smiley_large_badge_1 : VoteStatus.NULL.value;
    }

}
