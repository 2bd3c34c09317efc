/*
 * Outcome callback for MARHttp.postRequest, always called on the main thread.
 */
package com.torlavio.sdk.http;

public interface HttpListener {
    void onSuccess(String result);

    void onFail();
}
