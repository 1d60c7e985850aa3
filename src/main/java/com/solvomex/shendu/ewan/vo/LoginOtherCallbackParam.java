/*
 * Bean with an int status and a text msg: the same status/msg shape as LoginSuccessCallbackParam,
 * but here msg is a plain string rather than account data.
 */
package com.solvomex.shendu.ewan.vo;

/** Login callback result with status and message. */
public class LoginOtherCallbackParam {
    private int status;
    private String msg;

    public LoginOtherCallbackParam() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
