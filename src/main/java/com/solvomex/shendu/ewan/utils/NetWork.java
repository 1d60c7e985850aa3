/*
 * Plain HttpURLConnection client. request blocks and returns the status code and body as a pair of
 * strings. sendHttpRequest runs request on a new thread and passes the result to a
 * NetWorkCallback. Codes -1 and -2 mark no response and a failed content check, so callers can
 * tell them apart from HTTP statuses.
 */
package com.solvomex.shendu.ewan.utils;

import com.solvomex.shendu.ewan.vo.NetWorkCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

// HTTP 请求，在独立线程中执行并回调
public class NetWork {
    /**
     * The charset used for request bodies, response text and file contents across the utils.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final int ERROR_NO_RESPONSE = -1;
    /**
     * Not produced here; PackageUtils.getVersionFileContent reports it when a CRC does not match.
     */
    public static final int ERROR_CHECK = -2;
    private static final NetWork instance = new NetWork();

    public static NetWork getInstance() {
        return instance;
    }

    /**
     * Starts one new thread per call, and callbacks run on that thread, not the UI thread, so
     * callers must post back before touching views.
     */
    public void sendHttpRequest(final String url, final String method, final String params,
                                final NetWorkCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] result = request(url, method, params);
                // Only 200 counts as success; the string code is parsed back to an int for onFail,
                // e.g. "404" becomes 404 and "-1" becomes -1.
                if (result[0].equals("200")) {
                    callback.onSuccess(result[1]);
                } else {
                    callback.onFail(Integer.parseInt(result[0]));
                }
            }
        }).start();
    }

    // 同步请求，返回 {状态码, 内容}；无响应时状态码为 -1
    public String[] request(String url, String method, String params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Connect and read each time out after 10 seconds, so a stalled server fails within a
            // bounded time.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // A body is sent only for non-empty params, always labelled as UTF-8 JSON; GET calls
            // pass null.
            if (params != null && !params.isEmpty()) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes(UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // For a non-200 status only the code is returned, with an empty body; error bodies are
            // never read.
            if (code != HttpURLConnection.HTTP_OK) {
                return new String[]{"" + code, ""};
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            return new String[]{"200", new String(body.toByteArray(), UTF_8)};
        } catch (Exception e) {
            return new String[]{"" + ERROR_NO_RESPONSE, ""};
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
