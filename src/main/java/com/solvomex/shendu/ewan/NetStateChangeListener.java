/*
 * Listens for connectivity-change broadcasts and forwards each one to the MainActivity it was
 * registered with. registerReceiver must be used so the context is stored before any broadcast
 * arrives. A context of any other type gets nothing.
 */
package com.solvomex.shendu.ewan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

// 网络状态变化监听
public class NetStateChangeListener extends BroadcastReceiver {
    /**
     * The context passed at registration, which is not always the context onReceive gets.
     */
    private Context context;

    /**
     * Stores the context before registering, so a broadcast that arrives right away already finds
     * it set.
     */
    public static void registerReceiver(Context context, NetStateChangeListener listener) {
        listener.context = context;
        context.registerReceiver(listener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A null listener is ignored, but a listener that was never registered reaches
     * unregisterReceiver as is.
     */
    public static void unregisterReceiver(Context context, NetStateChangeListener listener) {
        if (listener != null) {
            context.unregisterReceiver(listener);
        }
    }

    /**
     * Ignores the intent's contents; every connectivity change triggers the same callback, and the
     * activity checks the new state itself.
     */
    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        // 注册时的 Activity
        if (context instanceof MainActivity) {
            ((MainActivity) context).onNetworkStateChanged();
        }
    }
}
