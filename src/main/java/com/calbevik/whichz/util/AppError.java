/*
 * Carries an error code and description and shows the description as a long toast. Errors come
 * from a server JSON body, from a known code resolved to a localized message, or from a plain
 * message. The JSON and code constructors also check for authentication failures, and for codes
 * 401 and 4011 they show the toast and log the user out as a side effect of construction.
 */
package com.calbevik.whichz.util;

import android.content.res.Resources;
import android.widget.Toast;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.model.LoginStatus;

import org.json.JSONObject;

@Deprecated
public class AppError {
    public static final int ErrorCodeAuthenticationRequired = 401;
    public static final int ErrorCodeInvalidFacebookToken = 4011;
    public static final int ErrorCodeUserNotPermittedToVote = 3100;
    public static final int ErrorCodePollExpired = 3000;
    public static final int ErrorCodeUnknownError = 100;
    public static final int ErrorCodeImageUpload = 101;
    public static final int ErrorCodePollVote = 102;
    public static final int ErrorCodePollCreate = 103;
    public static final int ErrorCodeConnectionNotAvaible = 900;

    private int code;
    private String header;
    private String description;
    private String title;

    public AppError(JSONObject error) {
        // Missing fields give code 0 and empty strings, so description is never null here and
        // showError toasts even an empty text.
        code = error.optInt("error_code");
        description = error.optString("error_description");
        title = error.optString("error_title");
        header = error.optString("error_header");

        checkForTokenErrors();
    }

    public AppError(int code) {
        this.code = code;
        checkErrorDescription();
        checkForTokenErrors();
    }
    /**
     * Sets no code and runs no token check, so code stays 0.
     */
    public AppError(String description) {
        this.description = description;
    }

    private void checkErrorDescription() {
        Resources resources = App.getInstance().getResources();
        switch (code) {
            case ErrorCodeAuthenticationRequired:
                description = resources.getString(R.string.error_code_authentication_required);
                break;
            case ErrorCodeInvalidFacebookToken:
                description = resources.getString(R.string.error_code_invalid_facebook_token);
                break;
            case ErrorCodeUserNotPermittedToVote:
                description = resources.getString(R.string.error_user_not_permitted_to_vote);
                break;
            case ErrorCodePollExpired:
                description = resources.getString(R.string.error_poll_expired);
                break;
            case ErrorCodeConnectionNotAvaible:
                description = resources.getString(R.string.error_no_network_connection);
                break;
            // Codes without their own case, including 100 to 103, get the generic unknown-error
            // text; for example new AppError(102) shows that text.
            default:
                description = resources.getString(R.string.error_unknown);
                break;
        }

    }

    private void checkForTokenErrors() {
        // For example new AppError(401) sets the authentication-required text, shows it, then
        // calls LoginStatus.logout.
        if(code == ErrorCodeAuthenticationRequired || code == ErrorCodeInvalidFacebookToken) {
            showError();
            LoginStatus.logout();
        }
    }
    public void showError() {
        if (description != null) {
            try {
                Toast.makeText(App.getInstance().getApplicationContext(), description, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // Produces text such as "Error: 3000: " followed by the description.
        return new StringBuilder().append("Error: ").append(code).append(": ").append(description).toString();
    }
}
