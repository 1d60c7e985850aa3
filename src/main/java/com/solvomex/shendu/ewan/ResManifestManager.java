/*
 * Keeps two version maps and downloads requested files on one background thread. The first map
 * holds what the server's version JSON lists for each path. The second holds what has been
 * downloaded locally, saved to version/localManifest.json under preloadAbsPath. Callers parse the
 * server JSON and load the local manifest, then call deleteOldFiles to drop stale files.
 * downloadFile queues requests that runDownloads handles in order: each is saved under a versioned
 * name, recorded in the local map, and reported with DOWNLOAD_COMPLETE to the registered Handler.
 * Both maps are guarded by the instance lock, and the two pause flags are volatile so the worker
 * sees changes from other threads.
 */
package com.solvomex.shendu.ewan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvomex.shendu.ewan.utils.FileUtils;
import com.solvomex.shendu.ewan.utils.PackageUtils;
import com.solvomex.shendu.ewan.vo.DownloadFileInfo;
import com.solvomex.shendu.ewan.vo.FileTransVerData;
import com.solvomex.shendu.ewan.vo.FileVerData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

// 资源版本管理：服务器版本配置、本地版本记录及游戏内文件下载
public class ResManifestManager {
    /**
     * Message.what for a finished download; ContactHandler checks for this value.
     */
    public static final int DOWNLOAD_COMPLETE = 2;
    private static final String TAG = "ResManifestManager";
    /**
     * Relative to PackageUtils.preloadAbsPath, which must be set before the manifest is read or
     * written.
     */
    private static final String LOCAL_MANIFEST = "version/localManifest.json";
    private static final ResManifestManager instance = new ResManifestManager();

    /**
     * Path to server version data, in the order the server JSON listed them.
     */
    private final Map<String, FileVerData> serverVerMap = new LinkedHashMap<>();
    /**
     * Path to version string of each file already on disk; this is what gets saved as the local
     * manifest.
     */
    private final Map<String, String> localVerMap = new LinkedHashMap<>();
    /**
     * The last server JSON exactly as received, returned by getVerDatas; "{}" until the first
     * parse.
     */
    private String serverVerJson = "{}";
    /**
     * Weak, so this singleton never keeps the handler, or its activity, alive; completion messages
     * are dropped once it is gone, but the manifest is still saved.
     */
    private WeakReference<Handler> handlerRef = new WeakReference<>(null);
    /**
     * Unbounded queue, so downloadFile never blocks; requests are handled strictly in arrival
     * order by one worker.
     */
    private final LinkedBlockingQueue<DownloadFileInfo> downloadQueue = new LinkedBlockingQueue<>();
    /**
     * Non-null while a worker exists; written only under the instance lock.
     */
    private Thread downloadThread;
    /**
     * Set from other threads; while either flag is true the worker waits before starting its next
     * download.
     */
    private volatile boolean netPause = false;
    private volatile boolean contextPause = false;

    public static ResManifestManager getInstance() {
        return instance;
    }

    public void setWeakRefHandler(Handler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    // "dir/a.json" + ver -> "dir/a_ver.json"
    public String getFileName(String path, String ver) {
        // Only a dot after the last slash counts as an extension: "a.b/c" with "3" gives
        // "a.b/c_3", and "dir/readme" gives "dir/readme_3".
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return path + "_" + ver;
        }
        return path.substring(0, dot) + "_" + ver + path.substring(dot);
    }

    public synchronized void parseServerVersion(String json) {
        // The whole map is replaced, so paths missing from the new JSON stop being known to the
        // server side.
        serverVerMap.clear();
        JSONObject obj = JSON.parseObject(json);
        for (String path : obj.keySet()) {
            serverVerMap.put(path, obj.getObject(path, FileVerData.class));
        }
        serverVerJson = json;
    }

    public synchronized FileVerData getFileServerVersion(String path) {
        return serverVerMap.get(path);
    }

    public synchronized String getVerDatas() {
        return serverVerJson;
    }

    public synchronized void fetchLocalVersion(Context context) {
        localVerMap.clear();
        // A missing or empty manifest leaves the local map empty, so every file counts as not
        // downloaded.
        String content = FileUtils.getInstance().readContent(PackageUtils.preloadAbsPath + LOCAL_MANIFEST);
        if (content != null && !content.isEmpty()) {
            JSONObject obj = JSON.parseObject(content);
            for (String path : obj.keySet()) {
                localVerMap.put(path, obj.getString(path));
            }
        }
    }

    public synchronized String getFileLocalVersion(String path) {
        return localVerMap.get(path);
    }

    /**
     * Changes memory only; the manifest file changes when saveLocalManifest runs.
     */
    public synchronized void putIntoLocalVerMap(FileTransVerData data) {
        localVerMap.put(data.getFilePath(), data.getVer());
    }

    /**
     * Rewrites the whole manifest from the current map each time.
     */
    public synchronized void saveLocalManifest() {
        FileUtils.getInstance().writeContent(JSON.toJSONString(localVerMap), PackageUtils.preloadAbsPath + LOCAL_MANIFEST);
    }

    // 删除服务器配置中已无该版本的本地文件，以便重新下载
    public synchronized void deleteOldFiles() {
        Iterator<Map.Entry<String, String>> iter = localVerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            FileVerData verData = serverVerMap.get(entry.getKey());
            // For example, local "a.json" at "2" while the server lists "3": preload/a_2.json is
            // deleted and the entry dropped. A path the server no longer lists is removed the same
            // way.
            if (verData == null || !entry.getValue().equals(verData.getVer())) {
                FileUtils.getInstance().deleteFile(PackageUtils.preloadAbsPath + getFileName(entry.getKey(), entry.getValue()));
                // Removing through the iterator is what allows deleting entries during the loop.
                iter.remove();
            }
        }
        // Saved even if nothing changed, so the file always matches the map.
        saveLocalManifest();
    }

    /**
     * Both flags hold only the next download back; a transfer already in progress runs to its end.
     */
    public void setNetPause(boolean pause) {
        netPause = pause;
    }

    public void setContextPause(boolean pause) {
        contextPause = pause;
    }

    // 游戏请求下载文件：加入队列，由下载线程依次下载
    public synchronized void downloadFile(DownloadFileInfo info, Context context) {
        // Queued before the thread check, so a new worker finds the request as soon as it starts.
        downloadQueue.add(info);
        // Only one worker at a time; later calls just add to the queue.
        if (downloadThread == null) {
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runDownloads();
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Drops pending requests and interrupts the worker; clearing the field lets the next
     * downloadFile start a fresh thread.
     */
    public synchronized void stopAllThreads() {
        downloadQueue.clear();
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    /**
     * Worker loop: blocks for the next request, waits out any pause, downloads, then records and
     * reports. It ends only through an interrupt raised while waiting in take or sleep.
     */
    private void runDownloads() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // A request taken here is held while paused; stopAllThreads then interrupts the
                // sleep and the request is lost.
                DownloadFileInfo info = downloadQueue.take();
                // Polls every 100 ms instead of waiting for a signal.
                while (netPause || contextPause) {
                    Thread.sleep(100);
                }
                FileTransVerData data = new FileTransVerData();
                data.setFilePath(info.getPath());
                data.setVer(info.getVersion());
                FileVerData serverVer = getFileServerVersion(info.getPath());
                // With no version in the request, the server's version for that path is used.
                if (data.getVer().isEmpty() && serverVer != null) {
                    data.setVer(serverVer.getVer());
                }
                // If neither gives a version, the file is fetched and stored under its plain path,
                // with no version suffix.
                String fileName = data.getVer().isEmpty() ? info.getPath() : getFileName(info.getPath(), data.getVer());
                File file = new File(PackageUtils.preloadAbsPath + fileName);
                if (download(info.getUrl() + fileName, file)) {
                    // The size is cast to int, so files over 2 GB would wrap around.
                    data.setSize((int) file.length());
                    putIntoLocalVerMap(data);
                    // Saved after every file, so completed downloads stay recorded even if the
                    // process dies mid-queue.
                    saveLocalManifest();
                    Handler handler = handlerRef.get();
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, DOWNLOAD_COMPLETE, data));
                    }
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "download thread stopped");
        }
    }

    /**
     * Returns true only when the body was fully written to a temp file and renamed into place.
     * Failures are reported through CrashHandler, and false means nothing was recorded.
     */
    private boolean download(String url, File file) {
        // Streaming into a side file means a broken transfer never leaves a partial file under the
        // real name.
        File temp = new File(file.getAbsolutePath() + ".temp");
        HttpURLConnection connection = null;
        try {
            // Creates the parent directories that the versioned path may need.
            temp.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // A non-200 status is reported with the URL and status code; no body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CrashHandler.getInstance().commitErrorLog("downloadFile: " + url + " " + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // The old copy is removed first so the rename has a free target.
            file.delete();
            return temp.renameTo(file);
        } catch (Exception e) {
            // Timeouts and I/O errors end up here; the partial temp file is removed below.
            CrashHandler.getInstance().commitExceptionLog(e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
