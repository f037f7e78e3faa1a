/*
 * Reacts to each broadcast it receives by checking whether the Wi-Fi or mobile network is
 * connected. With neither connected it shows a toast through AppError and sends a local
 * CONNECTION_NOT_AVAIBLE broadcast that other parts of the app can register for; with either
 * connected it only logs.
 */
package com.calbevik.whichz.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.calbevik.whichz.R;
import com.calbevik.whichz.util.AppError;

import tr.com.bralabex.kutil.util.Log;

/**
 * Shows an error and broadcasts locally when neither Wi-Fi nor mobile data is connected.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Action string of the local broadcast sent when no connection is found.
     */
    public static final String CONNECTION_NOT_AVAIBLE = "connectionIsNotAvaible";
    public static final String CONNECTION_AVAIBLE = "connectionIsAvaible";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetworkReceiver: " + intent.getAction());
        ConnectivityManager conn =  (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfoWifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device may lack a Wi-Fi or mobile radio, in which case its info is null
        if(!((networkInfoWifi != null && networkInfoWifi.isConnected())
                || (networkInfoMobile != null && networkInfoMobile.isConnected()))) {
            Log.i("Network is not avaible");
            // The String constructor only sets the description, so no token check or logout runs
            // here.
            AppError error = new AppError(context.getString(R.string.error_no_network_connection));
            error.showError();
            Intent i = new Intent(CONNECTION_NOT_AVAIBLE);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        } else {
            Log.i("Network is avaible");
        }
    }
}
