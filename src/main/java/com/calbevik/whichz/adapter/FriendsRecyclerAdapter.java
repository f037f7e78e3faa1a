/*
 * Lists the user's friends, either as a plain list or, in selectable mode, below a share option
 * row at position 0 that switches between public and private sharing. In public mode the
 * selectable list shows only that row; choosing private inserts every friend after it, and
 * choosing public collapses it again. Taps on friend rows toggle them in a selected-users list,
 * restyle the row and tell the button-state listener whether anything is selected. Binding
 * re-applies the selection tint, so recycled rows always match that list.
 */
package com.calbevik.whichz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.listener.ButtonState;
import com.calbevik.whichz.listener.ShareOptionListener;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.User;

import java.util.ArrayList;

import tr.com.bralabex.kutil.util.Size;

public class FriendsRecyclerAdapter extends DeprecatedBaseRecyclerAdapter implements ShareOptionListener {
    private static final int VIEW_TYPE_SHARE_OPTION = -100;
    private static final int VIEW_TYPE_SHARE_OPTION_PUBLIC_TEMPLATE = -101;
    private ArrayList<User> mItems;
    private LayoutInflater mInflater;
    private ArrayList<User> selectedUsers;
    private Size userImageSize;
    private ButtonState buttonStateListener;
    private boolean isShareOptionPublic;
    private boolean isItemsSelectable;
    /**
     * Row count used only in selectable mode: 1 while public, friends plus one while private; the
     * plain list counts the item list instead.
     */
    private int itemCount;

    public FriendsRecyclerAdapter(Context context, ArrayList<User> items, View headerView, boolean isItemsSelectable) {
       super(context, null, headerView, null);
        mInflater = LayoutInflater.from(context);
        mItems = items;
        this.isItemsSelectable = isItemsSelectable;
        init();
    }

    public FriendsRecyclerAdapter(Context context, RecyclerView rv, ArrayList<User> items, boolean isItemsSelectable) {
        super(context, rv, null, null);
        mInflater = LayoutInflater.from(context);
        mItems = items;
        this.isItemsSelectable = isItemsSelectable;
        init();
    }

    private void init() {
        // The picture load size is square, the same dimension resource on both sides.
        int size = context.getResources().getDimensionPixelSize(R.dimen.user_picture_size);
        userImageSize = new Size(size, size);
        selectedUsers = new ArrayList<>();

        // Starts public, so a selectable list first shows just the share row.
        isShareOptionPublic = true;
        itemCount = 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The share option row takes position 0 only in selectable mode; other positions use the
        // base class view types. Without it every row is a friend.
        return isItemsSelectable ? position == 0 ? VIEW_TYPE_SHARE_OPTION : super.getItemViewType(position) : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // With 5 friends a selectable list reports 1 row while public and 6 while private; a plain
        // list reports 5.
        return isItemsSelectable ? itemCount : mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == VIEW_TYPE_SHARE_OPTION) {
            View view = mInflater.inflate(R.layout.layout_share_option, parent, false);
            // The share row type is returned only in selectable mode, so the listener passed here
            // is this adapter.
            viewHolder = new PollShareOptionsViewHolder(context, view, isItemsSelectable ? this : null, isShareOptionPublic);
        } else if (viewType == VIEW_TYPE_SHARE_OPTION_PUBLIC_TEMPLATE) {
            View view = mInflater.inflate(R.layout.layout_empty_list_inbox, parent, false);
            viewHolder = new EmptyViewHolder(view, EmptyViewHolder.EmptyViewType.SHARE,context,false);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_friends, parent, false);
            viewHolder = new FriendsViewHolder(view);
            // Only selectable rows react to taps; plain rows get no click handling.
            if (isItemsSelectable)
                view.setOnClickListener(this);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendsViewHolder) {
            int i;
            // Shift past the share row: in selectable mode position 3 binds the friend at index 2.
            if (isItemsSelectable)
                i = position - 1;
            else
                i = position;
            User user = mItems.get(i);
            ((FriendsViewHolder) holder).tvUserName.setText(user.getFirstAndMiddleName());
            ((FriendsViewHolder) holder).tvUserSurname.setText(user.getLastName());
            // Recycled views keep the tint of whatever user they showed before, so the selection
            // state is re-applied on every bind; contains compares with User's equals.
            setSelection(((FriendsViewHolder) holder).view, selectedUsers.contains(user));
            ResourceManager.getInstance().loadBitmap(user.getImageUrl(), userImageSize, ((FriendsViewHolder) holder).iwUserImage);
        }
    }

    public void add(User item) {
        // In selectable mode the share option row takes position 0.
        int position = isItemsSelectable ? mItems.size() + 1 : mItems.size();
        mItems.add(item);
        // As in setItems, the selectable list in public mode shows only the share row.
        if (!isShareOptionPublic || !isItemsSelectable) {
            // itemCount includes the share row; adding a 5th friend makes it 6, and the position
            // computed before the add is 5, the new row's position.
            itemCount = mItems.size() + 1;
            notifyItemInserted(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Layout position 0 is the share row and NO_POSITION is -1, so only friend rows toggle.
        int itemPosition = recyclerView.getChildLayoutPosition(v);
        if (itemPosition > 0)
            toggleSelection(v, itemPosition);


    }

    public void setItems(ArrayList<User> items) {
        mItems = items;
        // In public mode the selectable list shows only the share row, so no refresh is needed
        // until private mode is chosen; in private mode the count follows the new list.
        if (!isShareOptionPublic)
            itemCount = mItems.size() + 1;
        if (!isShareOptionPublic || !isItemsSelectable)
            notifyDataSetChanged();
    }

    /**
     * Selected rows get the app color at alpha 33 of 255 and show the placeholder overlay;
     * unselected rows get alpha 12 and hide it. A null view is skipped.
     */
    public void setSelection(View v, boolean isSelected) {
        if (v != null)
            try {
                int color = App.getAppColor();
                int bgColor, pictureVisibility;
                if (isSelected) {
                    bgColor = Color.argb(33, Color.red(color), Color.green(color), Color.blue(color));
                    pictureVisibility = View.VISIBLE;
                } else {
                    bgColor = Color.argb(12, Color.red(color), Color.green(color), Color.blue(color));
                    pictureVisibility = View.GONE;
                }

                v.setBackgroundColor(bgColor);
                v.findViewById(R.id.friends_civ_user_image_placeholder).setVisibility(pictureVisibility);
            } catch (Exception e) {
            }
    }


    public void setButtonStateListener(ButtonState buttonStateListener) {
        this.buttonStateListener = buttonStateListener;
    }

    /**
     * Toggles the user's membership in selectedUsers, restyles the tapped view and reports whether
     * at least one user is still selected.
     */
    private void toggleSelection(View v, int pos) {
        // position 0 is the share option row, so list items start at position 1
        User user = mItems.get(pos - 1);
        boolean isSelected = true;
        if (selectedUsers == null)
            selectedUsers = new ArrayList<>();
        if (selectedUsers.contains(user)) {
            selectedUsers.remove(user);
            isSelected = false;
        } else {
            selectedUsers.add(user);
        }
        setSelection(v, isSelected);
        if (selectedUsers.size() > 0)
            buttonStateListener.changeButtonState(true);
        else
            buttonStateListener.changeButtonState(false);



    }

    /**
     * Marks every friend selected and enables the button. Only attached child views are restyled
     * here; getChildAt returns null past the last child, which setSelection skips, and off-screen
     * rows pick up the tint when they are bound.
     */
    public void setAllItemsSelected() {
        if (selectedUsers == null)
            selectedUsers = new ArrayList<>();
        selectedUsers.clear();
        selectedUsers.addAll(mItems);

        buttonStateListener.changeButtonState(true);
        int sizeOfList = getItemCount();

        for (int i=0;i<sizeOfList;i++){
            setSelection(recyclerView.getChildAt(i),true);
        }
    }

    /**
     * Returns the adapter's own list, so later toggles change what the caller holds.
     */
    public ArrayList<User> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    public void setOptionAsPublic() {
        // Collapse back to the share row alone; a full refresh drops every friend row at once.
        itemCount = 1;
        isShareOptionPublic = true;
        notifyDataSetChanged();

    }

    @Override
    public void setOptionAsPrivate() {
        // Expose every friend after the share row; with 5 friends rows 1 to 5 are inserted and the
        // count becomes 6.
        itemCount = mItems.size() + 1;
        isShareOptionPublic = false;
        notifyItemRangeInserted(1, mItems.size());
    }
}
