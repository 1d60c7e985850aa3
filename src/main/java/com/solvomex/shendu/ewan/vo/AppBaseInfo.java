/*
 * Pairs an error number with an AppBaseData payload. data stays null when no payload was set, so
 * callers check it before use.
 */
package com.solvomex.shendu.ewan.vo;

/** Base app info response: error code and payload. */
public class AppBaseInfo {
    private int errorno;
    private AppBaseData data;

    public AppBaseInfo() {
    }

    public int getErrorno() {
        return errorno;
    }

    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }

    public AppBaseData getData() {
        return data;
    }

    public void setData(AppBaseData data) {
        this.data = data;
    }
}
