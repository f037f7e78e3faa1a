package com.calbevik.whichz.connectivity;

import com.calbevik.whichz.util.AppError;

import org.json.JSONObject;

/**
 * Receives the answer of a ConnectionManager call that returns a JSON object.
 */
public interface JsonRequestCallback {
    void onRequestStart();
    void onRequestComplete(JSONObject result);
    void onRequestError(AppError error);
    void onChangeStatus(int status);
}
