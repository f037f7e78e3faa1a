package tr.com.bralabex.kutil.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import tr.com.bralabex.kutil.R;
import tr.com.bralabex.kutil.listener.ItemOnClickListener;
import tr.com.bralabex.kutil.util.AppUtil;
import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

/**
 * Adapter of {@link android.support.v7.widget.RecyclerView}.
 * It can add a header and show a loading indicator.
 *
 * @param <M> Item type
 */
public abstract class BaseRecyclerAdapter<M> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private LoadingViewHolder loadingViewHolder;
    protected ItemOnClickListener itemOnClickListener;
    protected Context context;
    protected ArrayList<M> mItems;
    protected LayoutInflater mInflater;
    protected View mHeaderView;
    protected boolean isOnLoading;
    /**
     * Negative view types are reserved for special rows; subclasses returning their own types
     * should avoid these values.
     */
    protected static final int VIEW_TYPE_EMPTY = -1;
    protected static final int VIEW_TYPE_LOADING = -2;
    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_ITEM = 1;
    protected RecyclerView recyclerView;
    protected Size screenSize;
    private int loadingColor = 0;

    /**
     * The context must be an Activity, since it is cast for the screen size; a null item list
     * becomes an empty one.
     */
    public BaseRecyclerAdapter(Context context, ArrayList<M> mItems, RecyclerView recyclerView, View headerView) {
        mHeaderView = headerView;
        this.recyclerView = recyclerView;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        screenSize = AppUtil.getScreenSize((Activity) context);
        if (mItems != null)
            this.mItems = mItems;
        else
            this.mItems = new ArrayList<M>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Only header and loading holders are built here; any other type yields null, so
        // subclasses must override this for item rows.
        if (viewType == VIEW_TYPE_HEADER) {
            viewHolder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            RelativeLayout rl = new RelativeLayout(context);
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT);
            // Sized to the whole RecyclerView so the loading row fills the visible area; a zero
            // size before layout makes it invisible.
            lp.width = recyclerView.getWidth();
            lp.height = recyclerView.getHeight();
            rl.setLayoutParams(lp);
            rl.setBackgroundColor(Color.TRANSPARENT);
            // Only the last created loading holder is kept, and setIndicatorProgress updates only
            // that one.
            loadingViewHolder = new LoadingViewHolder(rl, context, loadingColor);
            viewHolder = loadingViewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            Log.i("Onbinde Empty");
        }
    }


    /**
     * While loading, every position reports the loading type, including the header position.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ITEM;
        if (isOnLoading)
            viewType = VIEW_TYPE_LOADING;
        else if (mHeaderView != null && position == 0)
            viewType = VIEW_TYPE_HEADER;
        return viewType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // With a header, position 0 is the header and item i sits at position i + 1.
        return mHeaderView == null ? mItems.size() : mItems.size() + 1;
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    @Override
    public void onClick(View view) {
        Log.i("click");
        if (recyclerView != null) {
            // Position counts the header, so with a header the listener gets item index plus one.
            int itemPosition = recyclerView.getChildPosition(view);
            if (itemOnClickListener != null)
                itemOnClickListener.itemClick(itemPosition);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }


    /**
     * Returns empty item view row height.
     *
     * @return empty item row height
     */
    protected int getEmptyListRowHeight() {
        // Example: a 1920 px screen with a 63 px status bar and a 168 px toolbar gives 1689 px.
        Size screenSize = AppUtil.getScreenSize((Activity) context);
        int statusBarHeight = AppUtil.getStatusBarHeight(context);
        int toolbarHeight = context.getResources().getDimensionPixelSize(R.dimen.kutil_toolbar_height);
        return screenSize.getHeight() - statusBarHeight - toolbarHeight;
    }


    /**
     * Sets loading state and refreshes the list.
     *
     * @param isOnLoading If true, rows are shown as loading indicator.
     */
    public void setOnLoading(boolean isOnLoading) {
        this.isOnLoading = isOnLoading;
        notifyDataSetChanged();
    }

    /**
     * Sets loading indicator color.
     *
     * @param loadingColor Indicator color.
     */
    public void setLoadingColor(int loadingColor) {
        this.loadingColor = loadingColor;
    }

    /**
     * Adds an object to last index.
     *
     * @param object New item.
     */
    public void add(M object) {
        mItems.add(object);
        notifyDataSetChanged();
    }

    /**
     * Adds an object index to given index.
     *
     * @param index  Where to add item.
     * @param object New item.
     */
    public void add(int index, M object) {
        mItems.add(index, object);
        notifyDataSetChanged();
    }

    /**
     * Clears all ad add new list that is given.
     *
     * @param collection New items source.
     */
    public void clearAndAddAll(Collection<? extends M> collection) {
        mItems.clear();
        addAll(collection);
    }

    /**
     * Add a collection of to RecyclerView.
     *
     * @param collection New items collection
     */
    public void addAll(Collection<? extends M> collection) {
        if (collection != null) {
            mItems.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Add a collection of to RecyclerView.
     *
     * @param items New items collection
     */
    public void addAll(M... items) {
        addAll(Arrays.asList(items));
    }

    /**
     * Clear all items.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Remove item.
     *
     * @param position Remove index.
     */
    public void remove(int position) {
        // position is an adapter position; with a header, position 3 removes item index 2.
        if (mHeaderView != null)
            mItems.remove(position - 1);
        else
            mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Remove item.
     *
     * @param object Remove item.
     */
    public void remove(M object) {
        mItems.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Get item by given index.
     *
     * @param position Item index
     * @return Dataset Item
     */
    public M getItem(int position) {
        // Takes an adapter position; with a header, position 0 maps to index -1 and throws.
        if (mHeaderView != null)
            position--;
        return mItems.get(position);
    }


    /**
     * Sets loading indicator progress.
     *
     * @param progress Current progress
     */
    public void setIndicatorProgress(float progress) {
        // Ignored when not loading or before any loading row was created.
        if (isOnLoading && loadingViewHolder != null)
            loadingViewHolder.setIndicatorProgess(progress);
    }


    /**
     * Header ViewHolder
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

}
