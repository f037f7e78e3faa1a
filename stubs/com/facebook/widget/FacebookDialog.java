// Stand-in for the Facebook SDK 3.x class com.facebook.widget.FacebookDialog (sign-in service):
// only the callback types the app names.
package com.facebook.widget;

import android.os.Bundle;

/**
 * Native Facebook app dialogs. The stand-in opens none; UiLifecycleHelper.onActivityResult takes
 * a Callback for them.
 */
public class FacebookDialog {

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    /**
     * A dialog call waiting for its activity result.
     */
    public static class PendingCall {
    }
}
