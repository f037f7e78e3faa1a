package com.calbevik.whichz.connectivity;

import com.calbevik.whichz.util.AppError;

import java.net.URL;

/**
 * Receives the answer of an image upload: the URL where the image is served.
 */
public interface URLRequestCallback {
    void onRequestStart();
    void onRequestComplete(URL result);
    void onRequestError(AppError error);
    void onChangeStatus(int bytesWritten);
}
