/*
 * Launches the game in the formal environment for each test, then plays the game's side through
 * the engine: callFromGame sends a named call with a text message, and the app's answers are read
 * back by name with callCount and lastValue. The checks cover login and account switching, payment
 * and data collection, info calls, the web overlay, downloads and deletes under pause and network
 * changes, posts to the server, switching game versions, the game center privilege, and lifecycle
 * events.
 */
package com.solvomex.shendu.ewan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.SuperPlatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** The game's calls to the app's external interfaces, and the answers. */
public class BridgeTest extends AppTestBase {
    /**
     * Path and version combine into the stored name: extra/a.txt at v9 is fetched from
     * game/extra/a_v9.txt on the server and saved as extra/a_v9.txt under the preload folder.
     */
    private static final String DOWNLOAD = "{\"url\":\"\",\"path\":\"extra/a.txt\",\"version\":\"v9\"}";

    @Before
    public void unpauseDownloads() {
        // The manager is a singleton whose pause flags outlive a test, so both are cleared before
        // each test; otherwise a pause left by an earlier test would hold every download.
        ResManifestManager.getInstance().setNetPause(false);
        ResManifestManager.getInstance().setContextPause(false);
    }

    /** The game calls an interface; returns the next answer named reply. */
    private static String ask(EgretNativeAndroid e, String call, String msg, String reply) {
        // The count is taken before the call so that the wait ends on a new answer rather than on
        // one left from an earlier call with the same reply name; with repeated login calls, each
        // ask returns its own LoginCallback.
        int n = e.callCount(reply);
        e.callFromGame(call, msg);
        waitFor(() -> e.callCount(reply) > n);
        return e.lastValue(reply);
    }

    private static String ask(EgretNativeAndroid e, String call, String msg) {
        // For calls that answer under their own name; login, pay and switchAccount answer under
        // other names and use the four-argument form.
        return ask(e, call, msg, call);
    }

    /** Serves the file DOWNLOAD asks for. */
    private void serveExtra() throws Exception {
        File f = new File(root, "game/extra/a_v9.txt");
        f.getParentFile().mkdirs();
        // Five bytes, so a completed download reports downloadedSize "5".
        Files.write(f.toPath(), "hello".getBytes(UTF_8));
    }

    /** Sets wifi on/off (Robolectric's default is unconnected) and broadcasts the change. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network when on, and no active network when off.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast lets CONNECTIVITY_ACTION receivers see the change, which the app passes on
        // to the game as networkStateChange.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void signInKeepsTheAccountUntilSwitched() {
        EgretNativeAndroid e = launchGame();
        // The first sign-in answers status 1 with an openid.
        JSONObject first = JSON.parseObject(ask(e, "login", "", "LoginCallback"));
        assertEquals(1, first.getIntValue("status"));
        String openid = first.getJSONObject("msg").getString("openid");
        assertNotNull(openid);
        // A second login without switching returns the same openid with changeAccount true.
        JSONObject again = JSON.parseObject(ask(e, "login", "", "LoginCallback")).getJSONObject("msg");
        assertEquals(openid, again.getString("openid"));
        assertTrue(again.getBooleanValue("changeAccount"));
        assertEquals(openid, JSON.parseObject(ask(e, "getUserInfo", "")).getString("openid"));
        // switchAccount answers with an empty switchAccountSuccess, after which getUserInfo
        // reports a different openid.
        assertEquals("", ask(e, "switchAccount", "", "switchAccountSuccess"));
        String next = JSON.parseObject(ask(e, "getUserInfo", "")).getString("openid");
        assertTrue(next != null && !next.equals(openid));
    }

    @Test
    public void payAnswersTheSdkResultAndCollectDataReachesTheSdk() {
        EgretNativeAndroid e = launchGame();
        String order = "{\"price\":6,\"serverId\":\"s1\",\"productName\":\"gems\",\"productNumber\":1,\"order\":\"o1|u1|prod42|x\"}";
        // The product id is the third |-separated field of order: "o1|u1|prod42|x" gives "prod42".
        // The first pay answers "1"; after setPaid(true) the same order answers "0".
        assertEquals("1", ask(e, "pay", order, "PayCallback"));
        assertEquals("prod42", SuperPlatform.getInstance().getLastPayInfo().getProductId());
        SuperPlatform.getInstance().setPaid(true);
        assertEquals("0", ask(e, "pay", order, "PayCallback"));
        // collectData is read back right after the call with no wait, so its fields reach
        // CollectInfo synchronously: dataType as an int and the rest as given.
        e.callFromGame("collectData", "{\"dataType\":3,\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r7\","
                + "\"roleName\":\"Ann\",\"roleLevel\":\"12\",\"extend\":\"x\"}");
        CollectInfo c = SuperPlatform.getInstance().getLastCollectInfo();
        assertEquals(3, c.getDataType());
        assertEquals("s1|One|r7|Ann|12|x", String.join("|", c.getServerId(), c.getServerName(),
                c.getRoleId(), c.getRoleName(), c.getRoleLevel(), c.getExtend()));
    }

    @Test
    public void infoInterfacesAnswerFromTheLaunchSettings() throws Exception {
        EgretNativeAndroid e = launchGame();
        // Wifi is switched on first because Robolectric starts unconnected and getNetworkState
        // must answer "WIFI".
        network(true);
        JSONObject sys = JSON.parseObject(ask(e, "sysInfo", ""));
        // aid, and the appId, signKey and packetId below, come from the landscape preset that
        // launchGame chooses.
        assertEquals("YOUR_APP_ID_LAND", sys.getString("aid"));
        assertEquals("1", sys.getString("resVer"));
        JSONObject info = JSON.parseObject(ask(e, "getAppInfo", ""));
        assertEquals("YOUR_APP_ID_LAND|YOUR_SIGN_KEY_LAND|10000",
                info.getString("appId") + "|" + info.getString("signKey") + "|" + info.getString("packetId"));
        // tpUid answers "0" when no channel was set on SuperPlatform.
        assertEquals("0", ask(e, "tpUid", ""));
        // getAppUrls answers with the formal environment's baseInfo.json byte for byte.
        assertEquals(new String(Files.readAllBytes(new File(root, "formal/baseInfo.json").toPath()), UTF_8),
                ask(e, "getAppUrls", ""));
        assertTrue(ask(e, "getVersionInfos", "").contains("\"res/config.json\""));
        assertEquals("WIFI", ask(e, "getNetworkState", ""));
        // copyName answers with an empty string and puts its message on the clipboard.
        assertEquals("", ask(e, "copyName", "Hero"));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hero", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webContentShowsThePageInTheGameViewUntilThePageClosesIt() {
        EgretNativeAndroid e = launchGame();
        String url = "http://127.0.0.1:18080/game/index_c3c5bb86.html";
        e.callFromGame("webContent", "{\"url\":\"" + url + "\",\"width\":300,\"height\":200}");
        // The WebView is found in the engine's root layout and is sized from the message.
        WebView web = e.getRootFrameLayout().findViewById(R.id.webview);
        assertTrue(web.isShown());
        assertEquals(300, web.getLayoutParams().width);
        assertEquals(200, web.getLayoutParams().height);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // hideWebView hides the frame two parents above the WebView, which turns INVISIBLE once
        // the main looper runs.
        View frame = (View) web.getParent().getParent();
        ((MainActivity.LocalJavascriptObj) shadowOf(web).getJavascriptInterface("jsAndroid")).hideWebView();
        waitFor(() -> frame.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void gameDownloadsWaitForThePauseAndDeletesRemoveFiles() throws Exception {
        EgretNativeAndroid e = launchGame();
        serveExtra();
        // "1" pauses game downloads: after the 500 ms sleep the requested file is still not
        // written, and "0" lets the download finish.
        e.callFromGame("setNetDownPause", "1");
        e.callFromGame("downloadFile", DOWNLOAD);
        Thread.sleep(500);
        assertFalse(preload("extra/a_v9.txt").exists());
        e.callFromGame("setNetDownPause", "0");
        waitFor(() -> e.lastValue("downloadedSize") != null);
        assertEquals("5", e.lastValue("downloadedSize"));
        assertTrue(preload("extra/a_v9.txt").isFile());
        // deleteFile and deleteFolder act before the call returns, since their results are
        // asserted without waiting; paths are relative to the preload folder.
        e.callFromGame("deleteFile", "extra/a_v9.txt");
        assertFalse(preload("extra/a_v9.txt").exists());
        assertTrue(preload("res").isDirectory());
        e.callFromGame("deleteFolder", "res");
        assertFalse(preload("res").exists());
        // clearCache removes preloaded game files and leaves the app's files directory empty or
        // absent.
        e.callFromGame("clearCache", "");
        assertFalse(preload("index_c3c5bb86.html").exists());
        String[] left = new File(app().getApplicationInfo().dataDir, "files").list();
        assertTrue(left == null || left.length == 0);
    }

    @Test
    public void logsReachTheServerAndEnterGameServerSwitchesTheVersion() throws Exception {
        EgretNativeAndroid e = launchGame();
        // commitUserAction posts its fields to /action and an @onJSError call posts its message to
        // /log; both posts are awaited together.
        e.callFromGame("commitUserAction", "{\"type\":11,\"openId\":\"o1\",\"serverId\":\"s1\"}");
        e.callFromGame("@onJSError", "boom");
        waitFor(() -> server.posts().stream().anyMatch(p -> p.startsWith("/action ") && p.contains("\"type\":11")
                && p.contains("\"openId\":\"o1\"") && p.contains("\"serverId\":\"s1\"")) && posted("/log", "boom"));
        // Entering with version 1 answers in place with the server info, serverId included.
        String same = ask(e, "enterGameServer", "{\"version\":1,\"check_code\":\"0\",\"serverId\":\"s1\"}");
        assertEquals("s1", JSON.parseObject(same).getString("serverId"));
        // Copying 1.json as 2.json gives the server a version 2 to serve.
        Files.copy(new File(root, "game/version/1.json").toPath(), new File(root, "game/version/2.json").toPath());
        // A different version makes the app exit the running engine and start a new one, which
        // engineAfter finds.
        e.callFromGame("enterGameServer", "{\"version\":2,\"check_code\":\"0\",\"serverId\":\"s9\"}");
        EgretNativeAndroid e2 = engineAfter(e);
        assertTrue(e.hasExited());
        // The new engine gets the server it was switched for only once: the first
        // getDirectEnterServer answers serverId s9 at version 2, the second answers empty.
        JSONObject direct = JSON.parseObject(ask(e2, "getDirectEnterServer", ""));
        assertEquals("s9", direct.getString("serverId"));
        assertEquals(2, direct.getIntValue("version"));
        assertEquals("", ask(e2, "getDirectEnterServer", ""));
        // restartApp starts yet another engine.
        e2.callFromGame("restartApp", "");
        assertNotNull(engineAfter(e2));
    }

    @Test
    public void vivoGameCenterOpensAndGrantsThePrivilege() {
        // A channel set on SuperPlatform before launch lets openGameCenter start an activity.
        SuperPlatform.getInstance().setTpUid(Channel.Vivo);
        EgretNativeAndroid e = launchGame();
        e.callFromGame("openGameCenter", "");
        // The started activity's URI uses the vivogame scheme and carries the app's package name.
        Intent center = shadowOf(main).getNextStartedActivity();
        assertEquals("vivogame", center.getData().getScheme());
        assertTrue(center.getDataString().contains(main.getPackageName()));
        // Coming back through newIntent with a fromPackage extra makes the app send startPrivilege
        // "1" to the game.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("fromPackage", "com.vivo.game"));
        assertEquals("1", e.lastValue("startPrivilege"));
        // queryPrivilege reports the privilege state; modifyPrivilege "0" answers "1" and turns it
        // off, so the next query answers "0".
        assertEquals("1", ask(e, "queryPrivilege", ""));
        assertEquals("1", ask(e, "modifyPrivilege", "0"));
        assertEquals("0", ask(e, "queryPrivilege", ""));
        // With tpUid back at 0, openGameCenter starts nothing.
        SuperPlatform.getInstance().setTpUid(0);
        e.callFromGame("openGameCenter", "");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lifeCycleBackKeyAndNetworkChangesReachTheGame() throws Exception {
        EgretNativeAndroid e = launchGame();
        // Pausing through the controller pauses the engine and reaches the SDK as onPause; resume
        // clears the engine's pause.
        controller.pause();
        assertTrue(e.isPaused());
        assertTrue(SuperPlatform.getInstance().getEvents().contains("onPause"));
        controller.resume();
        assertFalse(e.isPaused());
        main.onBackPressed();
        waitFor(() -> e.callCount("exitGame") == 1);
        // Turning the network off reaches the game as exactly one networkStateChange.
        network(false);
        waitFor(() -> e.callCount("networkStateChange") == 1);
        serveExtra();
        // With no network the download waits: nothing is written after 500 ms, and the file
        // appears once wifi returns.
        e.callFromGame("downloadFile", DOWNLOAD);
        Thread.sleep(500);
        assertFalse(preload("extra/a_v9.txt").exists());
        network(true);
        waitFor(() -> preload("extra/a_v9.txt").isFile());
    }
}
