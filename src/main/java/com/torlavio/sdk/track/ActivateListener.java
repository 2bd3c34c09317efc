/*
 * Activation outcome: a success flag plus data text, which the tests read as JSON on success and
 * as an error message or null on failure.
 */
package com.torlavio.sdk.track;

public interface ActivateListener {
    void onActivateResult(boolean success, String data);
}
