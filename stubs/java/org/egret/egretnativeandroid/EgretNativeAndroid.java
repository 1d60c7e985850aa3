// Stand-in for the game engine: keeps the url, the native interfaces and every message sent to the game.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";
    private static volatile EgretNativeAndroid current;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean enableGLBatch;
        public long loadingTimeout;
        public boolean immersiveMode;
        public String preloadPath;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private FrameLayout rootFrameLayout;
    private String url;
    private volatile boolean paused;
    private volatile boolean exited;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    public static EgretNativeAndroid getCurrent() {
        return current;
    }

    /**
     * This stub always returns true, while Egret's engine checks that the device supports the
     * OpenGL ES version it needs.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    /**
     * This stub only stores the url and makes an empty layout; Egret's engine loads and runs the
     * game from it.
     */
    public boolean initialize(String url) {
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        Log.i(TAG, "engine started on " + url);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public synchronized void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /**
     * This stub only records the message for lastValue and callCount, while Egret's engine
     * delivers it to the game's script side.
     */
    public synchronized void callExternalInterface(String name, String value) {
        names.add(name);
        values.add(value);
        Log.i(TAG, "callExternalInterface " + name + ": " + value);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean hasExited() {
        return exited;
    }

    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback;
        synchronized (this) {
            callback = interfaces.get(name);
        }
        if (callback == null) {
            throw new IllegalStateException("no external interface set for " + name);
        }
        callback.callback(message);
    }

    public synchronized String lastValue(String name) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equals(name)) {
                return values.get(i);
            }
        }
        return null;
    }

    public synchronized List<String> calledNames() {
        return new ArrayList<>(names);
    }

    public synchronized int callCount(String name) {
        int count = 0;
        for (String n : names) {
            if (n.equals(name)) {
                count++;
            }
        }
        return count;
    }
}
