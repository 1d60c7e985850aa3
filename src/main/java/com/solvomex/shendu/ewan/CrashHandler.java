/*
 * Single process-wide crash reporter: it wraps each stack trace or error text in a small JSON
 * record and posts it to PackageUtils.logUrl. Call init first, with the Application, so it can
 * read the device ID and remember the previous default handler. Then call
 * setDefaultUnCachExceptionHandler to install itself. Uncaught crashes are posted synchronously
 * and then passed on to the previous handler. commitErrorLog and commitExceptionLog post in the
 * background. Nothing is sent while logUrl is unset.
 */
package com.solvomex.shendu.ewan;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvomex.shendu.ewan.utils.DeviceUtil;
import com.solvomex.shendu.ewan.utils.NetWork;
import com.solvomex.shendu.ewan.utils.PackageUtils;
import com.solvomex.shendu.ewan.vo.NetWorkCallback;

import java.io.PrintWriter;
import java.io.StringWriter;

// 未捕获异常及错误日志，上报到基础信息中的 logUrl
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * Eager singleton; every caller shares its application and defaultHandler fields.
     */
    private static final CrashHandler instance = new CrashHandler();
    private Application application;
    /**
     * The handler that was installed before this one, so crashes still reach it after reporting.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Must run before setDefaultUnCachExceptionHandler: once this object is the default, the check
     * below skips it and the earlier handler is never captured.
     */
    public void init(Application application) {
        this.application = application;
        // Skipping itself keeps uncaughtException from delegating back into this object in an
        // endless loop.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }

    /**
     * Calling this more than once is harmless; it only installs when this object is not already
     * the default.
     */
    public void setDefaultUnCachExceptionHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The trace is posted synchronously on the crashing thread, using the blocking request
        // call, so the report goes out before the crash is handed on.
        String body = buildLog(getStackTrace(ex));
        if (body != null) {
            NetWork.getInstance().request(PackageUtils.logUrl, "POST", body);
        }
        // Without an earlier handler the crash stops here after reporting.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Always logs locally, even when logUrl is unset and nothing can be posted.
     */
    public void commitErrorLog(String msg) {
        Log.e(TAG, msg);
        String body = buildLog(msg);
        if (body == null) {
            return;
        }
        // Runs on a NetWork background thread; a success is ignored, and a failure is only logged
        // with its status code, or -1 when there was no response.
        NetWork.getInstance().sendHttpRequest(PackageUtils.logUrl, "POST", body, new NetWorkCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int errorCode) {
                Log.w(TAG, "commit log failed: " + errorCode);
            }
        });
    }

    /**
     * Turns the throwable into its full printed stack trace, causes included, and reports it like
     * any other error text.
     */
    public void commitExceptionLog(Throwable ex) {
        commitErrorLog(getStackTrace(ex));
    }

    // 基础信息未取得时无处上报
    private String buildLog(String msg) {
        if (PackageUtils.logUrl == null || PackageUtils.logUrl.isEmpty()) {
            return null;
        }
        JSONObject log = new JSONObject();
        log.put("pf", PackageUtils.platform);
        // application is null until init runs; the device ID is then sent as an empty string.
        log.put("deviceId", application == null ? "" : DeviceUtil.getDeviceId(application));
        log.put("resVer", PackageUtils.RES_VERSION_CODE);
        log.put("msg", msg);
        return JSON.toJSONString(log);
    }

    /**
     * Captures the same text printStackTrace would write to stderr, as a string.
     */
    private String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
