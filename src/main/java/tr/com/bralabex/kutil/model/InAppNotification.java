/*
 * Pairs an Intent with text and forwards the pair to one process-wide callback held in a static
 * field. Setting that callback to null turns forwarding off: shareNotification then does nothing
 * and shouldShowAsInAppNotification reports false.
 */
package tr.com.bralabex.kutil.model;

import android.content.Intent;

import tr.com.bralabex.kutil.util.Log;

public class InAppNotification {
    private static InAppNotificationCallBack inAppNotificationCallBack;
    private Intent intent;
    private String content;

    public InAppNotification(Intent intent, String content){
        this.intent = intent;
        this.content = content;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getContent() {
        return content;
    }


    /**
     * Reads the static callback at call time, so a callback set after construction still receives
     * this object.
     */
    public void shareNotification (){
        if (inAppNotificationCallBack != null){
            inAppNotificationCallBack.handleInAppNotification(this);
        }
    }

    public static boolean shouldShowAsInAppNotification(){
        return inAppNotificationCallBack != null;
    }

    public synchronized static void setInAppNotificationCallBack(InAppNotificationCallBack inAppNotificationCallBack) {
        InAppNotification.inAppNotificationCallBack = inAppNotificationCallBack;
        if (inAppNotificationCallBack != null)
            Log.i("InAppNotification registered");
        else
            Log.i("InAppNotification removed");
    }

    public static interface InAppNotificationCallBack {
        public void handleInAppNotification(InAppNotification inAppNotification);
    }
}
