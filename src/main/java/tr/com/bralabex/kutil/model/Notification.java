/*
 * Builds and posts a status-bar notification through a chain of setters, and runs Google Cloud
 * Messaging registration whose results are kept in AppPreferences. The constructor takes context,
 * tap intent, text and id; the setters fill optional fields, and showNotification turns them into
 * a NotificationCompat notification posted under that id. The GCM part is static:
 * checkGooglePlayService verifies Play Services, loads a stored id, then starts background
 * registration, which takes the sender id from setSenderId or preferences, hands the new id to the
 * shared callback and saves it with the app version. The static gcm, regId, senderId and
 * gcmRegisterCallback fields are shared by every caller and the background thread.
 */
package tr.com.bralabex.kutil.model;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.bralabex.kutil.util.AppPreferences;
import tr.com.bralabex.kutil.util.AppUtil;
import tr.com.bralabex.kutil.util.Log;

/**
 * Notification Model class for Android Notification Builder
 *
 * Also handles GCM registration.
 */
public class Notification {
    public static String NOTIFICATION_ID = "notificationID";
    public static int UNDEFINED_NOTIFICATION_ID = -1;
    public static int UNDEFINED = -1;

    /**
     * Created in checkGooglePlayService, or lazily inside the background task when still null.
     */
    public static GoogleCloudMessaging gcm;
    public static GCMRegisterCallback gcmRegisterCallback;
    /**
     * Holds the last id from getRegistrationId or gcm.register; saveRegistrationId persists
     * whatever this field holds when it runs.
     */
    public static String regId;
    /**
     * Null until setSenderId or the first getSenderId lookup fills it; once set it is not reloaded
     * from preferences.
     */
    public static String senderId = null;
    public static final String KEY_REG_ID = "GCMRegistrationId";
    /**
     * Preference key of one JSON object holding the registration id together with the app version.
     */
    public static final String KEY_GCM_CONTENT = "GCMContent";

    private static final String KEY_APP_VERSION = "GCMAppVersion";
    private static final String KEY_SENDER_ID = "GCMSenderId";
    /**
     * Request code handed to the Play Services error dialog to identify its result when it returns
     * to the activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private PendingIntent notificationIntent;
    private Context context;

    private String contentTitle;
    private String content;
    private String ticker;
    /**
     * True by default, so tapping dismisses the notification unless autoCancel(false) is called.
     */
    private boolean isAutoCancel = true;
    /**
     * Count and icon stay at -1 unless set, and only values above zero are applied. The light
     * colour stays 0 (no light) unless set, and any other colour is applied.
     */
    private int count = UNDEFINED;
    private int smallIconResource = UNDEFINED;
    /**
     * NotificationManager key: posting again with the same id replaces the shown notification, and
     * cancel(context, id) removes it.
     */
    private int notificationId;
    private int lightColor = 0;

    /**
     * Takes only the core values; title, ticker, icon, count, light colour and autoCancel come
     * from the setters before showNotification.
     */
    public Notification(Context context, PendingIntent resultPendingIntent, String contentText, int notificationId){
        this.context = context;
        this.notificationIntent = resultPendingIntent;
        this.content = contentText;
        this.notificationId = notificationId;
    }

    public Notification contentTitle(String contentTitle){
        this.contentTitle = contentTitle;
        return this;
    }

    public Notification ticker(String ticker){
        this.ticker = ticker;
        return this;
    }

    /**
     * Shown as content info only when above zero: count(3) shows 3, count(0) shows nothing.
     */
    public Notification count(int count){
        this.count = count;
        return this;
    }

    public Notification autoCancel(boolean isAutoCancel){
        this.isAutoCancel = isAutoCancel;
        return this;
    }

    /**
     * Replaces the constructor's id; the id is read only when showNotification posts.
     */
    public Notification notificationId(int notificationId){
        this.notificationId = notificationId;
        return this;
    }

    public Notification smallIcon (int smallIconResource){
        this.smallIconResource = smallIconResource;
        return this;
    }

    public Notification lightColor (int lightColor){
        this.lightColor = lightColor;
        return this;
    }

    public int getNotificationId(){
        return notificationId;
    }

    public String getContent (){
        return content;
    }

    public PendingIntent getNotificationIntent (){
        return notificationIntent;
    }

    /**
     * Each call builds a fresh notification from the current fields, so setter changes between
     * calls apply to the next post.
     */
    public void showNotification (){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // Without a small icon set, a platform icon is used; a notification needs one.
        mBuilder.setSmallIcon(smallIconResource > 0 ? smallIconResource : android.R.drawable.stat_notify_chat);
        if (contentTitle != null)
            mBuilder.setContentTitle(contentTitle);
        if (content != null)
            mBuilder.setContentText(content);
        if (ticker != null)
            mBuilder.setTicker(ticker);
        // Default sound and vibration are always set and no setter turns them off; a set light
        // blinks 700 ms on, 300 ms off.
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Wait 500 ms, vibrate 500 ms, then pause 1000 ms.
        mBuilder.setVibrate(new long[] { 500, 500, 1000 });
        // Colours with the alpha bit set are negative ints, so any colour but 0 is used.
        if (lightColor != 0)
            mBuilder.setLights(lightColor, 700, 300);

        mBuilder.setAutoCancel(isAutoCancel);
        if (count > 0)
            mBuilder.setContentInfo(String.valueOf(count));

        mBuilder.setContentIntent(notificationIntent);
        // The built notification is posted below under notificationId, replacing any earlier one
        // with that id.
        android.app.Notification ntf = mBuilder.build();

        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Issues the notification.
        mNotificationManager.notify(notificationId, ntf);
    }

    /**
     * Removes every notification this app has posted, whatever its id.
     */
    public static void cancelAll(Context context){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Removes only the one posted under id; getNotificationId gives the id of a shown instance.
     */
    public static void cancel(Context context, int id){
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * Google GCM registration handling
     */

    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Call from activity and give callback
     */
    public static void checkGooglePlayService(Activity activity, GCMRegisterCallback callback) {
        // A null callback keeps any earlier registered one instead of clearing it.
        if (callback != null)
            gcmRegisterCallback = callback;

        // When Play Services is missing or needs user action, registration is skipped; the check
        // may show a dialog or finish the activity.
        if (checkPlayServices(activity)) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            // The stored id is loaded, yet registration below still runs every time and replaces
            // it with a fresh id.
            regId = getRegistrationId(activity);
            registerInBackground(activity);
        } else {
            Log.i("No valid Google Play Services APK found.");
        }
    }

    /**
     * Returns true only on SUCCESS; a recoverable error shows the resolution dialog, an
     * unrecoverable one logs and finishes the activity, and both return false.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Runs on an AsyncTask so the blocking register call stays off the main thread; results reach
     * only gcmRegisterCallback and preferences, as onPostExecute ignores the message.
     */
    public static void registerInBackground(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // Covers callers that skip checkGooglePlayService, where gcm is otherwise
                    // created.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // Registration needs a sender id; with none in the field or preferences the
                    // task stops here before any register call.
                    if (getSenderId(context) == null) {
                        cancel(true);
                        throw new NullPointerException("Sender id cannot be null");
                    }
                    // An IOException jumps to the catch, so a failed attempt neither calls the
                    // callback nor saves anything.
                    regId = gcm.register(senderId);

                    // Runs on the background thread, before the id is saved, so UI work inside the
                    // callback must be posted to the main thread.
                    if (gcmRegisterCallback != null)
                        gcmRegisterCallback.registerForGCM(regId);

                    // Persist the regID.
                    saveRegistrationId(context);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    cancel(true);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    /**
     * Returns the stored id only when it exists and was saved under the current app version;
     * otherwise null.
     */
    public static String getRegistrationId(Context context) {
        AppPreferences prefs = getAppPreferences(context);
        String registrationId = null;

        // No stored object means nothing was ever saved.
        JSONObject gcmContentJSON = prefs.getObject(KEY_GCM_CONTENT);

        if (gcmContentJSON == null)
            return null;

            // The null fallback turns a missing key into null rather than an empty string.
            registrationId = gcmContentJSON.optString(KEY_REG_ID, null);
        if (registrationId == null) {
            Log.i("Registration not found.");
            return null;
        }
            // A registration ID stored by a different app version is discarded.
        int registeredVersion = gcmContentJSON.optInt(KEY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = AppUtil.getAppVersion(context);
        // A missing stored version reads as Integer.MIN_VALUE, which matches no real version code;
        // stored 4 with current 5 also returns null.
        if (registeredVersion != currentVersion) {
            Log.i("App version changed.");
            return null;
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code AppPreferences}.
     *
     * @param context application's context.
     */
    public static void saveRegistrationId(Context context) {
        // Saves the static regId, not a parameter, so it must run after regId is set; the whole
        // JSON object is replaced.
        final AppPreferences prefs = getAppPreferences(context);
        int appVersion = AppUtil.getAppVersion(context);
        JSONObject gcmContentJSON = new JSONObject();
        try {
            // putOpt skips a null value, so a null regId saves only the version and a later
            // getRegistrationId returns null.
            gcmContentJSON.putOpt(KEY_REG_ID, regId);
            gcmContentJSON.putOpt(KEY_APP_VERSION, appVersion);
            prefs.setObject(KEY_GCM_CONTENT, gcmContentJSON);
            Log.i("Saving regId on app version " + appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static AppPreferences getAppPreferences(Context context) {
        return AppPreferences.getInstance(context);
    }

    /**
     * Stores the sender id in memory and in preferences, so later launches can register without
     * calling this again.
     */
    public static void setSenderId(Context context, String senderId) {
        Notification.senderId = senderId;
        AppPreferences.getInstance(context).setObject(KEY_SENDER_ID, Notification.senderId);
    }

    /**
     * Prefers the in-memory value; reads preferences only while the field is null and caches the
     * result, which may still be null.
     */
    private static String getSenderId (Context context) {
        if (senderId == null)
            senderId = AppPreferences.getInstance(context).getString(KEY_SENDER_ID);

        return senderId;
    }
}
