/*
 * Lists polls in a vertical recycler and acts as its own request callback. Each poll in the
 * response's "polls" array is kept in a local list and added to the adapter on the UI thread, and
 * a tapped index opens PollDetailActivity with that poll. When the host implements
 * ObservableScrollViewCallbacks, scroll events go to it and an optional starting position from the
 * arguments is applied after layout.
 */
package com.calbevik.whichz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.calbevik.whichz.R;
import com.calbevik.whichz.activity.PollDetailActivity;
import com.calbevik.whichz.adapter.PollRecyclerAdapter;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.listener.ItemOnClickListener;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.util.AppError;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.bralabex.kutil.util.Log;

public class IncomingFragment extends BaseFragment implements JsonRequestCallback, ItemOnClickListener {

    /**
     * Argument key for the item to scroll to once the list is laid out; it only takes effect when
     * the host implements ObservableScrollViewCallbacks.
     */
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";

    /**
     * Kept in the same order as the adapter's items, so itemClick can look up a tapped index here.
     */
    private ArrayList<Poll> polls;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        final Activity parentActivity = getActivity();

        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        recyclerView.setLayoutManager(new LinearLayoutManager(parentActivity));
        recyclerView.setHasFixedSize(false);
        progressBar = (ProgressWheel) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        final View headerView = LayoutInflater.from(parentActivity).inflate(R.layout.padding, null);
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            // Scrolling happens only when the key is present; the default of 0 is used only if the
            // stored value cannot be read as an int.
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                // The scroll waits for a global layout pass, because positions are not known
                // before the list is laid out.
                ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollVerticallyToPosition(initialPosition);
                    }
                });
            }
            recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        return view;
    }

    @Override
    public void onRequestComplete(JSONObject result) {
        Log.i("Mine Polls Result: " + result);
        progressBar.setVisibility(View.GONE);
        JSONArray jPolls = result.optJSONArray("polls");
        polls = new ArrayList<>();
        // Each poll goes into polls right away and is posted to the UI thread separately, so the
        // list and the adapter fill in the same order.
        for (int i = 0; i < jPolls.length(); i++) {
            final Poll poll = new Poll(jPolls.optJSONObject(i));
            polls.add(poll);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PollRecyclerAdapter)recyclerView.getAdapter()).add(poll);
                }
            });
        }
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onChangeStatus(int value) {
    }

    @Override
    public void onRequestError(AppError error) {
        // A failed request only hides the spinner and leaves the list as it was.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void itemClick(int index) {
        Intent detailIntent = new Intent(getActivity(), PollDetailActivity.class);
        // The index from the adapter selects the matching Poll, which is passed under the "poll"
        // extra.
        detailIntent.putExtra("poll", polls.get(index));
        getActivity().startActivity(detailIntent);
    }
}
