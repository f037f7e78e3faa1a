// Stand-in for the Facebook SDK 3.x class com.facebook.widget.LoginButton (sign-in service):
// plain replacement whose click signs in through the stand-in Session.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A click opens the active session with the read permissions set here (Session reads the token
 * and the declined permissions from its system properties) and reports the new state to the
 * session's callbacks, then tells the UserInfoChangedCallback.
 */
public class LoginButton extends Button {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private List<String> readPermissions = new ArrayList<>();
    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback userInfoChangedCallback) {
        this.userInfoChangedCallback = userInfoChangedCallback;
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click signs in here, while the SDK's button offers to log out when a
                // session is already open.
                Session.openActiveSession(readPermissions);
                // The SDK then fetches the user from the graph and reports null when it gets
                // none; the stand-in has no graph, so the user is always unknown.
                if (userInfoChangedCallback != null) {
                    userInfoChangedCallback.onUserInfoFetched(null);
                }
            }
        });
    }
}
