/*
 * Abstract activity base that ties Facebook UI lifecycle, analytics start and stop reporting,
 * notification cleanup and in-app notification display to the activity lifecycle. It also hides
 * and shows a header view as a recycler view scrolls. Subclasses must call setLayout before
 * scrolling starts, because it sets the toolbar and headerView. They must also assign recyclerView
 * before calling setScrollViewCallback, because the scroll handlers read all three. notificationId
 * drives both the cleanup in onCreate and the choice in onBackPressed between a normal back and
 * navigating up to the parent activity.
 */
package com.calbevik.whichz.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.UiLifecycleHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.calbevik.whichz.R;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import tr.com.bralabex.kutil.model.InAppNotification;
import tr.com.bralabex.kutil.model.Notification;
import tr.com.bralabex.kutil.snackbar.Snackbar;
import tr.com.bralabex.kutil.snackbar.SnackbarManager;
import tr.com.bralabex.kutil.snackbar.enums.SnackbarType;
import tr.com.bralabex.kutil.snackbar.listeners.ActionClickListener;
import tr.com.bralabex.kutil.util.Log;

public abstract class BaseActivity extends ActionBarActivity implements ObservableScrollViewCallbacks, InAppNotification.InAppNotificationCallBack {

	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";

	protected View headerView;
	protected ObservableRecyclerView recyclerView;
	protected Toolbar toolbar;
	protected UiLifecycleHelper uiHelper;
	protected int initialPosition;
	/**
	 * Scroll position at which the current drag began hiding the header; the header offset is
	 * measured from it.
	 */
	protected int mBaseTranslationY;
	protected int notificationId;

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		// A specific notification id cancels only that notification, while the undefined id
		// cancels all of them. The id is then reset, so onBackPressed treats the activity as
		// normally opened unless the id is set again after this point.
		if (notificationId != Notification.UNDEFINED_NOTIFICATION_ID) {
			Notification.cancel(this, notificationId);
		} else {
			Notification.cancelAll(this);
		}
		notificationId = Notification.UNDEFINED_NOTIFICATION_ID;
        Log.i("BaseActivity: onCreate");
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// The callback is registered only while resumed, so in-app notifications reach the
		// foreground activity; onPause clears it.
		InAppNotification.setInAppNotificationCallBack(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		InAppNotification.setInAppNotificationCallBack(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void handleInAppNotification(final InAppNotification notification) {
		// Shows a multi-line snackbar at the top. Tapping its text starts the notification's
		// intent. MainActivity stays open and only dismisses the snackbar, while any other
		// activity finishes itself.
		final Snackbar snackbar = Snackbar.with(this)
				.type(SnackbarType.MULTI_LINE)
				.position(Snackbar.SnackbarPosition.TOP)
				.color(getResources().getColor(R.color.inAppNotificationBackground))
				.textColor(getResources().getColor(R.color.inAppNotificationText))
				.text(notification.getContent())
				.textClickListener(new ActionClickListener() {
					@Override
					public void onActionClicked(Snackbar snackbar) {
						startActivity(notification.getIntent());
						if (BaseActivity.this instanceof MainActivity) {
							snackbar.dismissAnimation(false);
						} else {
							finish();
						}
					}
				})
				.icon(ResourcesCompat.getDrawable(getResources(), R.drawable.notify_confused, getTheme()))
				.actionIcon(R.drawable.snackbar_action_background);
		SnackbarManager.show(snackbar);
	}

	public void setToolbarTitle(final int titleResId) {
		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(titleResId));
		}
	}

	protected void setLayout(final int layout) {
		setContentView(layout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Inflated with no parent; this method does not attach it to the layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.padding, null);
	}

	/**
	 * The instanceof test always holds for this class. The listener scrolls to initialPosition
	 * once layout completes, so recyclerView must already be assigned.
	 */
	protected void setScrollViewCallback() {
		if (this instanceof ObservableScrollViewCallbacks) {
			ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
				@Override
				public void run() {
					recyclerView.scrollVerticallyToPosition(initialPosition);
				}
			});

			recyclerView.setScrollViewCallbacks(this);
		}
	}

    @Override
    public void onScrollChanged(final int scrollY, final boolean firstScroll, final boolean dragging) {
        if (dragging) {
            final int toolbarHeight = toolbar.getHeight();
            final float currentHeaderTranslationY = ViewHelper.getTranslationY(headerView);
            // On the first drag event, while the header is not fully hidden, the current scroll
            // position becomes the base. Example: with a 56 px toolbar and a drag starting at
            // scrollY 300, scrollY 330 gives -30. scrollY 400 gives -100, clamped to -56 (fully
            // hidden). scrollY 280 gives 20, clamped to 0 (fully shown).
            if (firstScroll) {
                if (-toolbarHeight < currentHeaderTranslationY) {
					mBaseTranslationY = scrollY;
                }
            }

			final float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
			// Cancels any running snap animation so that it does not fight the direct translation.
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewHelper.setTranslationY(headerView, headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(final ScrollState scrollState) {
        // Once past the toolbar height, the header snaps over 200 ms to fully hidden when
        // scrolling up and to fully shown when scrolling down. Within the first toolbar height it
        // stays where the drag left it.
        mBaseTranslationY = 0;
        final float headerTranslationY = ViewHelper.getTranslationY(headerView);
        final int toolbarHeight = toolbar.getHeight();
        if (scrollState == ScrollState.UP) {
            if (toolbarHeight < recyclerView.getCurrentScrollY()) {
                if (headerTranslationY != -toolbarHeight) {
                    ViewPropertyAnimator.animate(headerView).cancel();
                    ViewPropertyAnimator.animate(headerView).translationY(-toolbarHeight).setDuration(200).start();
                }
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (toolbarHeight < recyclerView.getCurrentScrollY()) {
                if (headerTranslationY != 0) {
                    ViewPropertyAnimator.animate(headerView).cancel();
                    ViewPropertyAnimator.animate(headerView).translationY(0).setDuration(200).start();
                }
            }
        }
    }

	public UiLifecycleHelper getUiHelper() {
		return uiHelper;
	}

    @Override
    public void onBackPressed() {
        // Uses the platform FragmentManager, not the support one, so only its back stack is popped
        // here.
        final FragmentManager fm = getFragmentManager();
        Log.i("BackStack: " + fm.getBackStackEntryCount());
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            // An activity opened for a notification navigates to its parent activity instead of
            // just closing. The parent stack is rebuilt when the activity runs outside the app's
            // task.
            if (notificationId == Notification.UNDEFINED_NOTIFICATION_ID) {
                super.onBackPressed();
            } else {
                final Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }
        }
    }
}
