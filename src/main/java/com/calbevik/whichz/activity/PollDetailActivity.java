/*
 * Shows one poll's choices in a pull-to-refresh list and opens a choice screen so the user can
 * vote. The poll comes from the launch extras. A cached position is tried first and an id second,
 * and the poll is fetched through ConnectionManager when the id finds nothing locally. Every fetch
 * ends in onRequestComplete or onRequestError, whether it came from that lookup, a pull to refresh
 * or a returned vote. Those two methods either replace the adapter's choices or stop the spinner.
 * The poll and pollType fields are shared by all of these paths, so poll can still be null until
 * the first response arrives.
 */
package com.calbevik.whichz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.calbevik.whichz.R;
import com.calbevik.whichz.adapter.PollDetailAdapter;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.util.AppError;

import java.util.List;

import org.json.JSONObject;

import tr.com.bralabex.kutil.listener.ItemOnClickListener;
import tr.com.bralabex.kutil.model.Notification;
import tr.com.bralabex.kutil.util.Log;

public class PollDetailActivity extends BaseActivity implements ItemOnClickListener, JsonRequestCallback,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed when ChoiceDetailsActivity is opened for a vote.
     */
    private int REQUEST_FOR_VOTE = 1;
    private PollDetailAdapter adapter;

    /**
     * Both default to Poll.POLL_POSITIN_OR_ID_NULL when the extra is absent, and a set position is
     * used before a set id.
     */
    private int pollPosition;
    private int pollId;

    private PollType pollType;
    private Poll poll;

    private SwipeRefreshLayout refreshLayout;

    private Bundle args;

    /**
     * Arguments are read before the views are built, and initializeViewValues needs both the
     * adapter and any poll already found, so these three calls must stay in this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleArguments();
        Log.i("Poll Detail Activity: onCreate");
        initializeViews();
        initializeViewValues();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful vote returns the voted poll, which is fetched again so that
        // onRequestComplete refills the choices; meanwhile the adapter is redrawn at once with the
        // items it already holds.
        if (resultCode == Activity.RESULT_OK) {
            Log.i("Result OK");

            Poll votedPoll = (Poll) data.getSerializableExtra("poll");
            ConnectionManager.getPoll(this, votedPoll.getId());

            adapter.notifyDataSetChanged();
        }
    }

    private void handleArguments() {
        // Expects the intent to carry extras, since every read below goes through this bundle.
        args = this.getIntent().getExtras();

        pollType = (PollType) args.getSerializable("pollType");
        pollPosition = args.getInt("pollPosition", Poll.POLL_POSITIN_OR_ID_NULL);
        pollId = args.getInt("pollId", Poll.POLL_POSITIN_OR_ID_NULL);
        initialPosition = args.getInt("ARG_INITIAL_POSITION", 0);
        notificationId = args.getInt(Notification.NOTIFICATION_ID, Notification.UNDEFINED_NOTIFICATION_ID);

        if (pollPosition != Poll.POLL_POSITIN_OR_ID_NULL) {
            poll = Poll.getPoll(pollPosition, pollType);
        } else if (pollId != Poll.POLL_POSITIN_OR_ID_NULL) {
            poll = Poll.getPollForId(pollId, pollType);
            // The poll is not known locally, so the list stays empty until the server response
            // reaches onRequestComplete.
            if(poll == null) {
                ConnectionManager.getPoll(this, pollId);
            }
        }
    }

    private void initializeViews() {
        setLayout(R.layout.activity_poll_detail);

        // This offset sets where the refresh spinner comes to rest when the list is pulled.
        int offset = getResources().getDimensionPixelOffset(R.dimen.swipe_layout_offset);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setProgressViewEndTarget(true, offset);
        refreshLayout.setColorSchemeResources(R.color.globalAppColor, R.color.globalAppColorAlpha20);
        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = (ObservableRecyclerView) findViewById(R.id.scroll);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(false);
        // The adapter starts with no items; choices arrive later from initializeViewValues or from
        // a server response.
        adapter = new PollDetailAdapter(this, recyclerView, null, headerView);
        adapter.setItemOnClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initializeViewValues() {
        if (poll != null) {
            List<Choice> choices = poll.getChoices();
            adapter.clearAndAddAll(choices);
        }
    }

    /**
     * The tapped adapter position is lowered by one to match the header view the adapter was
     * given, so tapping position 3 opens choice index 2.
     */
    @Override
    public void itemClick(int position) {
        Intent intent = new Intent(this, ChoiceDetailsActivity.class);
        intent.putExtra("pollId", poll.getId());
        intent.putExtra("pollType", pollType);
        intent.putExtra("position", position - 1);
        startActivityForResult(intent, REQUEST_FOR_VOTE);
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onChangeStatus(int i) {
    }

    /**
     * Builds a Poll from the response's poll object, makes it current and hands it to
     * Poll.updatePoll under this screen's pollType. The list update goes through runOnUiThread so
     * the adapter and spinner are changed on the UI thread, whichever thread delivers the
     * response.
     */
    @Override
    public void onRequestComplete(JSONObject object) {
        Log.i("Vote result: " + object);
        Poll resultPoll = new Poll(object.optJSONObject("poll"));
        if (resultPoll != null) {
            poll = resultPoll;
            Poll.updatePoll(poll, pollType);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.clearAndAddAll(poll.getChoices());
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    /**
     * Stops the refresh spinner and lets the error display itself; the choices already shown are
     * kept.
     */
    @Override
    public void onRequestError(AppError appError) {
        Log.i("Vote result: " + appError.toString());
        refreshLayout.setRefreshing(false);
        appError.showError();
    }

    /**
     * Reuses the current poll's id, or the id the screen was opened with while that poll is
     * still being fetched.
     */
    @Override
    public void onRefresh() {
        ConnectionManager.getPoll(this, poll != null ? poll.getId() : pollId);
    }

}
