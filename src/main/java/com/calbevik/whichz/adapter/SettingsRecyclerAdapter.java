/*
 * Lists settings entries, each stored as a string resource id that is both the row label and the
 * action key. The constructor keeps the given list, or an empty one if null; onCreateViewHolder
 * inflates the settings row layout, makes this adapter the row's click listener, and wraps it in a
 * SettingsViewHolder. onClick maps the tapped view back to its position through recyclerView and
 * then, by matching the id, opens a fragment, starts a store intent, calls ShareManager, or logs
 * out.
 */
package com.calbevik.whichz.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.R;
import com.calbevik.whichz.fragment.FriendsFragment;
import com.calbevik.whichz.fragment.WebViewFragment;
import com.calbevik.whichz.manager.ShareManager;
import com.calbevik.whichz.model.LoginStatus;

import java.util.ArrayList;

import tr.com.bralabex.kutil.util.Log;

public class SettingsRecyclerAdapter extends DeprecatedBaseRecyclerAdapter {

    /**
     * Row labels as string resource ids; the same ids select the action in onClick.
     */
    private ArrayList<Integer> mItems;

    public SettingsRecyclerAdapter(Context context, RecyclerView recyclerView, ArrayList<Integer> items) {
        super(context, recyclerView, null, null);

        if(items == null){
            mItems = new ArrayList<>();
        }else{
            mItems = items;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty type is reported only when the list is empty and nothing is loading;
        // onCreateViewHolder ignores the view type and inflates the settings row for every type.
        return (mItems.size() == 0 && !isOnLoading) ? VIEW_TYPE_EMPTY : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_settings,parent,false);
        view.setOnClickListener(this);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SettingsViewHolder) {
            // Only SettingsViewHolder rows are bound; any other holder is left as it is.
            int sItem = mItems.get(position);
            ((SettingsViewHolder) viewHolder).bindView(sItem);
        }
    }

    @Override
    public void onClick(View v) {
        Log.i("Incl'ck");
        // recyclerView comes from the base class; if it is null, taps do nothing.
        if(null!=recyclerView){
            // The position comes from the view's current adapter position. It can be NO_POSITION
            // (-1) during layout changes, and then the tap is ignored.
            int itemPosition = recyclerView.getChildAdapterPosition(v);
            if (itemPosition == RecyclerView.NO_POSITION) return;
            int item = mItems.get(itemPosition);
            // The fragment and bundle are made on every tap but used only by the about and legal
            // branch.
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();

            // Both this and the web view fragment are added on top of create_poll_fl_container and
            // pushed to the back stack, so Back removes them.
            if(item==R.string.settings_friends){
                FriendsFragment fragment = FriendsFragment.create(false);
                ((Activity)context).getFragmentManager()
                        .beginTransaction()
                        .add(R.id.create_poll_fl_container, fragment)
                        .addToBackStack(null)
                        .commit();
            }else if(item==R.string.settings_about || item==R.string.settings_legal){
                // The "path" argument tells WebViewFragment which page to show: "about" or
                // "legal".
                switch (item) {
                    case R.string.settings_about:
                        bundle.putString("path", "about");
                        break;
                    case R.string.settings_legal:
                        bundle.putString("path", "legal");
                        break;
                }
                webViewFragment.setArguments(bundle);
                ((Activity)context).getFragmentManager()
                        .beginTransaction()
                        .add(R.id.create_poll_fl_container, webViewFragment)
                        .addToBackStack(null)
                        .commit();

            }else if(item == R.string.settings_rate_this_app){
                // A market: URI for this app's own package name; if no app can handle it, the
                // exception is caught and the tap has no effect.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                }
            }else if(item == R.string.settings_invite_friends){
                ShareManager.getInstance(context).openDialog();
            }else if(item == R.string.settings_send_feedback){
                // Feedback opens a mail share with an empty string as the argument.
                ShareManager.getInstance(context).shareWithMail("");
            }else if(item == R.string.settings_logout){
                LoginStatus.logout();
            }
        }


    }

}
