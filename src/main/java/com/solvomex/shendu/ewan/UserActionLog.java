/*
 * Posts user-action events as JSON to PackageUtils.userActionUrl. The shorter overloads pass null
 * for the optional openId and serverId, and all of them end in the four-argument method. That
 * method sends asynchronously, and nothing is sent while the URL is unset.
 */
package com.solvomex.shendu.ewan;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvomex.shendu.ewan.utils.DeviceUtil;
import com.solvomex.shendu.ewan.utils.NetWork;
import com.solvomex.shendu.ewan.utils.PackageUtils;
import com.solvomex.shendu.ewan.vo.NetWorkCallback;

// 用户行为上报，发送到基础信息中的 loading_url
public class UserActionLog {
    private static final String TAG = "UserActionLog";

    /**
     * For events with no user yet, such as before login.
     */
    public static void commitUserAction(Context context, int type) {
        commitUserAction(context, type, null, null);
    }

    public static void commitUserAction(Context context, int type, String openId) {
        commitUserAction(context, type, openId, null);
    }

    /**
     * Returns silently when userActionUrl is null or empty, so events raised before it is
     * configured are lost and never queued.
     */
    public static void commitUserAction(Context context, int type, String openId, String serverId) {
        if (PackageUtils.userActionUrl == null || PackageUtils.userActionUrl.isEmpty()) {
            return;
        }
        JSONObject action = new JSONObject();
        action.put("type", type);
        // Null optional fields are left out of the JSON, not sent as null.
        if (openId != null) {
            action.put("openId", openId);
        }
        if (serverId != null) {
            action.put("serverId", serverId);
        }
        // Each event carries the device's ANDROID_ID and the platform string, so events without
        // openId can still be grouped per device.
        action.put("deviceId", DeviceUtil.getDeviceId(context));
        action.put("pf", PackageUtils.platform);
        // Fire and forget: the callback runs on the request's own thread, and failures are only
        // logged with the HTTP code, or -1 when there was no response.
        NetWork.getInstance().sendHttpRequest(PackageUtils.userActionUrl, "POST", JSON.toJSONString(action),
                new NetWorkCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFail(int errorCode) {
                        Log.w(TAG, "commit user action failed: " + errorCode);
                    }
                });
    }
}
