// Stand-in for the channel SDK (sign-in, billing): sign-in and account switch results.
package cn.ewan.supersdk.open;

public interface SuperLoginListener {
    void onLoginSuccess(SuperLogin login);

    void onLoginFail(String errorInfo);

    void onLoginCancel();

    void onSwitchAccountSuccess(SuperLogin login);

    void onNoticeGameToSwitchAccount();
}
