/*
 * Process-wide configuration held in static fields. init fills the platform, the version URL and
 * the launch extras from the starting Activity's intent and resources. Other fields such as
 * gameRootUrl, preloadAbsPath, logUrl and userActionUrl are assigned from outside, and the helpers
 * here read them directly. Because the state is static, every method that uses a path or URL
 * depends on those fields being set first.
 */
package com.solvomex.shendu.ewan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.solvomex.shendu.ewan.R;
import com.solvomex.shendu.ewan.vo.NetWorkCallback;

import java.util.zip.CRC32;

public class PackageUtils {
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_SIGN_KEY = "signKey";
    public static final String EXTRA_PACKET_ID = "packetId";
    public static final String EXTRA_DEBUG_MODE = "debugMode";

    public static String platform;
    public static String versionUrl;
    public static String appUrls;
    public static String gameUrl;
    public static String gameRootUrl;
    /**
     * Prefix for all local resource paths built in this package; concatenation with a null value
     * gives a path starting with "null".
     */
    public static String preloadAbsPath;
    public static String logUrl;
    public static String userActionUrl;
    /**
     * Starts as "0", the same value getVersionFileContent treats as "skip the CRC check".
     */
    public static String versionCrc = "0";
    /**
     * Set by fetchResVersionCode and sent as resVer in crash logs; 0 means unknown.
     */
    public static int RES_VERSION_CODE = 0;

    private static String appId = "";
    private static String signKey = "";
    private static String packetId = "";

    // 读取配置及启动参数（MainActivity.start 传入）
    public static void init(Activity activity) {
        Intent intent = activity.getIntent();
        platform = activity.getString(R.string.platform);
        versionUrl = activity.getString(intent.getIntExtra(EXTRA_DEBUG_MODE, 1) == 0
                ? R.string.version_url_test : R.string.version_url_formal);
        // Missing extras become "" rather than null, so the getters below never return null.
        appId = valueOf(intent.getStringExtra(EXTRA_APP_ID));
        signKey = valueOf(intent.getStringExtra(EXTRA_SIGN_KEY));
        packetId = valueOf(intent.getStringExtra(EXTRA_PACKET_ID));
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * The context parameter is unused; the value comes from init.
     */
    public static String getAppId(Context context) {
        return appId;
    }

    public static String getSignKey(Context context) {
        return signKey;
    }

    public static String getPacketId(Context context) {
        return packetId;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    // 游戏地址对应的本地目录：host_port/路径/
    public static String getFileDirByUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "/" : uri.getPath();
        // getPort is -1 when the URL has no port, so no "_port" suffix is added.
        String dir = uri.getHost() + (uri.getPort() > 0 ? "_" + uri.getPort() : "")
                + path.substring(0, path.lastIndexOf('/') + 1);
        // The trailing slash is added when the path slice ends without one.
        return dir.endsWith("/") ? dir : dir + "/";
    }

    // 读取最后一次进入游戏的资源版本
    public static void fetchResVersionCode(Context context) {
        // The file holds a plain number; surrounding whitespace or a newline is trimmed before
        // parsing.
        String content = FileUtils.getInstance().readContent(preloadAbsPath + "version/resVer");
        try {
            // A missing file and unparsable text both give 0.
            RES_VERSION_CODE = content == null ? 0 : Integer.parseInt(content.trim());
        } catch (NumberFormatException e) {
            RES_VERSION_CODE = 0;
        }
    }

    // 获取资源版本的配置文件，checkCode 不为 "0" 时校验 CRC
    public static void getVersionFileContent(Context context, int version, final String checkCode,
                                             final NetWorkCallback callback) {
        // For version 12 this requests gameRootUrl + "version/12.json?t=0.4…"; the random query
        // makes every request URL different.
        String url = gameRootUrl + "version/" + version + ".json?t=" + Math.random();
        NetWork.getInstance().sendHttpRequest(url, "GET", null, new NetWorkCallback() {
            @Override
            public void onSuccess(String response) {
                // checkCode must match crc32's form: lowercase hex without leading zeros, e.g. a
                // CRC of 0x0A1B2C3D must be given as "a1b2c3d".
                if ("0".equals(checkCode) || crc32(response.getBytes(NetWork.UTF_8)).equals(checkCode)) {
                    callback.onSuccess(response);
                } else {
                    // On a mismatch the body is dropped and the caller gets NetWork.ERROR_CHECK
                    // (-2).
                    callback.onFail(NetWork.ERROR_CHECK);
                }
            }

            @Override
            public void onFail(int errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Returns the CRC-32 checksum as lowercase hex with no zero padding, so results can be shorter
     * than 8 characters.
     */
    public static String crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return Long.toHexString(crc.getValue());
    }
}
