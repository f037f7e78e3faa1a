/*
 * Holds the placeholder row shown for an empty list: a container, a description text and a helper
 * image, with the light font on the text. When built for social sharing, tapping the text or the
 * image acts on the row's type: a new-poll row starts the poll creation screen, and any other type
 * opens the share dialog.
 */
package com.calbevik.whichz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.activity.CreatePollActivity;
import com.calbevik.whichz.manager.FontManager;
import com.calbevik.whichz.manager.ShareManager;

public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected RelativeLayout container;
    protected TextView textView;
    protected ImageView helperImage;
    protected EmptyViewType viewType;
    private Context context;


    private ListPopupWindow popupList;



    public EmptyViewHolder(View v, EmptyViewType viewType, Context context,boolean isForShareOnSocialMedia) {
        super(v);
        this.viewType = viewType;
        this.context = context;


        container = (RelativeLayout) v.findViewById(R.id.empty_list_rl_container);
        textView = (TextView)v.findViewById(R.id.empty_list_tv_description);
        helperImage = (ImageView)v.findViewById(R.id.empty_list_iv_image);
        textView.setTypeface(FontManager.getLightFont());
        // Without this flag the text and image get no tap handling, as for the friends adapter's
        // share template row.
        if (isForShareOnSocialMedia) {

            helperImage.setOnClickListener(this);
            textView.setOnClickListener(this);
        }



    }

    @Override
    public void onClick(View view) {
        // Only NEW_POLL opens poll creation; SHARE, and any other type, falls through to the share
        // dialog.
        if (viewType == EmptyViewType.NEW_POLL)
            context.startActivity(new Intent(context, CreatePollActivity.class));
        else {
            ShareManager.getInstance(context).openDialog();
        }

    }





    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public enum EmptyViewType {
        SHARE, NEW_POLL,
    }
}
