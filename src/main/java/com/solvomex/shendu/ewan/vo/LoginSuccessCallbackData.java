/*
 * Bean for the account values inside a successful login answer; BridgeTest reads openid and
 * changeAccount from the msg object of the LoginCallback reply. Booleans stay false and strings
 * null until set.
 */
package com.solvomex.shendu.ewan.vo;

/** Account data returned on successful login. */
public class LoginSuccessCallbackData {
    /**
     * BridgeTest expects this to stay the same across repeated login calls and to change only
     * after switchAccount.
     */
    private String openid;
    private String token;
    private String sign;
    private boolean authenticated;
    private String birthday;
    private String areaId;
    /**
     * BridgeTest expects true on a second login made without switching, when the same openid comes
     * back.
     */
    private boolean changeAccount;

    public LoginSuccessCallbackData() {
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public boolean isChangeAccount() {
        return changeAccount;
    }

    public void setChangeAccount(boolean changeAccount) {
        this.changeAccount = changeAccount;
    }
}
