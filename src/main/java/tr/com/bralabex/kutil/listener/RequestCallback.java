/*
 * Request lifecycle callback: start, typed result, AppError failure, and percent progress.
 */
package tr.com.bralabex.kutil.listener;

import tr.com.bralabex.kutil.model.AppError;

public interface RequestCallback <T> {
    public void onRequestStart();
    public void onRequestComplete(T object);
    public void onRequestError(AppError error);
    public void onChangeStatus(float percent);
}
