package com.calbevik.whichz.manager;

import com.calbevik.whichz.App;
import com.calbevik.whichz.model.User;

import org.json.JSONObject;

import tr.com.bralabex.kutil.util.AppPreferences;

/**
 * This class is for managing application preferences
 */
public class PreferencesManager {

    private static String USER = "user";
    private static String AUTHENTICATION_TOKEN = "token";

    /**
     * Sets user to preferences
     */
    public static boolean setUser(JSONObject jUser) {
        // The user is stored as a JSON object under the "user" key.
        return AppPreferences.getInstance(App.getInstance()).setObject(USER, jUser);
    }

    /**
     * Get user from preferences
     */
    public static User getUser() {
        JSONObject resultJSon = AppPreferences.getInstance(App.getInstance()).getObject(USER);
        // If nothing is stored, this returns null and no User is built.
        return resultJSon != null ? new User(resultJSon) : null;
    }

    /**
     * Sets authentication token to preferences
     */
    public static boolean setToken(String token) {
        // The token is written with setObject but read back with getString under the same key.
        return AppPreferences.getInstance(App.getInstance()).setObject(AUTHENTICATION_TOKEN, token);
    }

    /**
     * Get authentication token from preferences
     */
    public static String getToken() {
        return AppPreferences.getInstance(App.getInstance()).getString(AUTHENTICATION_TOKEN);
    }
}
