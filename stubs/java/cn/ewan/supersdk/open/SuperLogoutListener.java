// Stand-in for the channel SDK (sign-in, billing): answers to SuperPlatform.logout.
package cn.ewan.supersdk.open;

public interface SuperLogoutListener {
    void onGamePopExitDialog();

    void onGameExit();
}
