/*
 * Wraps a status code and a LoginSuccessCallbackData under msg, matching the LoginCallback reply
 * in which BridgeTest expects status 1 and reads msg.openid.
 */
package com.solvomex.shendu.ewan.vo;

/** Successful login callback with status and account data. */
public class LoginSuccessCallbackParam {
    private int status;
    private LoginSuccessCallbackData msg;

    public LoginSuccessCallbackParam() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LoginSuccessCallbackData getMsg() {
        return msg;
    }

    public void setMsg(LoginSuccessCallbackData msg) {
        this.msg = msg;
    }
}
