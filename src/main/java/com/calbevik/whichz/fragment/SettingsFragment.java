/*
 * Builds the settings screen as a vertical RecyclerView whose rows are given to
 * SettingsRecyclerAdapter as string resource IDs, in the order they are added below, along with
 * the host activity and the list itself.
 */
package com.calbevik.whichz.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbevik.whichz.R;
import com.calbevik.whichz.adapter.SettingsRecyclerAdapter;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {

    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

       View view = inflater.inflate(R.layout.fragment_settings, container, false);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) view.findViewById(R.id.settings_rw_list);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);

        // The list holds resource IDs rather than resolved text, so the adapter turns each ID into
        // its label.
        ArrayList<Integer> settingsList = new ArrayList<>();
        settingsList.add(R.string.settings_friends);
        settingsList.add(R.string.settings_invite_friends);
        settingsList.add(R.string.settings_rate_this_app);
        settingsList.add(R.string.settings_send_feedback);
        settingsList.add(R.string.settings_about);
        settingsList.add(R.string.settings_legal);
        settingsList.add(R.string.settings_version);
        settingsList.add(R.string.settings_logout);

        // The adapter also receives recyclerView itself, not just the data.
        recyclerView.setAdapter(new SettingsRecyclerAdapter(getActivity(), recyclerView, settingsList));
       return view;
    }
}
