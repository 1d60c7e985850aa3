/*
 * Receives messages on the main thread and turns them into MainActivity calls: hiding the web
 * content, or adding a finished download's size to the activity's running total.
 */
package com.solvomex.shendu.ewan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvomex.shendu.ewan.vo.FileTransVerData;

import java.lang.ref.WeakReference;

// 在 UI 线程处理网页关闭及游戏内下载完成的消息
public class ContactHandler extends Handler {
    /**
     * Held weakly so queued messages never keep a finished activity in memory.
     */
    private final WeakReference<MainActivity> activityRef;

    public ContactHandler(MainActivity activity) {
        // Bound to the main looper whatever thread builds the handler, so MainActivity is only
        // called on the UI thread.
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity activity = activityRef.get();
        // The activity may already be collected when a late message arrives; the message is then
        // dropped.
        if (activity == null) {
            return;
        }
        if (msg.what == MainActivity.HIDE_WEB_CONTENT) {
            activity.hideWebView();
        } else if (msg.what == ResManifestManager.DOWNLOAD_COMPLETE) {
            // msg.obj is the FileTransVerData that ResManifestManager.runDownloads sends with
            // DOWNLOAD_COMPLETE.
            activity.addTotalDownSize((FileTransVerData) msg.obj);
        }
    }
}
