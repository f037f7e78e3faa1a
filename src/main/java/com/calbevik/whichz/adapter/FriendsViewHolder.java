/*
 * Holds one friend row: the user picture, the first and middle name in the light font and the last
 * name in the bold font, plus the row's root view.
 */
package com.calbevik.whichz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.FontManager;
import com.makeramen.roundedimageview.RoundedImageView;

public class FriendsViewHolder extends RecyclerView.ViewHolder {
    protected TextView tvUserName;
    protected TextView tvUserSurname;
    protected RoundedImageView iwUserImage;
    /**
     * Root view of the row, which the friends adapter tints to show selection.
     */
    protected View view;

    public FriendsViewHolder(View v) {
        super(v);
        view = v;

        iwUserImage = (RoundedImageView) v.findViewById(R.id.friends_civ_user_image);
        tvUserName = (TextView) v.findViewById(R.id.friends_tv_name);
        tvUserSurname = (TextView) v.findViewById(R.id.friends_tv_surname);
        tvUserName.setTypeface(FontManager.getLightFont());
        tvUserSurname.setTypeface(FontManager.getBoldFont());

    }

}
