/*
 * Shows a list of polls below a header row, with a placeholder row when the list is empty and no
 * load is running, and a loading row from the base class. Adapter position 0 is the header, so
 * each index conversion adds or subtracts one. A tap reports the poll's list index to the item
 * click listener; a long press reveals a delete overlay on the row. Deleting removes the poll at
 * once, then asks the server to delete it if the current user owns it or to hide it otherwise, and
 * puts it back if the request fails.
 */
package com.calbevik.whichz.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calbevik.whichz.R;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.User;
import com.calbevik.whichz.util.AppError;

import java.util.ArrayList;

import org.json.JSONObject;

import tr.com.bralabex.kutil.util.AppUtil;
import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

public class PollRecyclerAdapter extends DeprecatedBaseRecyclerAdapter {



    private ArrayList<Poll> mItems;
    /**
     * Static sizes, overwritten by each new adapter, so readers see the values of the last one
     * created.
     */
    public static Size choiceImageSize;
    public static Size userPictureSize;





    public PollRecyclerAdapter(Context context, RecyclerView recyclerView, ArrayList<Poll> items, View headerView, EmptyViewHolder.EmptyViewType emptyViewType) {
        super(context,recyclerView,headerView,emptyViewType);

        if (items == null) {
            mItems = new ArrayList<>();
        } else {

            mItems = items;
        }
        // A fifth of the screen width inside both horizontal margins: a 1080 pixel screen with 32
        // pixel margins gives (1080 - 64) / 5 = 203. The height is half the base class row height.
        int width = (AppUtil.getScreenSize((Activity) context).getWidth() -
                context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) * 2) / 5;
        choiceImageSize = new Size(width,itemHeight / 2);

        int userPictureWidth = context.getResources().getDimensionPixelOffset(R.dimen.user_picture_size);
        userPictureSize = new Size(userPictureWidth,userPictureWidth);



    }

    @Override
    public int getItemCount() {
        // The header adds one row, so a header with no polls reports 1, and that row becomes the
        // placeholder.
        return mHeaderView == null ? mItems.size() : mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With no polls and no load running, every position, header slot included, is the
        // placeholder; a header and no polls gives one row of type EMPTY.
        return (mItems.size() == 0 && !isOnLoading) ? VIEW_TYPE_EMPTY : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_EMPTY) {
            // SHARE uses the inbox layout and share text; NEW_POLL uses the mines layout, its own
            // text and a helper image.
            int id = emptyViewType == EmptyViewHolder.EmptyViewType.SHARE ? R.layout.layout_empty_list_inbox : R.layout.layout_empty_list_mines;
            View view = mInflater.inflate(id, parent, false);
            // Passing true wires the placeholder's text and image taps.
            viewHolder = new EmptyViewHolder(view, emptyViewType,context,true);
        } else if (viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_LOADING) {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else {
            View view = mInflater.inflate(R.layout.layout_inbox, parent, false);
            // Each poll row reports both taps and long presses to this adapter.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            viewHolder = new PollViewHolder(view);

            Log.i("PollView is created");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PollViewHolder) {
            // Position 0 is the header, so adapter position 3 binds mItems[2].
            final Poll poll = mItems.get(position - 1);
            ((PollViewHolder) holder).bindView(poll);
        } else if (holder instanceof EmptyViewHolder) {
            int id = emptyViewType == EmptyViewHolder.EmptyViewType.SHARE ? R.string.empty_list_share : R.string.empty_list_new;
            ((EmptyViewHolder) holder).textView.setText(context.getString(id));
            if (emptyViewType == EmptyViewHolder.EmptyViewType.NEW_POLL)
                ((EmptyViewHolder)holder).helperImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mine_helper));
            ViewGroup.LayoutParams layoutParams = ((EmptyViewHolder) holder).container.getLayoutParams();

            // The placeholder fills the empty-list height minus a normal floating button and one
            // vertical margin: 1200 - 112 - 32 = 1056 pixels for those sizes.
            layoutParams.height = getEmptyListRowHeight() - context.getResources().getDimensionPixelSize(R.dimen.fab_size_normal) - context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
            ((EmptyViewHolder) holder).container.setLayoutParams(layoutParams);
            Log.i("Onbinde Empty");
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).container.setMinimumHeight(screenSize.getHeight());
            Log.i("Onbinde Empty");
        }

    }


    public void add(Poll item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * position is an adapter position; the list index is one less because of the header, so
     * position 1 inserts at the front.
     */
    public void add(Poll item, int position){
        mItems.add(position - 1, item);
        notifyItemInserted(position);
    }

    /**
     * Removes by object equality from the list but notifies the given adapter position, which the
     * caller supplies with the header counted.
     */
    public void remove(Poll poll,int index) {
        mItems.remove(poll);
        notifyItemRemoved(index);
    }

    public void setItems(ArrayList<Poll> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(final View v) {
        if (recyclerView != null) {
            // Subtract the header so the listener receives the list index; adapter position 4
            // reports 3.
            final int itemPosition = recyclerView.getChildAdapterPosition(v) - 1;
            if (itemOnClickListener != null) {
                itemOnClickListener.itemClick(itemPosition);
            }
        }
    }

    @Override
    public boolean onLongClick(android.view.View v) {
        if (recyclerView != null) {
            // Kept as an adapter position; the delete handler subtracts one to find the poll and
            // reuses it to restore the poll after a failed request.
            final int itemPosition = recyclerView.getChildAdapterPosition(v);
            final RelativeLayout container = (RelativeLayout) v.findViewById(R.id.inbox_rl_delete_container);
            // The overlay covers 88 percent of the row: 352 pixels for a 400 pixel row.
            container.getLayoutParams().height = (int)(itemHeight * 0.88);
            container.setVisibility(View.VISIBLE);
            ImageButton deleteButton = (ImageButton)v.findViewById(R.id.inbox_ib_delete);
            deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // itemPosition was captured at long press time, so it names the row as it
                    // stood then.
                    final Poll currentPoll = mItems.get(itemPosition - 1);
                    // Removed locally before the request, so the row disappears without waiting
                    // for the server.
                    remove(currentPoll, itemPosition);
                    // Polls owned by the current user go to deletePoll; polls by anyone else go to
                    // hidePoll.
                    if (currentPoll.getUser().getId()== User.getUser().getId())
                        ConnectionManager.deletePoll(new JsonRequestCallback() {
                            @Override
                            public void onRequestStart() {

                            }

                            @Override
                            public void onRequestComplete(JSONObject result) {
                                Log.i("Delete POll result: " + result.optString("result"));
                            }

                            @Override
                            public void onRequestError(AppError error) {
                                // Restores the poll at its old position after a failed request.
                                add(currentPoll, itemPosition);
                            }

                            @Override
                            public void onChangeStatus(int status) {

                            }
                        },currentPoll);
                    else
                        ConnectionManager.hidePoll(new JsonRequestCallback() {
                            @Override
                            public void onRequestStart() {

                            }

                            @Override
                            public void onRequestComplete(JSONObject result) {
                                Log.i("Hide POll result: " + result.optString("result"));
                            }

                            @Override
                            public void onRequestError(AppError error) {
                                add(currentPoll, itemPosition);
                            }

                            @Override
                            public void onChangeStatus(int status) {

                            }
                        },currentPoll);
                }
            });
            // Tapping the overlay itself dismisses it; the delete button keeps its own listener.
            container.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setVisibility(View.GONE);
                }
            });

        }


        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }






}
