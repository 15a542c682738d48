/*
 * Callback pair for a request: the JSON reply text on success, or a bare failure signal.
 */
package com.core;

public interface ResponseCallback {
    void responseSuccess(String json);

    void responseFail();
}
