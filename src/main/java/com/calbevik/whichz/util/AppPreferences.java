/*
 * Stores the signed-in user as JSON text and the authentication token in one private
 * SharedPreferences file, read and written synchronously through static methods. Setters return
 * the result of commit, so false means the write failed.
 */
package com.calbevik.whichz.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevik.whichz.App;
import com.calbevik.whichz.model.User;

import org.json.JSONObject;

@Deprecated
public class AppPreferences {

    private static String SHARED_PREFERENCES = "com.appit.whichz";

    private static String USER = "user";
    private static String FACEBOOK_TOKEN = "facebook_token";
    private static String AUTHENTICATION_TOKEN = "token";

    public static boolean setUser(JSONObject jUser) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Putting null for a key removes it, so setUser(null) clears the stored user and getUser
        // then returns null.
        if (jUser == null) {
            editor.putString(USER, null);
        } else {
            editor.putString(USER, jUser.toString());
        }
        return editor.commit();
    }

    /**
     * Returns null when no user is stored or the stored JSON cannot be parsed into a User.
     */
    public static User getUser() {
        User user = null;
        SharedPreferences sp = App.getInstance().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);

        String userJson = sp.getString(USER, null);

        if (userJson != null) {
            try {
                user = new User(new JSONObject(userJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    public static boolean setToken(String token) {
        SharedPreferences sp = App.getInstance().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Both branches store the given value; a null token removes the key, after which getToken
        // returns null.
        if (token == null) {
            editor.putString(AUTHENTICATION_TOKEN, null);
        } else {
            editor.putString(AUTHENTICATION_TOKEN, token);
        }
        return editor.commit();
    }

    public static String getToken() {
        SharedPreferences sp = App.getInstance().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(AUTHENTICATION_TOKEN, null);
    }
}
