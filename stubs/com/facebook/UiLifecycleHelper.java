// Stand-in for the Facebook SDK 3.x class com.facebook.UiLifecycleHelper (sign-in service):
// plain replacement that keeps an activity's StatusCallback on the active Session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Follows an activity's lifecycle: from onCreate to onDestroy its callback (may be null) hears
 * the active session's state changes.
 */
public class UiLifecycleHelper {
    private final Activity activity;
    private final Session.StatusCallback callback;
    private Session session;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Makes sure there is an active session (a new one is CREATED) and adds the callback to it.
     */
    public void onCreate(Bundle savedInstanceState) {
        synchronized (Session.class) {
            if (Session.getActiveSession() == null) {
                Session.setActiveSession(new Session());
            }
            session = Session.getActiveSession();
        }
        session.addCallback(callback);
    }

    /**
     * Moves the callback to the active session if another one was set meanwhile.
     */
    public void onResume() {
        Session active = Session.getActiveSession();
        if (active != null && active != session) {
            if (session != null) {
                session.removeCallback(callback);
            }
            session = active;
            session.addCallback(callback);
        }
    }

    /**
     * The SDK removes the callback on pause; here a paused activity still hears state changes.
     */
    public void onPause() {
        // The callback stays until onDestroy.
    }

    public void onSaveInstanceState(Bundle outState) {
        // The stand-in keeps nothing that must survive the activity.
    }

    public void onDestroy() {
        if (session != null) {
            session.removeCallback(callback);
            session = null;
        }
    }

    /**
     * Hands the result to the active session. The stand-in opens no native Facebook dialogs, so
     * no dialog call is ever pending for facebookDialogCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback facebookDialogCallback) {
        Session active = Session.getActiveSession();
        if (active != null) {
            active.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
