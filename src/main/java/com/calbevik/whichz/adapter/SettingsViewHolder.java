/*
 * Shows one settings row: the label from the item's string resource, and a value that is filled
 * only for the version row, with the installed app's versionName read from PackageManager.
 */
package com.calbevik.whichz.adapter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.FontManager;

public class SettingsViewHolder extends RecyclerView.ViewHolder{

    protected TextView tvItemKey;
    protected TextView tvItemValue;
    /**
     * Keeps the bound string resource id so the row's item can be known after binding.
     */
    protected int itemResource;

    public SettingsViewHolder(View v) {
        super(v);
        tvItemKey = (TextView) v.findViewById(R.id.settings_tv_item_key);
        tvItemValue = (TextView) v.findViewById(R.id.settings_tv_item_value);

        tvItemKey.setTypeface(FontManager.getLightFont());
        tvItemValue.setTypeface(FontManager.getLightFont());
    }

    /**
     * item is a string resource id, so setText(int) shows the resolved text; other rows get an
     * empty value so a recycled holder drops an old version string.
     */
    public void bindView(int item){
        itemResource = item;
        tvItemKey.setText(item);

        if(item == R.string.settings_version) {
            PackageInfo pInfo;
            try {
                pInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
                String version = pInfo.versionName;
                tvItemValue.setText(version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            tvItemValue.setText("");
        }
    }
}
