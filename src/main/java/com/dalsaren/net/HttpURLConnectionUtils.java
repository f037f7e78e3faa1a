/*
 * Helpers for HttpURLConnection: a disconnect that ignores null, and a switch that turns off HTTP
 * keep-alive through the http.keepAlive system property.
 */
package com.dalsaren.net;

import java.net.HttpURLConnection;

public class HttpURLConnectionUtils {

	private HttpURLConnectionUtils() {
		super();
	}
	
	public static void disconnect(final HttpURLConnection httpURLConnection) {
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
	}
	
	public static void avoidConnectionPoolPollution() {
		// Applies only on platform versions older than FROYO; on later versions the property is
		// left untouched.
		if (android.os.Build.VERSION_CODES.FROYO > android.os.Build.VERSION.SDK_INT) {
			System.setProperty("http.keepAlive", "false");
		}
	}

}
