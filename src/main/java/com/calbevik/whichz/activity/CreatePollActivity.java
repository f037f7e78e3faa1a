package com.calbevik.whichz.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.connectivity.URLRequestCallback;
import com.calbevik.whichz.fragment.CreatePollFragment;
import com.calbevik.whichz.fragment.EditChoiceFragment;
import com.calbevik.whichz.fragment.FriendsFragment;
import com.calbevik.whichz.listener.ItemListener;
import com.calbevik.whichz.listener.ShareListener;
import com.calbevik.whichz.manager.ResourceManager;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.User;
import com.calbevik.whichz.util.AppError;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tr.com.bralabex.kutil.util.Log;
import tr.com.bralabex.kutil.util.Size;

/**
 * Hosts the poll-creation flow as a stack of fragments and checks which choice images have
 * finished uploading, so sharing can start once every choice is on the server.
 */
public class CreatePollActivity extends BaseActivity {

    public static final int CREATE_POLL_FRAGMENT = 0;
    public static final int EDIT_CHOICE_FRAGMENT = 1;
    public static final int FRIENDS_FRAGMENT = 2;

    Size createdImageSize;

    private ArrayList<User> receivers;
    private Choice currentChoice;
    private ItemListener itemListener;
    private ShareListener shareListener;
    private SweetAlertDialog progressDialog;

    private ResourceManager resourceManager;

    /**
     * Time limit of the poll in seconds, passed to the Poll on send; stays 60 unless setTimer is
     * called.
     */
    int timer = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_poll);
        resourceManager = ResourceManager.getInstance();
        createdImageSize = App.getInstance().getCreatedImageSize();

        initializeViews();

        setSupportActionBar(toolbar);
        // Called after setSupportActionBar so the first fragment finds the toolbar already
        // installed.
        beginTransaction(CREATE_POLL_FRAGMENT);
    }

    /**
     * Initializes views
     */
    private void initializeViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(R.string.poll_new);
    }

    /**
     * Changes the title of the toolbar
     */
    @Override
    public void setToolbarTitle(int string) {
        toolbar.setTitle(getResources().getString(string));
    }

    /**
     * Changes the fragment that is being shown in the activity
     */
    public void beginTransaction(int targetFragment) {

        // Each fragment is added on top of the previous one, not replacing it, so the earlier
        // fragment keeps its state underneath.
        Fragment fragment;
        switch (targetFragment) {
            case CREATE_POLL_FRAGMENT:
                fragment = new CreatePollFragment();
                break;
            case EDIT_CHOICE_FRAGMENT:
                fragment = new EditChoiceFragment();
                break;
            case FRIENDS_FRAGMENT:
                fragment = FriendsFragment.create(true);
                // Only the friends screen changes the title here; onBackPressed restores the poll
                // title when it is popped.
                setToolbarTitle(R.string.poll_friends);
                break;
            default:
                // Unknown codes fall back to the create screen instead of leaving the fragment
                // unassigned.
                fragment = new CreatePollFragment();
        }

        // Every transaction goes on the back stack, so the first fragment is entry 1;
        // onBackPressed relies on this count.
        getFragmentManager().beginTransaction().add(R.id.create_poll_fl_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Adds the choice to choices
     * Goes back to the previous fragment
     *
     * @param choice Image URL, emoji or text choice
     */
    @Deprecated
    public void goBackWithNewChoice(final Choice choice) {
        // Stored before popping so the previous fragment can read it through getCurrentChoice.
        currentChoice = choice;
        getFragmentManager().popBackStack();

        // run() is called directly, not start(), so this body executes on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Size size = App.getInstance().getCreatedImageSize();
                // The cache key is the image URL followed by the created image size, e.g. an URL
                // plus "640x480"; the bitmap found under it is saved and its path becomes the
                // choice's image URL.
                choice.setImageUrl(resourceManager.saveImage(resourceManager.getBitmapFromMemCache(choice.getImageUrl() + size.getWidth() + "x" + size.getHeight()), null));

                addChoice2List(choice);
                sendChoice(choice);
            }
        }).run();
    }

    /**
     * Adds choice to choices list and uploads it
     */
    public void addChoice2ListAndUpload(final Choice choice) {

        // run() executes synchronously on the caller's thread; no background thread is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                addChoice2List(choice);
                sendChoice(choice);
            }
        }).run();
    }

    /**
     * Adds choice to choices
     */
    private void addChoice2List(Choice choice) {
        // Requires setItemListener to have been called first; there is no null check here.
        itemListener.addItem(choice);
    }

    /**
     * Returns current choice
     * to edit on the other fragment.
     */
    public Choice getCurrentChoice() {
        return currentChoice;
    }

    /**
     * Sets current choice.
     */
    public void setCurrentChoice(Choice currentChoice) {
        this.currentChoice = currentChoice;
    }

    /**
     * Returns choices
     */
    public List<Choice> getChoices() {
        // The list comes from the item listener, so it holds the listed choices that
        // isAllChoicesUploaded checks.
        return itemListener.getItems();
    }

    /**
     * Sets receivers of the poll
     */
    public void setReceivers(ArrayList<User> receivers) {
        this.receivers = receivers;
    }

    /**
     * Sets ItemListener to activity
     */
    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Sets share listener to call on upload finish
     */
    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Sends image to server
     */
    public void sendChoice(final Choice choice) {
        // A null choice is silently ignored.
        if (choice != null) {

            choice.sendImage(new URLRequestCallback() {
                @Override
                public void onRequestStart() {

                }

                @Override
                public void onRequestComplete(URL result) {
                    final String name = resourceManager.getImageNameFromWebUrlOrLocalPath(result.toString());

                    // Renames the locally stored image to the name taken from the server URL, so
                    // later lookups by remote name find the local file.
                    resourceManager.changeName(choice.getImageUrl(), name);

                    // Without a share listener sharing is never triggered from this callback.
                    if (shareListener == null) {
                        Log.i("Share Listener is null");
                    } else {
                        Log.i("Share Listener is not null");

                        // Sharing starts only on the upload of a listed choice that leaves every
                        // listed choice uploaded; a removed choice's late answer does not share again.
                        if (getChoices().contains(choice) && isAllChoicesUploaded()) {
                            Log.i("All Chices are updated");
                            shareListener.share();

                        } else {
                            Log.i("All Chices are not updated");
                        }
                    }
                }

                @Override
                public void onChangeStatus(int status) {

                }

                @Override
                public void onRequestError(AppError error) {

                    // The callback may arrive off the main thread, and the dialog must be created
                    // on the UI thread.
                    CreatePollActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorAlertDialog(choice);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows an alert dialog when an error occurred while sending image to server
     * Gives options to user to send image again or remove poll
     */
    private void showErrorAlertDialog(final Choice choice) {
        Resources resources = getResources();
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(resources.getString(R.string.error))
                .setContentText(resources.getString(R.string.error_upload_image_alert_title))
                .setConfirmText(resources.getString(R.string.poll_send_again))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Retries the same choice; its later success is what isAllChoicesUploaded
                        // waits for.
                        sendChoice(choice);
                        sDialog.dismiss();
                    }
                })
                .setCancelText(resources.getString(R.string.poll_cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        // Cancelling the failed upload abandons the whole poll by closing the
                        // activity.
                        removePoll();
                    }
                });

        dialog.show();
    }

    /**
     * Shows alert dialog while the choices are being sent.
     */
    public void showShareAlertDialog() {

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.globalAppColor));
        progressDialog.setTitleText(getResources().getString(R.string.poll_sharing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Hides alert dialog
     * Called when sharing completed
     */
    public void hideShareAlertDialog() {
        // Requires showShareAlertDialog to have run first, since progressDialog is only set there.
        progressDialog.dismiss();
    }

    /**
     * Removes the current poll and goes back to main activity
     */
    private void removePoll() {
        finish();
    }

    /**
     * Check whether all images are uploaded
     */
    public boolean isAllChoicesUploaded() {
        // Only the listed choices are checked: each image must already have the server's URL
        // (sendImage sets it), so a choice removed before, during or after its upload is not
        // waited for.
        for (Choice choice : getChoices()) {
            if (!choice.getImageUrl().startsWith("http")) return false;
        }
        return true;
    }

    /**
     * Sends poll to server
     */
    public void sendPoll() {
        Log.i("Poll is sending");

        // Receivers is null unless setReceivers was called before sending.
        Poll poll = new Poll(User.getUser(), getChoices(), receivers, timer);

        ConnectionManager.createPoll(new JsonRequestCallback() {
            @Override
            public void onRequestStart() {
                Log.i("Create poll onRequestStart");
            }

            @Override
            public void onRequestComplete(JSONObject result) {
                Log.i("Create poll is done: " + result);

                Poll incomingPoll = new Poll(result.optJSONObject("poll"));
                List<Choice> choices = incomingPoll.getChoices();
                for (Choice choice : choices) {
                    String localName = choice.getImageLocalName();
                    String remotePath = choice.getImageUrl();

                    // Renames each local image from its local name to the name in the server's
                    // URL, so cached files match the poll the server returned.
                    resourceManager.changeName(resourceManager.getPathFromName(localName), resourceManager.getImageNameFromWebUrl(remotePath));
                }
                // Inserts the created poll at index 0, the front of the user's own polls.
                Poll.addPoll2MinePolls(incomingPoll, 0);

                // Other screens listening for "pollCreated" can refresh once the poll is stored.
                LocalBroadcastManager.getInstance(CreatePollActivity.this).sendBroadcast(new Intent("pollCreated"));

                hideShareAlertDialog();
                finish();
            }
            @Override
            public void onChangeStatus(int status) {
                Log.i("Create poll onChangeStatus");

            }
            @Override
            public void onRequestError(AppError error) {
                Log.i("Create poll onRequestError");
                hideShareAlertDialog();
                error.showError();
            }
        }, poll);
    }

    /**
     * Set the time limit of the poll
     */
    public void setTimer(int seconds) {
        timer = seconds;
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getFragmentManager();

        // One entry is the initial create screen; only deeper screens are popped, and backing out
        // from the first one closes the activity. The edited choice is cleared so a later edit
        // screen starts empty.
        if (fm.getBackStackEntryCount() > 1) {
            currentChoice = null;
            setToolbarTitle(R.string.poll_new);
            fm.popBackStack();
        } else finish();
    }
}
