/*
 * Supplies shared parts for list adapters: view type numbers, a header row at position 0, a
 * loading row that replaces every position while isOnLoading is set, click forwarding and row
 * height arithmetic. onCreateViewHolder builds only header and loading holders and returns null
 * for other types. getItemCount returns zero and onBindViewHolder is empty, so subclasses supply
 * the items. The context must be an Activity, because the screen size is read through a cast to
 * one.
 */
package com.calbevik.whichz.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.R;
import com.calbevik.whichz.listener.ItemOnClickListener;

import tr.com.bralabex.kutil.util.AppUtil;
import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

@Deprecated
public class DeprecatedBaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_ITEM = 1;
    protected static final int VIEW_TYPE_EMPTY = -1;
    protected static final int VIEW_TYPE_LOADING = -2;

    protected boolean isOnLoading;

    protected Context context;

    protected LayoutInflater mInflater;
    protected Size screenSize;
    protected int itemHeight;

    protected ItemOnClickListener itemOnClickListener;

    protected View mHeaderView;
    protected RecyclerView recyclerView;
    protected EmptyViewHolder.EmptyViewType emptyViewType;

    /**
     * Computes itemHeight right away, so the context and its resources must be usable when the
     * adapter is built.
     */
    public DeprecatedBaseRecyclerAdapter(Context context, RecyclerView recyclerView, View headerView, EmptyViewHolder.EmptyViewType emptyViewType) {
        this.mHeaderView = headerView;
        this.recyclerView = recyclerView;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.screenSize = AppUtil.getScreenSize((Activity) context);
        this.emptyViewType = emptyViewType;

        this.setItemHeight();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_HEADER) {
            viewHolder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = mInflater.inflate(R.layout.layout_loading_list, parent, false);
            viewHolder = new LoadingViewHolder(view, context);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override public int getItemViewType(int position) {
        // Loading takes priority over every position, the header included.
        if (isOnLoading){
            return VIEW_TYPE_LOADING;
        }
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows unless a subclass overrides it.
        return 0;
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * Maps the clicked row view to its adapter position through the RecyclerView; without a
     * RecyclerView or a listener the click is ignored. Rows must register this adapter as their
     * click listener for clicks to arrive here.
     */
    @Override
    public void onClick(View view) {
        Log.i("click");
        if (recyclerView != null) {
            int itemPosition = recyclerView.getChildAdapterPosition(view);
            if (itemOnClickListener != null) {
                itemOnClickListener.itemClick(itemPosition);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    /**
     * Fits three rows into the height left below the status bar and toolbar; for example, (1920 −
     * (75 + 168)) / 3 = 559, with integer division dropping the remainder.
     */
    protected void setItemHeight() {
        Size screenSize = AppUtil.getScreenSize((Activity) context);
        int statusBarHeight = AppUtil.getStatusBarHeight(context);
        int toolBarHeight = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        int remainingHeight = screenSize.getHeight() - (statusBarHeight + toolBarHeight);

        itemHeight = remainingHeight / 3;
    }

    /**
     * Returns the whole height below the status bar and toolbar, so an empty-list row fills the
     * visible area.
     */
    protected int getEmptyListRowHeight() {
        Size screenSize = AppUtil.getScreenSize((Activity) context);
        int statusBarHeight = AppUtil.getStatusBarHeight(context);
        int toolBarHeight = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        return screenSize.getHeight() - statusBarHeight - toolBarHeight;
    }

    /**
     * Affects only later getItemViewType calls; nothing here refreshes the list.
     */
    public void setOnLoading(boolean onLoading) {
        isOnLoading = onLoading;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }
}
