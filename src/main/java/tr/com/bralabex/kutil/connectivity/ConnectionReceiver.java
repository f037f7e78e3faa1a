package tr.com.bralabex.kutil.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import tr.com.bralabex.kutil.util.Log;

/**
 * Kutil Library For Android
 * This receiver MUST BE REGISTERED in the Manifest with an intent filter
 * for the action android.net.conn.CONNECTIVITY_CHANGE.
 */

public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Shared by every receiver instance and created lazily on the first add, so it stays null
     * until a listener registers.
     */
    private static ArrayList <ConnectionListener> listenerList;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Availability counts when either Wi-Fi or mobile reports connected; any other network
        // type is ignored.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnectionAvailable;

        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // A network type the device does not support is reported as null
        if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
            isConnectionAvailable = true;
            Log.i("Network Available " );
        } else {
            isConnectionAvailable = false;
            Log.i("Network not Available");
        }

        // Listeners run on the thread that delivered the broadcast, in registration order.
        callForListeners(isConnectionAvailable);
    }

    /**
     * The same listener added twice is stored twice and notified twice per change.
     */
    public static void addConnectionListener (ConnectionListener connectionListener){
        if (listenerList == null)
            listenerList = new ArrayList<>();
        listenerList.add(connectionListener);
    }

    public static void removeConnectionListener (ConnectionListener connectionListener){
        if (listenerList != null)
            listenerList.remove(connectionListener);
    }

    /**
     * Iterates over a copy, so a listener may remove itself when told.
     */
    private static void callForListeners(boolean isConnectionAvailable) {
        if (listenerList != null && listenerList.size() > 0) {
            for (ConnectionListener connectionListener : new ArrayList<>(listenerList)) {
                connectionListener.onConnectionChanged(isConnectionAvailable);
            }
        }
    }

    public interface ConnectionListener {
        public void onConnectionChanged(boolean isConnectionAvailable);
    }
}
