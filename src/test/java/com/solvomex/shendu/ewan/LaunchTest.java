/*
 * Robolectric tests run the launcher's activity against a local GameServer on port 18080 that
 * serves files from root, and check the privacy prompt, the first download and later updates, the
 * error dialogs and their retry buttons, crash reporting, and ResManifestManager's file naming and
 * cleanup. Each test first edits the served files, then launches and asserts on the preload
 * folder, the dialogs, the posts the server recorded and the engine's URL. served maps a name to
 * root/game/name, which is the file behind the /game/ URL. serveManifest keeps a manifest and the
 * env's baseInfo.json in step, so the check_package value always matches the crc of the manifest
 * bytes that are served.
 */
package com.solvomex.shendu.ewan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvomex.shendu.ewan.utils.FileUtils;
import com.solvomex.shendu.ewan.utils.NetWork;
import com.solvomex.shendu.ewan.utils.PackageUtils;
import com.solvomex.shendu.ewan.vo.FileTransVerData;
import com.solvomex.shendu.ewan.vo.NetWorkCallback;
import com.solvomex.shendu.mi.R.id;

import gameserver.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunchDownloadsUnpacksAndStartsTheEngine() {
        EgretNativeAndroid engine = launchGame();
        // The engine is pointed at the local server's copy of the entry page, so the URL shows
        // which index version was chosen.
        assertTrue(engine.getUrl(), engine.getUrl().startsWith("http://127.0.0.1:18080/game/index_c3c5bb86.html?pf=A_LIANY&"));
        assertTrue(preload("index_c3c5bb86.html").isFile());
        assertTrue(preload("res/config_8e263eb8.json").isFile());
        assertTrue(preload("res/sound_19f97700.json").isFile());
        // After a first download, resVer holds the resource version just fetched, which is 1.
        assertEquals("1", FileUtils.getInstance().readContent(preload("version/resVer").getPath()));
        // The /action post is polled for rather than checked at once, because it may arrive after
        // launchGame returns.
        waitFor(() -> posted("/action", "\"type\":" + UserActionType.LoadEngine));
    }

    @Test
    public void privacyPageOnFirstLaunchOpensTheDocumentsAndDisagreeExits() {
        launch(id.forever, id.ewan_supersdk_activity_sdkversion);
        // A first launch shows the bundled privacy page in agreeWebView before anything else.
        assertEquals("file:///android_asset/privacy.html", loadedUrl());
        main.showUserPrivacy();
        assertTrue(loadedUrl().contains("getPrivacyPolicy"));
        // Back returns from a document page, so after the second back the privacy page is loaded
        // again.
        main.findViewById(R.id.btnBack).performClick();
        main.showUserAgreement();
        assertTrue(loadedUrl().contains("getUserAgreement"));
        main.findViewById(R.id.btnBack).performClick();
        assertEquals("file:///android_asset/privacy.html", loadedUrl());
        // Disagreeing both finishes the activity and kills the process, so nothing of the launch
        // goes on.
        main.onBtnDisAgree();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void agreeIsRememberedAndStartsTheLaunch() {
        // getCurrent returns the most recently made engine, so the one from before the launch is
        // kept to tell a new engine from an old one.
        EgretNativeAndroid before = EgretNativeAndroid.getCurrent();
        launch(id.forever, id.ewan_supersdk_activity_sdkversion);
        main.onBtnAgree();
        // The agreement is stored as hasEnter in the userData preferences.
        assertTrue(app().getSharedPreferences("userData", Context.MODE_PRIVATE).getBoolean("hasEnter", false));
        engineAfter(before);
    }

    /**
     * This is the last URL that Robolectric's WebView shadow saw loaded into the privacy view.
     */
    private String loadedUrl() {
        return shadowOf((WebView) main.findViewById(R.id.agreeWebView)).getLastLoadedUrl();
    }

    @Test
    public void aVersionOnDiskStartsWithoutDownloading() throws Exception {
        launchGame();
        // Removing served files after a full first launch proves that the second launch reads only
        // the local copies, because any request for them would now get a 404.
        for (String name : new String[]{"index_c3c5bb86.html", "res/config_8e263eb8.json", "res/pack_bd63242.zip"}) {
            Files.delete(served(name).toPath());
        }
        EgretNativeAndroid engine = launchGame();
        assertTrue(engine.getUrl().contains("/index_c3c5bb86.html?"));
    }

    @Test
    public void aNewVersionAsksThenDownloadsOnlyTheChangedFile() throws Exception {
        launchGame();
        EgretNativeAndroid before = EgretNativeAndroid.getCurrent();
        // The 7-character JSON is padded with 2041 spaces to 2048 bytes, which the update prompt
        // shows as 2.0K.
        byte[] config = pad("{\"v\":2}", 2048);
        String ver = serveVersion2("test", 1, config);
        // The unchanged files are removed from the server, so a fresh download of them would fail
        // and the test would catch it.
        Files.delete(served("index_c3c5bb86.html").toPath());
        Files.delete(served("res/pack_bd63242.zip").toPath());
        launch(id.forever, id.fill);
        AlertDialog dialog = dialog(R.string.has_update_title);
        assertEquals(app().getString(R.string.has_update_msg, "2.0K"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        engineAfter(before);
        assertTrue(preload("res/config_" + ver + ".json").isFile());
        // After the update, the config stored under its old version name has been deleted.
        assertFalse(preload("res/config_8e263eb8.json").exists());
        assertEquals("2", FileUtils.getInstance().readContent(preload("version/resVer").getPath()));
        // The progress text is left at 100% once the download completes.
        assertEquals(app().getString(R.string.downloading, "100%"),
                ((TextView) main.findViewById(R.id.update_pro_text)).getText().toString());
    }

    @Test
    public void aFileWithABadCrcIsNotKeptAndDownloadFailOffersAnotherRound() throws Exception {
        launchGame();
        EgretNativeAndroid before = EgretNativeAndroid.getCurrent();
        byte[] config = "{\"v\":3}".getBytes(NetWork.UTF_8);
        String ver = serveVersion2("formal", 0, config);
        // The manifest still names the crc of {"v":3}, but different bytes are served, so the
        // downloaded file fails its check.
        Files.write(served("res/config_" + ver + ".json").toPath(), "{\"v\":666}".getBytes(NetWork.UTF_8));
        launch(id.forever, id.ewan_supersdk_activity_sdkversion);
        AlertDialog dialog = dialog(R.string.init_fail_title);
        assertEquals(app().getString(R.string.download_fail_msg), shadowOf(dialog).getMessage().toString());
        // Neither the final file nor its .temp download file is kept after a failed check.
        assertFalse(preload("res/config_" + ver + ".json").exists());
        assertFalse(preload("res/config_" + ver + ".json.temp").exists());
        // The failure is reported to the server's /log with the file's versioned name.
        waitFor(() -> posted("/log", "config_" + ver + ".json"));
        // The right bytes are restored before retry, so the second round succeeds.
        Files.write(served("res/config_" + ver + ".json").toPath(), config);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        engineAfter(before);
        assertTrue(preload("res/config_" + ver + ".json").isFile());
    }

    @Test
    public void aStoppedServerOrABaseInfoErrorShowsNetErrorAndRetryWorksOnceItIsBack() throws Exception {
        EgretNativeAndroid before = EgretNativeAndroid.getCurrent();
        // With the server stopped, the first launch after agreeing can't fetch baseInfo and shows
        // net_error.
        server.stop();
        agreed();
        launch(id.forever, id.ewan_supersdk_activity_sdkversion);
        AlertDialog dialog = dialog(R.string.net_error);
        Path baseFile = new File(root, "formal/baseInfo.json").toPath();
        byte[] base = Files.readAllBytes(baseFile);
        // An errorno answer is treated like no answer: the retry shows net_error again.
        Files.write(baseFile, "{\"errorno\":1}".getBytes(NetWork.UTF_8));
        // The server is restarted on the same port and root and stored back in the field.
        server = GameServer.start(root, 18080);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This waits until a different dialog is the latest, so that the next lookup doesn't pick
        // up the first one again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog again = dialog(R.string.net_error);
        Files.write(baseFile, base);
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        engineAfter(before);
    }

    @Test
    public void anEmptyPreloadListEntersTheGame() throws Exception {
        // A zero-byte preload list means nothing is preloaded, yet the game is still entered.
        Files.write(served("version/preloadFiles").toPath(), new byte[0]);
        launchGame();
        assertFalse(preload("index_c3c5bb86.html").exists());
    }

    @Test
    public void aZipEntryTheManifestDoesNotNameIsStillUnpacked() throws Exception {
        JSONObject manifest = servedManifest();
        // Only the manifest entry is dropped, so the file still comes from the pack zip;
        // serveManifest then renews check_package for the edited manifest.
        manifest.remove("res/sound.json");
        serveManifest("formal", 1, 0, manifest);
        launchGame();
        assertTrue(preload("res/sound_19f97700.json").isFile());
        assertTrue(preload("res/pack_bd63242.zip").isFile());
    }

    @Test
    public void anSdkInitFailureShowsInitFailWithRetry() {
        agreed();
        launch(id.fill_vertical, id.ewan_supersdk_activity_sdkversion);
        AlertDialog dialog = dialog(R.string.init_fail_title);
        assertEquals(app().getString(R.string.init_fail_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals(app().getString(R.string.init_fail_msg), shadowOf(dialog(R.string.init_fail_title)).getMessage().toString());
    }

    @Test
    public void anUncaughtExceptionIsPostedThenHandedOn() {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This handler stands in for whatever handler was set before launch; the launch is
        // expected to install its own and forward to this one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            launchGame();
            RuntimeException crash = new RuntimeException("crash-1");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertTrue(posted("/log", "crash-1"));
            // The crash reaches the earlier handler, which proves it is handed on after the /log
            // post.
            assertEquals(crash, handedOn.get(0));
        } finally {
            // The previous default handler is restored, so later tests don't run with the
            // recording one.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void versionedNamesAndDeletingFilesTheServerNoLongerHas() throws Exception {
        ResManifestManager manager = ResManifestManager.getInstance();
        // The version is inserted before the file name's extension: a.json becomes a_v1.json.
        assertEquals("dir/a_v1.json", manager.getFileName("dir/a.json", "v1"));
        // A dot in a directory name is not taken as an extension, so the version is appended at
        // the end.
        assertEquals("dir.x/a_v1", manager.getFileName("dir.x/a", "v1"));
        // The preload folder is a fresh temp folder, so the local version map starts empty.
        PackageUtils.preloadAbsPath = tmp.newFolder("preload").getPath() + "/";
        manager.fetchLocalVersion(app());
        for (String[] file : new String[][]{{"kept.json", "k1"}, {"changed.json", "c1"}, {"gone.json", "g1"}}) {
            FileTransVerData data = new FileTransVerData();
            data.setFilePath(file[0]);
            data.setVer(file[1]);
            manager.putIntoLocalVerMap(data);
            FileUtils.getInstance().writeContent("x", preload(manager.getFileName(file[0], file[1])).getPath());
        }
        // kept keeps its version, changed moves from c1 to c2, and gone is absent from the server
        // list.
        manager.parseServerVersion("{\"kept.json\":{\"ver\":\"k1\",\"size\":1},\"changed.json\":{\"ver\":\"c2\",\"size\":1}}");
        // Only kept_k1.json should survive, because a changed version or a missing entry marks the
        // old file for deletion.
        manager.deleteOldFiles();
        assertTrue(preload("kept_k1.json").exists());
        assertFalse(preload("changed_c1.json").exists());
        assertFalse(preload("gone_g1.json").exists());
        // The versions are reloaded to show that the deletion was also saved in the stored local
        // version record.
        manager.fetchLocalVersion(app());
        assertEquals("k1", manager.getFileLocalVersion("kept.json"));
        assertEquals(null, manager.getFileLocalVersion("changed.json"));
    }

    @Test
    public void aServedManifestWithAnotherCrcIsRefused() {
        PackageUtils.gameRootUrl = "http://127.0.0.1:18080/game/";
        // The array lets the anonymous callback set the error code, because a captured local can't
        // be reassigned.
        int[] failed = {0};
        PackageUtils.getVersionFileContent(app(), 1, "deadbeef", new NetWorkCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(int errorCode) {
                failed[0] = errorCode;
            }
        });
        // A success leaves failed[0] at 0, so only onFail can end the wait.
        waitFor(() -> failed[0] != 0);
        assertEquals(NetWork.ERROR_CHECK, failed[0]);
    }

    private File served(String name) {
        return new File(root, "game/" + name);
    }

    /**
     * This appends spaces until the string reaches size; a longer string is left as it is, and
     * byte count equals length only for ASCII text.
     */
    private static byte[] pad(String json, int size) {
        StringBuilder sb = new StringBuilder(json);
        while (sb.length() < size) sb.append(' ');
        return sb.toString().getBytes(NetWork.UTF_8);
    }

    /** Serves resource version 2 (version 1 with res/config.json changed) as env's base info. */
    private String serveVersion2(String env, int isShow, byte[] config) throws Exception {
        // The new file is stored under its crc version and served before the manifest that names
        // it.
        String ver = PackageUtils.crc32(config);
        Files.write(served("res/config_" + ver + ".json").toPath(), config);
        JSONObject manifest = servedManifest();
        // Only res/config.json differs from version 1, and size is the byte length that the update
        // prompt totals.
        manifest.put("res/config.json", new JSONObject().fluentPut("ver", ver).fluentPut("size", config.length));
        serveManifest(env, 2, isShow, manifest);
        return ver;
    }

    /**
     * This always reads version 1's manifest, which serveManifest overwrites when it is given
     * version 1.
     */
    private JSONObject servedManifest() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(served("version/1.json").toPath()), NetWork.UTF_8));
    }

    /** Serves manifest as resource version `version` in env's base info, with its crc as check_package. */
    private void serveManifest(String env, int version, int isShow, JSONObject manifest) throws Exception {
        // The crc is taken from exactly the bytes written, so the client's check of version/N.json
        // matches check_package.
        byte[] manifestBytes = manifest.toJSONString().getBytes(NetWork.UTF_8);
        Files.write(served("version/" + version + ".json").toPath(), manifestBytes);
        File baseFile = new File(root, env + "/baseInfo.json");
        JSONObject base = JSON.parseObject(new String(Files.readAllBytes(baseFile.toPath()), NetWork.UTF_8));
        // Only these three fields of data are changed; everything else in baseInfo.json is kept.
        base.getJSONObject("data").fluentPut("resVerCode", version).fluentPut("check_package", PackageUtils.crc32(manifestBytes)).fluentPut("is_show", isShow);
        Files.write(baseFile.toPath(), base.toJSONString().getBytes(NetWork.UTF_8));
    }
}
