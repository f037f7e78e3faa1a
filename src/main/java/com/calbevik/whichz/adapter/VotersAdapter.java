package com.calbevik.whichz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.R;
import com.calbevik.whichz.model.Vote;

import java.util.ArrayList;

import tr.com.bralabex.kutil.adapter.BaseRecyclerAdapter;

/**
 * Lists the voters of one choice, each with the icon of their vote.
 */
public class VotersAdapter extends BaseRecyclerAdapter<Vote> {

    public VotersAdapter(Context context, RecyclerView recyclerView, ArrayList<Vote> items, View headerView) {
        super(context, items, recyclerView, headerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The base class builds only the header and loading rows; the rest are voter rows.
        if (holder == null) {
            View view = mInflater.inflate(R.layout.layout_voters, parent, false);
            holder = new VotersViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof VotersViewHolder) {
            ((VotersViewHolder) holder).bindView(getItem(position));
        }
    }
}
