// Stand-in for the Facebook SDK 3.x class com.facebook.Session (sign-in service): plain
// replacement that signs in from Java system properties instead of the Facebook service.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sign-in session. Opening it reads the settings below:
 * - system property "facebook.token": the access token handed to the app (unset or empty: the
 *   sign-in fails, state CLOSED_LOGIN_FAILED);
 * - system property "facebook.declined": comma-separated permissions the user declined (unset:
 *   none).
 * Callbacks are told of every state change on the thread that caused it.
 */
public class Session {
    public static final String TOKEN_PROPERTY = "facebook.token";
    public static final String DECLINED_PROPERTY = "facebook.declined";

    private static final String TAG = "Session";
    /**
     * Request code used when a NewPermissionsRequest sets none, as in the SDK.
     */
    private static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private List<String> declinedPermissions = Collections.emptyList();
    private NewPermissionsRequest pendingRequest;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Asks the user again for permissions, e.g. the ones declined at sign-in.
     */
    public static final class NewPermissionsRequest {
        private final Activity activity;
        private final List<String> permissions;
        private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = new ArrayList<>(permissions);
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    Session() {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    /**
     * Only swaps the reference; the SDK also closes the session it replaces and announces the
     * change in local broadcasts.
     */
    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * The stand-in's sign-in, run by LoginButton: opens the active session (making one if there
     * is none) from the settings and tells its callbacks.
     */
    public static Session openActiveSession(List<String> readPermissions) {
        Session session;
        synchronized (Session.class) {
            if (activeSession == null) {
                activeSession = new Session();
            }
            session = activeSession;
        }
        session.openFromSettings(readPermissions);
        return session;
    }

    public final String getAccessToken() {
        synchronized (this) {
            return accessToken;
        }
    }

    public final List<String> getDeclinedPermissions() {
        synchronized (this) {
            return declinedPermissions;
        }
    }

    /**
     * Asks again for the request's permissions. The SDK shows its login screen and reports the
     * answer later; here the answer is the settings read anew, reported from the main thread's
     * queue (or at once by onActivityResult with the request's code), so a caller reacting to
     * the report is not re-entered.
     */
    public final void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        synchronized (this) {
            if (!state.isOpened()) {
                throw new UnsupportedOperationException(
                        "Session: an attempt was made to request new permissions for a session that is not currently open.");
            }
            pendingRequest = newPermissionsRequest;
        }
        final NewPermissionsRequest request = newPermissionsRequest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completeRequest(request);
            }
        });
    }

    /**
     * Completes a pending permissions request whose request code matches; returns whether one
     * did.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        NewPermissionsRequest request;
        synchronized (this) {
            request = pendingRequest;
        }
        // resultCode and data are ignored, so even a cancelled result reopens from the settings;
        // the SDK would report the request as failed instead.
        if (request == null || request.requestCode != requestCode) {
            return false;
        }
        completeRequest(request);
        return true;
    }

    public final void closeAndClearTokenInformation() {
        synchronized (this) {
            accessToken = null;
            declinedPermissions = Collections.emptyList();
            pendingRequest = null;
        }
        setState(SessionState.CLOSED, null);
    }

    void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void completeRequest(NewPermissionsRequest request) {
        synchronized (this) {
            // Done already (by onActivityResult or the queue), or dropped by a close.
            if (pendingRequest != request) {
                return;
            }
            pendingRequest = null;
        }
        Log.i(TAG, "Asked again for " + request.permissions + " from "
                + request.activity.getClass().getSimpleName());
        openFromSettings(request.permissions);
    }

    private void openFromSettings(List<String> permissions) {
        String token = System.getProperty(TOKEN_PROPERTY);
        if (token == null || token.isEmpty()) {
            synchronized (this) {
                accessToken = null;
                declinedPermissions = Collections.emptyList();
            }
            setState(SessionState.CLOSED_LOGIN_FAILED,
                    new Exception("Log in attempt failed: system property " + TOKEN_PROPERTY + " is not set"));
            return;
        }
        List<String> declined = readDeclinedPermissions();
        synchronized (this) {
            accessToken = token;
            declinedPermissions = declined;
        }
        Log.i(TAG, "Opened for " + permissions + ", declined " + declined);
        setState(SessionState.OPENED, null);
    }

    private static List<String> readDeclinedPermissions() {
        String value = System.getProperty(DECLINED_PROPERTY);
        List<String> declined = new ArrayList<>();
        if (value != null) {
            for (String permission : value.split(",")) {
                String name = permission.trim();
                if (!name.isEmpty()) {
                    declined.add(name);
                }
            }
        }
        return Collections.unmodifiableList(declined);
    }

    private void setState(SessionState newState, Exception exception) {
        synchronized (this) {
            state = newState;
        }
        List<StatusCallback> toCall;
        synchronized (callbacks) {
            toCall = new ArrayList<>(callbacks);
        }
        for (StatusCallback callback : toCall) {
            callback.call(this, newState, exception);
        }
    }

    @Override
    public String toString() {
        synchronized (this) {
            return "{Session state:" + state + ", declined:" + declinedPermissions + "}";
        }
    }
}
