/*
 * Shows two mutually exclusive share choices, public and private, as selectable layouts with check
 * marks, and reports a change of choice to a ShareOptionListener. The constructor stores the
 * context and listener, then assignViews binds the views, sizes the public helper image, sets
 * fonts and click handlers, and applies the starting selection. A tap on the option that is not
 * selected flips both layouts, refreshes the marks and then tells the listener which side is now
 * selected. The starting selection passed to the constructor is applied silently: the listener is
 * not called for it.
 */
package com.calbevik.whichz.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.listener.ShareOptionListener;
import com.calbevik.whichz.manager.FontManager;

import tr.com.bralabex.kutil.util.AppUtil;
import tr.com.bralabex.kutil.util.Size;

public class PollShareOptionsViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {
    /**
     * Layouts
     */
    private RelativeLayout pollShareOptionLayoutPublic, pollShareOptionLayoutPrivate;
    /**
     * Text views
     */
    private TextView pollShareOptionTvPublicHeader, pollShareOptionTvPublicBody, pollShareOptionTvPrivateHeader, pollShareOptionTvPrivateBody;
    /**
     * Mark images
     */
    private ImageView publicMark,privateMark,publicHelper;
    /**
     * Must be an Activity, because assignViews casts it to one to read the screen size.
     */
    Context context;

    private ShareOptionListener shareOptionListener;


    /**
     * isShareOptionPublic picks which option starts selected; the listener hears nothing until the
     * user changes it.
     */
    public PollShareOptionsViewHolder(Context context, View v, ShareOptionListener shareOptionListener, boolean isShareOptionPublic) {
        super(v);
        this.context = context;
        this.shareOptionListener = shareOptionListener;
        assignViews(v, isShareOptionPublic);
    }

    private void assignViews(View view, boolean isShareOptionPublic) {
        pollShareOptionLayoutPublic = (RelativeLayout) view.findViewById(R.id.poll_share_option_layout_public);
        pollShareOptionTvPublicHeader = (TextView) view.findViewById(R.id.poll_share_option_tv_public_header);
        pollShareOptionTvPublicBody = (TextView) view.findViewById(R.id.poll_share_option_tv_public_body);

        pollShareOptionLayoutPrivate = (RelativeLayout) view.findViewById(R.id.poll_share_option_layout_private);
        pollShareOptionTvPrivateHeader = (TextView) view.findViewById(R.id.poll_share_option_tv_private_header);
        pollShareOptionTvPrivateBody = (TextView) view.findViewById(R.id.poll_share_option_tv_private_body);

        publicMark = (ImageView)view.findViewById(R.id.poll_share_option_iv_public_mark);
        privateMark = (ImageView)view.findViewById(R.id.poll_share_option_iv_private_mark);
        publicHelper = (ImageView)view.findViewById(R.id.poll_share_option_iw_public_helper);
        // Helper fills the screen area left below the toolbar and the option buttons
        Size screenSize = AppUtil.getScreenSize((Activity)context);
        // All three dimensions are read in pixels, so they can be subtracted directly from the
        // screen height.
        int toolbarHeight = context.getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        int buttonsHeight = context.getResources().getDimensionPixelSize(R.dimen.share_option_layout_height);
        int screenHeight = AppUtil.getAppScreenHeight(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.grid_layout_divider_size);

        // Remaining height for the helper image, e.g. 1920 screen - 168 toolbar - 300 buttons - 5
        // * 8 dividers = 1412 px.
        int height = screenHeight - toolbarHeight - buttonsHeight - (padding*5);

        publicHelper.setMinimumWidth(screenSize.getWidth());
        publicHelper.setMinimumHeight(height);
        pollShareOptionTvPrivateHeader.setTypeface(FontManager.getBoldFont());
        pollShareOptionTvPublicHeader.setTypeface(FontManager.getBoldFont());

        pollShareOptionTvPrivateBody.setTypeface(FontManager.getLightFont());
        pollShareOptionTvPublicBody.setTypeface(FontManager.getLightFont());

        // Both layouts share this holder as click listener; onClick tells them apart only by their
        // selected state.
        pollShareOptionLayoutPrivate.setOnClickListener(this);
        pollShareOptionLayoutPublic.setOnClickListener(this);

        setDefaultSelection(isShareOptionPublic);
    }

    @Override
    public void onClick(View v) {
        // A tap on the already selected option is ignored, so the listener is only called on a
        // real change.
        if(!v.isSelected()){
            toggleSelection();
        }
    }


    /**
     * The two layouts get opposite states, so exactly one starts selected.
     */
    private void setDefaultSelection(boolean isShareOptionPublic) {
        pollShareOptionLayoutPrivate.setSelected(!isShareOptionPublic);
        pollShareOptionLayoutPublic.setSelected(isShareOptionPublic);

        checkForSelectionMark();
    }

    /**
     * Flipping both keeps them opposite, which holds because setDefaultSelection made them
     * opposite first; the marks are refreshed before the listener is called.
     */
    private void toggleSelection() {
        pollShareOptionLayoutPrivate.setSelected(!pollShareOptionLayoutPrivate.isSelected());
        pollShareOptionLayoutPublic.setSelected(!pollShareOptionLayoutPublic.isSelected());

        checkForSelectionMark();

        // The private layout's state alone decides which listener method runs; public is the else
        // case.
        if(pollShareOptionLayoutPrivate.isSelected()){
            shareOptionListener.setOptionAsPrivate();
        }else{
            shareOptionListener.setOptionAsPublic();
        }

    }

    /**
     * Mark visibility follows each layout's selected state; the helper image is shown only
     * together with the public option.
     */
    private void checkForSelectionMark() {
        if(pollShareOptionLayoutPrivate.isSelected()){
            privateMark.setVisibility(View.VISIBLE);
        }else{
            privateMark.setVisibility(View.GONE);
        }

        if(pollShareOptionLayoutPublic.isSelected()){
            publicMark.setVisibility(View.VISIBLE);
            publicHelper.setVisibility(View.VISIBLE);
        }else{
            publicMark.setVisibility(View.GONE);
            publicHelper.setVisibility(View.GONE);
        }
    }
}
