/*
 * Holds the loading row, exposing its progress wheel and its container, whose minimum height the
 * poll adapter sets to the screen height when binding.
 */
package com.calbevik.whichz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbevik.whichz.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    protected ProgressWheel indicator;
    protected RelativeLayout container;
    private Context context;

    public LoadingViewHolder(View v, Context context) {
        super(v);
        this.context = context;
        indicator = (ProgressWheel)v.findViewById(R.id.loading_indicator);
        container = (RelativeLayout)v.findViewById(R.id.rl_loading_container);
    }


}
