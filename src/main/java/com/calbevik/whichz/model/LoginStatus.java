/*
 * Ties the stored login state together: login saves the user JSON and token to preferences,
 * isLoggedIn asks User for the cached or stored user, and logout clears memory, preferences, the
 * Facebook session and the connection token before opening Login.
 */
package com.calbevik.whichz.model;

import android.content.Intent;

import com.facebook.Session;
import com.calbevik.whichz.App;
import com.calbevik.whichz.activity.Login;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.manager.PreferencesManager;

import org.json.JSONObject;

public class LoginStatus {
    public static boolean login(JSONObject jUser, String token) {
        // Both writes run before the && is evaluated, so neither is skipped; the result is true
        // only if both report success.
        boolean userStatus = PreferencesManager.setUser(jUser);
        boolean tokenStatus = PreferencesManager.setToken(token);
        return userStatus && tokenStatus;
    }

    public static void logout() {
        // The cache and the stored user are both cleared, since User.getUser refills its cache
        // from preferences.
        User.removeUser();
        PreferencesManager.setUser(null);
        PreferencesManager.setToken(null);

        Session.getActiveSession().closeAndClearTokenInformation();
        ConnectionManager.clearToken();

        Intent intent = new Intent(App.getInstance(), Login.class);
        // NEW_TASK lets the application context start an activity; CLEAR_TOP drops activities
        // above an existing Login.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    public static boolean isLoggedIn() {
        return User.getUser() != null;
    }
}
