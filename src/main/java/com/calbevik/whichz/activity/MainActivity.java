package com.calbevik.whichz.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.calbevik.whichz.R;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.fragment.PollListFragment;
import com.calbevik.whichz.fragment.SettingsFragment;
import com.calbevik.whichz.model.LoginStatus;
import com.calbevik.whichz.model.PollType;

import tr.com.bralabex.kutil.model.GCMRegisterCallback;
import tr.com.bralabex.kutil.model.Notification;
import tr.com.bralabex.kutil.util.Log;

/**
 * The launcher: sends a logged-out user to Login, otherwise shows the incoming polls, my polls
 * and the settings, one at a time, chosen by the tabs at the bottom.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, GCMRegisterCallback {

	private static final int[] TABS = {R.id.main_btn_incoming, R.id.main_btn_mine, R.id.main_btn_settings};

	private Fragment[] fragments;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!LoginStatus.isLoggedIn()) {
			startActivity(new Intent(this, Login.class));
			finish();
			return;
		}
		setLayout(R.layout.activity_main);

		fragments = new Fragment[TABS.length];
		for (int i = 0; i < TABS.length; i++) {
			fragments[i] = getFragmentManager().findFragmentByTag(String.valueOf(TABS[i]));
			findViewById(TABS[i]).setOnClickListener(this);
		}
		if (fragments[0] == null) {
			fragments[0] = createPollList(PollType.INCOMING);
			fragments[1] = createPollList(PollType.MINE);
			fragments[2] = new SettingsFragment();
			for (int i = 0; i < TABS.length; i++) {
				getFragmentManager().beginTransaction().add(R.id.main_fl_content, fragments[i], String.valueOf(TABS[i])).commit();
			}
		}
		showTab(TABS[0]);

		findViewById(R.id.main_fab).setOnClickListener(this);
		Notification.checkGooglePlayService(this, this);
		handlePollRefresh(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		handlePollRefresh(intent);
	}

	private PollListFragment createPollList(final PollType pollType) {
		final PollListFragment fragment = new PollListFragment();
		final Bundle args = new Bundle();
		args.putSerializable(PollListFragment.POLL_TYPE, pollType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Shows the fragment of the tab and marks the tab as selected.
	 */
	private void showTab(final int tabId) {
		for (int i = 0; i < TABS.length; i++) {
			final boolean selected = TABS[i] == tabId;
			findViewById(TABS[i]).setSelected(selected);
			if (selected) {
				getFragmentManager().beginTransaction().show(fragments[i]).commit();
			} else {
				getFragmentManager().beginTransaction().hide(fragments[i]).commit();
			}
		}
		findViewById(R.id.main_fab).setVisibility(tabId == R.id.main_btn_settings ? View.GONE : View.VISIBLE);
	}

	private void handlePollRefresh(final Intent intent) {
		if (intent != null && intent.getBooleanExtra("pollRefresh", false)) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pollRefresh"));
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.main_fab) {
			startActivity(new Intent(this, CreatePollActivity.class));
		} else {
			showTab(v.getId());
		}
	}

	/**
	 * Called off the main thread with the push registration id, which the server keeps for the
	 * user.
	 */
	@Override
	public void registerForGCM(final String regId) {
		Log.i("GCM registration id: " + regId);
		ConnectionManager.registerDevice(null, regId);
	}
}
