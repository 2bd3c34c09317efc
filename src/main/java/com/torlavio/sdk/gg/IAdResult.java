/*
 * Receiver that MARSDK.onAdResult hands each result code and event to.
 */
package com.torlavio.sdk.gg;

public interface IAdResult {
    void onAdResult(int code, AdEvent adEvent);
}
