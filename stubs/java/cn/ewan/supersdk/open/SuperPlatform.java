// Stand-in for the channel SDK (sign-in, billing): records calls and answers every listener on the UI thread.
package cn.ewan.supersdk.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SuperPlatform {
    private static final String TAG = "SuperPlatform";
    private static SuperPlatform instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> events = new ArrayList<>();
    private final String sdkUUID = UUID.randomUUID().toString();
    private volatile SuperLoginListener loginListener;
    private volatile InitInfo lastInitInfo;
    private volatile PayInfo lastPayInfo;
    private volatile CollectInfo lastCollectInfo;
    private volatile boolean paid;
    private volatile int tpUid;

    public static synchronized SuperPlatform getInstance() {
        if (instance == null) {
            instance = new SuperPlatform();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = new SuperPlatform();
    }

    private void record(String name) {
        synchronized (events) {
            events.add(name);
        }
        Log.i(TAG, name);
    }

    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void onCreate(Activity activity) {
        record("onCreate");
    }

    public void onStart(Activity activity) {
        record("onStart");
    }

    public void onRestart(Activity activity) {
        record("onRestart");
    }

    public void onPause(Activity activity) {
        record("onPause");
    }

    public void onResume(Activity activity) {
        record("onResume");
    }

    public void onStop(Activity activity) {
        record("onStop");
    }

    public void onDestroy(Activity activity) {
        record("onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        record("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
            String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        record("onWindowFocusChanged");
    }

    public void init(Activity activity, final InitInfo info, final SuperInitListener listener) {
        lastInitInfo = info;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (info == null || isEmpty(info.getAppId()) || isEmpty(info.getSignKey())) {
                    listener.onFail("missing app id or sign key");
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    public void login(Activity activity, final SuperLoginListener listener) {
        loginListener = listener;
        final SuperLogin login = newLogin();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(login);
            }
        });
    }

    public void switchAccount(Activity activity) {
        final SuperLoginListener listener = loginListener;
        if (listener == null) {
            Log.w(TAG, "switchAccount without a login listener");
            return;
        }
        final SuperLogin login = newLogin();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSwitchAccountSuccess(login);
            }
        });
    }

    public boolean isHasSwitchAccount() {
        return true;
    }

    public void logout(Activity activity, final SuperLogoutListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGamePopExitDialog();
            }
        });
    }

    public void pay(Activity activity, PayInfo info, final SuperPayListener listener) {
        lastPayInfo = info;
        final boolean ok = paid;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onComplete();
                } else {
                    listener.onFail("unpaid");
                }
            }
        });
    }

    public void collectData(Activity activity, CollectInfo info) {
        lastCollectInfo = info;
    }

    public void exit(Activity activity) {
        record("exit");
    }

    public int getTpUid() {
        return tpUid;
    }

    public String getSdkUUID() {
        return sdkUUID;
    }

    public InitInfo getLastInitInfo() {
        return lastInitInfo;
    }

    public PayInfo getLastPayInfo() {
        return lastPayInfo;
    }

    public CollectInfo getLastCollectInfo() {
        return lastCollectInfo;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setTpUid(int tpUid) {
        this.tpUid = tpUid;
    }

    private static SuperLogin newLogin() {
        String openId = UUID.randomUUID().toString();
        String token = "token-" + openId;
        String sign = Integer.toHexString((openId + token).hashCode());
        return new SuperLogin(openId, token, sign, true, "2000-01-01", "1");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
