/*
 * Runs the game launcher. On first launch it shows a bundled privacy page, then fetches base
 * configuration, initializes the channel SDK, syncs game resources against a server manifest, and
 * finally embeds the game engine in the view tree. Control moves as a chain of callbacks:
 * startGame, fetchBaseInfo, initSdk, checkVersion, getVersionData, getDownloadFileList,
 * downloadGameRes, enterGame, showGame. On a network failure, showReconnectDialog restarts the
 * chain from fetchBaseInfo. Once the engine exists, setExternalInterfaces registers named string
 * bridges for login, payment, downloads, cache management and server switching. Shared state lives
 * in fields such as verData, needDownloadFiles and serverInfo, and in static PackageUtils fields;
 * the init flag guards every call into the engine.
 */
package com.solvomex.shendu.ewan;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperInitListener;
import cn.ewan.supersdk.open.SuperLogin;
import cn.ewan.supersdk.open.SuperLoginListener;
import cn.ewan.supersdk.open.SuperLogoutListener;
import cn.ewan.supersdk.open.SuperPayListener;
import cn.ewan.supersdk.open.SuperPlatform;

import com.alibaba.fastjson.JSON;
import com.solvomex.shendu.ewan.utils.DeviceUtil;
import com.solvomex.shendu.ewan.utils.FileUtils;
import com.solvomex.shendu.ewan.utils.NetWork;
import com.solvomex.shendu.ewan.utils.PackageUtils;
import com.solvomex.shendu.ewan.vo.AppBaseData;
import com.solvomex.shendu.ewan.vo.AppBaseInfo;
import com.solvomex.shendu.ewan.vo.AppInfo;
import com.solvomex.shendu.ewan.vo.CollectDataInfo;
import com.solvomex.shendu.ewan.vo.DownloadFileInfo;
import com.solvomex.shendu.ewan.vo.FileTransVerData;
import com.solvomex.shendu.ewan.vo.FileVerData;
import com.solvomex.shendu.ewan.vo.LoginOtherCallbackParam;
import com.solvomex.shendu.ewan.vo.LoginSuccessCallbackData;
import com.solvomex.shendu.ewan.vo.LoginSuccessCallbackParam;
import com.solvomex.shendu.ewan.vo.NetWorkCallback;
import com.solvomex.shendu.ewan.vo.ServerInfo;
import com.solvomex.shendu.ewan.vo.UserActionInfo;
import com.solvomex.shendu.ewan.vo.UserSysInfo;
import com.solvomex.shendu.ewan.vo.WebContentParam;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * One activity owns both the pre-game screens and the running engine. Every lifecycle and result
 * callback is forwarded to SuperPlatform, so the SDK sees each state change whether or not the
 * engine is up.
 */
public class MainActivity extends Activity
{
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    private RotationLoadingView loading;
    private LinearLayout editVersionLayout;
    private FrameLayout mLayout;
    private FrameLayout mWebContent;
    private WebView webView;
    /**
     * Running byte total reported to the game as downloadedSize. It grows only while init is true
     * and is not reset anywhere here, so it accumulates across engine restarts.
     */
    private int totalDownSize = 0;
    private int totalSize = 0;
    /**
     * Constant copied into the system info JSON that getSysInfo returns to the game.
     */
    private static final byte ABServerMode = 1;
    /**
     * Resource version and checksum saved by the last showGame, reloaded from the userData
     * preferences in checkVersion. They are 0 and an empty string when nothing has been saved yet.
     */
    private int lastServerVer = 0;
    private String lastCrcCheck = "";
    /**
     * 0 normally; 1 after the activity was opened from the game center intent. The value goes into
     * the game start URL as privilegeFlag, is answered by queryPrivilege, and can be overwritten
     * by modifyPrivilege.
     */
    private int privilege = 0;
    /**
     * True only between a successful nativeAndroid.initialize and the next restartApp. Lifecycle,
     * back press, download and network callbacks check it before touching the engine, because
     * outside that window nativeAndroid is null or not running.
     */
    private boolean init = false;

    /**
     * Base info parsed in fetchBaseInfo. Later steps read its resource version, package checksum,
     * game URL and is_show flag, so it must be set before initSdk continues the chain.
     */
    private AppBaseData verData;
    /**
     * Cached SDK login. When it is non-null, login() replays it instead of opening the SDK;
     * switchAccount and the SDK switch notice clear it to force a fresh login.
     */
    private SuperLogin loginInfo;

    /**
     * Number of automatic extra download passes allowed before the user is asked whether to retry
     * (see downloadGameRes).
     */
    private static final int MAX_RETRY_COUNT = 3;

    public static final int HIDE_WEB_CONTENT = 1;
    /**
     * Created in startGame and also handed to ResManifestManager; LocalJavascriptObj sends
     * HIDE_WEB_CONTENT messages to it.
     */
    private Handler handler;

    // 游戏启动前启动界面
    FrameLayout beforeGameLayout = null;
    private ProgressBar proBar;
    private TextView proText;
    private boolean isSdkInit = false;
    /**
     * Set to <files dir>/game/ in initPreloadPath. It is used for the engine's preload storage and
     * as the prefix of PackageUtils.preloadAbsPath.
     */
    private String preloadPath;
    /**
     * Server the game asked to enter whose resource version differed from the installed one. It
     * survives restartApp so that checkVersion syncs to that server's version. After the restart,
     * getDirectEnterServer hands it to the game once and clears it.
     */
    private ServerInfo serverInfo = null;
    /**
     * Version and checksum currently being synced. They become lastServerVer and lastCrcCheck only
     * when showGame persists them, so an update that never reaches showGame leaves the previously
     * saved pair untouched.
     */
    private int lastTmpUpdateVer = 0;
    private String lastTmpUpdateCrcCheck = null;
    /**
     * Files still missing for the target version. getDownloadFileList fills it from the network
     * callback, and the download thread removes each entry once the file is stored, so an empty
     * list after a pass means the update is complete.
     */
    private ArrayList<FileTransVerData> needDownloadFiles = new ArrayList<>();
    /**
     * Counts download passes that ended with files still pending. Only the retry dialog resets it
     * to 0.
     */
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The SDK receives onCreate before anything else. checkStartFromGameCenter runs while
        // nativeAndroid is still null, so at this point it can only record privilege for the later
        // game URL.
        SuperPlatform.getInstance().onCreate(this);

        checkStartFromGameCenter(getIntent());

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(attributes);

        getSharedPreferences("userData", MODE_PRIVATE);

        setContentView(R.layout.activity_before_game);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PackageUtils.init(this);
        // hasEnter is written by onBtnAgree. Once it is true, later launches skip the privacy page
        // and go straight to startGame.
        if (getSharedPreferences("userData", MODE_PRIVATE).getBoolean("hasEnter", false)) startGame();
        else showPrivacy();
    }

    /**
     * Starts this activity with the app id, sign key, packet id and debug mode as extras under the
     * PackageUtils key names; debugMode travels as an int extra.
     */
    public static void start(Context context, String appId, String signKey, String packetId, int debugMode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(PackageUtils.EXTRA_APP_ID, appId);
        intent.putExtra(PackageUtils.EXTRA_SIGN_KEY, signKey);
        intent.putExtra(PackageUtils.EXTRA_PACKET_ID, packetId);
        intent.putExtra(PackageUtils.EXTRA_DEBUG_MODE, debugMode);
        context.startActivity(intent);
    }

    /**
     * Called from privacy page JavaScript through the mainActivity bridge, which runs off the UI
     * thread, hence runOnUiThread. It replaces the whole content view with the agreement layout
     * and loads the agreement page, passing the channel id from getTpUid as cid. Its back button
     * rebuilds the privacy page.
     */
    @JavascriptInterface
    public void showUserAgreement() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_for_agree);
                WebView webView = findViewById(R.id.agreeWebView);
                webView.loadUrl(String.format("http://agreement.example/api/getUserAgreement?pf=%s&cid=%d", "A_LIANY", getTpUid()));
                Button btnBack = findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPrivacy();
                    }
                });
            }
        });
    }

    /**
     * Same flow as showUserAgreement, but loads the privacy policy page. Back again returns to
     * showPrivacy.
     */
    @JavascriptInterface
    public void showUserPrivacy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_for_agree);
                WebView webView = findViewById(R.id.agreeWebView);
                webView.loadUrl(String.format("http://agreement.example/api/getPrivacyPolicy?pf=%s&cid=%d", "A_LIANY", getTpUid()));
                Button btnBack = findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPrivacy();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void onBtnAgree() {
        // commit() writes hasEnter synchronously on the bridge thread, so the flag is stored
        // before startGame is queued on the UI thread.
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        userData.edit().putBoolean("hasEnter", true).commit();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startGame();
            }
        });
    }

    @JavascriptInterface
    public void onBtnDisAgree() {
        // Declining ends the app: exitGame finishes the activity and kills the process.
        exitGame();
    }

    private void showPrivacy() {
        // Shows the bundled page with JavaScript enabled and this activity exposed as
        // mainActivity. That bridge is how the page reaches showUserAgreement, showUserPrivacy,
        // onBtnAgree and onBtnDisAgree. Each setContentView replaces whatever agreement screen was
        // shown before.
        setContentView(R.layout.activity_privacy);
        WebView webView = findViewById(R.id.agreeWebView);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setAppCacheEnabled(false);

        webView.loadUrl("file:///android_asset/privacy.html");
        webView.addJavascriptInterface(this, "mainActivity");
    }

    private void startGame() {
        // Crash reporting is set up only once the user has agreed, so nothing is initialized while
        // the privacy page is showing.
        CrashHandler.getInstance().init(getApplication());
        CrashHandler.getInstance().setDefaultUnCachExceptionHandler();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        initPreloadPath();
        // showBeforeGameView must run before hideProgress and the editVersionLayout call, because
        // it is where proBar, proText and editVersionLayout are looked up. Reversing the order
        // would dereference null fields.
        showBeforeGameView();
        hideProgress();
        loading = findViewById(R.id.loading_game);
        loading.startRotationAnimation();
        editVersionLayout.setVisibility(View.INVISIBLE);
        // Only starts an asynchronous request. The handler and the network listener below are set
        // up while it is in flight.
        getBaseInfo();
        handler = new ContactHandler(this);
        ResManifestManager.getInstance().setWeakRefHandler(handler);

        listener = new NetStateChangeListener();
        NetStateChangeListener.registerReceiver(this, listener);
    }

    private void getBaseInfo() {
        // Entry point of the startup chain. restartApp re-enters the chain here after tearing the
        // engine down.
        fetchBaseInfo();
    }

    private void showGame() {
        // Persists the pair just synced so the next checkVersion starts from it, then clears it.
        // This also happens when no download was needed, because getVersionData still set the
        // pending pair.
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        userData.edit().putInt("lastServerVer", lastTmpUpdateVer).commit();
        userData.edit().putString("lastCrcCheck", lastTmpUpdateCrcCheck).commit();
        lastTmpUpdateVer = 0;
        lastTmpUpdateCrcCheck = null;

        nativeAndroid = new EgretNativeAndroid(this);

        // On a device without GL ES support this returns early, leaving init false and the launch
        // overlay on screen.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.enableGLBatch = false;
        nativeAndroid.config.loadingTimeout = 30;
        nativeAndroid.config.immersiveMode = true;

        nativeAndroid.config.preloadPath = preloadPath;
        UserActionLog.commitUserAction(this, UserActionType.LoadEngine);
        // If the server manifest lists index.html, the entry page is requested under the versioned
        // name from ResManifestManager.getFileName; otherwise the plain name is used.
        FileVerData verData = ResManifestManager.getInstance().getFileServerVersion("index.html");
        String indexPath = "index.html";
        if (verData!= null) {
            indexPath = ResManifestManager.getInstance().getFileName(indexPath, verData.getVer());
        }
        int hasSwitchAccount = SuperPlatform.getInstance().isHasSwitchAccount() ? 1 : 0;
        // Example: with game root R, platform P, account switching supported and privilege 1, the
        // URL is R + index.html?pf=P&hasSwitchAccount=1&privilegeFlag=1&isNative=1&v=<random>. The
        // random v gives every start a distinct URL.
        String url = PackageUtils.gameRootUrl + indexPath + "?pf=" + PackageUtils.platform
                + "&hasSwitchAccount=" + hasSwitchAccount + "&privilegeFlag=" + privilege
                + "&isNative=1&v=" + Math.random();
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this,"Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
            init = true;

        View gameView = nativeAndroid.getRootFrameLayout();
        FrameLayout mainLayout = findViewById(android.R.id.content);
        // Index 1 places the engine view after the base content but before the launch overlay
        // added in startGame. The overlay therefore keeps drawing above the game until it is
        // hidden.
        mainLayout.addView(gameView, 1);
        this.mLayout = (FrameLayout) gameView;
        //为客户端增加调用接口
        setExternalInterfaces();
        // The overlay stays up after startup. The game hides it by sending showBeforeGameView with
        // "0" or by calling login.
        showBeforeGameView();
    }

    private void enterGameServer(ServerInfo serverInfo) {
        // 如果客户端没有填入服务器版本号和包校验码，就以基础信息中的资源版本和包校验码为准
        if (serverInfo.getVersion() == 0) {
            serverInfo.setVersion(verData.getResVerCode());
            serverInfo.setCheck_code(verData.getCheck_package());
        }
        // Example: installed version 20 and the server reports 22. serverInfo is kept, restartApp
        // reruns the chain, checkVersion syncs to 22, and after showGame the game fetches the
        // server through getDirectEnterServer. A server reporting 20 goes straight to the engine.
        if (serverInfo.getVersion() != PackageUtils.RES_VERSION_CODE) {
            this.serverInfo = serverInfo;
            restartApp();
        }
        else {
            nativeAndroid.callExternalInterface("enterGameServer", JSON.toJSONString(serverInfo));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SuperPlatform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SuperPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SuperPlatform.getInstance().onPause(this);
        // Engine pause is guarded by init. ResManifestManager is told the pause state either way,
        // even before the engine exists.
        if (null != nativeAndroid && init) {
            nativeAndroid.pause();
        }
        ResManifestManager.getInstance().setContextPause(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SuperPlatform.getInstance().onResume(this);
        if (null != nativeAndroid && init) {
            nativeAndroid.resume();
        }
        ResManifestManager.getInstance().setContextPause(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SuperPlatform.getInstance().onStop(this);
    }

    private void setExternalInterfaces() {
        // 登陆
        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "客户端请求sdk登录:" + s);
                login();
            }
        });
        //支付
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "客户端请求支付:" + s);
                pay(s);
            }
        });
        //上报数据
        nativeAndroid.setExternalInterface("collectData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "客户端请求上报数据:" + s);
                collectData(s);
            }
        });
        //切换账号
        nativeAndroid.setExternalInterface("switchAccount", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "客户端请求切换账号");
                switchAccount();
            }
        });
        //退出游戏
        nativeAndroid.setExternalInterface("exitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "退出游戏");
                exitGame();
            }
        });
        //返回渠道ID
        nativeAndroid.setExternalInterface("tpUid", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                Log.d(TAG, "获取渠道ID");
                // Reply is the channel id as decimal text.
                String uidStr = "" + getTpUid();
                nativeAndroid.callExternalInterface("tpUid", uidStr);
            }
        });
        // webview控制
        nativeAndroid.setExternalInterface("webContent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Expects JSON with url, width and height. The overlay's web view is sized in
                // pixels from these values.
                WebContentParam param = JSON.parseObject(s, WebContentParam.class);
                showWebView(param.getUrl(), param.getWidth(), param.getHeight());
            }
        });
        // 获取系统信息
        nativeAndroid.setExternalInterface("sysInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                String str = getSysInfo();
                nativeAndroid.callExternalInterface("sysInfo", str);
            }
        });
        // 上报用户状态
        nativeAndroid.setExternalInterface("commitUserAction", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                UserActionInfo info = JSON.parseObject(s, UserActionInfo.class);
                UserActionLog.commitUserAction(MainActivity.this, info.getType(), info.getOpenId(), info.getServerId());
            }
        });
        // 修改启动界面可见性
        nativeAndroid.setExternalInterface("showBeforeGameView", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Only the exact string "0" hides the overlay. Any other value, including an empty
                // string, shows it; a null argument throws here.
                if (s.equals("0")) {
                    hideBeforeGameView();
                }
                else {
                    showBeforeGameView();
                }
            }
        });
        // 获取应用信息
        nativeAndroid.setExternalInterface("getAppInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Reply is JSON with the app id, packet id and sign key. The latter two are
                // concatenated with "" so they are sent as text.
                AppInfo info = new AppInfo();
                info.setAppId(PackageUtils.getAppId(MainActivity.this));
                info.setPacketId(PackageUtils.getPacketId(MainActivity.this) + "");
                info.setSignKey(PackageUtils.getSignKey(MainActivity.this) + "");
                nativeAndroid.callExternalInterface("getAppInfo", JSON.toJSONString(info));
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get onState message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Native get onError message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Native get onJSError message: " + message;
                Log.e(TAG, msg);
                // Script errors are also sent to CrashHandler as error logs, whereas onState and
                // onError are only written to the log.
                CrashHandler.getInstance().commitErrorLog(msg);
            }
        });
        // 下载文件
        nativeAndroid.setExternalInterface("downloadFile", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                DownloadFileInfo info = JSON.parseObject(s, DownloadFileInfo.class);
                // An empty url falls back to the game root and a null version becomes an empty
                // string. The request then goes to ResManifestManager together with this activity.
                if (info.getUrl().isEmpty()) {
                    info.setUrl(PackageUtils.gameRootUrl);
                }
                if (info.getVersion()== null) {
                    info.setVersion("");
                }
                ResManifestManager.getInstance().downloadFile(info, MainActivity.this);
            }
        });
        // 开始下载线程
        nativeAndroid.setExternalInterface("startDownloadThread", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {

            }
        });
        // 获取版本配置信息
        nativeAndroid.setExternalInterface("getVersionInfos", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Reply is whatever ResManifestManager.getVerDatas returns, passed through
                // unchanged.
                nativeAndroid.callExternalInterface("getVersionInfos", ResManifestManager.getInstance().getVerDatas());
            }
        });
        // app的地址信息
        nativeAndroid.setExternalInterface("getAppUrls", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Returns the raw base info response that fetchBaseInfo stored.
                nativeAndroid.callExternalInterface("getAppUrls", PackageUtils.appUrls);
            }
        });
        // 重新开始游戏
        nativeAndroid.setExternalInterface("restartApp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                restartApp();
            }
        });
        // 拷贝名称
        nativeAndroid.setExternalInterface("copyName", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Puts the text on the clipboard under the label "name" and replies with an empty
                // string as an acknowledgement.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("name", s));
                nativeAndroid.callExternalInterface("copyName", "");
            }
        });
        // 获取当前网络状态
        nativeAndroid.setExternalInterface("getNetworkState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                nativeAndroid.callExternalInterface("getNetworkState", DeviceUtil.getNetworkType(MainActivity.this));
            }
        });
        //控制网下载是否暂停
        nativeAndroid.setExternalInterface("setNetDownPause", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // "1" pauses ResManifestManager downloads; any other value resumes them.
                if (s.equals("1")) {
                    ResManifestManager.getInstance().setNetPause(true);
                }
                else {
                    ResManifestManager.getInstance().setNetPause(false);
                }
            }
        });
        // 请求删除缓存
        nativeAndroid.setExternalInterface("clearCache", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Downloads are paused around the deletion so ResManifestManager is not writing
                // into folders being removed. The deletion covers everything under the app files
                // dir, including the game folder.
                ResManifestManager.getInstance().setNetPause(true);
                FileUtils.getInstance().deleteFolderRecur(getFilesDir().getAbsolutePath());
                ResManifestManager.getInstance().setNetPause(false);
            }
        });
        // 删除某一个文件
        nativeAndroid.setExternalInterface("deleteFile", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResManifestManager.getInstance().setNetPause(true);
                // The path is relative to PackageUtils.preloadAbsPath, so "a/b.png" removes
                // preloadAbsPath + "a/b.png". Downloads are paused for the duration, as in
                // clearCache.
                FileUtils.getInstance().deleteFile(PackageUtils.preloadAbsPath + s);
                ResManifestManager.getInstance().setNetPause(false);
            }
        });
        // 删除某一个文件夹
        nativeAndroid.setExternalInterface("deleteFolder", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                ResManifestManager.getInstance().setNetPause(true);
                FileUtils.getInstance().deleteFolderRecur(PackageUtils.preloadAbsPath + s);
                ResManifestManager.getInstance().setNetPause(false);
            }
        });
        // 获取引擎侧调用的直接进入游戏参数
        nativeAndroid.setExternalInterface("getDirectEnterServer", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // One-shot: it replies with the pending server as JSON, or an empty string, then
                // clears it, so a second query gets an empty string.
                nativeAndroid.callExternalInterface("getDirectEnterServer", serverInfo == null ? "" : JSON.toJSONString(serverInfo));
                serverInfo = null;
            }
        });
        // 进入游戏服务器
        nativeAndroid.setExternalInterface("enterGameServer", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                if (s == null) return;
                ServerInfo info = JSON.parseObject(s, ServerInfo.class);
                enterGameServer(info);
            }
        });
        // 获取用户信息
        nativeAndroid.setExternalInterface("getUserInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Same fields as the login reply, but changeAccount is always false. It requires a
                // completed login, because loginInfo is dereferenced without a check.
                LoginSuccessCallbackData data = new LoginSuccessCallbackData();
                data.setOpenid(loginInfo.getOpenId());
                data.setToken(loginInfo.getToken());
                data.setSign(loginInfo.getSign());
                data.setAuthenticated(loginInfo.isAuthenticated());
                data.setBirthday(loginInfo.getBirthday());
                data.setAreaId(loginInfo.getAreaId());
                data.setChangeAccount(false);
                String jsonStr = JSON.toJSONString(data);
                nativeAndroid.callExternalInterface("getUserInfo", jsonStr);
            }
        });
        // 打开vivo游戏中心
        nativeAndroid.setExternalInterface("openGameCenter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Ignored on every channel except Channel.Vivo.
                if (getTpUid() != Channel.Vivo) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String pkgName = getPackageName();
                // Deep link carrying this package name both as pkgName and inside the t_from
                // value.
                String uri = String.format("vivogame://game.vivo.com/openjump?j_type=1&pkgName=%s&t_from=Privilege_%s", pkgName,pkgName);
                Log.d(TAG, "包名:" + pkgName + "\n链接url：" + uri);
                intent.setData(Uri.parse(uri));
                // 拉活起始uri
                intent.putExtra("privilege_start_uri", String.format("game://%s", pkgName));
                startActivity(intent);
            }
        });
        nativeAndroid.setExternalInterface("queryPrivilege", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // Reply is privilege as decimal text.
                nativeAndroid.callExternalInterface("queryPrivilege", "" + privilege);
            }
        });
        nativeAndroid.setExternalInterface("modifyPrivilege", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {
                // The argument must be integer text; anything else throws NumberFormatException
                // inside the callback before the reply. The reply "1" acknowledges the change.
                privilege = Integer.parseInt( s);
                nativeAndroid.callExternalInterface("modifyPrivilege", "" + 1);
            }
        });
    }

    private int getTpUid() {
        // Channel id reported by the SDK. It is compared with Channel.Vivo and sent as cid in the
        // agreement URLs.
        return SuperPlatform.getInstance().getTpUid();
    }
    public void checkStartFromGameCenter(Intent intent) {

        // Acts only on the Channel.Vivo channel, and only when the intent's fromPackage extra
        // names the game center package. It sets privilege to 1 and, if the engine already exists
        // (the onNewIntent path), announces it with startPrivilege. Nothing here resets privilege
        // to 0, so a later ordinary intent leaves it unchanged.
        if (intent != null && getTpUid() == Channel.Vivo) {
            String fromPackage = intent.getStringExtra("fromPackage");
            if ("com.vivo.game".equals(fromPackage)) {
                Log.d(TAG, "从Vivo游戏中心打开，启动特权");
                privilege = 1;
                if (nativeAndroid != null) {
                    nativeAndroid.callExternalInterface("startPrivilege", "" + privilege);
                }
                return;
            }
        }
        Log.d(TAG, "不是从游戏中心打开，无任何操作");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        SuperPlatform.getInstance().onDestroy(this);
        // Unregisters the receiver registered in startGame.
        NetStateChangeListener.unregisterReceiver(this, listener);

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SuperPlatform.getInstance().onNewIntent(this, intent);
        checkStartFromGameCenter(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SuperPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SuperPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SuperPlatform.getInstance().onWindowFocusChanged(hasFocus);
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly. Before the engine is
        // up, back does nothing; afterwards the SDK exit flow decides.
        if (init) {
            showExitDialog();
        }

    }
    // 请求sdk登录
    public void login() {
        // Logging the start and hiding the overlay happen on every call, even when a cached login
        // is replayed.
        UserActionLog.commitUserAction(this, UserActionType.SdkLoginStart);
        hideBeforeGameView();
        if (loginInfo == null) {
            // With no cached login the SDK shows its own flow. Results reach the game as
            // LoginCallback JSON with status 1 on success, 0 with the error message on failure,
            // and 2 on cancel.
            SuperPlatform.getInstance().login(this, new SuperLoginListener() {
                @Override
                public void onLoginSuccess(SuperLogin login) {
                    UserActionLog.commitUserAction(MainActivity.this, UserActionType.SdkLoginEnd, login.getOpenId());
                    loginInfo = login;
                    onNativeLoginSuccess(false);
                }

                @Override
                public void onLoginFail(String errorInfo) {
                    LoginOtherCallbackParam param = new LoginOtherCallbackParam();
                    param.setStatus(0);
                    param.setMsg(errorInfo);
                    String sessionJson = JSON.toJSONString(param);
                    nativeAndroid.callExternalInterface("LoginCallback", sessionJson);
                }

                @Override
                public void onLoginCancel() {
                    LoginOtherCallbackParam param = new LoginOtherCallbackParam();
                    param.setStatus(2);
                    param.setMsg("");
                    String sessionJson = JSON.toJSONString(param);
                    nativeAndroid.callExternalInterface("LoginCallback", sessionJson);
                }

                @Override
                public void onSwitchAccountSuccess(SuperLogin login) {
                    // Only the cache is updated and the game is notified. The new credentials
                    // reach the game on its next login call, through the cached branch with
                    // changeAccount true.
                    loginInfo = login;
                    nativeAndroid.callExternalInterface("switchAccountSuccess", "");
                }

                @Override
                public void onNoticeGameToSwitchAccount() {
                    // Clearing the cache makes the next login call go through the SDK again.
                    loginInfo = null;
                    nativeAndroid.callExternalInterface("switchAccount", "");
                }
            });
        }
        else {
            //使用原有的token
            onNativeLoginSuccess(true);
        }
    }

    private void onNativeLoginSuccess(boolean changeAccount) {
        // Builds the status 1 LoginCallback from loginInfo, which must be non-null. changeAccount
        // is false after a fresh SDK login and true when the cached login is replayed.
        LoginSuccessCallbackParam param = new LoginSuccessCallbackParam();
        param.setStatus(1);
        LoginSuccessCallbackData msg = new LoginSuccessCallbackData();
        param.setMsg(msg);
        msg.setOpenid(loginInfo.getOpenId());
        msg.setToken(loginInfo.getToken());
        msg.setSign(loginInfo.getSign());
        msg.setAuthenticated(loginInfo.isAuthenticated());
        msg.setBirthday(loginInfo.getBirthday());
        msg.setAreaId(loginInfo.getAreaId());
        msg.setChangeAccount(changeAccount);
        String sessionJson = JSON.toJSONString(param);
        nativeAndroid.callExternalInterface("LoginCallback", sessionJson);
    }

    public void pay(String orderJson) {
        // Converts the game's order JSON into PayInfo. The full order string is kept, and its
        // third |-separated field becomes the product id: "x|y|P100|z" gives P100. An order with
        // fewer than three fields throws ArrayIndexOutOfBoundsException before the SDK is called.
        PlatformPayInfo payInfo = JSON.parseObject(orderJson, PlatformPayInfo.class);
        PayInfo info = new PayInfo();
        info.setPrice(payInfo.getPrice());
        // 订单以|分隔，第三段为商品ID
        info.setProductId(payInfo.getOrder().split("\\|")[2]);
        info.setServerId(payInfo.getServerId());
        info.setProductName(payInfo.getProductName());
        info.setProductNumber(payInfo.getProductNumber());
        info.setOrder(payInfo.getOrder());

        SuperPlatform.getInstance().pay(MainActivity.this, info, new SuperPayListener() {
            @Override
            public void onComplete() {
                // PayCallback codes: "0" complete, "2" cancel, "1" fail. The failure reason is
                // only logged.
                nativeAndroid.callExternalInterface("PayCallback", "0");
            }

            @Override
            public void onCancel() {
                nativeAndroid.callExternalInterface("PayCallback", "2");
            }

            @Override
            public void onFail(String reason) {
                Log.w(TAG, "支付失败原因：" + reason);
                nativeAndroid.callExternalInterface("PayCallback", "1");
            }
        });
    }

    public void collectData(String dataJson) {
        CollectDataInfo collectDataInfo = JSON.parseObject(dataJson, CollectDataInfo.class);
        // Fields map positionally onto the CollectInfo constructor, in the order data type,
        // server, role and extend; the last argument is always null.
        final CollectInfo collectInfo = new CollectInfo(
                collectDataInfo.getDataType(),
                collectDataInfo.getServerId(),
                collectDataInfo.getServerName(),
                collectDataInfo.getRoleId(),
                collectDataInfo.getRoleName(),
                collectDataInfo.getRoleLevel(),
                collectDataInfo.getExtend(),
                null
        );
        SuperPlatform.getInstance().collectData(MainActivity.this, collectInfo);
    }

    public void showExitDialog() {
        // The SDK decides the exit UI. onGamePopExitDialog hands the exit prompt to the game when
        // the engine is running; onGameExit ends the app at once.
        SuperPlatform.getInstance().logout(MainActivity.this, new SuperLogoutListener() {

            @Override
            public void onGamePopExitDialog() {
                if (init) {
                    nativeAndroid.callExternalInterface("exitGame", "");
                }
            }

            @Override
            public void onGameExit() {
                exitGame();
            }
        });
    }

    public void switchAccount() {
        // Runs only where the SDK supports switching. Clearing loginInfo first means any login
        // call during the switch goes to the SDK rather than replaying the old account.
        if (SuperPlatform.getInstance().isHasSwitchAccount()) {
            loginInfo = null;
            SuperPlatform.getInstance().switchAccount(MainActivity.this);
        }
    }

    public void exitGame() {
        // The engine exits only if it was initialized. After finish() the process is killed
        // immediately.
        SuperPlatform.getInstance().exit(this);
        if (null != nativeAndroid && init) {
            nativeAndroid.exitGame();
        }

        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public class LocalJavascriptObj {
        @JavascriptInterface
        public void hideWebView() {
            Message msg = new Message();
            msg.what = HIDE_WEB_CONTENT;
            handler.sendMessage(msg);
        }
    }

    private void showWebView(String url, int width, int height) {
        // The overlay is inflated once into the engine view mLayout, with a jsAndroid bridge and a
        // tap-outside listener that closes it. Later calls only make it visible again. Because it
        // lives inside mLayout, restartApp drops it along with the engine view and the next call
        // inflates a fresh one.
        if (mWebContent == null) {
            LayoutInflater inflater = getLayoutInflater();
            mWebContent = (FrameLayout) inflater.inflate(R.layout.activity_webview, null, false);
            mLayout.addView(mWebContent);
            webView = mWebContent.findViewById(R.id.webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new LocalJavascriptObj(), "jsAndroid");
            mWebContent.findViewById(R.id.bg_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWebView();
                }
            });
        }
        else {
            mWebContent.setVisibility(View.VISIBLE);
        }
        // A new client is set on every call. After each page load it injects addClickEvent, which
        // binds the first element with class btn to window.jsAndroid.hideWebView, and then calls
        // it. If the page has no such element, the script fails inside the page and only
        // bg_outside can close the overlay.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) { //页面加载完成
                super.onPageFinished(view, url);
                String js = "function addClickEvent() {\n" +
                        "   var btnClose = document.getElementsByClassName(\"btn\")[0];\n" + "console.log(btnClose.classList.value);"+
                        "   btnClose.onclick = function() {\n" +
                        "       window.jsAndroid.hideWebView();\n" +
                        "   }\n" +
                        "}";
                view.loadUrl("javascript:"+js);
                view.loadUrl("javascript:addClickEvent()");

            }
        });
        webView.loadUrl(url);
        // LinearLayout parameters built from the caller's raw pixel width and height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        webView.setLayoutParams(params);

    }

    public void hideWebView() {
        // Clears the page and hides the overlay without removing it, so showWebView can reuse it.
        // It touches views, so it must run on the UI thread after showWebView has created the
        // overlay.
        webView.loadUrl("");
        mWebContent.setVisibility(View.INVISIBLE);
    }


    //游戏启动画面
    private void showBeforeGameView() {
        // Inflates the launch overlay once and adds it as the last child of the content root, so
        // it draws above earlier children. Each call resets it to visible, with progress and
        // version views hidden, and restarts the spinner.
        if (beforeGameLayout == null) {
            LayoutInflater inflater = getLayoutInflater();
            FrameLayout mainLayout = findViewById(android.R.id.content);
            beforeGameLayout = (FrameLayout) inflater.inflate(R.layout.activity_launch, null, false);
            mainLayout.addView(beforeGameLayout);
            proBar = findViewById(R.id.update_pro);
            proText = findViewById(R.id.update_pro_text);
            editVersionLayout = findViewById(R.id.editVersionLayout);
        }
        beforeGameLayout.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.INVISIBLE);
        proText.setVisibility(View.INVISIBLE);
        editVersionLayout.setVisibility(View.INVISIBLE);
        ((RotationLoadingView)beforeGameLayout.findViewById(R.id.loading_game)).startRotationAnimation();
    }

    private void hideBeforeGameView() {
        // Does nothing if the overlay was never created. Otherwise it hides the overlay and turns
        // the progress bar and version views visible again.
        if (beforeGameLayout != null) {
            beforeGameLayout.setVisibility(View.INVISIBLE);
            proBar.setVisibility(View.VISIBLE);
            editVersionLayout.setVisibility(View.VISIBLE);
            ((RotationLoadingView)beforeGameLayout.findViewById(R.id.loading_game)).startRotationAnimation();
        }
    }

    private String getSysInfo() {
        // Collects device, network, app and resource version data plus the SDK UUID into one JSON
        // string for the sysInfo bridge. The OS version name is always sent empty.
        UserSysInfo userSysInfo = new UserSysInfo();
        userSysInfo.setDeviceModel(DeviceUtil.getSystemModel());
        userSysInfo.setDeviceId(DeviceUtil.getDeviceId(this));
        userSysInfo.setNetworkType(DeviceUtil.getNetworkType(this));
        userSysInfo.setMacAddress("02:00:00:00:00:00");
        userSysInfo.setAppVersionCode(PackageUtils.getVersionCode(this) + "");
        userSysInfo.setAppVersionName(PackageUtils.getVersionName(this));
        userSysInfo.setoSVersionName("");
        userSysInfo.setOSVersionCode(DeviceUtil.getSystemVersion());
        userSysInfo.setResolution(DeviceUtil.getResolution(this));
        userSysInfo.setLanguage(DeviceUtil.getSystemLanguage());
        userSysInfo.setAid(PackageUtils.getAppId(this));
        userSysInfo.setResVer(String.valueOf(PackageUtils.RES_VERSION_CODE));
        userSysInfo.setSdkUUID(SuperPlatform.getInstance().getSdkUUID());
        userSysInfo.setAbServerMode(ABServerMode);
        return JSON.toJSONString(userSysInfo);
    }

    public void addTotalDownSize(FileTransVerData verData) {
        // Adds a finished file's size to the running total and reports the new total to the game
        // as downloadedSize. Calls made before the engine is initialized are dropped entirely,
        // including the log line.
        if (init) {
            totalDownSize += verData.getSize();
            if (init) {
                nativeAndroid.callExternalInterface("downloadedSize", "" + totalDownSize);
            }
            Log.d(TAG, "文件:" + ResManifestManager.getInstance().getFileName(verData.getFilePath(), verData.getVer()) + "下載完成, size:" + verData.getSize());
        }
    }

    public void restartApp() {
        // Stops all ResManifestManager threads, tears down the engine and its view, and reruns the
        // chain from getBaseInfo. nativeAndroid must be non-null, which holds for both callers:
        // the restartApp bridge and enterGameServer are reachable only after showGame. initSdk
        // skips SDK init the second time because isSdkInit is already true.
        ResManifestManager.getInstance().stopAllThreads();
        loading.startRotationAnimation();
        showBeforeGameView();
        nativeAndroid.exitGame();
        FrameLayout mainLayout = findViewById(android.R.id.content);
        mainLayout.removeView(mLayout);
        nativeAndroid = null;
        mLayout = null;
        mWebContent = null;
        init = false;
        getBaseInfo();
    }
    public void onNetworkStateChanged() {
        // The game is told about every change once it is running. Downloads pause whenever
        // getNetworkType returns null, treated as no network, and resume otherwise.
        if (init) {
            nativeAndroid.callExternalInterface("networkStateChange", "");
        }
        // 无网络时暂停下载
        if (DeviceUtil.getNetworkType(this) == null) {
            ResManifestManager.getInstance().setNetPause(true);
        }
        else {
            ResManifestManager.getInstance().setNetPause(false);
        }
    }
    private void initPreloadPath() {
        // Example: a files dir of F gives F/game/. This must run before fetchBaseInfo derives
        // preloadAbsPath from it.
        preloadPath = getFilesDir().getAbsolutePath() + "/game/";
    }
    private void initSdk() {
        // After the first success, later chain runs (from restartApp or a reconnect) jump straight
        // to checkVersion on the UI thread without calling the SDK again.
        if (isSdkInit) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.stopRotationAnimation();
                    checkVersion();
                }
            });
            return;
        }
        InitInfo info = new InitInfo();
        info.setAppId(PackageUtils.getAppId(this));
        info.setPacketId(PackageUtils.getPacketId(this) + "");
        info.setSignKey(PackageUtils.getSignKey(this));
        UserActionLog.commitUserAction(this, UserActionType.SdkInit);
        SuperPlatform.getInstance().init(this, info, new SuperInitListener() {
            @Override
            public void onSuccess() {
                UserActionLog.commitUserAction(MainActivity.this, UserActionType.SdkInitComp);
                isSdkInit = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.stopRotationAnimation();
                        checkVersion();
                    }
                });
            }

            @Override
            public void onFail(String error) {
                // On failure a non-cancelable dialog offers cancel, which finishes the activity,
                // or retry, which calls initSdk again with a fresh SDK init.
                AlertDialog.Builder builder= new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.init_fail_title);
                builder.setMessage(R.string.init_fail_msg);

                builder.setCancelable(false);
                builder.setNegativeButton(R.string.net_error_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.net_error_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initSdk();
                    }
                });

                builder.create();
                builder.show();
            }
        });
    }

    private void fetchBaseInfo() {
        // Requests base info with a random v parameter so each URL differs. Any transport failure
        // or nonzero errorno shows the reconnect dialog, whose retry reruns this method.
        NetWork.getInstance().sendHttpRequest(
                PackageUtils.versionUrl + "?pf=" +PackageUtils.platform
                        + "&v=" + Math.random(),"GET", "", new NetWorkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(TAG, response);
                        // The raw response is kept whole because the getAppUrls bridge returns it
                        // to the game unchanged.
                        PackageUtils.appUrls = response;
                        AppBaseInfo appBaseInfo = JSON.parseObject(response, AppBaseInfo.class);
                        if (appBaseInfo.getErrorno() == 0) {
                            verData = appBaseInfo.getData();
                            String gameUrl = verData.getGameUrl();
                            // Example: a gameUrl of G gives a game root of G/ and a native page of
                            // G/gameNative.html. preloadAbsPath becomes preloadPath plus the
                            // folder PackageUtils derives from that page URL, and it is created if
                            // missing.
                            PackageUtils.gameRootUrl = gameUrl + "/";
                            PackageUtils.gameUrl = gameUrl + "/gameNative.html";
                            PackageUtils.preloadAbsPath = preloadPath + PackageUtils.getFileDirByUrl(PackageUtils.gameUrl);
                            PackageUtils.logUrl = verData.getLogUrl();
                            PackageUtils.userActionUrl = verData.getLoading_url();
                            PackageUtils.versionCrc = verData.getCheck_package();
                            UserActionLog.commitUserAction(MainActivity.this, UserActionType.ClickIcon);
                            File preloadPathFile = new File(PackageUtils.preloadAbsPath);
                            if (!preloadPathFile.exists()) {
                                preloadPathFile.mkdirs();
                            }
                            initSdk();
                        }
                        else {
                            showReconnectDialog();
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        showReconnectDialog();
                    }
                });
    }
    // 检查资源版本，以最后一次启动游戏时服务器的版本或基础信息中的版本为准
    private void checkVersion() {
        // Reloads the pair saved by the last showGame. The check animation and progress text are
        // skipped when a pending server drives the sync, because that path comes from an in-game
        // restart.
        SharedPreferences userData = getSharedPreferences("userData", MODE_PRIVATE);
        lastServerVer = userData.getInt("lastServerVer", 0);
        lastCrcCheck = userData.getString("lastCrcCheck", "");

        loading.startRotationAnimation();
        showBeforeGameView();
        if (serverInfo == null) {
            showCheckAnimation(1000, R.string.check_text);
        }
        // Both calls come before checkUpdateResVer, whose callback compares against
        // PackageUtils.RES_VERSION_CODE and the local manifest kept by ResManifestManager.
        PackageUtils.fetchResVersionCode(this);
        ResManifestManager.getInstance().fetchLocalVersion(this);
        lastTmpUpdateVer = 0;
        lastTmpUpdateCrcCheck = null;
        if (serverInfo == null) {
            // Without a pending server the higher version wins. Saved 12 and base 15 syncs to 15
            // with the base checksum; saved 17 and base 15 syncs to 17 with the saved checksum.
            if (lastServerVer < verData.getResVerCode()) {
                checkUpdateResVer(verData.getResVerCode(), verData.getCheck_package());
            }
            else {
                checkUpdateResVer(lastServerVer, lastCrcCheck);
            }
        }else {
            // A pending server overrides both saved and base versions.
            checkUpdateResVer(serverInfo.getVersion(), serverInfo.getCheck_code());
        }
    }

    private void checkUpdateResVer(int version, String crc) {
        // Records the sync target before the request, so showGame can persist exactly the version
        // that was prepared.
        lastTmpUpdateVer = version;
        lastTmpUpdateCrcCheck = crc;
        getVersionData(version, crc);
    }

    private void getVersionData(int version, String crc){
        // Fetches the server manifest for the version and checksum. An installed version equal to
        // the target enters the game without writing the version file. Otherwise old files are
        // deleted and the preload list is fetched. Any failure shows the reconnect dialog.
        PackageUtils.getVersionFileContent(this, version, crc, new NetWorkCallback() {
            @Override
            public void onSuccess(String response) {
                ResManifestManager.getInstance().parseServerVersion(response);
                if (PackageUtils.RES_VERSION_CODE != version) {
                    ResManifestManager.getInstance().deleteOldFiles();
                    getDownloadFileList(version);
                }
                else {
                    enterGame(version, false);
                }
            }

            @Override
            public void onFail(int errorCode) {
                showReconnectDialog();
            }
        });
    }

    private void getDownloadFileList(int version) {
        // The list is requested as <game root>version/preloadFiles with a random t. The response
        // is one relative path per line; an empty body means nothing to preload, and the game
        // starts with the version saved.
        NetWork.getInstance().sendHttpRequest(String.format("%sversion/preloadFiles?t=" + Math.random(), PackageUtils.gameRootUrl), "GET", null, new NetWorkCallback() {
            @Override
            public void onSuccess(String response) {
                needDownloadFiles.clear();
                if (!response.isEmpty()) {
                    String[] files = response.split("\n");
                    getNeedUpdateFileList(files);
                    if (needDownloadFiles.size() > 0) {
                        // Sums the sizes of the pending files. The total drives the confirmation
                        // text and the download progress bar.
                        int totalLen = 0;
                        Iterator<FileTransVerData> iter = needDownloadFiles.iterator();
                        while (iter.hasNext()) {
                            FileTransVerData data = iter.next();
                            totalLen += data.getSize();
                        }
                        // A positive is_show asks the user first; otherwise the download starts
                        // silently.
                        if (verData.getIs_show() > 0) {
                            UserActionLog.commitUserAction(MainActivity.this, UserActionType.UpdateTip);
                            showResUpdateView(totalLen, version);
                        }
                        else {
                            UserActionLog.commitUserAction(MainActivity.this, UserActionType.UpdateStart);
                            downloadGameRes(totalLen, PackageUtils.preloadAbsPath, version);
                        }
                    }
                    else {
                        enterGame(version);
                    }
                }
                else {
                    enterGame(version);
                }
            }

            @Override
            public void onFail(int errorCode) {
                showReconnectDialog();
            }
        });
    }

    private void getNeedUpdateFileList(String[] filePaths) {
        // A line is queued only when the server manifest has it, its server version differs from
        // the locally recorded one, and the versioned file is not already on disk. Empty lines,
        // such as after a trailing newline, are skipped.
        for (String path : filePaths) {
            if (path.isEmpty()) continue;
            String localVersion = ResManifestManager.getInstance().getFileLocalVersion(path);
            FileVerData verData = ResManifestManager.getInstance().getFileServerVersion(path);
            if (verData != null && !(verData.getVer().equals(localVersion))
                    && !FileUtils.getInstance().hasFile(ResManifestManager.getInstance().getFileName(path, verData.getVer()), this)) {
                FileTransVerData data = new FileTransVerData(path, verData);
                needDownloadFiles.add(data);
            }
        }
    }

    private void enterGame(int version) {
        // Entry used after downloads or an empty preload list: the target version is written as
        // installed.
        enterGame(version, true);
    }

    private void enterGame(int version, boolean save) {
        // With save, PackageUtils.RES_VERSION_CODE is updated and the version is written as text
        // to version/resVer under preloadAbsPath. showGame is always queued on the UI thread,
        // because callers run on network or download threads.
        if (save) {
            String versionPath = PackageUtils.preloadAbsPath + "version/resVer";
            PackageUtils.RES_VERSION_CODE = version;
            FileUtils.getInstance().writeContent(version + "", versionPath);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGame();
            }
        });
    }

    public void copyFilesByPath(String path) {
        // Copies every entry of a preload subfolder into a fixed folder on external storage,
        // creating it if needed. A failure on one file is logged and the loop moves on to the
        // next.
        String filePath = PackageUtils.preloadAbsPath + path;
        File dir = new File(filePath);
        File[] files = dir.listFiles();
        String exportPath = Environment.getExternalStorageDirectory().toString() + "/神都探奇测试导出/";

        for (File f : files) {
            Log.d(TAG, f.getName());
            try {
                String targetPath = exportPath + f.getName();
                File targetFile = new File(targetPath);
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }

                copyFile(f, new File(targetPath));
                Log.d(TAG, targetPath);
            }
            catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }
    public boolean copyFile(File oldFile, File newFile) throws Exception {
        // Copies through 5 KB buffered chunks. It returns true only after a complete copy; any I/O
        // error propagates to the caller.
        FileInputStream fileInputStream = new FileInputStream(oldFile); //读入原文件
        BufferedInputStream inBuff=new BufferedInputStream(fileInputStream);
        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
        BufferedOutputStream outBuff=new BufferedOutputStream(fileOutputStream);
        byte[] buffer = new byte[5 * 1024];
        int len;
        while((len = inBuff.read(buffer)) != -1){
            outBuff.write(buffer, 0, len);
        }
        // 刷新此缓冲的输出流
        outBuff.flush();
        //关闭流
        inBuff.close();
        outBuff.close();
        fileOutputStream.close();
        fileInputStream.close();
        return true;
    }
    private void showResUpdateView(final int totalSize, final int version) {
        Log.d(TAG, "显示资源更新");
        // Non-cancelable dialog showing the total update size. The key listener returns false and
        // so consumes nothing; with cancelable false, back does not dismiss it. Cancel finishes
        // the activity; confirm starts downloadGameRes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder= new AlertDialog.Builder(MainActivity.this, R.style.alertDialog);
                builder.setTitle(R.string.has_update_title);
                String sizeStr = getSizeWithUnit(totalSize);
                builder.setMessage(getString(R.string.has_update_msg, sizeStr));
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return false;
                    }
                });
                builder.setNegativeButton(R.string.cancel_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setPositiveButton(R.string.sure_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loading.startRotationAnimation();
                        UserActionLog.commitUserAction(MainActivity.this, UserActionType.UpdateStart);
                        downloadGameRes(totalSize, PackageUtils.preloadAbsPath, version);
                    }
                });
                builder.show();
            }
        });
    }

    private String getSizeWithUnit(int size) {
        // Formats bytes with one decimal. 1536 gives 1536/1024 = 1.5, so "1.5K". 3,000,000 gives
        // about 2.861 MB, and round(28.61)/10 = 2.9, so "2.9M". Values of exactly 1 MiB and above
        // use M.
        String display = "";
        if (size < 1024 * 1024) {
            float temp = ((float)size) / 1024;
            temp = Math.round(temp * 10) / 10f;
            display = temp + "K";
        }
        else {
            float temp = ((float)size) / 1024;
            temp = temp / 1024;
            temp = Math.round(temp * 10) / 10f;
            display = temp + "M";
        }
        return display;
    }

    private void downloadGameRes(final int totalLen,final String savePath, final int version) {

        final Object lock = new Object();
        // One pass runs on a new thread over needDownloadFiles. Files that pass the checks are
        // stored and removed from the list; non-200 responses and checksum mismatches stay in the
        // list for the next pass. Each pass restarts hasDownloaded at zero while totalLen stays
        // the original total.
        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {
                int hasDownloaded = 0;
                boolean hasError = false;
                Iterator<FileTransVerData> iter = needDownloadFiles.iterator();
                while (iter.hasNext()) {
                    FileTransVerData data = iter.next();
                    HttpURLConnection urlConnection = null;
                    InputStream inputStream = null;
                    FileOutputStream out = null;
                    try {
                        String fileName = ResManifestManager.getInstance().getFileName(data.getFilePath(), data.getVer());
                        String url = PackageUtils.gameRootUrl + fileName;
                        Log.d(TAG, "开始下载：" + url);
                        String localPath = savePath + fileName;
                        // Data goes to a .temp file first, deleted beforehand, and is renamed to
                        // the real name only after verification. This way a partial file never
                        // sits under the versioned name that getNeedUpdateFileList checks.
                        localPath += ".temp";
                        FileUtils.getInstance().deleteFile(localPath);
                        File file = new File(localPath);

                        File fileDir = file.getParentFile();
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        URL Url = new URL(url);
                        urlConnection = (HttpURLConnection)Url.openConnection();
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                        int responseCode = urlConnection.getResponseCode();
                        // 非200时跳过该文件，留待重试
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            byte buffer[] = new byte[1024 * 4];
                            int len = 0;
                            inputStream = urlConnection.getInputStream();
                            out = new FileOutputStream(file);
                            CRC32 crc = new CRC32();
                            // A package checksum of "0" turns CRC checking off for the whole pass.
                            boolean checkCrc = !PackageUtils.versionCrc.equals("0");

                            while ((len = inputStream.read(buffer)) != -1) {
                                out.write(buffer,  0, len);
                                hasDownloaded += len;
                                // The label is chosen per chunk: the downloading text when the
                                // update was confirmed by the user, the loading text when it ran
                                // silently.
                                final String pre = verData.getIs_show() > 0 ? getString(R.string.downloading) : getString(R.string.loading);
                                showProgress(hasDownloaded, totalLen, pre);


                                if (checkCrc) crc.update(buffer, 0, len);

                            }
                            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
                            // The file is accepted when checks are off, when it is a zip or ttf,
                            // or when the lowercase unpadded hex of its CRC32 equals the version
                            // string in the manifest. A manifest version therefore has to be
                            // written without leading zeros to match.
                            if (!checkCrc || fileType.equals("zip") || fileType.equals("ttf") || Long.toHexString(crc.getValue()).equals(data.getVer())) {
                                String savePathFile = savePath + fileName;
                                FileUtils.getInstance().deleteFile(savePathFile);
                                File toFile = new File(savePathFile);
                                file.renameTo(toFile);
                                // 是否解压
                                if (fileType.equals("zip")) {
                                    // Zips are extracted next to themselves. If extraction fails,
                                    // the archive is deleted and the entry stays in the list for a
                                    // retry; continue still runs the finally block that closes the
                                    // streams.
                                    if (!unzipFile(toFile, data)) {
                                        FileUtils.getInstance().deleteFile(savePathFile);
                                        continue;
                                    }
                                }
                                // 保存到map中
                                ResManifestManager.getInstance().putIntoLocalVerMap(data);
                                // The local manifest is saved after every stored file, so files
                                // already fetched are not downloaded again if a later file fails.
                                ResManifestManager.getInstance().saveLocalManifest();
                                iter.remove();
                            }
                            else {
                                // On a checksum mismatch the temp file is removed, the error is
                                // logged and the entry stays queued.
                                FileUtils.getInstance().deleteFile(localPath);
                                CrashHandler.getInstance().commitErrorLog("downloadGameRes: " + fileName + " 资源校验错误");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashHandler.getInstance().commitExceptionLog(e);
                        // Any exception stops the pass at once and leads to the reconnect dialog
                        // instead of another automatic pass.
                        hasError = true;
                        break;
                    } finally {
                        try {
                            if(out != null)
                                out.close();

                            if(inputStream != null)
                                inputStream.close();

                            if(urlConnection != null)
                                urlConnection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashHandler.getInstance().commitExceptionLog(e);
                            // A failure while closing ends the thread immediately, with neither
                            // the retry logic nor a dialog.
                            return;
                        }

                    }
                }

                if(hasError){
                    showReconnectDialog();
                }
                else {
                    if (needDownloadFiles.size() > 0) {
                        retryCount++;
                        // Passes 2 to 4 start automatically. After the fourth pass still leaves
                        // files pending, a dialog offers exit or a manual retry that resets the
                        // counter.
                        if (retryCount > MAX_RETRY_COUNT) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder= new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle(R.string.init_fail_title);
                                    builder.setMessage(R.string.download_fail_msg);

                                    builder.setCancelable(false);
                                    builder.setNegativeButton(R.string.net_error_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            exitGame();
                                        }
                                    });
                                    builder.setPositiveButton(R.string.retry_sure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            retryCount = 0;
                                            downloadGameRes(totalLen, savePath, version);
                                        }
                                    });

                                    builder.create();
                                    builder.show();
                                }
                            });
                        }
                        else {
                            downloadGameRes(totalLen, savePath, version);
                        }
                    }
                    else {
                        UserActionLog.commitUserAction(MainActivity.this, UserActionType.UpdateComp);
                        // Reached only with an empty list, so every file of the target version is
                        // in place.
                        enterGame(version);
                    }
                }
            }
        };
        new Thread(downloadRunnable).start();
    }

    /**
     * Returns false if any entry was rejected, mismatched or threw. Entries that succeed are still
     * renamed into place and recorded, so a failed archive can leave partial results on disk.
     */
    private boolean unzipFile(File zipFile, FileTransVerData verData) {
        InputStream zipinputStream = null;
        FileOutputStream out = null;
        boolean hasError = false;
        try {
            // 解压到同目录下
            String destZipDir = zipFile.getParent() + "/";
            // An entry is skipped, and the extraction marked as failed, when its canonical path
            // does not start with the canonical extraction directory plus a separator.
            String destDirCanonical = new File(destZipDir).getCanonicalPath() + File.separator;
            ZipFile z = new ZipFile(zipFile);
            List<FileHeader> fhs = z.getFileHeaders();
            String tmpFilePath = verData.getFilePath();
            String zipFilePath = tmpFilePath.substring(0, tmpFilePath.lastIndexOf("/") + 1);
            for(int i= 0; i<fhs.size(); i++)
            {
                try {
                    FileHeader fh = fhs.get(i);
                    File destFile = new File(destZipDir + fh.getFileName());
                    if (!destFile.getCanonicalPath().startsWith(destDirCanonical)) {
                        CrashHandler.getInstance().commitErrorLog(zipFile.getAbsolutePath() + "解压文件错误:" + fh.getFileName());
                        hasError = true;
                        continue;
                    }
                    zipinputStream = z.getInputStream(fh);
                    byte buffer[] = new byte[1024*4];
                    int realLen = 0;
                    File fileDir = destFile.getParentFile();
                    if (!fileDir.exists())
                        fileDir.mkdirs();
                    String fileName = destFile.getName();
                    int beginIdx = fileName.indexOf("_");
                    int endIdx = fileName.indexOf(".");
                    // Removes the part from the first underscore to the first dot: "hero_x1.png"
                    // becomes "hero.png". A name with no underscore or dot makes substring throw,
                    // which the catch below handles by deleting the archive.
                    fileName = fileName.substring(0, beginIdx) + fileName.substring(endIdx);
                    File middleFile = new File(destFile.getAbsolutePath() + ".temp");
                    out = new FileOutputStream(middleFile);
                    CRC32 crc = new CRC32();
                    while ((realLen = zipinputStream.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, realLen);
                        if (!PackageUtils.versionCrc.equals("0")) crc.update(buffer, 0, realLen);

                    }
                    out.flush();
                    // Example: archive path assets/pack.zip and entry hero_x1.png give the
                    // manifest key assets/hero.png, whose version serves as the expected CRC.
                    String resPath = zipFilePath + fileName;
                    FileVerData ver = ResManifestManager.getInstance().getFileServerVersion(resPath);
                    // The check applies only when CRC checking is on and the manifest knows the
                    // file. Unknown files are extracted unchecked, as the comment below notes.
                    if (!PackageUtils.versionCrc.equals("0") &&ver!= null && ver.getVer() != null && !Long.toHexString(crc.getValue()).equals(ver.getVer())) {
                        FileUtils.getInstance().deleteFile(middleFile.getAbsolutePath());
                        CrashHandler.getInstance().commitErrorLog(zipFile.getAbsolutePath() + "解压文件错误:" + destFile + " 资源校验错误");
                        hasError = true;
                    }
                    else {
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        middleFile.renameTo(destFile);
                        // 版本配置中没有的文件不记入本地版本
                        if (ver == null) continue;
                        FileTransVerData data = new FileTransVerData();
                        data.setFilePath(resPath);
                        data.setVer(ver.getVer());
                        ResManifestManager.getInstance().putIntoLocalVerMap(data);
                        ResManifestManager.getInstance().saveLocalManifest();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CrashHandler.getInstance().commitExceptionLog(e);
                    // An exception in one entry deletes the whole archive but keeps processing the
                    // remaining headers from the already opened ZipFile.
                    zipFile.delete();
                    hasError = true;
                } finally {
                    try {
                        if(zipinputStream != null)
                            zipinputStream.close();
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashHandler.getInstance().commitExceptionLog(e);
                        hasError = true;
                        // 关闭流失败时停止解压
                        break;
                    }

                }
            }
        }catch(Exception e) {
            e.printStackTrace();
            CrashHandler.getInstance().commitExceptionLog(e);
            hasError = true;
        }
        return !hasError;
    }

    // 显示下载进度
    private void showProgress(final int progress, final int total, final String titlePre) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                proBar.setVisibility(View.VISIBLE);
                proText.setVisibility(View.VISIBLE);
                // Per-mille then percent: progress 250 of 1000 gives temp 250 and percent 25. 1200
                // of 1000 gives temp 1200, while percent is capped at 100. titlePre is used as a
                // format string that receives, for example, "25%".
                int temp = (int) ((float) progress * 1000 / total);
                int percent = (int)(((float)temp) /10);
                if (percent > 100) {
                    percent = 100;
                }
                proBar.setProgress(temp);
                if (titlePre != null && !titlePre.isEmpty()) {
                    proText.setText(String.format(titlePre, percent+  "%"));
                }
                else {
                    proText.setText("");
                }
            }
        });
    }

    // 隐藏加载进度
    private void hideProgress() {
        // Must run on the UI thread after showBeforeGameView has looked up both views.
        proBar.setVisibility(View.INVISIBLE);
        proText.setVisibility(View.INVISIBLE);
    }

    // 显示检查更新或环境提升动画
    private void showCheckAnimation(final long duration, final int titleId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Feeds each animated value into showProgress against a total of 1000 over the
                // given duration, so the bar and label track a timed animation rather than real
                // work. The lifecycle listener methods are empty.
                ValueAnimator animator= ValueAnimator.ofInt(1000);
                animator.setDuration(duration);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        Log.d(TAG, value + "进度");
                        showProgress(value, 1000, getString(titleId));
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }
        });
    }
    // 重新获取版本信息对话框
    private void showReconnectDialog() {
        // Non-cancelable. Cancel finishes the activity; confirm reruns the whole chain from
        // fetchBaseInfo, even when the failure happened later, such as during version data or
        // download.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder= new AlertDialog.Builder(MainActivity.this, R.style.alertDialog);
                builder.setTitle(R.string.net_error);
                builder.setMessage(R.string.net_error_msg);
                builder.setNegativeButton(R.string.net_error_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(R.string.net_error_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchBaseInfo();
                    }
                });

                builder.setCancelable(false);
                builder.show();
            }
        });
    }


    /**
     * Registered in startGame and unregistered in onDestroy.
     */
    private NetStateChangeListener listener;
}
