/*
 * Signs the user in through a Facebook session, trades its access token for the app's own login,
 * and shows tutorial slides in a pager meanwhile. The activity is both the Facebook session-state
 * listener and the JsonRequestCallback for ConnectionManager.login. When the session opens with
 * every permission granted, the token goes to the server: the request start shows a progress
 * dialog, success stores the login status and opens MainActivity in a new task, and failure closes
 * the Facebook session and shows the error. Declined permissions instead start a re-authorization
 * request, whose result comes back in onActivityResult under REAUTH_ACTIVITY_CODE.
 */
package com.calbevik.whichz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.calbevik.whichz.R;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.fragment.TutorialFragment;
import com.calbevik.whichz.manager.FontManager;
import com.calbevik.whichz.model.LoginStatus;
import com.calbevik.whichz.model.User;
import com.calbevik.whichz.util.AppError;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

public class Login extends FragmentActivity implements JsonRequestCallback {

    /**
     * Request code of the re-permission request, so onActivityResult can hand its result straight
     * to the active session instead of to uiHelper.
     */
    private static final int REAUTH_ACTIVITY_CODE = 100;

    private TutorialPagerAdapter adapter;
    private ViewPager viewPager;
    private CircleIndicator indicator;

    private LoginButton facebookLoginButton;
    private Button loginButton;
    private UiLifecycleHelper uiHelper;

    /**
     * The three lists are read by the same position in TutorialPagerAdapter.getItem, so they must
     * stay the same length; getCount uses tutorialImages.size(), so the five images added below
     * give five pages.
     */
    private ArrayList<Integer> tutorialImages;
    private ArrayList<Integer> tutorialTexts;
    private ArrayList<Integer> tutorialTitles;

    private TextView footer;
    private SweetAlertDialog progressDialog;

    /**
     * Registered with uiHelper, which calls it on Facebook session state changes; it only forwards
     * to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tr.com.bralabex.kutil.util.Log.i("onCreate start");

        setContentView(R.layout.activity_login);

        tutorialImages = new ArrayList<>();
        tutorialImages.add(R.drawable.ht_slide0);
        tutorialImages.add(R.drawable.ht_slide1);
        tutorialImages.add(R.drawable.ht_slide2);
        tutorialImages.add(R.drawable.ht_slide3);
        tutorialImages.add(R.drawable.ht_slide4);

        tutorialTitles = new ArrayList<>();
        // The first slide has no title or description resource, so 0 is stored in their place to
        // keep every later index lined up with its image.
        tutorialTitles.add(0);
        tutorialTitles.add(R.string.tutorial_1_title);
        tutorialTitles.add(R.string.tutorial_2_title);
        tutorialTitles.add(R.string.tutorial_3_title);
        tutorialTitles.add(R.string.tutorial_4_title);

        tutorialTexts = new ArrayList<>();
        tutorialTexts.add(0);
        tutorialTexts.add(R.string.tutorial_1_desc);
        tutorialTexts.add(R.string.tutorial_2_desc);
        tutorialTexts.add(R.string.tutorial_3_desc);
        tutorialTexts.add(R.string.tutorial_4_desc);

        // uiHelper needs every lifecycle call (create, resume, pause, save state, activity result,
        // destroy) for the session callback to work, which is why each override below forwards to
        // it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CircleIndicator) findViewById(R.id.login_ci_indicator);

        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        indicator.setViewPager(viewPager);

        facebookLoginButton = (LoginButton) findViewById(R.id.facebookLoginButton);
        // Any of these the user declines come back from getDeclinedPermissions and send
        // onSessionStateChange down the re-authorization path.
        facebookLoginButton.setReadPermissions("public_profile", "email", "user_friends");
        // Only logs the fetched user; the login itself is driven by the session callback, not by
        // this user info.
        facebookLoginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                tr.com.bralabex.kutil.util.Log.i("onUserInfoFetched start");

                tr.com.bralabex.kutil.util.Log.i("User ifno: " + user);

                tr.com.bralabex.kutil.util.Log.i("onUserInfoFetched end");
            }
        });

        loginButton = (Button) findViewById(R.id.loginButton);
        // The styled button just clicks the Facebook LoginButton, which is what opens the session.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLoginButton.performClick();
            }
        });

        footer = (TextView)findViewById(R.id.login_tv_footer);
        footer.setTypeface(FontManager.getLightFont());

        tr.com.bralabex.kutil.util.Log.i("onCreate end");
    }

    @Override
    protected void onResume() {
        super.onResume();

        tr.com.bralabex.kutil.util.Log.i("onResume start");

        uiHelper.onResume();

        tr.com.bralabex.kutil.util.Log.i("onResume end");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        tr.com.bralabex.kutil.util.Log.i("onSaveInstanceState start");

        uiHelper.onSaveInstanceState(outState);

        tr.com.bralabex.kutil.util.Log.i("onSaveInstanceState end");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        tr.com.bralabex.kutil.util.Log.i("onActivityResult start");

        // The re-permission request used REAUTH_ACTIVITY_CODE, so its result goes to the active
        // session directly and is skipped if there is none; every other result goes through
        // uiHelper with dialogCallback.
        switch(requestCode) {
            case REAUTH_ACTIVITY_CODE:
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.onActivityResult(this, requestCode, resultCode, data);
                }
                break;
            default:
                uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
                break;
        }

        tr.com.bralabex.kutil.util.Log.i("onActivityResult end");
    }

    @Override
    public void onPause() {
        super.onPause();

        tr.com.bralabex.kutil.util.Log.i("onPause start");

        uiHelper.onPause();

        tr.com.bralabex.kutil.util.Log.i("onPause end");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        tr.com.bralabex.kutil.util.Log.i("onDestroy start");

        uiHelper.onDestroy();

        tr.com.bralabex.kutil.util.Log.i("onDestroy end");
    }

    //region Facebook Login Operations
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        tr.com.bralabex.kutil.util.Log.i("onSessionStateChange start");

        // Only an opened session starts a server login; a closed state just logs, and other states
        // do nothing here.
        if (state.isOpened()) {
            tr.com.bralabex.kutil.util.Log.i("Logged in..." + session.toString());

            String facebookToken = session.getAccessToken();
            List<String> declinedPermissions = session.getDeclinedPermissions();
            // A null or empty list counts as all permissions granted. Otherwise the error is shown
            // and the same declined permissions are asked for again, and no server login happens
            // until the session reports open without declines.
            if (declinedPermissions != null && declinedPermissions.size() > 0) {
                AppError error = new AppError(getString(R.string.error_facebook_permissions_declined));
                error.showError();

                Session.NewPermissionsRequest reauthRequest = new Session
                        .NewPermissionsRequest(this, declinedPermissions)
                        .setRequestCode(REAUTH_ACTIVITY_CODE);
                session.requestNewReadPermissions(reauthRequest);

            } else {

                // This activity is the callback, so onRequestStart, onRequestComplete and
                // onRequestError below handle this login; hiding the Facebook button keeps it from
                // being used again while the request runs.
                ConnectionManager.login(this, facebookToken);
                facebookLoginButton.setVisibility(View.INVISIBLE);
            }
        } else if (state.isClosed()) {
            tr.com.bralabex.kutil.util.Log.i("Logged out...");
        }

        tr.com.bralabex.kutil.util.Log.i("onSessionStateChange end");
    }

    // dialog callback received by Facebook Android native app if available
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("HelloFacebook", "Success!");
        }
    };

    /**
     * Reads the user object under User.USER and the token under "token" (null when absent),
     * records both in LoginStatus, then closes the progress dialog and opens MainActivity.
     */
    @Override
    public void onRequestComplete(JSONObject result) {

        JSONObject jUser = result.optJSONObject(User.USER);
        User user = new User(jUser);

        tr.com.bralabex.kutil.util.Log.i("User: " + user.getName());
        // set login status
        LoginStatus.login(jUser, result.optString("token", null));

        hideAlertDialog();

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and clears the old one,
        // this activity included, so back does not return to the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestStart() {
        showAlertDialog();
    }

    @Override
    public void onChangeStatus(int status) {

    }

    /**
     * Dismisses the dialog opened by onRequestStart and clears the Facebook session's token, so
     * the next attempt must open a new session and log in again.
     */
    @Override
    public void onRequestError(AppError error) {
        hideAlertDialog();
        Session.getActiveSession().closeAndClearTokenInformation();
        error.showError();
    }

    /**
     * Each call makes a new dialog and overwrites progressDialog, so hideAlertDialog dismisses
     * only the latest one; it cannot be cancelled, so the user waits for the server's answer.
     */
    public void showAlertDialog() {

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.globalAppColor));
        progressDialog.setTitleText("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Must follow showAlertDialog, which is what sets progressDialog; here that order comes from
     * onRequestStart running before the complete or error callback.
     */
    public void hideAlertDialog() {
        progressDialog.dismiss();
    }
    // endregion

    class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tutorialImages.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is a new TutorialFragment whose arguments carry the image, description and
            // title ids for its position under the keys "image", "description" and "title"; for
            // position 0 the description and title are 0. The pager may drop and rebuild pages, so
            // everything a page needs travels in these arguments.
            Fragment fragment = new TutorialFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("image", tutorialImages.get(position));
            bundle.putSerializable("description", tutorialTexts.get(position));
            bundle.putSerializable("title", tutorialTitles.get(position));
            fragment.setArguments(bundle);

            return fragment;
        }

    }

    @Override
    public void onBackPressed() {
        tr.com.bralabex.kutil.util.Log.i("onBackPressed");

        super.onBackPressed();
    }
}
