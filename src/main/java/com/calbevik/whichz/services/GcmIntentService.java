/*
 * Turns incoming push messages into user notifications. onHandleIntent parses the "alert" JSON,
 * getString turns its loc-key and first loc-arg into localized text, and createNotification builds
 * a notification that opens either the main screen or a poll's detail screen. When the message
 * names a poll, that poll is fetched first and stored through Poll.updatePoll before its
 * notification is shown; a failed fetch falls back to the main-screen notification. Each
 * notification is shown either in-app or in the system tray, as
 * InAppNotification.shouldShowAsInAppNotification decides.
 */
package com.calbevik.whichz.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.activity.MainActivity;
import com.calbevik.whichz.activity.PollDetailActivity;
import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.JsonRequestCallback;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.model.User;
import com.calbevik.whichz.util.AppError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.bralabex.kutil.model.InAppNotification;
import tr.com.bralabex.kutil.model.Notification;
import tr.com.bralabex.kutil.util.Log;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Any other message type, and an empty bundle, skip straight to the completion call at the
        // end.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            try {
                // The "alert" extra carries a JSON string with loc-key, optional loc-args and
                // optional poll id "p"; a message without it is taken as one without a loc-key.
                JSONObject message = new JSONObject(extras.getString("alert", "{}"));
                JSONArray locArgs = message.optJSONArray("loc-args");
                String locKey = message.optString("loc-key", null);

                // A missing poll id gives 0, which createNotification takes as no poll and opens
                // the main screen.
                int pollId = message.optInt("p", 0);
                // Messages without a loc-key, or with one that has no text, produce no
                // notification.
                if (locKey != null) {
                    String msg;
                    if (locArgs != null && locArgs.length() > 0) {
                        // Only the first loc-arg is used, as the user name inserted into the text.
                        msg = getString(locKey, locArgs.optString(0));
                    } else {
                        msg = getString(locKey, null);
                    }
                    if (msg != null)
                        createNotification(msg, pollId);
                    Log.i("Received: " + extras.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached after handled, skipped and JSON-failed messages alike, so the receiver that
        // started this service is told the work is done.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Maps the five known keys to localized strings, inserting user where the string takes it; YPE
     * ignores user and any other key returns null, so no notification is made. A null user becomes
     * an empty string, so "NP" without loc-args formats with "".
     */
    private String getString(String key, String user) {
        Resources resource = App.getInstance().getResources();
        if (user == null) user = "";

        String msg = null;
        if (key.equals("NP")) {
            msg = String.format(resource.getString(R.string.notification_np), user);
        } else if (key.equals("VP")) {
            msg = String.format(resource.getString(R.string.notification_vp), user);
        } else if (key.equals("YPE")) {
            msg = resource.getString(R.string.notification_ype);
        } else if (key.equals("FPE")) {
            msg = String.format(resource.getString(R.string.notification_fpe), user);
        } else if (key.equals("YFJ")) {
            msg = String.format(resource.getString(R.string.notification_yfj), user);
        }

        return msg;
    }

    private void createNotification(String msg, int pollId) {
        // Poll id 0 opens MainActivity with pollRefresh set, in a new task that replaces any
        // existing one.
        if (pollId == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("pollRefresh", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (InAppNotification.shouldShowAsInAppNotification()) {
                new InAppNotification(intent, msg).shareNotification();
            } else {
                // Request code 0 with FLAG_UPDATE_CURRENT makes every main-screen notification
                // share one PendingIntent, whose extras are replaced by the newest.
                PendingIntent mContentIntent = PendingIntent.getActivity(this, 0, intent , PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new Notification(this, mContentIntent, msg, Notification.UNDEFINED_NOTIFICATION_ID).smallIcon(R.drawable.stat_notify);
                notification.showNotification();
            }
        } else {
            // The notification is built in the callback, once the poll response or an error
            // arrives.
            ConnectionManager.getPoll(new JsonRequestCallback() {
                @Override
                public void onRequestStart() {

                }

                @Override
                public void onChangeStatus(int status) {

                }

                @Override
                public void onRequestComplete(JSONObject response) {
                    Poll poll = new Poll(response.optJSONObject("poll"));
                    if (poll != null) {
                        PollType pollType;
                        // A poll created by the signed-in user is MINE, any other is INCOMING; the
                        // type goes both into the stored poll and into the intent for
                        // PollDetailActivity.
                        if (poll.getUser().getId() == User.getUser().getId()) {
                            pollType = PollType.MINE;
                        } else {
                            pollType = PollType.INCOMING;
                        }
                        Poll.updatePoll(poll, pollType);
                    Intent intent = new Intent(GcmIntentService.this, PollDetailActivity.class);
                    intent.putExtra("pollId", poll.getId());
                    intent.putExtra("pollType", pollType);
                    if (InAppNotification.shouldShowAsInAppNotification()) {
                        new InAppNotification(intent, msg).shareNotification();
                    } else {
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(GcmIntentService.this);
                        // The parent stack lets Back from the detail screen return through its
                        // declared parent activities instead of leaving the app.
                        stackBuilder.addParentStack(PollDetailActivity.class);
                        stackBuilder.addNextIntent(intent);
                        // The poll id serves as request code and notification id, so distinct
                        // polls get separate PendingIntents while a repeat for the same poll
                        // updates the existing one.
                        PendingIntent mContentIntent = stackBuilder.getPendingIntent(poll.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
                        new Notification(GcmIntentService.this, mContentIntent, msg, poll.getId()).smallIcon(R.drawable.stat_notify).showNotification();
                        }
                    }
                }

                @Override
                public void onRequestError(AppError error) {
                    // Without the poll, the message still shows and opens the main screen.
                    createNotification(msg, 0);
                }
            }, pollId);
        }
    }
}
