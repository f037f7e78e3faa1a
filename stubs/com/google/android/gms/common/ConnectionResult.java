// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: plain
// replacement with the result code the app uses.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
