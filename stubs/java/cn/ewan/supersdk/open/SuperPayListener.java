// Stand-in for the channel SDK (sign-in, billing): result of SuperPlatform.pay.
package cn.ewan.supersdk.open;

public interface SuperPayListener {
    void onComplete();

    void onCancel();

    void onFail(String reason);
}
