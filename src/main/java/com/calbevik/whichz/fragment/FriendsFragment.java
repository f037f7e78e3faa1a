/*
 * Shows the user's friends in a three-column grid, filled by a server request. In share mode it is
 * hosted by CreatePollActivity, gives position 0 a full row, and shows cancel and submit buttons
 * whose active state the adapter drives from the selection. Otherwise the bottom menu is hidden
 * and the toolbar shows the friends title. On submit the selected users become the poll's
 * receivers, and the poll is sent at once or, while choices are still uploading, later through
 * share().
 */
package com.calbevik.whichz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.calbevik.whichz.R;
import com.calbevik.whichz.activity.BaseActivity;
import com.calbevik.whichz.activity.CreatePollActivity;
import com.calbevik.whichz.adapter.FriendsRecyclerAdapter;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.listener.ButtonState;
import com.calbevik.whichz.listener.ShareListener;
import com.calbevik.whichz.model.User;
import com.calbevik.whichz.util.AppError;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.view.MarginDecoration;

public class FriendsFragment extends BaseFragment implements View.OnClickListener, ShareListener, ButtonState {

    private ImageButton cancelBtn;
    private Button submitBtn;
    private boolean isForShare;
    private Context context;
    private FriendsRecyclerAdapter adapter;
    private CreatePollActivity createPollActivity;
    LinearLayout bottomMenu;

    /**
     * isForShare is a plain field, so it must be set through this factory before onCreateView;
     * both init methods and onCreateView read it.
     */
    public static FriendsFragment create(boolean isForShare) {
        FriendsFragment fragment = new FriendsFragment();
        fragment.isForShare = isForShare;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_friends, container, false);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        if (isForShare) {
            // createPollActivity is only set in share mode; onClick and share run only in that
            // mode, since the listeners are attached only there.
            createPollActivity = (CreatePollActivity)getActivity();
        }
        initializeViews(v);
        initializeViewValues();
        getFriends();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu before the friends menu is inflated.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_friends, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for select-all, so other item ids stay unhandled here.
        boolean selected = true;

        switch (item.getItemId()) {
            case R.id.action_friends_select_all: {
                adapter.setAllItemsSelected();
            } break;
            default: selected = false;
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friends_ib_cancel: {
                createPollActivity.onBackPressed();
            } break;
            case R.id.friends_btn_submit: {
                if (submitBtn.isActivated()) {
                    Log.i("Selected users size: " + adapter.getSelectedUsers().size());
                    ArrayList<User> users = adapter.getSelectedUsers();
                    // An empty selection does nothing more, even when the button is active.
                    if (users.size() != 0) {
                        createPollActivity.setReceivers(users);
                        // If choices are still uploading, this fragment is registered to send the
                        // poll later through share(); otherwise the poll goes now. The share
                        // dialog is shown in both cases.
                        if (!createPollActivity.isAllChoicesUploaded()){
                            createPollActivity.setShareListener(this);
                            Log.i("FriendsFragment: choices are not uploaded yet");
                        }
                        else {
                            createPollActivity.sendPoll();
                        }
                        createPollActivity.showShareAlertDialog();
                    }
                }
            } break;
        }
    }

    @Override
    public void changeButtonState(boolean isActive) {
        submitBtn.setActivated(isActive);
    }

    private void initializeViews(View v) {
        context = getActivity();
        // recyclerView and progressBar are inherited fields, set here and used by the request
        // callbacks.
        recyclerView = (ObservableRecyclerView) v.findViewById(R.id.scroll);
        bottomMenu = (LinearLayout)v.findViewById(R.id.friends_bottom_menu);
        cancelBtn = (ImageButton) v.findViewById(R.id.friends_ib_cancel);
        submitBtn = (Button) v.findViewById(R.id.friends_btn_submit);
        progressBar = (ProgressWheel)v.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        if (!isForShare) ((BaseActivity)context).setToolbarTitle(R.string.settings_friends);
    }

    private void initializeViewValues() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        if (isForShare) {
            // The first item spans the whole row when sharing
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (position) {
                        case 0:
                            return 3;
                        default:
                            return 1;
                    }
                }
            });
        }
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new MarginDecoration(getResources().getDimensionPixelOffset(R.dimen.grid_layout_divider_size)));

        ArrayList<User> users = new ArrayList<>();
        // Starts empty and is filled once getFriends returns.
        adapter = new FriendsRecyclerAdapter(context, recyclerView, users, isForShare);

        recyclerView.setAdapter(adapter);

        if (isForShare) {
            adapter.setButtonStateListener(this);
            cancelBtn.setOnClickListener(this);
            submitBtn.setOnClickListener(this);
            submitBtn.setActivated(false);
        }
        else {
            bottomMenu.setVisibility(View.GONE);
        }
    }

    private void getFriends() {
        ConnectionManager.getFriends(new JsonRequestCallback() {
            @Override
            public void onRequestComplete(final JSONObject result) {
                Log.i("getFriends onComplete: " + result.toString());
                // Each entry in the "friends" array becomes a User.
                JSONArray jUsers = result.optJSONArray("friends");
                final ArrayList<User> users = new ArrayList<>();
                for (int i = 0; i < jUsers.length(); i++) {
                    User u = new User(jUsers.optJSONObject(i));
                    if (u != null) users.add(u);
                }
                // The cached friend list is replaced only when the response has at least one
                // friend; an empty response leaves the cache and the grid unchanged.
                if (users.size() > 0) {
                    User.setFriends(users);
                }
                // Nothing to show once the fragment has detached before the response arrives.
                if (getActivity() == null) return;
                // View changes are posted to the UI thread: the spinner is hidden, and the grid is
                // filled from the cache.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (users.size() > 0) {
                            adapter.setItems(User.getFriends());
                        }
                    }
                });
            }

            @Override
            public void onRequestStart() {
                Log.i("getFriends onRequestStart: ");
            }

            @Override
            public void onChangeStatus(int value) {
                Log.i("getFriends onChangeStatus: " + value);
            }

            @Override
            public void onRequestError(AppError error) {
                if (error != null) Log.i("getFriends onRequestError: " + error.toString());
                // The spinner is hidden here without posting to the UI thread, and the error is
                // shown only when one is supplied.
                progressBar.setVisibility(View.GONE);
                if (error != null) error.showError();
            }
        });
    }

    /**
     * Appends each user to the adapter one at a time, in list order.
     */
    private void addUsers(ArrayList<User> users) {
        for (User u : users) {
            adapter.add(u);
        }
    }

    @Override
    public void share() {
        Log.i("FriendsFragment: share is Active");
        createPollActivity.sendPoll();
    }
}
