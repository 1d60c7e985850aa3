// Stand-in for the channel SDK (sign-in, billing): result of SuperPlatform.init.
package cn.ewan.supersdk.open;

public interface SuperInitListener {
    void onSuccess();

    void onFail(String error);
}
