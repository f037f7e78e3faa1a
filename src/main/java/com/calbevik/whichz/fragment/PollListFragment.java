/*
 * Shows one type of poll, read from the "pollType" argument, as a vertical list that can be
 * refreshed by swiping. onCreateView installs an empty adapter in its loading state and then asks
 * ConnectionManager for polls, with this fragment as the callback. onRequestComplete parses and
 * sorts the polls, stores them in Poll's static list for that type, and hands that stored list to
 * the adapter on the UI thread. A swipe or a "pollRefresh" local broadcast repeats the request,
 * while "pollCreated" only redraws the current rows. Both receivers are registered in onCreateView
 * and unregistered in onDestroyView.
 */
package com.calbevik.whichz.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.calbevik.whichz.R;
import com.calbevik.whichz.activity.PollDetailActivity;
import com.calbevik.whichz.adapter.EmptyViewHolder;
import com.calbevik.whichz.adapter.PollRecyclerAdapter;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.listener.ItemOnClickListener;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.util.AppError;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.bralabex.kutil.util.Log;

public class PollListFragment extends BaseFragment implements JsonRequestCallback, ItemOnClickListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    public static final String POLL_TYPE = "pollType";
    PollRecyclerAdapter adapter;
    Activity parentActivity;
    private PollType pollType;
    private ResourceManager resourceManager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // pollType is read first because setAdapter, getItems and the result handling all branch
        // on it.
        pollType = (PollType) args.getSerializable(POLL_TYPE);
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        parentActivity = getActivity();

        LinearLayoutManager llm = new LinearLayoutManager(parentActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // recyclerView and refreshLayout are not declared here, so they are fields inherited from
        // BaseFragment.
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);

        // setAdapter needs parentActivity and recyclerView to be set already. The loading flag
        // stays on until onRequestComplete clears it.
        setAdapter(); // set adapter with empty list
        adapter.setOnLoading(true);

        // refresh-layout
        int positionOffsetPx = getActivity().getResources().getDimensionPixelOffset(R.dimen.swipe_layout_offset);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // The progress spinner scales in and stops at the dimension offset in pixels from the top.
        refreshLayout.setProgressViewEndTarget(true, positionOffsetPx);
        refreshLayout.setColorSchemeResources(R.color.globalAppColor, R.color.globalAppColorAlpha20);
        refreshLayout.setOnRefreshListener(this);
        // The request is made only after refreshLayout is assigned, because onRequestStart calls
        // refreshLayout.setRefreshing(true) as soon as the request begins.
        getItems(pollType); // make request

        resourceManager = ResourceManager.getInstance();
        // Scroll callbacks and the initial scroll are wired only when the host activity implements
        // ObservableScrollViewCallbacks; other hosts get a plain list.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                // The scroll to initialPosition waits for a global layout pass, so it runs once
                // the rows exist.
                ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollVerticallyToPosition(initialPosition);
                    }
                });
            }
            // attach ObservableScrollViewCallBacks to parent-activity
            recyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);

            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Only SETTLING and IDLE change the shared flag: SETTLING (a fling) stores
                    // true and IDLE stores false. DRAGGING leaves the stored value as it was.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                        boolean enable = (newState == RecyclerView.SCROLL_STATE_SETTLING) ? true : false;
                        // The ResourceManager singleton is written only when the value actually
                        // changes.
                        if (resourceManager.getScrollState() != enable) {
                            resourceManager.setScrollState(enable);
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
        // Registered once per view creation and removed in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pollCreateReceiver, new IntentFilter("pollCreated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pollRefreshReceiver, new IntentFilter("pollRefresh"));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getItems(PollType pollType) {
        ConnectionManager.getPolls(pollType, this);
    }

    private void setAdapter() {
        // The padding layout becomes the list header. It is inflated with a null parent because
        // setDummyDataWithHeader attaches it.
        View headerView = LayoutInflater.from(parentActivity).inflate(R.layout.padding, null);
        // INCOMING lists get the SHARE empty view; MINE and any other type get NEW_POLL.
        EmptyViewHolder.EmptyViewType type = (pollType == PollType.INCOMING)
                ? EmptyViewHolder.EmptyViewType.SHARE : EmptyViewHolder.EmptyViewType.NEW_POLL;

        setDummyDataWithHeader(recyclerView, headerView, type);
        // The cast relies on setDummyDataWithHeader having installed a PollRecyclerAdapter on
        // recyclerView.
        adapter = (PollRecyclerAdapter) recyclerView.getAdapter();
        adapter.setItemOnClickListener(this);
    }

    @Override
    public void onRequestComplete(JSONObject result) {
        Log.i("Mine Polls Result: " + result);
        JSONArray jPolls = result.optJSONArray("polls");

        // Parsing runs on the thread that delivers the callback; only the adapter and spinner
        // updates are posted to the UI thread.
        final ArrayList<Poll> polls = new ArrayList<>();
        for (int i = 0; i < jPolls.length(); i++) {
            Poll poll = new Poll(jPolls.optJSONObject(i));
            polls.add(poll);
        }
        // A fresh Poll instance serves as the Comparator, so the list order is whatever Poll's
        // compare defines.
        Collections.sort(polls, new Poll());
        adapter.setOnLoading(false);

        try {
            // If the fragment has detached, getActivity() is null and the resulting exception is
            // caught below, which drops the result.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The adapter is rebuilt if it has been cleared before the list is filled.
                    if (adapter == null) {
                        setAdapter();
                    }
                    // MINE results go to Poll's mine list and every other type to the incoming
                    // list. The adapter is given the stored list back through the getter, so row
                    // indexes match what PollDetailActivity receives.
                    if (pollType == PollType.MINE) {
                        Poll.setPollMine(polls);
                        adapter.setItems(Poll.getPollMine());
                    } else {
                        Poll.setPollIncoming(polls);
                        adapter.setItems(Poll.getPollIncoming());
                    }

                    refreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestStart() {
        // Shows the spinner for both swipe-started and programmatic requests.
        refreshLayout.setRefreshing(true);
    }

    /**
     * Status changes from the request are ignored by this list.
     */
    @Override
    public void onChangeStatus(int value) {
    }

    @Override
    public void onRequestError(final AppError error) {
        // Nothing to show once the fragment has detached before the response arrives.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is stopped before the error is shown, so the list does not stay in
                // its refreshing state.
                refreshLayout.setRefreshing(false);
                error.showError();
            }
        });
    }

    /**
     * The detail screen gets the row index and the poll type, not a Poll object, and uses them to
     * look the poll up.
     */
    @Override
    public void itemClick(int index) {
        Intent detailIntent = new Intent(getActivity(), PollDetailActivity.class);
        detailIntent.putExtra("pollPosition", index);
        detailIntent.putExtra("pollType", pollType);
        getActivity().startActivity(detailIntent);
    }

    /**
     * Redraws the existing rows without a new request.
     */
    private BroadcastReceiver pollCreateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Log.i("broadcast is received");
        }
    };

    @Override
    public void onDestroyView() {
        // The receivers are removed before super.onDestroyView while getActivity() is still
        // attached, so no broadcast reaches this fragment after its views are gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollCreateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollRefreshReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver pollRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("broadcast for refresh is received");
            // Each list reloads its own type, so the incoming list gets the new polls.
            getItems(pollType);
        }
    };

    @Override
    public void onRefresh() {
        // A swipe runs the same request as the first load; onRequestStart and the completion or
        // error callbacks handle the spinner.
        getItems(pollType);
    }
}
