/*
 * Lists the choices of a question being created, with a trailing entry shown as the add row
 * (CreateAddViewHolder) and the other entries as removable choice rows. New choices are inserted
 * just before that trailing entry, and removals come through the cancel button's callback. Each
 * add or remove tells the ButtonState whether any real choice remains, so setButtonState must be
 * called before either. Row holders get this adapter as their click listener, and the add row also
 * gets whatever OnTouchListener was set beforehand.
 */
package com.calbevik.whichz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.R;
import com.calbevik.whichz.listener.ButtonState;
import com.calbevik.whichz.listener.OnTouchListener;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.util.Util;

import java.util.ArrayList;

import tr.com.bralabex.kutil.adapter.BaseRecyclerAdapter;
import tr.com.bralabex.kutil.listener.ListInnerOnClickListener;
import tr.com.bralabex.kutil.util.Size;

/**
 * Adapter for menu options for created question.
 */
public class CreateRecyclerAdapter extends BaseRecyclerAdapter<Choice> implements ListInnerOnClickListener<Choice> {
    public static final int POSITION_LAST_AS_CHOICE = -1;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CHOICE_ITEM = 1;
    private static final int VIEW_TYPE_CREATE_ITEM = 2;

    /**
     * Pairs the screen width with the height from Util.getRecyclerViewItemHeight; it sets each
     * choice row's height and the thumbnail size.
     */
    private Size size;
    private OnTouchListener onTouchListener;
    private ButtonState buttonState;

    /**
     * Creates the adapter
     *
     * @param items   list of {@link Choice},
     *                must contain at least one item
     */
    public CreateRecyclerAdapter(Context context, ArrayList<Choice> items, RecyclerView recyclerView, View headerView) {
        super(context, items, recyclerView, headerView);
        this.init();
    }

    public CreateRecyclerAdapter(Context context, ArrayList<Choice> items) {
        super(context, items, null, null);
        this.init();
    }

    private void init() {
        size = new Size(screenSize.getWidth(), Util.getRecyclerViewItemHeight(context));
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public ButtonState getButtonState() {
        return buttonState;
    }

    /**
     * Only positions the base adapter reports as ordinary items are split further: FOR_CHOICE
     * stays a choice row and any other type becomes the add row. Header and other base types pass
     * through unchanged.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);

        if (itemViewType == VIEW_TYPE_CHOICE_ITEM) {
            Choice.ChoiceType choiceType = mItems.get(position).getChoiceType();
            if (choiceType == Choice.ChoiceType.FOR_CHOICE) {
                itemViewType = VIEW_TYPE_CHOICE_ITEM;
            } else {
                itemViewType = VIEW_TYPE_CREATE_ITEM;
            }
        }

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter builds its own view types and returns null for the others, which are
        // built here.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder == null) {
            if (viewType == VIEW_TYPE_CREATE_ITEM) {
                CreateAddViewHolder createAddViewHolder = new CreateAddViewHolder(mInflater.inflate(R.layout.layout_create, parent, false));
                viewHolder = createAddViewHolder;
                createAddViewHolder.setListInnerOnClickListener(this);
                // The listener is copied at creation time, so setOnTouchListener must be called
                // before the add row is first created.
                createAddViewHolder.setOnTouchListener(onTouchListener);
            } else {
                View choiceView = mInflater.inflate(R.layout.layout_create_choice, parent, false);
                choiceView.getLayoutParams().height = size.getHeight();
                CreateChoiceViewHolder createChoiceViewHolder = new CreateChoiceViewHolder(choiceView);
                viewHolder = createChoiceViewHolder;
                createChoiceViewHolder.setListInnerOnClickListener(this);
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        // Only choice rows are bound here, because the add row takes no data.
        if (viewHolder instanceof CreateChoiceViewHolder) {
            Choice choice = mItems.get(position);
            ((CreateChoiceViewHolder) viewHolder).bindView(choice, size);
        }
    }

    @Override
    public void add(Choice item) {
        // Inserts before the last entry so the add row stays at the end: with [A, B, add] the
        // index is 2, giving [A, B, C, add]. An empty list would give index -1, which is why the
        // constructor requires at least one item. Any add enables the button.
        int position = mItems.size() - 1;
        mItems.add(position, item);
        notifyItemInserted(position);
        buttonState.changeButtonState(true);
    }

    @Override
    public void remove(int position) {
        super.remove(position);

        // A single remaining item means only the add row is left, so the button is disabled.
        if (mItems.size() <= 1) {
            buttonState.changeButtonState(false);
        }
    }

    public ArrayList<Choice> getItems() {
        return mItems;
    }

    public void setButtonState(ButtonState buttonState) {
        this.buttonState = buttonState;
    }

    @Override
    public void listInnerOnClick(int id, Choice item) {
        switch (id){
            case R.id.create_choice_ib_cancel:
                // Finds the row by the Choice itself, so the position is looked up at click time
                // rather than stored in the holder. Camera and gallery ids are not handled here.
                int position = mItems.indexOf(item);
                this.remove(position);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }
}
