/*
 * Disconnect helper for an HttpsURLConnection that ignores a null argument.
 */
package com.dalsaren.net;

import javax.net.ssl.HttpsURLConnection;

public class HttpsURLConnectionUtils {

	private HttpsURLConnectionUtils() {
		
	}
	
	public static void disconnect(final HttpsURLConnection httpURLConnection) {
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
	}
	
	
}
