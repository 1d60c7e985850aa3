/*
 * Two-method callback for a network request: onSuccess receives the response text and onFail an
 * int error code.
 */
package com.solvomex.shendu.ewan.vo;

/** Callback for network request results. */
public interface NetWorkCallback {
    void onSuccess(String response);

    void onFail(int errorCode);
}
