/*
 * Callbacks for one API call: start, typed data, or error status.
 */
package com.evmetia.sdk.sync;

public interface ApiResultListener<T> {
    void onStarted();
    void onSuccess(T data);
    void onError(int statusCode);
}
